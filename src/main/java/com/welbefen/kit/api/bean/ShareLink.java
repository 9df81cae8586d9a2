/*
 * Serializable holder for the fields of one shared link. Every value is a String stored exactly as
 * set, with no URL parsing or checks, and unset fields read null.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A link shared to a chat, the circle or mail: title, description, page and app URLs, thumbnail and the source it came from.
 */
public class ShareLink implements Serializable {

    private String title;

    private String desc;

    /**
     * url and appUrl are separate fields; neither is derived from the other.
     */
    private String url;

    private String appUrl;

    private String thumbnail;

    /**
     * source_id and source_type are both free Strings, set independently.
     */
    private String source_id;

    private String source_type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }
}
