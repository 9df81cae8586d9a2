/*
 * Holds the URLs of one image at three sizes together with an original_image flag, a message_id,
 * an mxFileId and a listener, all through plain getters and setters; the nested interface is the
 * callback type that the listener field holds.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One image shown by ImageDetailsActivity: thumbnail, normal and original URLs.
 */
public class ImageUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String thumbnailUrl;
    private String normalUrl;
    private String orignalUrl;
    private boolean original_image;
    /**
     * Boxed and preset to -1 rather than null, so it is null only if setMessage_id(null) is
     * called; the int mxFileId, by contrast, starts at 0.
     */
    private Integer message_id = -1;
    private int mxFileId;
    /**
     * Transient, so serialization drops it and a deserialized copy holds null until setListener is
     * called again.
     */
    private transient ImageUrlLoadedListener listener;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public String getOrignalUrl() {
        return orignalUrl;
    }

    public void setOrignalUrl(String orignalUrl) {
        this.orignalUrl = orignalUrl;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public Integer getMessage_id() {
        return message_id;
    }

    public void setMessage_id(Integer message_id) {
        this.message_id = message_id;
    }

    public int getMxFileId() {
        return mxFileId;
    }

    public void setMxFileId(int mxFileId) {
        this.mxFileId = mxFileId;
    }

    public ImageUrlLoadedListener getListener() {
        return listener;
    }

    public void setListener(ImageUrlLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Told when the original image of this URL has been loaded.
     */
    public interface ImageUrlLoadedListener {
        void onOrgnalUrlLoaded(String orignalUrl);
    }

}
