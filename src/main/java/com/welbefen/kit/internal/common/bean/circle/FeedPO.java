package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.AbstractPO;

public class FeedPO extends AbstractPO {

    private static final long serialVersionUID = 7126443366021800243L;

    private int feed_id;

    private int last_seen_message_id;

    private int unseen_message_count;

    private JSONObject unseen_message_count_by_thread;

    private int unseen_notification_count;

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public int getLast_seen_message_id() {
        return last_seen_message_id;
    }

    public void setLast_seen_message_id(int last_seen_message_id) {
        this.last_seen_message_id = last_seen_message_id;
    }

    public int getUnseen_message_count() {
        return unseen_message_count;
    }

    public void setUnseen_message_count(int unseen_message_count) {
        this.unseen_message_count = unseen_message_count;
    }

    public JSONObject getUnseen_message_count_by_thread() {
        return unseen_message_count_by_thread;
    }

    public void setUnseen_message_count_by_thread(JSONObject unseen_message_count_by_thread) {
        this.unseen_message_count_by_thread = unseen_message_count_by_thread;
    }

    public int getUnseenMsgCountByThreadId(int threadId) {
        return this.unseen_message_count_by_thread.getIntValue(String.valueOf(threadId));
    }

    public void setUnseenMsgCount(int count, int threadId) {
        this.unseen_message_count_by_thread.put(String.valueOf(threadId), count);
    }

    public int getUnseen_notification_count() {
        return unseen_notification_count;
    }

    public void setUnseen_notification_count(int unseen_notification_count) {
        this.unseen_notification_count = unseen_notification_count;
    }

}
