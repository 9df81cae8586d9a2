/*
 * Builds the contact list view that matches the mode carried in ContactsParams: normal,
 * multi-choice or single-choice. One shared provider is handed out by getInstance. getContactView
 * and getSearchContactView map the same three modes to the same three view classes, and the search
 * variant also passes the given EditText to the view's constructor.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.widget.EditText;

import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.NormalContactView;
import com.welbefen.kit.internal.contact.view.SingleChoiceContactView;

public class ContactViewProvider {
    private static ContactViewProvider instance;

    private ContactViewProvider() {
    }

    /**
     * Creates the provider on the first call; every later call returns that same object.
     */
    public static ContactViewProvider getInstance() {
        if (instance == null) {
            instance = new ContactViewProvider();
        }
        return instance;
    }

    private ContactsParams params;

    // Modes: 100 = normal, 101 = multi choice, 102 = single choice
    public BaseContactView getContactView(Context con, ContactsParams params) {
        // Any mode other than the three constants falls through to null, so callers must handle a
        // null view.
        if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE) {
            return new NormalContactView(con);
        } else if (params.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE) {
            return new MultiChoiceContactView(con);
        } else if (params.getMode() == ContactsParams.CONTACT_SINGLE_CHOICE_MODE) {
            return new SingleChoiceContactView(con);
        }
        return null;
    }

    public BaseContactView getSearchContactView(Context con, ContactsParams params, EditText mSearchEditText) {
        // Uses the same mode-to-class mapping as getContactView, including null for an unknown
        // mode; only the constructor changes, to take the search field.
        if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE) {
            return new NormalContactView(con, mSearchEditText);
        } else if (params.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE) {
            return new MultiChoiceContactView(con, mSearchEditText);
        } else if (params.getMode() == ContactsParams.CONTACT_SINGLE_CHOICE_MODE) {
            return new SingleChoiceContactView(con, mSearchEditText);
        }
        return null;
    }
}
