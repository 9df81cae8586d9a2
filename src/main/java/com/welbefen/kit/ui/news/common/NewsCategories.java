/*
 * Serializable bean for one news category; NewsData serializes its category list, and
 * NewsCategoryAdapter uses getTitle as the text of that category's tab.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;

/**
 * A news category (one tab). pageNumber is the last article page loaded in it.
 */
public class NewsCategories implements Serializable {

    private int id;

    private String title;

    private boolean is_current;

    private int category_type;

    /**
     * pageNumber is 0 until setPageNumber is called, and the other int and boolean fields start at
     * 0 and false.
     */
    private int pageNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_current(boolean is_current) {
        this.is_current = is_current;
    }

    public void setCategory_type(int category_type) {
        this.category_type = category_type;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
