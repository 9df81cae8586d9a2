/*
 * Maps a chat message to and from the JSON that web apps use, with field names matching the JSON
 * keys because no field renames its key. It has getters and setters and no logic. created_at stays
 * a string and is never parsed here.
 */
package com.welbefen.kit.plugin.web.model;

import com.google.gson.annotations.Expose;

/**
 * A chat message as the web apps see it (JSON through JsonUtils); created_at is ISO 8601.
 */
public class MXMessage {

    @Expose(serialize = true, deserialize = true)
    private int message_id;

    @Expose(serialize = true, deserialize = true)
    private int sender_id;

    /**
     * Kept as text, so any date format in the JSON is accepted and passed on unchanged.
     */
    @Expose(serialize = true, deserialize = true)
    private String created_at;

    @Expose(serialize = true, deserialize = true)
    private String content_type;

    @Expose(serialize = true, deserialize = true)
    private String body_text;

    /**
     * An int, so a JSON value that is missing leaves it at 0.
     */
    @Expose(serialize = true, deserialize = true)
    private int size;

    @Expose(serialize = true, deserialize = true)
    private String download_url;

    @Expose(serialize = true, deserialize = true)
    private String thumbnail_url;

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getBody_text() {
        return body_text;
    }

    public void setBody_text(String body_text) {
        this.body_text = body_text;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }
}
