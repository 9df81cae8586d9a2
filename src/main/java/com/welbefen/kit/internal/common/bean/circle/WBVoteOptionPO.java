/*
 * Describes one choice in a vote: its index, display name, voter count and a deprecated voter list
 * whose setter accepts several input shapes.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.ArrayList;
import java.util.List;

public class WBVoteOptionPO extends AbstractPO {

	private static final long serialVersionUID = -4905874764793041312L;
	private int index;
	private String name;
	@Deprecated
	private List<String> users;
	/**
	 * Kept separately from users and not updated when users changes.
	 */
	private int users_count;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Deprecated
	public List<String> getUsers() {
		return users;
	}

	@Deprecated
	public void setUsers(Object users) {
		if (users != null && users instanceof JSONArray) {
			this.users = new ArrayList<String>();
			for (Object user_object : ((JSONArray) users)) {
				this.users.add(String.valueOf(user_object));
			}
		} else if (users != null && users instanceof ArrayList) {
			this.users = (ArrayList<String>) users;
		} else if (users != null && users instanceof Integer) {
			if (this.users == null) {
				this.users = new ArrayList<String>();
			}
			this.users.add(String.valueOf(users));
		} else if (users != null && users instanceof String) {
			if (this.users == null) {
				this.users = new ArrayList<String>();
			}
			this.users.add((String) users);
		}

	}

	public int getUsers_count() {
		return users_count;
	}

	public void setUsers_count(int users_count) {
		this.users_count = users_count;
	}

}
