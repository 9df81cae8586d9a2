/*
 * Holds one announcement as a plain value object with an int id, a title and a content text, and
 * adds no logic of its own beyond getters and setters.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * An announcement attached to a circle message, filled by mapToBean.
 */
public class AnnouceAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    /**
     * An int that defaults to 0 until set, so an unset id cannot be told apart from an
     * announcement whose id really is 0.
     */
    private int id;
    private String title;
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
