/*
 * Describes one network as a plain serializable bean: its id and name, whether it is external, a
 * user id, a unique name, and four counters. Each value is set and read independently through its
 * accessor. No field is derived from another, and every field starts at its Java default until a
 * setter runs.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class WBNetworkPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * The getter is isIs_external. Bean introspection turns this back into the property name
     * is_external, matching the field.
     */
    private boolean is_external;
    /**
     * An int user id; 0 if it is never set.
     */
    private int with_user_id;
    private String network_unique_name;
    /**
     * The three unseen and pending counters are plain ints set by the caller. They start at 0 and
     * nothing here keeps them in step with each other.
     */
    private int unseen_notification_count;
    private int unseen_private_messages_count;
    private int pending_requests_count;
    /**
     * Named following_feed_count here. WBUnreadNetworkNotfiPO uses following_feed_unseen_count, so
     * the two beans do not share this property name.
     */
    private int following_feed_count;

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

    public boolean isIs_external() {
        return is_external;
    }

    public void setIs_external(boolean is_external) {
        this.is_external = is_external;
    }

    public int getWith_user_id() {
        return with_user_id;
    }

    public void setWith_user_id(int with_user_id) {
        this.with_user_id = with_user_id;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    public void setNetwork_unique_name(String network_unique_name) {
        this.network_unique_name = network_unique_name;
    }

    public int getUnseen_notification_count() {
        return unseen_notification_count;
    }

    public void setUnseen_notification_count(int unseen_notification_count) {
        this.unseen_notification_count = unseen_notification_count;
    }

    public int getUnseen_private_messages_count() {
        return unseen_private_messages_count;
    }

    public void setUnseen_private_messages_count(int unseen_private_messages_count) {
        this.unseen_private_messages_count = unseen_private_messages_count;
    }

    public int getPending_requests_count() {
        return pending_requests_count;
    }

    public void setPending_requests_count(int pending_requests_count) {
        this.pending_requests_count = pending_requests_count;
    }

    public int getFollowing_feed_count() {
        return following_feed_count;
    }

    public void setFollowing_feed_count(int following_feed_count) {
        this.following_feed_count = following_feed_count;
    }

}
