/*
 * Carries one file's metadata as private fields, each with a plain getter and setter that only
 * read or write it; no member computes, validates or converts anything. The accessor names copy
 * the snake_case field names, so bean-style property names derived from them (file_id,
 * content_type, is_followed_by) match the fields exactly, and renaming a field without its
 * accessors breaks any code that maps properties by name. When an instance is Java-serialized
 * every field is written except the transient listener, so a deserialized copy comes back with a
 * null listener and needs setListener again.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.core.downloader.DownloaderListener;

/**
 * A file of the kit (cloud, circle or chat attachment). Filled by mapToBean from the server JSON,
 * so the property names are the JSON keys, or from the WBFile table of FileDBService.
 */
public class FilePO extends AbstractPO {

    /**
     * Fixed at 1; a class reading the stream with a different value rejects earlier serialized
     * data with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Two separate int ids are kept, id and file_id; neither is derived from the other, and both
     * read 0 until set, so 0 cannot be told apart from an unset value.
     */
    private int id;
    private int file_id;
    private String name;
    private String catalog;
    private String content_type;
    /**
     * A long rather than an int so sizes past Integer.MAX_VALUE fit: a 3,000,000,000-byte file
     * would overflow an int (limit 2,147,483,647) but is held exactly here.
     */
    private long size;
    private String access_control;
    private String api_url;
    private String conversation_id;
    private String group_id;
    /**
     * Time values such as created_at and update_at are kept as the raw strings given to their
     * setters; nothing here parses or compares them.
     */
    private String created_at;
    private int creator_id;
    private String description;
    private String download_url;
    private String thumbnail_url;
    private String preview_url;
    private String open_preview_url;
    private String owa_url;
    private String icon;
    private String type;
    private String update_at;
    private int update_count;
    /**
     * With the boolean is-prefix the getter becomes isIs_followed_by, whose bean property name is
     * is_followed_by again, matching the field.
     */
    private boolean is_followed_by;
    private String fingerprint;
    private String file_pointer;
    private boolean original_image;
    private String original_id;
    private String original_type;
    private String local_file_path;
    /**
     * Unlike the string times above this one is a long, and it reads 0 until setDownload_at is
     * called.
     */
    private long download_at;
    /**
     * An object reference, so it reads null until setStatus is called; callers must handle that
     * case.
     */
    private FileStatus status;
    /**
     * Transient, so Java serialization skips it and it is never part of the file's saved data; it
     * lives only in memory for whoever set it.
     */
    private transient DownloaderListener listener;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getAccess_control() {
        return access_control;
    }

    public void setAccess_control(String access_control) {
        this.access_control = access_control;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getOpen_preview_url() {
        return open_preview_url;
    }

    public void setOpen_preview_url(String open_preview_url) {
        this.open_preview_url = open_preview_url;
    }

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getUpdate_count() {
        return update_count;
    }

    public void setUpdate_count(int update_count) {
        this.update_count = update_count;
    }

    public boolean isIs_followed_by() {
        return is_followed_by;
    }

    public void setIs_followed_by(boolean is_followed_by) {
        this.is_followed_by = is_followed_by;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getFile_pointer() {
        return file_pointer;
    }

    public void setFile_pointer(String file_pointer) {
        this.file_pointer = file_pointer;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public String getOriginal_id() {
        return original_id;
    }

    public void setOriginal_id(String original_id) {
        this.original_id = original_id;
    }

    public String getOriginal_type() {
        return original_type;
    }

    public void setOriginal_type(String original_type) {
        this.original_type = original_type;
    }

    public String getLocal_file_path() {
        return local_file_path;
    }

    public void setLocal_file_path(String local_file_path) {
        this.local_file_path = local_file_path;
    }

    public long getDownload_at() {
        return download_at;
    }

    public void setDownload_at(long download_at) {
        this.download_at = download_at;
    }

    public FileStatus getStatus() {
        return status;
    }

    public void setStatus(FileStatus status) {
        this.status = status;
    }

    public DownloaderListener getListener() {
        // Null before setListener is called and on any copy restored by deserialization, since the
        // field is transient.
        return listener;
    }

    public void setListener(DownloaderListener listener) {
        this.listener = listener;
    }

}
