/*
 * Holds one entry of a rich-content message. ConversationMessage.convertArticleList creates an
 * empty instance, fills it through convertFromJson, and then stamps messageID and conversationID
 * from the owning message. The remaining members are plain accessors for the parsed keys.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONObject;

public class ConversationMessageArticle {

	private String title;

	private String description;

	private String pic_url;

	private String url;

	private String app_url;

	private int messageID;

	private int conversationID;

	private boolean isSecret;

	private String action;
	private String action_label;
	private boolean enable_readed_status;
	private boolean readed;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	public int getConversationID() {
		return conversationID;
	}

	public void setConversationID(int conversationID) {
		this.conversationID = conversationID;
	}

	public boolean isSecret() {
		return isSecret;
	}

	public void setSecret(boolean isSecret) {
		this.isSecret = isSecret;
	}

	public String getAction_label() {
		return action_label;
	}

	public void setAction_label(String action_label) {
		this.action_label = action_label;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setEnable_readed_status(boolean enable_readed_status) {
		this.enable_readed_status = enable_readed_status;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean isEnable_readed_status() {
		return enable_readed_status;
	}

	public boolean isReaded() {
		return readed;
	}

	/**
	 * Fills the article passed in, not necessarily this one, and returns that same object, so
	 * callers may pass a fresh instance and keep the result.
	 */
	public ConversationMessageArticle convertFromJson(ConversationMessageArticle article, JSONObject articleJO) {
		article.setTitle(articleJO.getString("title"));
		article.setDescription(articleJO.getString("description"));
		if (!"http://".equals(articleJO.getString("pic_url"))) {
			article.setPic_url(articleJO.getString("pic_url"));
		}
		article.setUrl(articleJO.getString("url"));
		article.setApp_url(articleJO.getString("app_url"));
		// getBooleanValue yields false when "secret" is absent.
		article.setSecret(articleJO.getBooleanValue("secret"));
		article.setAction_label(articleJO.getString("action_label"));
		article.setAction(articleJO.getString("action"));
		try {
			// getBoolean returns a Boolean that is null when the key is absent. Unboxing it then
			// throws, and the catch prints the error and leaves the field false.
			article.setEnable_readed_status(articleJO.getBoolean("enable_readed_status"));
		}catch (Exception ex){
			ex.printStackTrace();
		}

		try {
			article.setReaded(articleJO.getBoolean("readed"));
		}catch (Exception ex){
			ex.printStackTrace();
		}

		return article;
	}
}
