/*
 * Carries one circle search hit: who sent it, in which group and thread, its app type, its body
 * text and its creation time. The class only stores values. Each getter and setter passes its
 * value through with no checks or conversion.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * One hit of the circle search, filled by collectionConvert.
 */
public class CircleSearchResult extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private int id;
    private int sender_id;
    private int group_id;
    /**
     * An int, so a hit whose thread id was never set keeps the default 0.
     */
    private int message_thread_id;
    /**
     * A free string; nothing in this class restricts which app types are accepted.
     */
    private String app_type;
    private String body;
    /**
     * Kept as the raw string; no date parsing happens here, so sorting or comparing hits by time
     * needs the text parsed first.
     */
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getMessage_thread_id() {
        return message_thread_id;
    }

    public void setMessage_thread_id(int message_thread_id) {
        this.message_thread_id = message_thread_id;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

}
