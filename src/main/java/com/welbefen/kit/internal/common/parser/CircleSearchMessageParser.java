/*
 * Turns circle search and task responses, given as maps holding "references", "items" and
 * sometimes "meta", into message and task objects. Each list parser first walks the references:
 * user entries are saved to the person cache, and group entries refresh or create GroupPO objects
 * that are handed to the shared group cache. The message and task-list parsers also index the
 * remaining entries as "id-type" keys. parseMessage then builds one MessagePO from an item and
 * such an index, resolving its group, thread, topics, shared message and replies. The group map is
 * loaded once per instance by init before lookups.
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
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleSearchMessageParser {

    /**
     * Group map from MXCacheManager, keyed by the group id as a string; loaded lazily by init and
     * read by every method here that resolves a group.
     */
    private HashMap<String, GroupPO> cachedGroups = null;

    public CircleSearchMessageParser() {
        init();
    }

    /**
     * Anything not listed, null included, falls to the third-party type; the item must already be
     * set on the MessagePO.
     */
    private MessageType getMessageType(MessagePO po) {
        String app_type = po.getMessageItemPO().getApp_type();
        if ("update".equals(app_type)) {
            return MessageType.MESSAGE_TYPE_TEXT;
        } else if ("mini_task".equals(app_type)) {
            return MessageType.MESSAGE_TYPE_TASK;
        } else if ("event".equals(app_type)) {
            return MessageType.MESSAGE_TYPE_ACTIVITY;
        } else if ("poll".equals(app_type)) {
            return MessageType.MESSAGE_TYPE_POLL;
        } else if ("announcement".equals(app_type)) {
            return MessageType.MESSAGE_TYPE_ANNOUCEMENT;
        } else {
            return MessageType.MESSAGE_TYPE_THIRDPART;
        }
    }

    /**
     * Loads the map only on the first call, so later calls from the parse methods reuse the same
     * map.
     */
    private void init() {
        if (cachedGroups == null) {
            cachedGroups = MXCacheManager.getInstance().cachedGroups();
        }
    }

    /**
     * Returns an empty list, not null, when the map is null or has no "items".
     */
    public ArrayList<CircleSearchResult> parseMessageList(Context context, HashMap<String, Object> map) {
        ArrayList<CircleSearchResult> results = new ArrayList<>();

        if (null == map) return results;
        JSONArray referneceArray = (JSONArray) map.get("references");
        JSONObject referenceJSON = new JSONObject();

        HashMap<String, GroupPO> groups = new HashMap<String, GroupPO>();
        if (referneceArray != null) {
            // Each reference is dispatched on its "type": users are persisted through
            // MXCacheEngine for the given context, and groups are collected for the cache.
            for (JSONObject object : referneceArray.toJavaList(JSONObject.class)) {
                String type = object.getString("type");
                if ("user".equals(type)) {
                    CachePerson person = new CachePerson().parseJson(object);
                    MXCacheEngine.getInstance(context).saveCachePerson(person);
                } else if ("group".equals(type)) {
                    // A group already cached is updated in place with the new name and avatar, so
                    // existing holders of that object see the change; unknown groups are mapped
                    // from the reference. Only this response's groups go into the map passed to
                    // cacheGroups.
                    GroupPO groupPO = cachedGroups.get(String.valueOf(object.getIntValue("id")));
                    if (groupPO != null) {
                        groupPO.setName(object.getString("name"));
                        groupPO.setAvatar_url(object.getString("avatar_url"));
                    } else {
                        groupPO = (GroupPO) new GroupPO().mapToBean(object);
                    }
                    groups.put(String.valueOf(groupPO.getId()), groupPO);
                } else {
                    referenceJSON.put(new StringBuffer().append(object.getIntValue("id")).append("-").append(type).toString(), object);
                }
            }
        }
        MXCacheManager.getInstance().cacheGroups(groups);

        JSONObject metaObject = (JSONObject) map.get("meta");
        if (metaObject != null) {
            // The thread order is stored per account id, and only when it is non-empty and a
            // current user exists; otherwise it is dropped.
            String order = metaObject.getString("thread_order");
            if (order != null && !"".equals(order)) {
                // cache thread order id
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account != null)
                    MXPreferenceEngine.getInstance(context).saveCircleOrder(order, account.getAccount_id());
            }
        }

        JSONArray arr = (JSONArray) map.get("items");
        if (arr != null) {
            results = (ArrayList) new CircleSearchResult().collectionConvert(arr, CircleSearchResult.class);
        }


        return results;
    }

    /**
     * Builds one message from an item and a reference index keyed "id-type", for example thread 42
     * at "42-thread". With praseReply true, replies are read from extendJSON under the thread id
     * as a string and parsed with praseReply false, so nesting stops after one level. The thread
     * entry must be present in referJSON, because its "topics" are read without a null check.
     */
    public MessagePO parseMessage(MessageItemPO item, JSONObject referJSON, JSONObject extendJSON, boolean praseReply) {
        init();
        MessagePO messagePO = new MessagePO();
        // A group id absent from the cached map leaves the message's group null.
        messagePO.setGroupPO(cachedGroups.get(String.valueOf(item.getGroup_id())));
        messagePO.setMessageItemPO(item);
        if (extendJSON != null && praseReply) {
            List<MessageItemPO> items = (List) new MessageItemPO().collectionConvert(extendJSON.get(String.valueOf(item.getThread_id())), MessageItemPO.class);
            ArrayList<MessagePO> replys = new ArrayList<MessagePO>();
            for (MessageItemPO po : items) {
                // Each reply rebuilds its attachments from its own getAttac value before parsing;
                // replyList stays unset, not empty, when there are no replies.
                po.updateAttachments(po.getAttac());
                replys.add(parseMessage(po, referJSON, extendJSON, false));
            }
            if (replys.size() > 0) {
                messagePO.setReplyList(replys);
            }

        }
        JSONObject jsonObject = referJSON.getJSONObject(item.getThread_id() + "-thread");
        WBThreadPO threadPO = (WBThreadPO) new WBThreadPO().mapToBean(jsonObject);
        JSONArray topics = jsonObject.getJSONArray("topics");
        if (topics != null && !topics.isEmpty()) {
            List<TopicAttachmentPO> topicList = new ArrayList<TopicAttachmentPO>();
            for (int i = 0; i < topics.size(); i++) {
                // Each topic id is resolved as "id-topic", e.g. "7-topic"; mappings that yield
                // null are skipped, and topics are only set when the thread lists at least one.
                TopicAttachmentPO poTopic = (TopicAttachmentPO) new TopicAttachmentPO().mapToBean(referJSON.getJSONObject(topics.getString(i) + "-topic"));
                if (poTopic != null) {
                    topicList.add(poTopic);
                }
            }
            threadPO.setTopics(topicList);
        }
        messagePO.setThreadVO(threadPO);
        // The shared message is resolved as "<shared_message_id>-message", and its attachments are
        // rebuilt from that reference's raw "attachments" value.
        JSONObject sharedJSON = (JSONObject) referJSON.get(item.getShared_message_id() + "-message");
        if (sharedJSON != null) {
            messagePO.setSharedMessagePO((MessageItemPO) new MessageItemPO().mapToBean(sharedJSON));
            messagePO.getSharedMessagePO().updateAttachments(sharedJSON.get("attachments"));
        }

        messagePO.setType(getMessageType(messagePO));
        return messagePO;
    }

    /**
     * Returns null for a null map; "references" must be present since it is iterated without a
     * check. References other than users and groups are ignored here.
     */
    public ArrayList<WBTaskAttachmentPO> parseTaskItems(Context context, HashMap<String, Object> map) {
        if (null == map) return null;
        JSONArray referneceArray = (JSONArray) map.get("references");

        HashMap<String, GroupPO> groups = new HashMap<String, GroupPO>();
        for (JSONObject object : referneceArray.toJavaList(JSONObject.class)) {
            String type = object.getString("type");
            if ("user".equals(type)) {
                CachePerson person = new CachePerson().parseJson(object);
                MXCacheEngine.getInstance(context).saveCachePerson(person);
            } else if ("group".equals(type)) {
                GroupPO groupPO = cachedGroups.get(String.valueOf(object.getIntValue("id")));
                if (groupPO != null) {
                    groupPO.setName(object.getString("name"));
                    groupPO.setAvatar_url(object.getString("avatar_url"));
                } else {
                    groupPO = (GroupPO) new GroupPO().mapToBean(object);
                }
                groups.put(String.valueOf(groupPO.getId()), groupPO);
            }
        }
        MXCacheManager.getInstance().cacheGroups(groups);

        JSONArray arr = (JSONArray) map.get("items");
        return (ArrayList) new WBTaskAttachmentPO().collectionConvert(arr, WBTaskAttachmentPO.class);
    }

    public ActivityAttachmentPO parseActivityMessage(Object object) {
        if (null == object) return null;
        return (ActivityAttachmentPO) new ActivityAttachmentPO().mapToBean(object);
    }

    /**
     * Wraps each task from "items" in a task-typed MessagePO with a fresh MessageItemPO carrying
     * the task and its thread id. Returns null for a null map and, like parseTaskItems, needs
     * "references" present.
     */
    public ArrayList<MessagePO> parseTaskList(Context context, HashMap<String, Object> map) {

        if (null == map) return null;
        init();
        JSONArray referneceArray = (JSONArray) map.get("references");
        JSONObject referneceJSON = new JSONObject();

        HashMap<String, GroupPO> groups = new HashMap<String, GroupPO>();
        for (JSONObject object : referneceArray.toJavaList(JSONObject.class)) {
            String type = object.getString("type");
            if ("user".equals(type)) {
                CachePerson person = new CachePerson().parseJson(object);
                MXCacheEngine.getInstance(context).saveCachePerson(person);
            } else if ("group".equals(type)) {
                GroupPO groupPO = cachedGroups.get(String.valueOf(object.getIntValue("id")));
                if (groupPO != null) {
                    groupPO.setName(object.getString("name"));
                    groupPO.setAvatar_url(object.getString("avatar_url"));
                } else {
                    groupPO = (GroupPO) new GroupPO().mapToBean(object);
                }
                groups.put(String.valueOf(groupPO.getId()), groupPO);
            } else {
                // Keys combine id and type, e.g. id 42 with type "thread" gives "42-thread", the
                // form read back below when resolving each task's thread.
                referneceJSON.put(new StringBuffer().append(object.getIntValue("id")).append("-").append(type).toString(), object);
            }
        }
        MXCacheManager.getInstance().cacheGroups(groups);

        JSONArray arr = (JSONArray) map.get("items");
        ArrayList<WBTaskAttachmentPO> attachmentPOs = (ArrayList) new WBTaskAttachmentPO().collectionConvert(arr, WBTaskAttachmentPO.class);
        ArrayList<MessagePO> tasks = new ArrayList<MessagePO>();
        for (int i = 0; i < attachmentPOs.size(); i++) {
            WBTaskAttachmentPO wbTasks = attachmentPOs.get(i);
            MessagePO tempMessage = new MessagePO();
            tempMessage.setType(MessageType.MESSAGE_TYPE_TASK);
            tempMessage.setMessageItemPO(new MessageItemPO());
            tempMessage.getMessageItemPO().setTaskVO(wbTasks);
            tempMessage.getMessageItemPO().setThread_id(wbTasks.getThread_id());
            tempMessage.setThreadVO((WBThreadPO) new WBThreadPO().mapToBean(referneceJSON.get(wbTasks.getThread_id() + "-thread")));
            // Only when the thread reference resolves does the item's id become the thread
            // starter's id; otherwise it keeps the default of a new MessageItemPO.
            if (tempMessage.getThreadVO() != null) {
                tempMessage.getMessageItemPO().setId(tempMessage.getThreadVO().getThread_starter_id());
            }
            tempMessage.setGroupPO(cachedGroups.get(String.valueOf(wbTasks.getGroup_id())));
            tasks.add(tempMessage);
        }

        return tasks;
    }
}
