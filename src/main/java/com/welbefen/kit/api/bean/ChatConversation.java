/*
 * Plain holder that carries one conversation's identifiers, display state and last-message summary
 * to API callers. Every field is independent, with no derived values or checks, and fields left
 * unset stay at 0, false or null.
 */
package com.welbefen.kit.api.bean;

/**
 * A chat conversation as the public API shows it.
 */
public class ChatConversation {

    /**
     * id and chatID are two separate ints. Nothing here links or validates them, and both stay 0
     * until set.
     */
    private int id;

    private int chatID;

    private String name;

    private String avatar_url;

    /**
     * Unset booleans read false, so multiUser, draft, top and notify all report false on a fresh
     * object.
     */
    private boolean multiUser;

    /**
     * The draft flag and draftText are set separately; setting one does not change the other.
     */
    private boolean draft;

    private String draftText;

    /**
     * An int that defaults to 0, so unset conversations all share the same order value.
     */
    private int display_order;

    private boolean top;

    private boolean notify;

    /**
     * Three separate strings summarise the last message; any of them stays null when unset.
     */
    private String last_msg_text;

    private String last_msg_att_catalog;

    private String last_msg_article_title;

    /**
     * A plain int with no bounds check; negative values are stored as given.
     */
    private int unread_messages_count;

    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String update_at;

    /**
     * A single String, while user_ids below is an array. The class does not keep the two in sync.
     */
    private String interlocutor_user_ids;

    /**
     * The array is stored and returned by reference, so element changes made by either side show
     * through.
     */
    private String[] user_ids;

    private String ocuID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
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

    public boolean isMultiUser() {
        return multiUser;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    public String[] getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(String[] user_ids) {
        this.user_ids = user_ids;
    }

    public String getOcuID() {
        return ocuID;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }
}
