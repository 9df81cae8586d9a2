/*
 * Holds a network's client switches, seventeen boolean flags and one int word limit, as a
 * Serializable object read through its is and get accessors. Every field is a primitive, so a new
 * object reads false and 0 everywhere until its setters run. Nothing is computed, combined or
 * validated; each getter returns exactly what its setter stored.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * The network's client settings, set by WBUserService from the login reply.
 */
public class ClientSettings implements Serializable {

    /**
     * Pinned so copies stored or passed between components stay readable when flags are added; a
     * flag missing from an older copy reads false after deserialization.
     */
    private static final long serialVersionUID = 1L;

    private boolean allow_create_topic;
    private boolean allow_others_add_topic;
    private boolean allow_copy_message;
    private boolean create_group_action;
    /**
     * These two flags are named for turning an action off, unlike their allow_ and show_
     * neighbours, so a check on them reads the opposite way.
     */
    private boolean disable_user_contact_add_action;
    private boolean disable_user_contact_delete_action;
    private boolean show_contacts;
    private boolean show_button_report;
    private boolean show_button_share;
    private boolean show_button_topic;
    private boolean display_after_reported;
    private boolean private_group_allow_at_all;
    private boolean admin_recall_any_message;
    /**
     * Like every flag here, it reads false until setAllow_screenshot(true) is called.
     */
    private boolean allow_screenshot;
    private boolean file_download;
    private boolean message_receipt_enable;
    /**
     * The only int field; an unset value is 0, and no code here treats 0 as "no limit" or as any
     * other special case.
     */
    private int max_circle_words;
    private boolean friends_system;

    /**
     * Booleans use the is prefix and the int uses get, the JavaBeans pattern, so introspection
     * sees isAllow_create_topic as a property named "allow_create_topic".
     */
    public boolean isAllow_create_topic() {
        return allow_create_topic;
    }

    public void setAllow_create_topic(boolean allow_create_topic) {
        this.allow_create_topic = allow_create_topic;
    }

    public boolean isAllow_others_add_topic() {
        return allow_others_add_topic;
    }

    public void setAllow_others_add_topic(boolean allow_others_add_topic) {
        this.allow_others_add_topic = allow_others_add_topic;
    }

    public boolean isAllow_copy_message() {
        return allow_copy_message;
    }

    public void setAllow_copy_message(boolean allow_copy_message) {
        this.allow_copy_message = allow_copy_message;
    }

    public boolean isCreate_group_action() {
        return create_group_action;
    }

    public void setCreate_group_action(boolean create_group_action) {
        this.create_group_action = create_group_action;
    }

    public boolean isDisable_user_contact_add_action() {
        return disable_user_contact_add_action;
    }

    public void setDisable_user_contact_add_action(boolean disable_user_contact_add_action) {
        this.disable_user_contact_add_action = disable_user_contact_add_action;
    }

    public boolean isDisable_user_contact_delete_action() {
        return disable_user_contact_delete_action;
    }

    public void setDisable_user_contact_delete_action(boolean disable_user_contact_delete_action) {
        this.disable_user_contact_delete_action = disable_user_contact_delete_action;
    }

    public boolean isShow_contacts() {
        return show_contacts;
    }

    public void setShow_contacts(boolean show_contacts) {
        this.show_contacts = show_contacts;
    }

    public boolean isShow_button_report() {
        return show_button_report;
    }

    public void setShow_button_report(boolean show_button_report) {
        this.show_button_report = show_button_report;
    }

    public boolean isShow_button_share() {
        return show_button_share;
    }

    public void setShow_button_share(boolean show_button_share) {
        this.show_button_share = show_button_share;
    }

    public boolean isShow_button_topic() {
        return show_button_topic;
    }

    public void setShow_button_topic(boolean show_button_topic) {
        this.show_button_topic = show_button_topic;
    }

    public boolean isDisplay_after_reported() {
        return display_after_reported;
    }

    public void setDisplay_after_reported(boolean display_after_reported) {
        this.display_after_reported = display_after_reported;
    }

    public boolean isPrivate_group_allow_at_all() {
        return private_group_allow_at_all;
    }

    public void setPrivate_group_allow_at_all(boolean private_group_allow_at_all) {
        this.private_group_allow_at_all = private_group_allow_at_all;
    }

    public boolean isAdmin_recall_any_message() {
        return admin_recall_any_message;
    }

    public void setAdmin_recall_any_message(boolean admin_recall_any_message) {
        this.admin_recall_any_message = admin_recall_any_message;
    }

    public boolean isAllow_screenshot() {
        return allow_screenshot;
    }

    public void setAllow_screenshot(boolean allow_screenshot) {
        this.allow_screenshot = allow_screenshot;
    }

    public boolean isFile_download() {
        return file_download;
    }

    public void setFile_download(boolean file_download) {
        this.file_download = file_download;
    }

    public boolean isMessage_receipt_enable() {
        return message_receipt_enable;
    }

    public void setMessage_receipt_enable(boolean message_receipt_enable) {
        this.message_receipt_enable = message_receipt_enable;
    }

    public int getMax_circle_words() {
        return max_circle_words;
    }

    /**
     * Any int is accepted, including zero and negatives; no bound is enforced here.
     */
    public void setMax_circle_words(int max_circle_words) {
        this.max_circle_words = max_circle_words;
    }

    /**
     * The last flag; like the rest it only returns the stored value, false on a fresh object.
     */
    public boolean isFriends_system() {
        return friends_system;
    }

    public void setFriends_system(boolean friends_system) {
        this.friends_system = friends_system;
    }

}
