/*
 * Plain holder for the values of one host-defined conversation: owner user id, key, name, avatar,
 * last message and time, order, unread count and notify flag. Each field is stored as set, with no
 * checks or derived values. Unset numbers read 0, notify reads false and strings read null.
 */
package com.welbefen.kit.api.bean;

/**
 * A host-defined conversation to add to, or update in, the chat list.
 */
public class CustomConversationCreater {

    /**
     * currentUserID defaults to 0 until set; nothing here checks it against any user.
     */
    private int currentUserID;

    /**
     * Nothing in this class enforces that the key is unique or non-null.
     */
    private String uniqueKey;

    private String name;

    private String avatar;

    private String lastMessage;

    /**
     * Held as a long with no unit or range check applied here.
     */
    private long lastMessageTime;

    private int displayOrder;

    /**
     * unreadCount is stored as given, negative values included.
     */
    private int unreadCount;

    private boolean notify;

    public int getCurrentUserID() {
        return currentUserID;
    }

    public void setCurrentUserID(int currentUserID) {
        this.currentUserID = currentUserID;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
