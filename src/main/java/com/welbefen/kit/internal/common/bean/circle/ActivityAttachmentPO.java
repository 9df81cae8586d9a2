/*
 * The plain fields have ordinary setters, while the text getters take a Context. responses is set
 * from either raw JSON or a ready bean, so a parsed reply and an existing object end up stored the
 * same way.
 */
package com.welbefen.kit.internal.common.bean.circle;

import android.content.Context;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * An event attached to a circle message ("mmodule" of app_type "event"), filled by mapToBean.
 * Times are ISO 8601 text.
 */
public class ActivityAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private int id;
    private String api_url;
    private String title;
    private String start;
    private String end;
    private String confirm_end_time;
    private String location;
    private String description;
    /**
     * Only setResponses writes this field, and it stores either a mapped bean or one passed in.
     */
    private ActivityResponsePO responses;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setConfirm_end_time(String confirm_end_time) {
        this.confirm_end_time = confirm_end_time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ActivityResponsePO getResponses() {
        return responses;
    }

    /**
     * The Context argument is not used; each of these getters returns the stored text unchanged.
     */
    public String getStart(Context context) {
        return start;
    }

    public String getEnd(Context context) {
        return end;
    }

    public String getConfirm_end_time(Context context) {
        return confirm_end_time;
    }

    public String getLocation(Context context) {
        return location;
    }

    public String getDescription(Context context) {
        return description;
    }

    /**
     * Same rule as MessageItemPO.setBody: JSON is mapped and a ready bean is stored.
     */
    public void setResponses(Object responses) {
        // A JSONObject is mapped into a new ActivityResponsePO. The cast relies on mapToBean
        // returning the object it was called on.
        if (responses instanceof JSONObject) {
            this.responses = (ActivityResponsePO) new ActivityResponsePO().mapToBean(responses);
        } else if (responses instanceof ActivityResponsePO) {
            this.responses = (ActivityResponsePO) responses;
        }
    }

}
