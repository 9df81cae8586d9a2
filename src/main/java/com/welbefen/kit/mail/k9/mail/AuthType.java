package com.welbefen.kit.mail.k9.mail;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welbefen.kit.R;

/**
 * How the user signs in to a server. toString gives the label shown in the settings screens.
 */
public enum AuthType {
    PLAIN(R.string.mx_mail_account_setup_auth_type_normal_password),
    EXTERNAL(R.string.mx_mail_account_setup_auth_type_tls_client_certificate);

    private final int mResourceId;
    private String mLabel;
    private boolean mInsecure;

    AuthType(int resourceId) {
        mResourceId = resourceId;
    }

    public static ArrayAdapter<AuthType> getArrayAdapter(Context context) {
        for (AuthType type : values()) {
            type.mLabel = context.getString(type.mResourceId);
        }
        ArrayAdapter<AuthType> adapter = new ArrayAdapter<AuthType>(context,
                android.R.layout.simple_spinner_item, values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Only PLAIN has an insecure label: a password sent over a connection without encryption.
     */
    public void useInsecureText(boolean insecure, ArrayAdapter<AuthType> authTypesAdapter) {
        if (this == PLAIN && mInsecure != insecure) {
            mInsecure = insecure;
            mLabel = authTypesAdapter.getContext().getString(insecure
                    ? R.string.mx_mail_account_setup_auth_type_insecure_password : mResourceId);
            authTypesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String toString() {
        return mLabel != null ? mLabel : name();
    }
}
