/*
 * Holds a conversation thread's id, timestamps, stats and topics, and sets the order used to sort
 * threads and the messages that wrap them. The update time is converted through SystemDateUtils
 * and parsed into a numeric updated_time, which drives the default newest-first order. An orderBy
 * of "thread" switches the order to thread id instead.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.util.SystemDateUtils;

import java.util.List;

public class WBThreadPO extends AbstractPO implements Comparable<WBThreadPO> {

    private static final long serialVersionUID = 6080104832600411356L;

    private int id;
    private boolean has_attachments;
    private String updated_at;
    private long updated_time;
    private int thread_starter_id;
    private String url;
    private WBThreadStatusPO stats;
    private String orderBy;
    private long last_modified_at;
    private List<TopicAttachmentPO> topics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHas_attachments() {
        return has_attachments;
    }

    public void setHas_attachments(boolean has_attachments) {
        this.has_attachments = has_attachments;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * getUpdated_at returns the converted value, not the raw input, and that value must be a
     * decimal long string because Long.parseLong reads it. A null or empty result leaves
     * updated_time at its previous value.
     */
    public void setUpdated_at(String updated_at) {
        this.updated_at = SystemDateUtils.iso8601ToCustomerDate(updated_at, null);
        if (this.updated_at != null && !"".equals(this.updated_at))
            this.updated_time = Long.parseLong(this.updated_at);
    }

    public long getUpdated_time() {
        return updated_time;
    }

    public int getThread_starter_id() {
        return thread_starter_id;
    }

    public void setThread_starter_id(int thread_starter_id) {
        this.thread_starter_id = thread_starter_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public WBThreadStatusPO getStats() {
        return stats;
    }

    public void setStats(Object stats) {
        if (stats != null && stats instanceof JSONObject) {
            this.stats = (WBThreadStatusPO) new WBThreadStatusPO().mapToBean(stats);
        } else if (stats != null && stats instanceof WBThreadStatusPO) {
            this.stats = (WBThreadStatusPO) stats;
        }
    }

    public long getLast_modified_at() {
        return last_modified_at;
    }

    public void setLast_modified_at(long last_modified_at) {
        this.last_modified_at = last_modified_at;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public List<TopicAttachmentPO> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicAttachmentPO> topics) {
        this.topics = topics;
    }

    /**
     * Only this object's orderBy is read. In thread mode higher ids sort first: this id 5 against
     * 9 gives 4, placing this after, and a null another or either id being 0 gives -1. Otherwise
     * newer updated_time sorts first: this 100 against 200 gives 1. In this mode another must be
     * non-null.
     */
    @Override
    public int compareTo(WBThreadPO another) {
        if (this.orderBy != null && !"".equals(this.orderBy) && "thread".equals(this.orderBy)) {
            if (another == null || another.getId() == 0 || this.id == 0)
                return -1;
            return another.getId() - this.id;

        }
        if (another.getUpdated_time() > this.updated_time) {
            return 1;
        }
        return another.getUpdated_time() < this.updated_time ? -1 : 0;
    }

}
