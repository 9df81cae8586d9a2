/*
 * Holds one detail field as a column, name and value, plus three flags (deleted, dial and
 * revisable), all with plain getters and setters.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * One field of a person's detail page ("user_show"), filled by collectionConvert.
 */
public class UserDetailShow extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private String column;
    private String name;
    private String value;
    /**
     * The flags are primitive booleans, so each is false until set, and nothing in this class acts
     * on them.
     */
    private boolean deleted;
    private boolean dial;
    private boolean revisable;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDial() {
        return dial;
    }

    public void setDial(boolean dial) {
        this.dial = dial;
    }

    public boolean isRevisable() {
        return revisable;
    }

    public void setRevisable(boolean revisable) {
        this.revisable = revisable;
    }

}
