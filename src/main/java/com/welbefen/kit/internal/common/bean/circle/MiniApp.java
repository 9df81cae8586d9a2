/*
 * Stores one mini app entry: a numeric id, a name, display text and a plugin flag. It implements
 * Serializable directly instead of extending AbstractPO as the attachment classes do.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A mini app of the circle, as GET_MINI_APPS returns it.
 */
public class MiniApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String text;
    /**
     * Defaults to false, so an entry counts as not a plugin unless setPlugin(true) is called.
     */
    private boolean plugin;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }

}
