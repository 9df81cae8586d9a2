/*
 * Serializable holder for an app-center app. Being Serializable, it can be put into a Bundle or an
 * Intent extra as is. It declares no serialVersionUID, so one is computed from the class shape,
 * and changing the fields changes it.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * An app-center app as the public API shows it.
 */
public class MXAppInfo implements Serializable {

    /**
     * The int id and the String appID are separate fields; nothing links them.
     */
    private int id;

    private String appID;

    private String name;

    private String avatarUrl;

    private int chatDisplayOrder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getChatDisplayOrder() {
        return chatDisplayOrder;
    }

    public void setChatDisplayOrder(int chatDisplayOrder) {
        this.chatDisplayOrder = chatDisplayOrder;
    }
}
