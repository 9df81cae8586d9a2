/*
 * Plain data holder for one chat conversation, filled by Gson or through its setters and read back
 * through its getters. Only the five fields marked @Expose (id, avatar_url, name, persons, type)
 * take part in JSON when Gson is built to honour @Expose. Every other field changes only through
 * its setter. No method does more than read or write a single field.
 */
package com.welbefen.kit.plugin.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MXConversation {
    /**
     * Maps to the JSON key "id". The class has an implicit no-arg constructor, so the -999
     * initializer runs and the field still reads -999 when the JSON has no "id" and setChatID has
     * not been called.
     */
    @Expose(serialize = true, deserialize = true)
    @SerializedName("id")
    private int chatID = -999;

    @Expose(serialize = true, deserialize = true)
    private String avatar_url;

    @Expose(serialize = true, deserialize = true)
    private String name;

    @Expose(serialize = true, deserialize = true)
    private List<MXPerson> persons;

    @Expose(serialize = true, deserialize = true)
    private String type;

    private String ocuID;

    private String last_msg_article_title;

    private String last_msg_att_catalog;

    private boolean multiUser;

    private boolean isDraft;

    private int display_order;

    private boolean top;

    private String draftText;

    private MXPerson administrator;

    private boolean notify;

    private String update_at;

    /**
     * Held as one String, unlike the participants, which are kept as a list of MXPerson in
     * persons.
     */
    private String interlocutor_user_ids;

    private String last_msg_text;

    private int unread_messages_count;

    public int getChatID() {
        return chatID;
    }

    /**
     * The parameter name differs from the field: the value lands in chatID and is serialized under
     * "id".
     */
    public void setChatID(int conversation_id) {
        this.chatID = conversation_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String conversation_name) {
        this.name = conversation_name;
    }

    public List<MXPerson> getPersons() {
        return persons;
    }

    /**
     * Stores the list reference as given, so later changes the caller makes to that list show
     * through getPersons.
     */
    public void setPersons(List<MXPerson> persons) {
        this.persons = persons;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOcuID() {
        return ocuID;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    /**
     * The getter keeps the field's name while the setter is setDraft, so bean tools that pair
     * accessors by property name see a property called "draft".
     */
    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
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

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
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

    /**
     * Plain int with no bounds check. It stays 0 until set, because the field is not exposed to
     * Gson.
     */
    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public MXPerson getAdministrator() {
        return administrator;
    }

    public void setAdministrator(MXPerson administrator) {
        this.administrator = administrator;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

}
