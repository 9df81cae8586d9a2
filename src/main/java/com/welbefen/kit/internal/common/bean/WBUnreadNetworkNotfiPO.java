/*
 * Holds one network's unread and pending counts as ints, each set and read through its own
 * accessor. All counts start at 0.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * Unread counts of one network, filled by collectionConvert from the server JSON.
 */
public class WBUnreadNetworkNotfiPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    /**
     * The network's id; the counts below belong to the network with this id.
     */
    private int id;
    private int unseen_notification_count;
    private int unseen_private_messages_count;
    private int pending_requests_count;
    /**
     * Named following_feed_unseen_count, so it maps from a differently named key than
     * WBNetworkPO's following_feed_count.
     */
    private int following_feed_unseen_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getFollowing_feed_unseen_count() {
        return following_feed_unseen_count;
    }

    public void setFollowing_feed_unseen_count(int following_feed_unseen_count) {
        this.following_feed_unseen_count = following_feed_unseen_count;
    }

}
