package com.welbefen.kit.internal.pan.panBean;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;

/**
 * A file, folder ("dir") or shared area ("group") of the cloud drive as the list shows it, read
 * from a pan_store row. icon is a drawable id; times are in milliseconds.
 */
public class PanDetails {

    private int _id;

    private long fid;

    private long parent;

    private String name;

    private long size;

    private long c_ctime;

    private long c_atime;

    private long c_mtime;

    private String creator;

    private String editor;

    private String type;

    private int icon;

    private String uploadStatus;

    private String upload_original_path;

    private String fileDownloadStatus;

    private String filePanLocalPath;

    private boolean download;

    /**
     * The pan_store columns of a drive entry from the server (the keys named like the columns),
     * owned by the account's current identity. Keys the entry lacks are left out.
     */
    public static ContentValues setContentValues(JSONObject json, UserAccount account) {
        ContentValues values = new ContentValues();
        String[] columns = {"fid", "parent", "name", "size", "c_ctime", "c_atime", "c_mtime", "s_mtime",
                "rs_mtime", "creator", "editor", "type", "icon", "contentType", "read", "write"};
        for (String column : columns) {
            if (json.containsKey(column)) {
                values.put(column, json.getString(column));
            }
        }
        values.put("current_user_id", account.getCurrentIdentity().getId());
        return values;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setC_ctime(long c_ctime) {
        this.c_ctime = c_ctime;
    }

    public void setC_atime(long c_atime) {
        this.c_atime = c_atime;
    }

    public long getC_mtime() {
        return c_mtime;
    }

    public void setC_mtime(long c_mtime) {
        this.c_mtime = c_mtime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUpload_original_path() {
        return upload_original_path;
    }

    public void setUpload_original_path(String upload_original_path) {
        this.upload_original_path = upload_original_path;
    }

    public String getFileDownloadStatus() {
        return fileDownloadStatus;
    }

    public void setFileDownloadStatus(String fileDownloadStatus) {
        this.fileDownloadStatus = fileDownloadStatus;
    }

    public String getFilePanLocalPath() {
        return filePanLocalPath;
    }

    public void setFilePanLocalPath(String filePanLocalPath) {
        this.filePanLocalPath = filePanLocalPath;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
