/*
 * Wraps a message item with its group, thread, replies, shared message, type and notification so
 * it can be listed and sorted. Equality uses the item's thread id and message id, and ordering is
 * delegated to the thread. Both messageItemPO and threadVO must therefore be set before messages
 * are compared or sorted.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.WBNotificationPO;

import java.util.ArrayList;

public class MessagePO extends AbstractPO implements Comparable<MessagePO> {

    private static final long serialVersionUID = -917910532551135828L;

    private boolean deleted;
    private boolean isNewsMarkItem;
    private boolean isDraftItem;
    private MessageItemPO messageItemPO;
    private GroupPO groupPO;
    /**
     * The list starts empty so callers can add replies directly, but setReplyList can replace it,
     * including with null.
     */
    private ArrayList<MessagePO> replyList = new ArrayList<>();
    private WBThreadPO threadVO;
    private MessageItemPO sharedMessagePO;
    private MessageType type;
    private WBNotificationPO notification;

    public boolean isDraftItem() {
        return isDraftItem;
    }

    public void setDraftItem(boolean isDraftItem) {
        this.isDraftItem = isDraftItem;
    }

    public boolean isNewsMarkItem() {
        return isNewsMarkItem;
    }

    public void setNewsMarkItem(boolean isNewsMarkItem) {
        this.isNewsMarkItem = isNewsMarkItem;
    }

    public GroupPO getGroupPO() {
        return groupPO;
    }

    public void setGroupPO(GroupPO groupPO) {
        this.groupPO = groupPO;
    }

    public MessageItemPO getMessageItemPO() {
        return messageItemPO;
    }

    public void setMessageItemPO(MessageItemPO messageItemPO) {
        this.messageItemPO = messageItemPO;
    }

    public ArrayList<MessagePO> getReplyList() {
        return replyList;
    }

    public void setReplyList(ArrayList<MessagePO> replyList) {
        this.replyList = replyList;
    }

    public WBThreadPO getThreadVO() {
        return threadVO;
    }

    public void setThreadVO(WBThreadPO threadVO) {
        this.threadVO = threadVO;
    }

    public MessageItemPO getSharedMessagePO() {
        return sharedMessagePO;
    }

    public void setSharedMessagePO(MessageItemPO sharedMessagePO) {
        this.sharedMessagePO = sharedMessagePO;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public WBNotificationPO getNotification() {
        return notification;
    }

    public void setNotification(WBNotificationPO notification) {
        this.notification = notification;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when their items share both thread_id and id, whatever the other
        // fields hold. Both sides need a non-null messageItemPO, and an argument that is not a
        // MessagePO, null included, gives false.
        boolean same = false;
        if (o instanceof MessagePO) {
            same = this.messageItemPO.getThread_id() == ((MessagePO) o).getMessageItemPO().getThread_id()
                    && this.messageItemPO.getId() == ((MessagePO) o).getMessageItemPO().getId();
        }
        return same;
    }

    /**
     * Only threadVO's ordering is used, so threads with later update times, or with higher ids in
     * thread mode, sort first. this.threadVO must be non-null, and its orderBy decides the mode.
     */
    @Override
    public int compareTo(MessagePO another) {
        return this.threadVO.compareTo(another.threadVO);
    }
}
