/*
 * Holds one chat message as loaded from its stored fields and derives the values a chat view needs
 * from them. Several fields come in two forms, a JSON string and a parsed object, and the convert
 * methods move data between them: convertArticleList fills articleList from articles_json,
 * convertUploadFiles and convertUploadFilesJson go between localAttach_json and uploadFiles,
 * convertShareGraph and convertShareGraphJson go between graph_json and shareLink, and
 * convertPluginInfo reads a plugin key and data out of body_text. getMessageMode then picks a
 * display Mode from the flags, message_type and whether sender_id equals current_user_id. Equality
 * and ordering look at message_id alone.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.ui.chat.MXChatPlugin;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConversationMessage implements Serializable, Comparable<ConversationMessage>, Cloneable {

	/**
	 * Values for message_type. getMessageMode has its own branch for text, notice, voice, rich
	 * content, image, video, share_link, plugin, notification and revoked. Every other value,
	 * including txt, doc, ppt, xls, file, app_message, unknown and null, falls through to a file
	 * mode.
	 */
	public static final String MESSAGE_TYPE_TEXT_MESSAGE = "text_message";
	public static final String MESSAGE_TYPE_NOTICE_MESSAGE = "notice_message";
	public static final String MESSAGE_TYPE_VOICE = "voice_file";
	public static final String MESSAGE_TYPE_SYSTEM_MESSAGE = "system_message";
	public static final String MESSAGE_TYPE_REVOKED_MESSAGE = "revoked_message";

	public static final String MESSAGE_TYPE_NOTIFICATION = "notification";
	public static final String MESSAGE_TYPE_UNKNOWN = "unknown";

	public static final String MESSAGE_TYPE_IMAGE = "image";

	public static final String MESSAGE_TYPE_VIDEO = "video";

	public static final String MESSAGE_TYPE_RICH_CONTENT_MESSAGE = "rich_content_message";
	/**
	 * The share_link type selects the GRAPH modes, and its payload lives in graph_json, which
	 * convertShareGraph turns into shareLink.
	 */
	public static final String MESSAGE_TYPE_GRAPH = "share_link";

	public static final String MESSAGE_TYPE_TXT = "txt";
	public static final String MESSAGE_TYPE_DOC = "doc";
	public static final String MESSAGE_TYPE_PPT = "ppt";
	public static final String MESSAGE_TYPE_XLS = "xls";

	public static final String MESSAGE_TYPE_FILE = "file";
	public static final String MESSAGE_TYPE_PLUGIN = "plugin_message";

	public static final String MESSAGE_TYPE_APP = "app_message";

	// 消息发送状态：正常发送，正在发送，发送失败
	public static final int MESSAGE_STATE_NORMAL = 0;
	/**
	 * Only MESSAGE_STATE_NORMAL is the default of messageSendState; the other two are set from
	 * outside through setMessageSendState.
	 */
	public static final int MESSAGE_STATE_SENDING = 1;
	public static final int MESSAGE_STATE_FAIL = 2;

	/**
	 * Values kept in status; only these two are named here, and no method in this class reads
	 * status itself.
	 */
	public static final int MESSAGE_STATUS_NORMAL = 0;
	public static final int MESSAGE_STATUS_DELETED = 4;

	public static final String NOTIFICATION_PENDING_ACTION_INIT = "init";
	public static final String NOTIFICATION_PENDING_ACTION_APPROVED = "approved";
	public static final String NOTIFICATION_PENDING_ACTION_REJECTED = "rejected";
	private static final long serialVersionUID = 5517557822113153868L;
	/**
	 * Local row id, separate from message_id, which is the id used by equals and compareTo.
	 */
	private int id;
	private int message_id;
	private int conversation_id;
	/**
	 * Compared with sender_id by getMessageMode to choose between the SENDER_ and RECEIVE_
	 * variants, so it must be set before a mode is asked for.
	 */
	private int current_user_id;
	private int sender_id;
	private String type;
	private String message_type;
	private String created_at;
	private String body_text;
	private String content_type;
	private int file_id;
	private String icon;
	private String name;
	private int size;
	private String download_url;
	private String thumbnail_url;
	/**
	 * Kept as a string and read through Boolean.parseBoolean, so only "true" in any letter case
	 * counts as a system message; null, "1" or "yes" give false.
	 */
	private String system;
	private String preview;
	private String open_preview_url;
	private String preview_url;
	private int duration;
	private String new_flag;
	/**
	 * Drives the split between ARTICLE_SINGLE and ARTICLE_MULTI. It is set on its own and is not
	 * recomputed from the length of articleList.
	 */
	private int article_count;
	private String articles_json;
	private List<ConversationMessageArticle> articleList;
	private String invalid_time;
	private boolean isPlaceHolder;

	private boolean isBigPlaceHolder;
	private boolean unread;
	/**
	 * Stays at -1 until setSeq is called.
	 */
	private int seq = -1;

	private int status;

	private int account_id;

	private long markReadTime;
	private boolean ignoreUnreadCount = false;
	/**
	 * Holds one of the MESSAGE_STATE_ values.
	 */
	private int messageSendState = MESSAGE_STATE_NORMAL;

	private boolean invalidate = false;

	private String localAttach_json;// 本地待上传文件信息，json格式，字段例如：{ "path":"test", "name":"111.txt" }

	/**
	 * Parsed form of localAttach_json. It is rebuilt by convertUploadFiles and written back to the
	 * string by convertUploadFilesJson.
	 */
	private List<UploadFile> uploadFiles;

	/**
	 * Stays at -999 until setDirect_to_user_id is called.
	 */
	private int direct_to_user_id = -999;

	private String graph_id;

	/**
	 * Parsed form of graph_json; the two are kept in step only by calling convertShareGraph or
	 * convertShareGraphJson.
	 */
	private ShareLink shareLink;

	private String graph_json;

	private boolean isNeedTime;

	private long file_upload_start_index;

	private boolean original_image = false;
	/**
	 * True by default. Only convertPluginInfo can turn it false, and only when a plugin registered
	 * under pluginKey reports its parent view as disabled; getMessageMode then returns
	 * ALONE_PLUGIN.
	 */
	private boolean isPluginParentEnable = true;

	private String pluginKey;// 插件识别 key
	private String pluginData;// 插件数据

	private boolean forward = false;

	private String owa_url;


	private boolean isPlaying;
	private boolean isNewMessageIconShown = false;
	private boolean isPopUpFlag = false;
	private int network_id;
	
	
	private String is_secret_chat;
	
	
	
	

	public String getIs_secret_chat() {
		return is_secret_chat;
	}

	public void setIs_secret_chat(String is_secret_chat) {
		this.is_secret_chat = is_secret_chat;
	}
	
	/**
	 * Same parse rule as system: only "true" in any case, and null gives false.
	 */
	public boolean isSecretChat(){
		return Boolean.parseBoolean(is_secret_chat);
	}

	// ---------------- ----------------- Setter & Getter
	// ---------------------------------
	
	
	public long getMarkReadTime() {
		return markReadTime;
	}

	public void setMarkReadTime(long markReadTime) {
		this.markReadTime = markReadTime;
	}

	/**
	 * Checks run in a fixed order, so the system flag wins over both placeholder flags, and those
	 * win over message_type. For example, a text_message with system "true" is SYSTEM, not a text
	 * mode.
	 */
	public Mode getMessageMode() {

		if (Boolean.parseBoolean(this.system)) {
			return Mode.SYSTEM;
		} else if (isPlaceHolder) {
			return Mode.PLACE_HOLDER;
		} else if (isBigPlaceHolder) {
			return Mode.BIG_PLACE_HOLDER;
		} else if (ConversationMessage.MESSAGE_TYPE_TEXT_MESSAGE.equals(this.message_type) || ConversationMessage.MESSAGE_TYPE_NOTICE_MESSAGE.equals(this.message_type)) {
			// Text and notice messages share a layout. With sender_id 7 and current_user_id 7 the
			// result is SENDER_TEXT; with sender_id 8 it is RECEIVE_TEXT.
			return this.sender_id == this.current_user_id ? Mode.SENDER_TEXT : Mode.RECEIVE_TEXT;
		} else if (ConversationMessage.MESSAGE_TYPE_VOICE.equals(this.message_type)) {
			return this.sender_id == this.current_user_id ? Mode.SENDER_VOICE : Mode.RECEIVE_VOICE;
		} else if (ConversationMessage.MESSAGE_TYPE_RICH_CONTENT_MESSAGE.equals(this.message_type)) {
			// The sender is ignored here. article_count 1 gives ARTICLE_SINGLE, while 0 or 3 both
			// give ARTICLE_MULTI.
			return this.article_count == 1 ? Mode.ARTICLE_SINGLE : Mode.ARTICLE_MULTI;
		} else if (ConversationMessage.MESSAGE_TYPE_IMAGE.equals(this.message_type)) {
			return this.sender_id == this.current_user_id ? Mode.SENDER_IMAGE : Mode.RECEIVE_IMAGE;
		} else if (ConversationMessage.MESSAGE_TYPE_VIDEO.equals(this.message_type)) {
			return this.sender_id == this.current_user_id ? Mode.SENDER_VIDEO : Mode.RECEIVE_VIDEO;
		} else if (ConversationMessage.MESSAGE_TYPE_GRAPH.equals(this.message_type)) {
			return this.sender_id == this.current_user_id ? Mode.SENDER_GRAPH : Mode.RECEIVE_GRAPH;
		} else if (ConversationMessage.MESSAGE_TYPE_PLUGIN.equals(this.message_type)) {
			// isPluginParentEnable is only lowered by convertPluginInfo, so ALONE_PLUGIN can come
			// back only after that method has run for this message.
			if (isPluginParentEnable) {
				return this.sender_id == this.current_user_id ? Mode.SENDER_PLUGIN : Mode.RECEIVE_PLUGIN;
			} else {
				return Mode.ALONE_PLUGIN;
			}
		} else if (ConversationMessage.MESSAGE_TYPE_NOTIFICATION.equals(this.message_type)) {
			return Mode.NOTIFICATION;
		} else if (ConversationMessage.MESSAGE_TYPE_REVOKED_MESSAGE.equals(this.message_type)) {
			return Mode.REVOKED;
		} else {
			// Fallback for any type not matched above, including null. For example, "doc" sent by
			// the current user gives SENDER_FILE.
			return this.sender_id == this.current_user_id ? Mode.SENDER_FILE : Mode.RECEIVE_FILE;
		}

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public int getConversation_id() {
		return conversation_id;
	}

	public void setConversation_id(int conversation_id) {
		this.conversation_id = conversation_id;
	}

	public int getCurrent_user_id() {
		return current_user_id;
	}

	public void setCurrent_user_id(int current_user_id) {
		this.current_user_id = current_user_id;
	}

	public int getSender_id() {
		return sender_id;
	}

	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getBody_text() {
		return body_text;
	}

	public void setBody_text(String body_text) {
		this.body_text = body_text;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public int getFile_id() {
		return file_id;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getOpen_preview_url() {
		return open_preview_url;
	}

	public void setOpen_preview_url(String open_preview_url) {
		this.open_preview_url = open_preview_url;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public boolean isSystem() {
		return Boolean.parseBoolean(system);
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getSystem() {
		return system;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getNew_flag() {
		return new_flag;
	}

	public void setNew_flag(String new_flag) {
		this.new_flag = new_flag;
	}

	/**
	 * new_flag follows the same string parse: only "true" in any case is true.
	 */
	public boolean isNewVoiceMessage() {
		return Boolean.parseBoolean(new_flag);
	}



	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getArticle_count() {
		return article_count;
	}

	public void setArticle_count(int article_count) {
		this.article_count = article_count;
	}

	public String getArticles_json() {
		return articles_json;
	}

	public void setArticles_json(String articles_json) {
		this.articles_json = articles_json;
	}

	/**
	 * Uses the same test as getMessageMode, so it is true exactly when the rich-content mode is
	 * ARTICLE_SINGLE.
	 */
	public boolean isSingleArticle() {
		return article_count == 1;
	}

	/**
	 * Null until convertArticleList has run with a non-empty articles_json.
	 */
	public List<ConversationMessageArticle> getArticleList() {
		return articleList;
	}

	public String getInvalid_time() {
		return invalid_time;
	}

	public void setInvalid_time(String invalid_time) {
		this.invalid_time = invalid_time;
	}

	public void setPlaceHolder(boolean isPlaceHolder) {
		this.isPlaceHolder = isPlaceHolder;
	}

	public void setBigPlaceHolder(boolean isBigPlaceHolder) {
		this.isBigPlaceHolder = isBigPlaceHolder;
	}

	public boolean isNewMessageIconShown() {
		return isNewMessageIconShown;
	}

	public void setNewMessageIconShown(boolean isNewMessageIconShown) {
		this.isNewMessageIconShown = isNewMessageIconShown;
	}

	public boolean isPopUpFlag() {
		return isPopUpFlag;
	}

	public void setIsPopUpFlag(boolean isPopUpFlag) {
		this.isPopUpFlag = isPopUpFlag;
	}

	public boolean isInvalidate() {
		return invalidate;
	}

	public void setInvalidate(boolean invalidate) {
		this.invalidate = invalidate;
	}

	public boolean isIgnoreUnreadCount() {
		return ignoreUnreadCount;
	}

	public void setIgnoreUnreadCount(boolean ignoreUnreadCount) {
		this.ignoreUnreadCount = ignoreUnreadCount;
	}

	/**
	 * When articles_json is null or empty, nothing changes and articleList keeps its earlier
	 * value, which may be null. Otherwise the list is replaced, not appended to.
	 */
	public void convertArticleList() {
		if (articles_json != null && !"".equals(articles_json)) {
			JSONArray articles = JSONArray.parseArray(articles_json);
			articleList = new ArrayList<ConversationMessageArticle>();
			// Each array element must be a JSON object, or the cast throws ClassCastException. The
			// method catches nothing, so parse and cast errors reach the caller.
			for (Object element : articles) {
				JSONObject articleJO = (JSONObject) element;

				ConversationMessageArticle article = new ConversationMessageArticle();
				article = article.convertFromJson(article, articleJO);
				// The ids are copied from this message at the moment of the call, so message_id
				// and conversation_id must be set before converting.
				article.setMessageID(this.message_id);
				article.setConversationID(this.conversation_id);
				articleList.add(article);
			}
		}
	}

	public int getMessageSendState() {
		return messageSendState;
	}

	public void setMessageSendState(int messageSendState) {
		this.messageSendState = messageSendState;
	}

	public String getLocalAttach_json() {
		return localAttach_json;
	}

	public void setLocalAttach_json(String localAttach_json) {
		this.localAttach_json = localAttach_json;
	}

	public List<UploadFile> getUploadFiles() {
		return uploadFiles;
	}

	public void setUploadFiles(List<UploadFile> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	/**
	 * Rebuilds uploadFiles from localAttach_json. Any exception is printed and swallowed, which
	 * can leave uploadFiles holding only the entries parsed before the failure.
	 */
	public void convertUploadFiles() {
		try {
			// A positive file_id skips the conversion entirely, leaving uploadFiles as it was.
			if (this.file_id > 0) {
				return;
			}
			if (localAttach_json != null && !"".equals(localAttach_json)) {
				JSONArray filesArray = JSONArray.parseArray(localAttach_json);
				uploadFiles = new ArrayList<UploadFile>();
				for (Object element : filesArray) {
					JSONObject fileObj = (JSONObject) element;
					UploadFile file = null;
					String path = fileObj.getString("path");
					// Entries with a missing or empty path are dropped. For example,
					// [{"path":""},{"path":"/a/b.txt"}] yields one UploadFile.
					if (path != null && !"".equals(path)) {
						file = new UploadFile(new File(path));
						String name = fileObj.getString("name");
						// The stored name is applied only when non-empty; otherwise UploadFile
						// keeps whatever name it derives from the File.
						if (name != null && !"".equals(name)) {
							file.setFileName(name);
						}
					}

					if (file != null) {
						uploadFiles.add(file);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes uploadFiles back into localAttach_json, the reverse of convertUploadFiles, and is
	 * skipped when file_id is positive.
	 */
	public void convertUploadFilesJson() {
		if (this.file_id > 0) {
			return;
		}

		if (uploadFiles != null && !uploadFiles.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (UploadFile uploadFile : uploadFiles) {
				if (uploadFile != null && uploadFile.getFile() != null) {
					JSONObject object = new JSONObject();
					// The absolute path is stored so that convertUploadFiles can rebuild the File
					// from the string alone.
					object.put("path", uploadFile.getFile().getAbsolutePath());
					if (uploadFile.getFileName() != null && !"".equals(uploadFile.getFileName())) {
						object.put("name", uploadFile.getFileName());
					}
					jsonArray.add(object);
				}
			}
			// If no entry had a usable file, localAttach_json keeps its previous value instead of
			// being set to an empty array.
			if (!jsonArray.isEmpty()) {
				localAttach_json = jsonArray.toJSONString();
			}
		}
	}

	public int getDirect_to_user_id() {
		return direct_to_user_id;
	}

	public void setDirect_to_user_id(int direct_to_user_id) {
		this.direct_to_user_id = direct_to_user_id;
	}

	public String getGraph_id() {
		return graph_id;
	}

	public void setGraph_id(String graph_id) {
		this.graph_id = graph_id;
	}


	public int getNetwork_id() {
		return network_id;
	}

	public void setNetwork_id(int network_id) {
		this.network_id = network_id;
	}

	public ShareLink getShareLink() {
		return shareLink;
	}

	public void setShareLink(ShareLink shareLink) {
		this.shareLink = shareLink;
	}

	public String getGraph_json() {
		return graph_json;
	}

	public void setGraph_json(String graph_json) {
		this.graph_json = graph_json;
	}

	public boolean isNeedTime() {
		return isNeedTime;
	}

	public void setNeedTime(boolean isNeedTime) {
		this.isNeedTime = isNeedTime;
	}

	/**
	 * Builds a new ShareLink from graph_json, copying seven keys. A missing key leaves that
	 * property null. Nothing is done when graph_json is null or empty, and parse errors are not
	 * caught.
	 */
	public void convertShareGraph() {
		if (graph_json != null && !"".equals(graph_json)) {
			JSONObject articleJO = JSONObject.parseObject(graph_json);
			shareLink = new ShareLink();
			shareLink.setTitle(articleJO.getString("title"));
			shareLink.setDesc(articleJO.getString("desc"));
			shareLink.setThumbnail(articleJO.getString("thumbnail"));
			shareLink.setUrl(articleJO.getString("url"));
			shareLink.setAppUrl(articleJO.getString("appUrl"));
			shareLink.setSource_id(articleJO.getString("source_id"));
			shareLink.setSource_type(articleJO.getString("source_type"));
		}
	}

	/**
	 * Serializes shareLink back into graph_json with fastjson. A null shareLink leaves graph_json
	 * unchanged.
	 */
	public void convertShareGraphJson() {
		if (shareLink != null) {
			graph_json = JSONObject.toJSONString(shareLink);
		}
	}

	public long getFile_upload_start_index() {
		return file_upload_start_index;
	}

	public void setFile_upload_start_index(long file_upload_start_index) {
		this.file_upload_start_index = file_upload_start_index;
	}

	public boolean isOriginal_image() {
		return original_image;
	}

	public void setOriginal_image(boolean original_image) {
		this.original_image = original_image;
	}

	/**
	 * Has an effect only for plugin_message. body_text is expected to be a JSON object whose "key"
	 * and "data" entries become pluginKey and pluginData.
	 */
	public void convertPluginInfo() {
		if (MESSAGE_TYPE_PLUGIN.equals(message_type)) {

			JSONObject jsonData = null;
			// A parse failure is printed and leaves jsonData null, so pluginKey, pluginData and
			// isPluginParentEnable keep their current values.
			try {
				jsonData = JSONObject.parseObject(body_text);
			} catch (Exception ex) {
				ex.printStackTrace();

			}
			if (jsonData != null) {
				pluginKey = jsonData.getString("key");
				pluginData = jsonData.getString("data");

				// Plugin lookup goes through the MXUIEngine singleton's chat manager. An
				// unregistered key leaves isPluginParentEnable unchanged, which is true unless
				// earlier set otherwise.
				if (pluginKey != null && !"".equals(pluginKey)) {

					MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
					if (chatPlugin != null) {
						isPluginParentEnable = chatPlugin.isParentViewEnable();
					}
				}
			}

		}
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public String getPluginData() {
		return pluginData;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	@Override
	public boolean equals(Object o) {
		// Two messages are equal whenever their message_id values match, whatever their other
		// fields hold.
		return o instanceof ConversationMessage && message_id == ((ConversationMessage) o).getMessage_id();
	}

	public String getOwa_url() {
		return owa_url;
	}

	public void setOwa_url(String owa_url) {
		this.owa_url = owa_url;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	@Override
	public int compareTo(ConversationMessage msg) {
		if (msg == null) {
			return 0;
		}
		if (msg.getMessage_id() > this.getMessage_id()) {
			return -1;
		} else if (msg.getMessage_id() == this.getMessage_id()) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Object.clone makes a shallow copy, so articleList, uploadFiles and shareLink are shared
	 * between the copy and the original. If cloning fails, the exception is printed and null is
	 * returned.
	 */
	@Override
	public Object clone() {
		ConversationMessage o = null;
		try {
			o = (ConversationMessage) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Display layouts picked by getMessageMode; most content types come as a SENDER_ and RECEIVE_
	 * pair.
	 */
	public enum Mode {
		SYSTEM, REVOKED, ARTICLE_SINGLE, ARTICLE_MULTI, RECEIVE_TEXT, SENDER_TEXT, RECEIVE_VOICE, SENDER_VOICE, RECEIVE_IMAGE, SENDER_IMAGE, RECEIVE_VIDEO, SENDER_VIDEO, RECEIVE_GRAPH, SENDER_GRAPH, RECEIVE_FILE, SENDER_FILE, RECEIVE_PLUGIN, SENDER_PLUGIN, ALONE_PLUGIN, NOTIFICATION, PLACE_HOLDER, BIG_PLACE_HOLDER
	}
}
