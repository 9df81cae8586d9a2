/*
 * Wraps the server's file endpoints and the local downloaded-file store behind one service. Each
 * remote method builds a RequestParams (method, endpoint, params, files) and runs it through
 * MXHttpClientAsync; an anonymous MXHttpCallBack converts the reply and hands it to mCallBack, and
 * the caller's WBViewCallBack is attached to it before the request runs. File lists, whether
 * fetched from the server or read through FileDBService, are copied into DecorateFilePO by
 * parseFilePO. Each file then gets a label saying where it came from and a status from
 * DownloaderManager. Group labels read the group cache in MXCacheManager, which getFileList fills
 * from the response's references before it labels anything.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WBFileService  {

	/**
	 * Uploads the file at the given local path as one POST carrying a single attached file. On
	 * success the reply is converted into FilePO items, and each id becomes a reference string in
	 * reply order, so id 42 becomes "uploaded_file:42". A null reply is passed on as null, not as
	 * an empty list.
	 */
	public void uploadSingleAttachment(String attachmentURL,
			final WBViewCallBack viewCallBack) {
		final RequestParams params = new RequestParams();
		params.setHeaders(null);
		params.setRequestType(MXMethod.POST);
		params.setWbinterface(MXInterface.UPLOAD_FILE);
		List<UploadFile> files = new ArrayList<UploadFile>();
		files.add(new UploadFile(new File(attachmentURL)));
		params.setFiles(files);

		MXHttpCallBack Callback = new MXHttpCallBack() {
			@Override
			public void success(Object result) {
				if (result != null) {
					ArrayList<String> resultString = new ArrayList<String>();
					FilePO filePO = new FilePO();
					@SuppressWarnings("unchecked")
					ArrayList<FilePO> fileBeans = (ArrayList<FilePO>) filePO
							.collectionConvert(result, FilePO.class);
					Iterator<FilePO> it = fileBeans.iterator();

					while (it.hasNext()) {
						FilePO file = it.next();
						String str = String.format("uploaded_file:%d",
								file.getId());
						resultString.add(str);
					}
					mCallBack.success(resultString);
				} else {
					mCallBack.success(null);
				}

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		// The view callback is set on the HTTP callback before execute, so it is in place before
		// any reply can arrive.
		Callback.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(Callback);
		client.execute(params);
	}

	/**
	 * Fetches one page of files for the chosen scope and delivers them as labelled DecorateFilePO
	 * objects. group_id, identity_id and topic_id are each read only by their matching query type;
	 * the other two are ignored.
	 */
	public void getFileList(FileQueryType fileQueryType, int group_id,
			int identity_id, int topic_id, int page_size,
			WBViewCallBack viewCallBack) {
		// call service
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		final RequestParams params = new RequestParams();

		params.setRequestType(MXMethod.GET);

		// Each query type picks its endpoint and fills the relevant id into the path; a type not
		// listed here leaves the endpoint unset.
		switch (fileQueryType) {
		case FILE_OWN_BY_USERS:
			params.setWbinterface(MXInterface.GET_USER_FILE_LIST
					.insertParam(identity_id));
			break;
		case FILE_GROUP:
			params.setWbinterface(MXInterface.GET_GROUP_FILE_LIST
					.insertParam(group_id));
			break;
		case FILE_UPLOAD_BY_ME:
			params.setWbinterface(MXInterface.GET_UPLOADED_FILE_LIST);
			break;
		case FILE_FOLLOW_BY_ME:
			params.setWbinterface(MXInterface.GET_FOLLOWED_FILE_LIST);
			break;
		case FILE_ABOUT_TOPIC:
			params.setWbinterface(MXInterface.GET_TOPIC_FILE_LIST
					.insertParam(topic_id));
			break;
		default:
			break;
		}

		// The page size sent is fixed at 20. The page_size argument is sent as the "page" value,
		// and is_followed_by carries the current identity's id.
		listParams.add(new BasicNameValuePair("limit", "20"));
		listParams.add(new BasicNameValuePair("is_followed_by", String
				.valueOf(MXCacheManager.getInstance().getCurrentUser()
						.getCurrentIdentity().getId())));
		listParams.add(new BasicNameValuePair("page", String
				.valueOf(page_size)));
		params.setHeaders(null);
		params.setFiles(null);
		params.setParams(listParams);
		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object result) {
				FilePO filePO = new FilePO();
				// The reply is read as a map holding an "items" list of files and a "references"
				// array of user and group records, which are used to resolve names.
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				ArrayList<FilePO> filePOs = (ArrayList<FilePO>) filePO
						.collectionConvert(map.get("items"), FilePO.class);

				JSONArray references = (JSONArray) map.get("references");
				HashMap<String, GroupPO> cachedGroups = MXCacheManager
						.getInstance().cachedGroups();
				HashMap<String, GroupPO> needCachedGroup = new HashMap<String, GroupPO>();
				for (Iterator<?> iterator = references.iterator(); iterator
						.hasNext();) {
					JSONObject json = (JSONObject) iterator.next();
					String type = json.getString("type");
					// User references go into the person cache through MXCacheEngine, so later
					// lookups by creator id can find them.
					if ("user".equals(type)) {
						CachePerson cachePerson = new CachePerson();
						cachePerson = cachePerson.parseJson(json);
						MXCacheEngine.getInstance(mContext).saveCachePerson(
								cachePerson);
					} else if ("group".equals(type)) {
						GroupPO group;
						// A group reference reuses the cached GroupPO when one exists and
						// refreshes only its name and avatar, so its other cached fields survive;
						// otherwise a new GroupPO is built from the whole JSON record. Keys are
						// the id as a string, so id 7 is stored under "7".
						group = cachedGroups.get(String.valueOf(json
								.getIntValue("id")));
						if (group == null) {
							group = new GroupPO();
							group = (GroupPO) group.mapToBean(json);
						} else {
							group.setName(json.getString("name"));
							group.setAvatar_url(json.getString("avatar_url"));
						}
						needCachedGroup.put(String.valueOf(group.getId()),
								group);
					}

				}
				// Groups are cached in one batch, and only when the page referenced at least one.
				// This happens before the loop below, whose circle labels look groups up in the
				// group cache.
				if (!needCachedGroup.isEmpty()) {
					MXCacheManager.getInstance().cacheGroups(needCachedGroup);
				}
				List<DecorateFilePO> decorateFilePOs = new ArrayList<DecorateFilePO>();
				for (FilePO wbFile : filePOs) {
					/**
					 * 文件来源：1. 多人聊天 2. 单人聊天 3. 公众号 4. 圈子
					 * 这里统一判断并设置值
					 */
					DecorateFilePO decorateFilePO = parseFilePO(wbFile);
					MXCacheManager cacheManager = MXCacheManager.getInstance();
					// A conversation id takes precedence over a group id; only files with neither
					// get the generic unknown label.
					if (!TextUtils.isEmpty(decorateFilePO.getConversation_id())) {
						// 来源是会话
						String conversation_id = decorateFilePO
								.getConversation_id();
						// original_id is set before the lookup, so it is kept even when the
						// conversation is not stored locally.
						decorateFilePO.setOriginal_id(conversation_id);
						// The conversation is looked up in the local database for the current
						// identity; it is not fetched from the server.
						Conversation conversation = DBStoreHelper.getInstance(
								mContext).queryConversationByID(
								Integer.parseInt(conversation_id),
								cacheManager.getCurrentUser()
										.getCurrentIdentity().getId());
						if (conversation != null) {
							// An unnamed multi-user chat is labelled with the interlocutor name. A
							// named secret chat gets a fixed label without any name, and other
							// named chats show the chat name.
							if (conversation.isMultiUser()) {
								decorateFilePO.setOriginal_type(String
										.valueOf(Constant.DOWNFILE_ORIGIN_CONVERSATION_MULTI));
								if (TextUtils.isEmpty(conversation.getName())) {
									decorateFilePO
											.setFileCreator(String.format(
													mContext.getString(R.string.mx_my_loadup_conversation_multi),
													conversation
															.getInterlocutor_user_name()));
								} else {
									if (conversation.isSecretChat()) {
										decorateFilePO
												.setFileCreator(mContext
														.getResources()
														.getString(
																R.string.mx_conversation_secret_file_download_to));
									} else {
										decorateFilePO
												.setFileCreator(String.format(
														mContext.getString(R.string.mx_my_loadup_conversation_multi),
														conversation.getName()));
									}

								}

							} else if (conversation.isOCUConversation()) {
								decorateFilePO.setOriginal_type(String
										.valueOf(Constant.DOWNFILE_ORIGIN_CONVERSATION_OCU));
								decorateFilePO.setFileCreator(String.format(
										mContext.getString(R.string.mx_my_loadup_conversation_ocu),
										conversation
												.getInterlocutor_user_name()));

							} else {
								decorateFilePO.setOriginal_type(String
										.valueOf(Constant.DOWNFILE_ORIGIN_CONVERSATION_PRIVATE));
								decorateFilePO.setFileCreator(String.format(
										mContext.getString(R.string.mx_my_loadup_conversation_to),
										conversation
												.getInterlocutor_user_name()));

							}
						} else {
							// When the conversation is not found locally, only the label is set,
							// and original_type keeps whatever was copied from the FilePO.
							decorateFilePO
									.setFileCreator(mContext
											.getString(R.string.mx_my_loadup_unknow_conversation));
						}
					} else if (!TextUtils.isEmpty(decorateFilePO.getGroup_id())) {
						// 来源是圈子
						decorateFilePO.setOriginal_type(String
								.valueOf(Constant.DOWNFILE_ORIGIN_CIRCLE));
						decorateFilePO.setOriginal_id(String
								.valueOf(decorateFilePO.getGroup_id()));
						// getGroupById also returns null when the group is not among the current
						// identity's display groups, so such files get the unknown-circle label
						// too.
						GroupPO group = getGroupById(decorateFilePO
								.getOriginal_id());
						if (group != null) {
							decorateFilePO.setFileCreator(String.format(
									mContext.getString(R.string.mx_my_loadup_circle),
									group.getName()));
						} else {
							decorateFilePO
									.setFileCreator(mContext
											.getString(R.string.mx_my_loadup_unknow_circle));
						}
					} else {
						decorateFilePO
								.setFileCreator(mContext
										.getString(R.string.mx_my_loadup_unknow));
					}

					// Status is computed per file after its origin fields are set, from
					// DownloaderManager's view of that file.
					decorateFilePO.setFileStatus(DownloaderManager
							.getInstance(mContext)
							.getFileStauts(decorateFilePO));
					decorateFilePOs.add(decorateFilePO);
				}

				// The whole page is delivered at once, in the server's item order.
				mCallBack.success(decorateFilePOs);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(callBack);
		client.execute(params);
	}

	/**
	 * Follows or unfollows a file on the same endpoint: true sends GET and false sends DELETE. The
	 * raw reply is passed through without conversion.
	 */
	public void followFile(int file_id, boolean isFollowing,
			WBViewCallBack viewCallBack) {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		final RequestParams params = new RequestParams();
		if (!isFollowing) {
			params.setRequestType(MXMethod.DELETE);
		} else {
			params.setRequestType(MXMethod.GET);
		}

		params.setWbinterface(MXInterface.FOLLOW_FILE.insertParam(file_id));
		params.setHeaders(null);
		params.setFiles(null);
		params.setParams(listParams);
		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object result) {
				mCallBack.success(result);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(callBack);
		client.execute(params);
	}

	/**
	 * Deletes one uploaded file by id with a DELETE request and passes the raw reply on.
	 */
	public void deleteUploadedFile(int file_id, WBViewCallBack viewCallBack) {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		final RequestParams params = new RequestParams();

		params.setRequestType(MXMethod.DELETE);

		params.setWbinterface(MXInterface.DELETE_UPLOAD_FILE
				.insertParam(file_id));
		params.setHeaders(null);
		params.setFiles(null);
		params.setParams(listParams);
		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object result) {
				mCallBack.success(result);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(callBack);
		client.execute(params);
	}

	/**
	 * Reads the user's downloaded files from the local database and returns them labelled, without
	 * any network request.
	 */
	public List<DecorateFilePO> getDownLoadFile(Context context,
			int currentUserId) {
		FileDBService fileDService = FileDBService.getInstance(context);
		List<FilePO> allDownloadFile = fileDService
				.getDownloadedFileByUser(currentUserId);
		return embellishFilePO(context, currentUserId, allDownloadFile);
	}

	/**
	 * Uses the same local labelling as getDownLoadFile, applied to the files FileDBService matches
	 * against file_name for this user.
	 */
	public List<DecorateFilePO> fuzzyQueryFileByName(Context context,
			int currentUserID, String file_name) {
		FileDBService fileDService = FileDBService.getInstance(context);
		List<FilePO> queryFileList = fileDService.fuzzyQueryFileByName(
				currentUserID, file_name);
		return embellishFilePO(context, currentUserID, queryFileList);
	}

	/**
	 * Labels locally stored files by their saved origin type, not by conversation or group ids as
	 * getFileList does. The creator's cached person record is fetched for every file, but only the
	 * private-chat case and the default case use it.
	 */
	private List<DecorateFilePO> embellishFilePO(Context context,
			int currentUserId, List<FilePO> allDownloadFile) {
		List<DecorateFilePO> downloadFiles = new ArrayList<DecorateFilePO>();
		for (FilePO filePO : allDownloadFile) {
			DecorateFilePO file = parseFilePO(filePO);
			CachePerson cachePerson = MXPersonCacheHolder.getInstance()
					.getCachePersonByID(context, file.getCreator_id());
			/**
			 * 根据文件来源设置展示：1. 多人聊天 2. 单人聊天 3. 公众号 4. 圈子 5. 文件链接 6. 邮件
			 */
			int type = 0;
			int id = 0;
			// If either value is missing or not numeric, the exception is printed and the value
			// stays 0. Type is parsed first, so a valid type with a bad id keeps its type and uses
			// id 0.
			try {
				type = Integer.parseInt(file.getOriginal_type());
				id = Integer.parseInt(file.getOriginal_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Conversation conversation;
			GroupPO groupPO;
			switch (type) {
			case Constant.DOWNFILE_ORIGIN_LINK:
				file.setFileCreator(context
						.getString(R.string.mx_conversation_file_pick_download_origin_link));
				break;
			// When no cached creator is found, this case leaves the label unset.
			case Constant.DOWNFILE_ORIGIN_CONVERSATION_PRIVATE:
				if (cachePerson != null) {
					file.setFileCreator(String
							.format(context
									.getString(R.string.mx_conversation_file_pick_download_origin),
									cachePerson.getName()));
				}

				break;
			case Constant.DOWNFILE_ORIGIN_CONVERSATION_MULTI:
				// The conversation is looked up by the parsed origin id under the given user id,
				// so a failed id parse queries id 0.
				conversation = DBStoreHelper.getInstance(context)
						.queryConversationByID(id, currentUserId);
				if (conversation != null) {
					if (TextUtils.isEmpty(conversation.getName())) {
						file.setFileCreator(String
								.format(context
										.getString(R.string.mx_conversation_file_pick_download_origin_multi),
										conversation
												.getInterlocutor_user_name()));
					} else {
						if (conversation.isSecretChat()) {
							file.setFileCreator(context
									.getResources()
									.getString(
											R.string.mx_conversation_secret_file_download_from));
						} else {
							file.setFileCreator(String
									.format(context
											.getString(R.string.mx_conversation_file_pick_download_origin_multi),
											conversation.getName()));
						}

					}
				} else {
					file.setFileCreator(context
							.getString(R.string.mx_conversation_file_pick_download_origin_unkown_chat));

				}
				break;
			// Named and unnamed official-account chats share one format string; only the name
			// inserted into it differs.
			case Constant.DOWNFILE_ORIGIN_CONVERSATION_OCU:
				conversation = DBStoreHelper.getInstance(context)
						.queryConversationByID(id, currentUserId);

				if (conversation != null) {
					if (TextUtils.isEmpty(conversation.getName())) {
						file.setFileCreator(String
								.format(context
										.getString(R.string.mx_conversation_file_pick_download_origin_ocu),
										conversation
												.getInterlocutor_user_name()));
					} else {
						file.setFileCreator(String
								.format(context
										.getString(R.string.mx_conversation_file_pick_download_origin_ocu),
										conversation.getName()));
					}
				} else {
					file.setFileCreator(context
							.getString(R.string.mx_conversation_file_pick_download_origin_unkown_ocu));

				}
				break;
			case Constant.DOWNFILE_ORIGIN_CIRCLE:
				// The circle lookup uses the stored origin id string directly, not the parsed int.
				groupPO = getGroupById(file.getOriginal_id());
				if (groupPO != null) {
					file.setFileCreator(String
							.format(context
									.getString(R.string.mx_conversation_file_pick_download_origin_circle),
									groupPO.getName()));
				} else {
					file.setFileCreator(context
							.getString(R.string.mx_conversation_file_pick_download_origin_unkown_circle));
				}

				break;
			case Constant.DOWNFILE_ORIGIN_MAIL:
				file.setFileCreator(context
						.getString(R.string.mx_conversation_file_pick_download_origin_mail));
				break;
			// Origin values that match none of the cases above also land here.
			default:
				/**
				 * 未设置来源时：有创建人则显示创建人，否则按文件链接显示
				 */
				if (cachePerson != null) {
					file.setFileCreator(String
							.format(context
									.getString(R.string.mx_conversation_file_pick_download_origin),
									cachePerson.getName()));
				} else {
					file.setFileCreator(context
							.getString(R.string.mx_conversation_file_pick_download_origin_link));
				}
				break;
			}
			/**
			 * 设置文件状态
			 */
			file.setFileStatus(DownloaderManager.getInstance(context)
					.getFileStauts(file));
			downloadFiles.add(file);
		}
		return downloadFiles;
	}

	/**
	 * Copies each field listed here from the FilePO into a new DecorateFilePO and leaves the label
	 * and file status unset for the callers to fill. A field added to FilePO is dropped unless a
	 * line for it is added here.
	 */
	private DecorateFilePO parseFilePO(FilePO filePO) {
		DecorateFilePO file = new DecorateFilePO();
		file.setAccess_control(filePO.getAccess_control());
		file.setApi_url(filePO.getApi_url());
		file.setCatalog(filePO.getCatalog());
		file.setConversation_id(filePO.getConversation_id());
		file.setCreated_at(filePO.getCreated_at());
		file.setCreator_id(filePO.getCreator_id());
		file.setDescription(filePO.getDescription());
		file.setDownload_url(filePO.getDownload_url());
		file.setGroup_id(filePO.getGroup_id());
		file.setIcon(filePO.getIcon());
		file.setId(filePO.getId());
		file.setFile_id(filePO.getFile_id());
		file.setIs_followed_by(filePO.isIs_followed_by());
		file.setName(filePO.getName());
		file.setPreview_url(filePO.getPreview_url());
		file.setSize(filePO.getSize());
		file.setThumbnail_url(filePO.getThumbnail_url());
		file.setType(filePO.getType());
		file.setUpdate_at(filePO.getUpdate_at());
		file.setUpdate_count(filePO.getUpdate_count());
		file.setOpen_preview_url(filePO.getOpen_preview_url());
		file.setListener(filePO.getListener());
		file.setStatus(filePO.getStatus());
		file.setContent_type(filePO.getContent_type());
		file.setDownload_at(filePO.getDownload_at());
		file.setOriginal_image(filePO.isOriginal_image());
		file.setOwa_url(filePO.getOwa_url());
		file.setFingerprint(filePO.getFingerprint());
		file.setOriginal_id(filePO.getOriginal_id());
		file.setOriginal_type(filePO.getOriginal_type());
		file.setLocal_file_path(filePO.getLocal_file_path());
		file.setFile_pointer(filePO.getFile_pointer());
		return file;
	}

	/**
	 * Returns the cached group with the given id only when the current identity lists that id
	 * among its display groups. For example, "15" in the display groups and cached under "15"
	 * returns that group, while "15" cached but not in the display groups returns null.
	 */
	private GroupPO getGroupById(String groupId) {
		HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance()
				.cachedGroups();
		/**
		 * 必须在所属的圈子里找
		 */
		if (!MXCacheManager.getInstance().getCurrentUser()
				.getCurrentIdentity().getDisplayGroups().contains(groupId)) {
			return null;
		}
		// The key scan uses TextUtils.equals, so it finds the same entry a direct lookup by
		// groupId would; a group that is not cached gives null.
		Set<String> keySet = cachedGroups.keySet();
		for (String string : keySet) {
			if (TextUtils.equals(string, groupId)) {
				return cachedGroups.get(string);
			}
		}
		return null;
	}

}
