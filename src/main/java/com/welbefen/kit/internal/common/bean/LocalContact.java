/*
 * Holds one contact's id, name, phone and phoneType with plain accessors, and makes contacts
 * comparable by name.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.GetPYUntl;

import java.io.Serializable;

public class LocalContact implements Serializable, Comparable<LocalContact> {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String phone;
    private int phoneType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Contacts sort by the pinyin of their names.
     */
    @Override
    public int compareTo(LocalContact another) {
        // Only the two names are passed to GetPYUntl.compareDistinguishNumbers, so the order
        // depends on nothing but name; id, phone and phoneType play no part.
        return GetPYUntl.compareDistinguishNumbers(name, another.name);
    }
}
