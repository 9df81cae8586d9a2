/*
 * Turns server response maps of circle messages or tasks into MessagePO lists, updating several
 * caches along the way. Each list parser first walks the "references" array. Users go to the
 * person cache, and groups are merged with the cached group map and passed to MXCacheManager.
 * Other entries are indexed in a JSONObject under "id-type" keys. parseMessage then finds each
 * message's thread, topics and forwarded message by those keys, and it recurses one level for
 * replies taken from "threaded_extended".
 */
package com.welbefen.kit.internal.common.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.FeedPO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleMessageParser {

	/**
	 * Loaded once by init; existing entries are updated in place when references mention them,
	 * while newly seen groups are passed to cacheGroups rather than put here directly.
	 */
	private HashMap<String, GroupPO> cachedGroups = null;

	public CircleMessageParser() {
		init();
	}

	/**
	 * Fetches only while the map is still null, so the repeated calls from parseMessage and
	 * parseTaskList cost nothing once it is loaded.
	 */
	private void init() {
		if (cachedGroups == null) {
			cachedGroups = MXCacheManager.getInstance().cachedGroups();
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<MessagePO> parseMessageList(Context context,
			HashMap<String, Object> hashMap, boolean isResult) {
		// Null input yields an empty list here, whereas parseTaskItems and parseTaskList return
		// null.
		ArrayList<MessagePO> messages = new ArrayList<MessagePO>();

		if (hashMap == null) {
			return messages;
		}

		// 先处理references,一边后续的处理
		JSONArray source = (JSONArray) hashMap.get("references");
		// Keys join id and type, so a thread with id 12 is stored as "12-thread", which matches
		// the lookups in parseMessage.
		JSONObject reference = new JSONObject();
		HashMap<String, GroupPO> groups = new HashMap<String, GroupPO>();

		if (source != null) {
			for (int i = 0; i < source.size(); i++) {
				JSONObject item = (JSONObject) source.get(i);
				String type = item.getString("type");
				if ("user".equals(type)) {
					CachePerson person = null;
					person = new CachePerson().parseJson(item);
					MXCacheEngine.getInstance(context).saveCachePerson(person);
				} else if ("group".equals(type)) {
					// Ids are read as ints and turned into strings to match the map keys; a cached
					// group keeps its other fields and has only its name and avatar refreshed.
					GroupPO groupPO = cachedGroups.get(String.valueOf(item
							.getIntValue("id")));
					if (groupPO != null) {
						groupPO.setName(item.getString("name"));
						groupPO.setAvatar_url(item
								.getString("avatar_url"));
					} else {
						groupPO = (GroupPO) new GroupPO().mapToBean(item);
					}
					groups.put(String.valueOf(groupPO.getId()), groupPO);
				} else {
					reference.put(item.getIntValue("id") + "-" + type,
							item);
				}
			}
		}

		// Only the groups seen in this response are passed on, and the call runs even when none
		// were found.
		MXCacheManager.getInstance().cacheGroups(groups);

		JSONObject reaplyMessageExtended = (JSONObject) hashMap
				.get("threaded_extended");
		JSONObject meta = (JSONObject) hashMap.get("meta");
		String threadOrder = null;
		if (meta != null) {
			// A non-empty thread_order is saved per account and also stamped on every parsed
			// thread below; without meta it stays null.
			threadOrder = meta.getString("thread_order");
			if (threadOrder != null && !"".equals(threadOrder)) {
				UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
				if (ua != null) {
					MXPreferenceEngine.getInstance(context).saveCircleOrder(
							threadOrder, ua.getAccount_id());
				}
			}
		}

		JSONArray items = (JSONArray) hashMap.get("items");
		// "items" must be present. Each item is mapped to a MessageItemPO, its raw attachments are
		// converted separately, and it is then parsed with replies enabled.
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = (JSONObject) items.get(i);
			MessageItemPO messageItemPO = new MessageItemPO();
			messageItemPO = (MessageItemPO) messageItemPO.mapToBean(item);
			messageItemPO.updateAttachments(item.get("attachments"));

			MessagePO message = this.parseMessage(messageItemPO, reference,
					reaplyMessageExtended, true);
			message.getThreadVO().setOrderBy(threadOrder);
			messages.add(message);
		}

		if (meta != null) {
			FeedPO feed = new FeedPO();
			// The feed object under meta is cached whenever meta exists.
			feed = (FeedPO) feed.mapToBean(meta.get("feed"));
			MXCacheManager.getInstance().cacheMessageFeed(feed);

			// Deleted-thread stubs are added only for result responses with fewer than 10 parsed
			// messages. For example, 7 items plus 3 deleted ids give 10 entries, each stub
			// carrying just its thread id and the deleted flag.
			if (isResult && messages.size() < 10) {
				JSONArray deletedThreads = meta.getJSONArray("deleted_threads");
				if (deletedThreads != null && !deletedThreads.isEmpty()) {
					MessagePO messagePO = null;
					MessageItemPO messageItemPO = null;
					for (int i = 0; i < deletedThreads.size(); i++) {
						messagePO = new MessagePO();
						messageItemPO = new MessageItemPO();
						messageItemPO
								.setThread_id(deletedThreads.getIntValue(i));
						messagePO.setMessageItemPO(messageItemPO);
						messagePO.setDeleted(true);
						messages.add(messagePO);
					}
				}
			}
		}

		return messages;
	}

	@SuppressWarnings("unchecked")
	public MessagePO parseMessage(MessageItemPO messageItemPO,
			JSONObject reference, JSONObject reaplyMessageExtended,
			boolean parseReply) {
		// Re-fetches the group map only if it is still null; the group is then looked up by the
		// item's group id, and an unknown id leaves it null.
		init();

		MessagePO message = new MessagePO();
		message.setGroupPO(cachedGroups.get(String.valueOf(messageItemPO
				.getGroup_id())));
		message.setMessageItemPO(messageItemPO);

		// Replies come from threaded_extended under the thread id as a string. They are parsed
		// with parseReply false, so nesting stops after one level, and an empty result leaves the
		// reply list unset.
		if (reaplyMessageExtended != null && parseReply) {
			// 处理回复消息
			ArrayList<MessagePO> replyMessageList = new ArrayList<MessagePO>();
			MessageItemPO messageItem = new MessageItemPO();

			List<MessageItemPO> replyMessages = (List<MessageItemPO>) (List) messageItem.collectionConvert(
					reaplyMessageExtended.get(String.valueOf(messageItemPO
							.getThread_id())), MessageItemPO.class);

			for (MessageItemPO messageItemPo : replyMessages) {
				messageItemPo.updateAttachments(messageItemPo.getAttac());
				replyMessageList.add(this.parseMessage(messageItemPo, reference,
						reaplyMessageExtended, false));
			}

			if (replyMessageList.size() > 0) {
				message.setReplyList(replyMessageList);
			}
		}

		// The item's thread must appear in references under "<thread_id>-thread", since its topics
		// are read from that object directly.
		JSONObject threads = reference.getJSONObject(messageItemPO
				.getThread_id() + "-thread");
		WBThreadPO threadPO = new WBThreadPO();
		threadPO = (WBThreadPO) threadPO.mapToBean(threads);
		JSONArray topic_users = threads.getJSONArray("topics");
		if (topic_users != null && !topic_users.isEmpty()) {
			List<TopicAttachmentPO> list = new ArrayList<TopicAttachmentPO>();
			TopicAttachmentPO tap = null;
			for (int i = 0; i < topic_users.size(); i++) {
				// Each topic value is a key prefix whose data sits under "<value>-topic" in
				// reference; mapped results that are null are skipped.
				String uri = topic_users.getString(i);
				tap = (TopicAttachmentPO) new TopicAttachmentPO()
						.mapToBean(reference.getJSONObject(uri + "-topic"));
				if (tap != null) {
					list.add(tap);
				}
			}
			threadPO.setTopics(list);
		}
		message.setThreadVO(threadPO);

		// 解析转发的数据
		JSONObject forward = (JSONObject) reference.get(messageItemPO
				.getShared_message_id() + "-message");
		if (forward != null) {
			MessageItemPO sharedMessagePO = new MessageItemPO();
			sharedMessagePO = (MessageItemPO) new MessageItemPO()
					.mapToBean(forward);
			message.setSharedMessagePO(sharedMessagePO);
			message.getSharedMessagePO().updateAttachments(
					forward.get("attachments"));
		}

		// 判断消息类型
		message.setType(WBSysUtils.getMessageType(message.getMessageItemPO()
				.getApp_type()));

		return message;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<WBTaskAttachmentPO> parseTaskItems(Context context,
			HashMap<String, Object> hashMap) {
		if (hashMap == null) {
			return null;
		}

		// References are handled as in parseMessageList, except that only users and groups are
		// processed; other types are ignored because task items need no thread lookup.
		// "references" must be present here.
		JSONArray source = (JSONArray) hashMap.get("references");
		HashMap<String, GroupPO> groups = new HashMap<String, GroupPO>();

		for (int i = 0; i < source.size(); i++) {
			JSONObject item = (JSONObject) source.get(i);
			String type = item.getString("type");
			if ("user".equals(type)) {
				CachePerson person = null;
				person = new CachePerson().parseJson(item);
				MXCacheEngine.getInstance(context).saveCachePerson(person);
			} else if ("group".equals(type)) {
				GroupPO groupPO = cachedGroups.get(String.valueOf(item
						.getIntValue("id")));
				if (groupPO != null) {
					groupPO.setName(item.getString("name"));
					groupPO.setAvatar_url(item.getString("avatar_url"));
				} else {
					groupPO = (GroupPO) new GroupPO().mapToBean(item);
				}

				groups.put(String.valueOf(groupPO.getId()), groupPO);
			}
		}

		MXCacheManager.getInstance().cacheGroups(groups);

		// The task array is converted directly into WBTaskAttachmentPO objects.
		JSONArray taskJsonArray = (JSONArray) hashMap.get("items");
		WBTaskAttachmentPO taskAttachmentPO = new WBTaskAttachmentPO();
		ArrayList<WBTaskAttachmentPO> taskItemPOs = (ArrayList<WBTaskAttachmentPO>) (ArrayList) taskAttachmentPO
				.collectionConvert(taskJsonArray, WBTaskAttachmentPO.class);

		return taskItemPOs;
	}

	public ActivityAttachmentPO parseActivityMessage(Object object) {
		// Null in gives null out; anything else is mapped into an ActivityAttachmentPO.
		if (object == null) {
			return null;
		}

		ActivityAttachmentPO activityAttachmentPO = new ActivityAttachmentPO();
		activityAttachmentPO = (ActivityAttachmentPO) activityAttachmentPO
				.mapToBean(object);
		return activityAttachmentPO;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<MessagePO> parseTaskList(Context context,
			HashMap<String, Object> hashMap) {

		if (hashMap == null) {
			return null;
		}

		init();

		// 先处理references,一边后续的处理
		JSONArray source = (JSONArray) hashMap.get("references");
		JSONObject reference = new JSONObject();
		HashMap<String, GroupPO> groups = new HashMap<String, GroupPO>();

		// This pass matches parseMessageList's, including the id-type index, so that each task's
		// thread can be attached below.
		for (int i = 0; i < source.size(); i++) {
			JSONObject item = (JSONObject) source.get(i);
			String type = item.getString("type");
			if ("user".equals(type)) {
				CachePerson person = null;
				person = new CachePerson().parseJson(item);
				MXCacheEngine.getInstance(context).saveCachePerson(person);
			} else if ("group".equals(type)) {
				GroupPO groupPO = cachedGroups.get(String.valueOf(item
						.getIntValue("id")));
				if (groupPO != null) {
					groupPO.setName(item.getString("name"));
					groupPO.setAvatar_url(item.getString("avatar_url"));
				} else {
					groupPO = (GroupPO) new GroupPO().mapToBean(item);
				}
				groups.put(String.valueOf(groupPO.getId()), groupPO);
			} else {
				reference.put(item.getIntValue("id") + "-" + type, item);
			}
		}

		MXCacheManager.getInstance().cacheGroups(groups);

		JSONArray taskJsonArray = (JSONArray) hashMap.get("items");
		WBTaskAttachmentPO taskAttachmentPO = new WBTaskAttachmentPO();
		ArrayList<WBTaskAttachmentPO> taskItemPOs = (ArrayList<WBTaskAttachmentPO>) (ArrayList) taskAttachmentPO
				.collectionConvert(taskJsonArray, WBTaskAttachmentPO.class);

		ArrayList<MessagePO> messages = new ArrayList<MessagePO>();
		// Each task becomes a task-typed MessagePO whose item carries the task and its thread id.
		for (int i = 0; i < taskItemPOs.size(); i++) {
			WBTaskAttachmentPO task = taskItemPOs.get(i);
			MessagePO messagePO = new MessagePO();
			messagePO.setType(MessageType.MESSAGE_TYPE_TASK);
			messagePO.setMessageItemPO(new MessageItemPO());
			messagePO.getMessageItemPO().setTaskVO(task);
			messagePO.getMessageItemPO().setThread_id(task.getThread_id());

			messagePO
					.setThreadVO((WBThreadPO) new WBThreadPO()
							.mapToBean(reference.get(task.getThread_id()
									+ "-thread")));
			// When the thread is found, the item's id is taken from the thread starter id;
			// otherwise the id is left unset.
			if (messagePO.getThreadVO() != null) {
				messagePO.getMessageItemPO().setId(
						messagePO.getThreadVO().getThread_starter_id());
			}
			// The group comes from the cached map by the task's group id and is null when that id
			// is unknown.
			messagePO.setGroupPO(cachedGroups.get(String.valueOf(task
					.getGroup_id())));

			messages.add(messagePO);
		}

		return messages;
	}
}
