/*
 * Holds a topic with an id, a name and a checked flag, and bases equality and hashing on the id
 * alone. Two instances with the same id therefore count as one in a HashSet or a list lookup, even
 * when their name or checked state differ.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A topic of a circle message, filled by mapToBean.
 */
public class TopicAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Topics are the same topic when their ids are. */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false instead of throwing.
        return o instanceof TopicAttachmentPO && id == ((TopicAttachmentPO) o).id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: two topics with id 7 both hash
        // to 7, whatever their names.
        return id;
    }

}
