/*
 * Plain holder for one domain's int id and name; id reads 0 and name reads null until set.
 */
package com.welbefen.kit.api.bean;

/**
 * A domain the current user has joined.
 */
public class MXDomain {

    private int id;

    private String name;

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
}
