/*
 * Holds one picture's id, its path and thumbnail path, and its length, with plain getters and
 * setters and no checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class GalleryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String sdcardPath;
    private String sdcardThumbnailPath;
    /**
     * A long, so lengths above Integer.MAX_VALUE (2,147,483,647) fit; it reads 0 until setLength
     * runs.
     */
    private long length;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public String getSdcardThumbnailPath() {
        return sdcardThumbnailPath;
    }

    public void setSdcardThumbnailPath(String sdcardThumbnailPath) {
        this.sdcardThumbnailPath = sdcardThumbnailPath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

}
