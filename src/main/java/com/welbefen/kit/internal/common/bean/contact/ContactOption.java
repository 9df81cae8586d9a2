/*
 * Models one of the fixed entries of the contact list, with a display name, an avatar URL, a
 * custom key and an order value. The ContactType passed to the constructor says which entry it is
 * and cannot change afterwards.
 */
package com.welbefen.kit.internal.common.bean.contact;

/**
 * A fixed entry at the top of the contact list (company, VIP, service accounts, custom...).
 */
public class ContactOption implements IContact {

    private ContactType contactType;
    private String name;
    private String avatarUrl;
    /**
     * Stays null unless set; nothing in this class ties it to OPTION_CUSTOM.
     */
    private String customKey;
    /**
     * An int that defaults to 0; this class never sorts, so order only matters to code that reads
     * it.
     */
    private int order;

    public ContactType getContactType() {
        return contactType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCustomKey() {
        return customKey;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ContactOption(ContactType contactType) {
        this.contactType = contactType;
    }

}
