/*
 * Stores one shared link of a conversation: an id, title, description, image, web url, app url and
 * a type string. All values are kept exactly as set, with no parsing or checks.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A shared link (graph) of a conversation.
 */
public class ConversationGraph implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String description;
    /**
     * Holds whatever string is set; there is no separate thumbnail field as in GraphAttachmentPO.
     */
    private String image;
    private String url;
    /**
     * url and app_url are independent, and choosing between them is left to the caller.
     */
    private String app_url;
    /**
     * A free string; nothing here restricts its values.
     */
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
