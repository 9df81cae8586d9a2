/*
 * Lists the connection encryption choices and fills spinners with them, loading each label from
 * its string resource when an adapter is built.
 */
package com.welbefen.kit.mail.k9.mail;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welbefen.kit.R;

/**
 * The encryption of a server connection. toString gives the label shown in the spinners.
 */
public enum ConnectionSecurity {
    NONE(R.string.mx_mail_account_setup_incoming_security_none_label),
    STARTTLS_REQUIRED(R.string.mx_mail_account_setup_incoming_security_tls_label),
    SSL_TLS_REQUIRED(R.string.mx_mail_account_setup_incoming_security_ssl_label);

    private final int mResourceId;
    /**
     * Set by getArrayAdapter and shared by every user of the constant, since each enum constant is
     * a single instance.
     */
    private String mLabel;

    ConnectionSecurity(int resourceId) {
        mResourceId = resourceId;
    }

    public static ArrayAdapter<ConnectionSecurity> getArrayAdapter(Context context) {
        return getArrayAdapter(context, values());
    }

    /**
     * Only the types passed in get their labels loaded, so a screen can offer a subset of the
     * choices.
     */
    public static ArrayAdapter<ConnectionSecurity> getArrayAdapter(Context context, ConnectionSecurity[] securityTypes) {
        for (ConnectionSecurity type : securityTypes) {
            type.mLabel = context.getString(type.mResourceId);
        }
        ArrayAdapter<ConnectionSecurity> adapter = new ArrayAdapter<ConnectionSecurity>(context,
                android.R.layout.simple_spinner_item, securityTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public String toString() {
        // Before any adapter has been built the label is null, and the constant's name, e.g.
        // "STARTTLS_REQUIRED", is shown instead.
        return mLabel != null ? mLabel : name();
    }
}
