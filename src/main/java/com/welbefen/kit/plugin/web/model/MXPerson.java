/*
 * Holds one chat member's id, display name, login name and avatar URL as a plain bean. Gson reads
 * and writes all four fields, each marked @Expose in both directions, so they stay mapped even
 * when Gson skips fields without the annotation.
 */
package com.welbefen.kit.plugin.web.model;

import com.google.gson.annotations.Expose;

/**
 * A chat member as the web apps see it (JSON through JsonUtils).
 */
public class MXPerson {

    /**
     * When the JSON has no id, this stays 0.
     */
    @Expose(serialize = true, deserialize = true)
    private int id;

    @Expose(serialize = true, deserialize = true)
    private String name;

    @Expose(serialize = true, deserialize = true)
    private String login_name;

    @Expose(serialize = true, deserialize = true)
    private String avatar_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
