/*
 * Plain bean for one external network, extending AbstractPO, holding an id, name, avatar address,
 * a numeric permission and a joined value kept as text. Values pass through the accessors
 * unchanged.
 */
package com.welbefen.kit.internal.common.bean;

/**
 * An external network, filled by mapToBean from the server JSON.
 */
public class ExternalNetworkPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String avatar_url;
    /**
     * A bare int whose values are not interpreted here.
     */
    private int permission;
    /**
     * A String, not a boolean, so whatever text is set is kept as is and callers compare it
     * themselves.
     */
    private String joined;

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

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

}
