/*
 * One banner entry: a title, the address of its picture and the address it points to.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

public class OcuImgItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * pic_url is the image to show, and url is a separate address; neither is derived from the
     * other.
     */
    private String pic_url;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
