/*
 * Plain holder for one address-book contact's name and phone number. Both start null and are
 * stored exactly as set, with no formatting or checks.
 */
package com.welbefen.kit.api.bean;

/**
 * A contact picked from the phone's address book.
 */
public class AddressContact {

    private String name;

    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
