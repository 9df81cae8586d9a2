/*
 * Holds one report reason as a type code, its text and a placeholder flag.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A reason offered when reporting a message.
 */
public class ErrorReasonPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    /**
     * Integer rather than int, so type stays null, not 0, until setType is called.
     */
    private Integer type;
    private String content;
    /**
     * Only read here: there is no setter, so isPlaceHolder returns false unless the field is
     * written by other means.
     */
    private boolean placeHolder;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

}
