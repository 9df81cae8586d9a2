/*
 * Holds a list of banner image entries together with a timestamp string. The two are set and read
 * independently.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * The app-centre banner images of one identity.
 */
public class OcuImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The entries as given; null until set.
     */
    private List<OcuImgItemInfo> data;
    /**
     * Kept as a string and not parsed here.
     */
    private String last_timestamps;

    public List<OcuImgItemInfo> getData() {
        return data;
    }

    public void setData(List<OcuImgItemInfo> data) {
        this.data = data;
    }

    public String getLast_timestamps() {
        return last_timestamps;
    }

    public void setLast_timestamps(String last_timestamps) {
        this.last_timestamps = last_timestamps;
    }

}
