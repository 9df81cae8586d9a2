/*
 * Describes a shared link attached to a message: its title and description, a web url and an app
 * url, a thumbnail, and the id and type of the source it points to. All fields are strings and are
 * stored exactly as set, null included. No url value is validated.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A shared link attached to a circle message ("share_link"), filled by mapToBean.
 */
public class GraphAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    /**
     * url and app_url are independent fields; nothing here chooses between them, so the caller
     * decides which link to open.
     */
    private String url;
    private String app_url;
    private String thumbnail_url;
    /**
     * A String, unlike the int ids of the other attachment classes, so it can hold identifiers
     * that are not numeric.
     */
    private String source_id;
    private String source_type;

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

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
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
