/*
 * Serializable bean for one article, filled through setters; because NewsData holds a list of
 * these, it must stay serializable for that list to be written out.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;

/**
 * A news article of a category list; created is in milliseconds.
 */
public class NewsArticles implements Serializable {

    private int id;

    private String title;

    private String content;

    /**
     * created is a boxed Long that stays null until set, so unboxing getCreated() without a check
     * throws NullPointerException.
     */
    private Long created;

    /**
     * picUrl, url, author and title stay null until set, so code that binds a row must handle a
     * missing value.
     */
    private String picUrl;

    /**
     * reading defaults to 0 and displayTop to false when the setters are never called.
     */
    private int reading;

    private String url;

    private String author;

    private boolean displayTop;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getReading() {
        return reading;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isDisplayTop() {
        return displayTop;
    }

    public void setDisplayTop(boolean displayTop) {
        this.displayTop = displayTop;
    }
}
