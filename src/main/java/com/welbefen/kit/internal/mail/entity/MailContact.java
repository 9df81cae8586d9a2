package com.welbefen.kit.internal.mail.entity;

/**
 * A mail recipient: a recent mail contact (stored per user) or a directory hit. Type "user" is
 * a colleague, with user_id set.
 */
public class MailContact {
    private int id;
    private String name;
    private String email;
    private int user_id;
    private String user_avatar;
    private String type;
    private String update_at;
    private int current_user_id;
    private boolean search;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    /**
     * True for a directory search hit, false for a recent mail contact.
     */
    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }
}
