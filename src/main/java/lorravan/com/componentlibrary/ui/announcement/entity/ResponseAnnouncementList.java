/*
 * Response envelope with a status, a Message and AnnouncementListResult entries; parseJson refills
 * an existing instance from JSON text, and toString prints every field by reflection.
 */
package lorravan.com.componentlibrary.ui.announcement.entity;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.entity.Message;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ResponseAnnouncementList implements Serializable {

	public ArrayList<AnnouncementListResult> Result;
	public Message Message;
	public int Status;

	/**
	 * Parses into a temporary object and copies its three fields, so this instance is updated in
	 * place; parsing exceptions reach the caller.
	 */
	public void parseJson(String responseDate) throws Exception {
		ResponseAnnouncementList tmp = JSON.parseObject(responseDate, ResponseAnnouncementList.class);
		this.Result = tmp.Result;
		this.Message = tmp.Message;
		this.Status = tmp.Status;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
