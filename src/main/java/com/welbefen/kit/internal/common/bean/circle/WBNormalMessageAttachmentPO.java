/*
 * Describes an uploaded file attached to a message: id, name, MIME content type, size, several
 * URLs for download, thumbnail and preview, an original-image flag and the sender id. Besides
 * plain accessors, getFileType derives a FileType from content_type. It asks FileUtils for a
 * catalog string and matches that against four known values.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtils;

/**
 * An uploaded file attached to a circle message ("uploaded_file"), filled by mapToBean.
 */
public class WBNormalMessageAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String content_type;
    /**
     * A long rather than an int, so sizes above Integer.MAX_VALUE (about 2 GB) fit without
     * overflow.
     */
    private long size;
    private String download_url;
    private String thumbnail_url;
    private String owa_url;
    private String open_preview_url;
    private boolean original_image;
    private int sender_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getOpen_preview_url() {
        return open_preview_url;
    }

    public void setOpen_preview_url(String open_preview_url) {
        this.open_preview_url = open_preview_url;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    /**
     * The kind of file, from its content type.
     */
    public FileType getFileType() {
        // FileUtils turns the content type into a catalog name; what comes back for a null or
        // unfamiliar content_type is decided there, not in this method.
        String catalog = FileUtils.getCatalogFromContentType(content_type);
        // Putting the constant first means a null catalog does not throw; it matches none of the
        // four branches and falls through to UNKNOWN.
        if ("image".equals(catalog)) {
            return FileType.IMAGE;
        } else if ("video".equals(catalog)) {
            return FileType.VIDEO;
        } else if ("audio".equals(catalog)) {
            return FileType.AUDIO;
        } else if ("doc".equals(catalog)) {
            return FileType.DOC;
        }
        // Any catalog other than image, video, audio and doc, null included, lands here; for
        // example, a catalog string "archive" yields UNKNOWN.
        return FileType.UNKNOWN;
    }

}
