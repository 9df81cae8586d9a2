/*
 * Holds one category of groups (id, name, type, category_type, order_number, limit_size and a
 * groups list of strings), each with a plain getter and setter.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.List;

public class UserGroupCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String type;
    private int category_type;
    /**
     * order_number and limit_size are only stored; nothing in this class sorts by order_number or
     * compares the groups list with limit_size.
     */
    private int order_number;
    private int limit_size;
    /**
     * Null until setGroups runs; the setter keeps the caller's list, not a copy.
     */
    private List<String> groups;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCategory_type() {
        return category_type;
    }

    public void setCategory_type(int category_type) {
        this.category_type = category_type;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public int getLimit_size() {
        return limit_size;
    }

    public void setLimit_size(int limit_size) {
        this.limit_size = limit_size;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

}
