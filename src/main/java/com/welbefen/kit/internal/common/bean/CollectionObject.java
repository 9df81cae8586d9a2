/*
 * One saved favourite as a Serializable bean: ids for the item, its message, sender and file, a
 * text conversation id, the url, app_url, download_url, thumbnail_url and owa_url addresses, and
 * file name, size, duration and type fields. Equality rests on id alone: equals and hashCode both
 * use it, so list removal, contains and hash lookups match any object with the same id whatever
 * its other fields hold. The accessors store and return values unchanged.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One favourite, filled by CollectionObjectParser.
 */
public class CollectionObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field that decides equality; changing it on an object already held as a HashSet
     * member or HashMap key strands that entry, because its hash moves.
     */
    private int id;
    private int message_id;
    private String message_type;
    private String title;
    private String url;
    private String app_url;
    private int sender_id;
    /**
     * Kept as text; no date parsing happens in this class.
     */
    private String created_at;
    private int file_id;
    private String download_url;
    private String thumbnail_url;
    private String owa_url;
    private String file_name;
    private int duration;
    /**
     * An int, so it holds at most 2147483647; duration is also a plain int whose unit is not fixed
     * here.
     */
    private int file_size;
    private String app_type;
    private String content_type;
    /**
     * A String, unlike the int message, sender and file ids.
     */
    private String conversation_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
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

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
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

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    /** Favourites are the same when their ids are (the screens remove them by an id-only probe). */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false; two objects with id 7 and
        // different titles are equal.
        return o instanceof CollectionObject && ((CollectionObject) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals: equal ids give equal hashes, e.g. id
        // 42 hashes to 42.
        return id;
    }

}
