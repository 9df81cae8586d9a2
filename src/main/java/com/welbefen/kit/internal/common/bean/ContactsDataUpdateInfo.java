/*
 * Serializable description of one network's contacts-data file: its version, download address,
 * size and md5 text, each stored as given with no checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class ContactsDataUpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int network_id;
    private String version;
    private String file_url;
    /**
     * A long, so file sizes beyond the int range fit.
     */
    private long file_size;
    /**
     * Held as text; no hashing or comparison happens in this class.
     */
    private String md5;

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
