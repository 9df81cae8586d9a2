package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;

/**
 * A row of the contact lists: a person, a department or one of the fixed entries.
 */
public interface IContact extends Serializable {

    ContactType getContactType();

    enum ContactType {
        PEOPLE, DEPARTMENT, OPTION_COMPANY, OPTION_RECENT, OPTION_MULTICHAT, OPTION_SERVICE, OPTION_VIP,
        OPTION_CUSTOM, OPTION_AT
    }
}
