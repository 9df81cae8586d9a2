/*
 * Holds a summary of one picture group (its id, name, picture count, thumbnail path and
 * latestDateAdded), each behind a plain getter and setter with no checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class GalleryGroupItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupID;
    private String name;
    /**
     * The ints read 0 and the strings null until their setters run; nothing here keeps
     * groupPictureCount in step with any actual list of pictures.
     */
    private int groupPictureCount;
    private String groupThumbnailPath;
    private int latestDateAdded;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupPictureCount() {
        return groupPictureCount;
    }

    public void setGroupPictureCount(int groupPictureCount) {
        this.groupPictureCount = groupPictureCount;
    }

    public String getGroupThumbnailPath() {
        return groupThumbnailPath;
    }

    public void setGroupThumbnailPath(String groupThumbnailPath) {
        this.groupThumbnailPath = groupThumbnailPath;
    }

    public int getLatestDateAdded() {
        return latestDateAdded;
    }

    public void setLatestDateAdded(int latestDateAdded) {
        this.latestDateAdded = latestDateAdded;
    }

}
