/*
 * Stores a message text in two independent fields, once as plain text and once as rich HTML.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * The text of a circle message: plain and rich (HTML).
 */
public class WBTextBodyPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private String plain;
    /**
     * Setting one form does not update the other, so the two can disagree if only one is set.
     */
    private String rich;

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

}
