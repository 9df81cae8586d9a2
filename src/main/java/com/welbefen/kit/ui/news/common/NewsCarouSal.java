/*
 * Serializable holder of one banner entry (a picture address, a title and a link address), so a
 * NewsData with its banner list can be serialized whole.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;

/**
 * A banner picture above a category's articles, opening url.
 */
public class NewsCarouSal implements Serializable {

    private String url;

    private String title;

    private String picUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
