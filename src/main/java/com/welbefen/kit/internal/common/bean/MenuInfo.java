/*
 * Holds one menu entry's id, name, order, identifier and ocuId with plain getters and setters and
 * no checks.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class MenuInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * A plain int that reads 0 until set; nothing in this class sorts by it, so callers that want
     * this order must sort on getOrder themselves.
     */
    private int order;
    private String identifier;
    private String ocuId;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }

}
