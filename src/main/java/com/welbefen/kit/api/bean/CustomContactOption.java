/*
 * Plain holder describing a host-added contacts entry by key, name, avatar and order. Values are
 * stored exactly as set.
 */
package com.welbefen.kit.api.bean;

/**
 * An entry that the host adds to the contacts screen.
 */
public class CustomContactOption {

    private String uniqueKey;

    private String name;

    private String avatar;

    /**
     * An unset order reads 0. Nothing here keeps keys or orders unique.
     */
    private int order;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
