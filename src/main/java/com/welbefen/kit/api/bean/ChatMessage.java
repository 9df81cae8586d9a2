/*
 * Plain holder for one message's two int ids, name and content, passed to host listeners. Nothing
 * is checked; unset ids read 0 and unset strings read null.
 */
package com.welbefen.kit.api.bean;

/**
 * A chat message handed to the host's listeners (new message, revoked message).
 */
public class ChatMessage {

    private int id;

    private int chatID;

    private String name;

    /**
     * Content is kept as a single String, with no type or format attached.
     */
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
