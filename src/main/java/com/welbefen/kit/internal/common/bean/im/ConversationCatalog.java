/*
 * Holds one conversation catalog with its id, name, avatar URL, a display type code and a notify
 * flag.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * A conversation catalog (a folder of service-account conversations).
 */
public class ConversationCatalog implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String avatar_url;
    /**
     * An int code with default 0; its meaning is not defined in this class.
     */
    private int display_type;
    /**
     * Starts true, unlike the other boolean fields in these beans, so a catalog notifies unless
     * setNotify(false) is called.
     */
    private boolean notify = true;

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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

}
