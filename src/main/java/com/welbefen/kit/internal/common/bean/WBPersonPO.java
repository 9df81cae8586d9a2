/*
 * Person record whose field names match JSON keys, so AbstractPO.mapToBean can fill it: key
 * "dept_id" reaches setDept_id. getAvatar_url turns a stored relative path into a full URL, while
 * getAvatar_urlForDB returns the raw value. updateValue merges selected JSON fields, and parse
 * turns a list of persons into ContactPeople contacts.
 */
package com.welbefen.kit.internal.common.bean;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WBPersonPO extends AbstractPO {

	private static final long serialVersionUID = -3373373928218745169L;
	private int id;
	private String name;
	private String web_url;
	private String api_url;
	private String avatar_url;
	private String pinyin;
	private String short_pinyin;
	private int role_code;
	private int account_id;
	private boolean hidden;
	private boolean actived;
	private String cellvoice1;
	private int display_order;
	private String email;
	private String login_name;
	private String dept_name;
	private int dept_id;
	private String dept_code;
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	/**
	 * Example: "http…" is returned unchanged, "img/a.png" becomes host + separator + "img/a.png",
	 * and "/img/a.png" becomes host + "/img/a.png", so exactly one separator joins them. Null or
	 * empty gives null.
	 */
	public String getAvatar_url() {

		if (avatar_url != null && !"".equals(avatar_url)) {
			if (avatar_url.startsWith("http")) {
				return avatar_url;
			} else if (!avatar_url.startsWith(File.separator)) {
				return MXKit.getInstance()
						.getKitConfiguration().getServerHost() + File.separator + avatar_url;
			} else {
				return MXKit.getInstance()
						.getKitConfiguration().getServerHost() + avatar_url;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the stored path without the host prefix, unlike getAvatar_url.
	 */
	public String getAvatar_urlForDB() {
		return avatar_url;
	}

	/**
	 * Stores the raw value; host resolution happens only on read in getAvatar_url.
	 */
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getShort_pinyin() {
		return short_pinyin;
	}

	public void setShort_pinyin(String short_pinyin) {
		this.short_pinyin = short_pinyin;
	}

	public int getRole_code() {
		return role_code;
	}

	public void setRole_code(int role_code) {
		this.role_code = role_code;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isActived() {
		return actived;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}

	public String getCellvoice1() {
		return cellvoice1;
	}

	public void setCellvoice1(String cellvoice1) {
		this.cellvoice1 = cellvoice1;
	}

	public String getApi_url() {
		return api_url;
	}

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
	
	public int getDept_id() {
		return dept_id;
	}

	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_code() {
		return dept_code;
	}

	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}

	/*
	 * 只用JSON中非空的字段更新本地信息
	 */
	public void updateValue(JSONObject jsonObject) {
		// Only these six keys are read; a missing, null or empty key keeps the current value.
		// Fields such as email, id and the department fields are never changed here. getString
		// turns non-string JSON values into text.
		if (jsonObject.getString("name") != null && !"".equals(jsonObject.getString("name"))) {
			this.name = jsonObject.getString("name");
		}
		
		if (jsonObject.getString("pinyin") != null && !"".equals(jsonObject.getString("pinyin"))) {
			this.pinyin = jsonObject.getString("pinyin");
		}
		
		if (jsonObject.getString("short_pinyin") != null && !"".equals(jsonObject.getString("short_pinyin"))) {
			this.short_pinyin = jsonObject.getString("short_pinyin");
		}
		
		if (jsonObject.getString("cellvoice1") != null && !"".equals(jsonObject.getString("cellvoice1"))) {
			this.cellvoice1 = jsonObject.getString("cellvoice1");
		}
		
		// Stores the raw path, which getAvatar_url later resolves.
		if (jsonObject.getString("avatar_url") != null && !"".equals(jsonObject.getString("avatar_url"))) {
			this.avatar_url = jsonObject.getString("avatar_url");
		}
		
		if (jsonObject.getString("login_name") != null && !"".equals(jsonObject.getString("login_name"))) {
			this.login_name = jsonObject.getString("login_name");
		}
	}
	
	/**
	 * The list must be non-null; contacts keep the input order. The avatar copied is the resolved
	 * URL from getAvatar_url, not the raw stored path. short_pinyin, hidden, actived and
	 * account_id are not carried over.
	 */
	public static  List<IContact>  parse(List<WBPersonPO>  personPOList){
		   List<IContact> contactList= new ArrayList<IContact>();
		   for (WBPersonPO personPO: personPOList){
			  Log.e("Tag","!!!!!!!!!!!!!"+personPO.getAvatar_url());
			  ContactPeople contactPeople =new ContactPeople(IContact.ContactType.PEOPLE);
              contactPeople.setPerson_id(personPO.getId());
              contactPeople.setPerson_name(personPO.getName());
              contactPeople.setAvatar_url(personPO.getAvatar_url());
              contactPeople.setPinyin(personPO.getPinyin());
              contactPeople.setRole_code(personPO.getRole_code());
              contactPeople.setEmail(personPO.getEmail());
              contactPeople.setLogin_name(personPO.getLogin_name());
              contactPeople.setDept_id(personPO.getDept_id());
              contactPeople.setDept_code(personPO.getDept_code());
              contactPeople.setDept_name(personPO.getDept_name());
              // cellvoice1 becomes the contact's mobile number.
              contactPeople.setMobile_number(personPO.getCellvoice1());
              contactList.add(contactPeople);
		   }
		   return contactList;
	 }
}
