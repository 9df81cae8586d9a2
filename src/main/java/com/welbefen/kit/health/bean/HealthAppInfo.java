/*
 * Holds the health app's entry in the app store as four text fields; each is filled through its
 * setter, nothing is checked, and a field stays null until set.
 */
package com.welbefen.kit.health.bean;

/**
 * The health app as the app store describes it.
 */
public class HealthAppInfo {

    private String app_id;

    private String name;

    /**
     * Address of the app's icon, stored as given.
     */
    private String avatar_url;

    private String description;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
