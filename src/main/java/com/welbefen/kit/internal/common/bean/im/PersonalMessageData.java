/*
 * Holds one row of a person's message history for display: message id, sender name, avatar URL,
 * body text, content and message type strings, send time and a link name. Every field is mutable
 * and is stored as set. The send time is kept as text, and no conversion happens here.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * One row of a person's message history.
 */
public class PersonalMessageData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int that defaults to 0, so a row whose id was never set reads as 0.
     */
    private int messageID;
    private String name;
    private String personalAvatarUrl;
    private String bodyText;
    /**
     * contentType and messageType are separate strings, and this class does not check that they
     * agree.
     */
    private String contentType;
    private String messageType;
    private String sendTime;
    /**
     * Kept apart from bodyText, and either of the two may be null.
     */
    private String linkName;

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonalAvatarUrl() {
        return personalAvatarUrl;
    }

    public void setPersonalAvatarUrl(String personalAvatarUrl) {
        this.personalAvatarUrl = personalAvatarUrl;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

}
