/*
 * Answers display questions about a message's addresses relative to an account, through one shared
 * instance that is created lazily.
 */
package com.welbefen.kit.mail.k9.helper;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Address;

public class MessageHelper {
    private static MessageHelper sInstance;
    private final Context mContext;

    private MessageHelper(Context context) {
        // The application context is kept instead of the caller's, so the process-wide instance
        // does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized MessageHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageHelper(context);
        }
        return sInstance;
    }

    /**
     * True when one of the addresses is the account's own.
     */
    public boolean toMe(Account account, Address[] addresses) {
        if (account == null || addresses == null) {
            return false;
        }
        for (Address address : addresses) {
            // Addresses compare case-insensitively, entries with no address are skipped, and an
            // account with no email matches nothing.
            if (address.getAddress() != null && address.getAddress().equalsIgnoreCase(account.getEmail())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sender's name; for mail the account sent itself, "To: " and the first recipient.
     */
    public CharSequence getDisplayName(Account account, Address[] fromAddrs, Address[] toAddrs) {
        if (toMe(account, fromAddrs) && toAddrs != null && toAddrs.length > 0) {
            return mContext.getString(R.string.mx_mail_message_to_fmt, toAddrs[0].toFriendly());
        }
        return fromAddrs != null && fromAddrs.length > 0 ? fromAddrs[0].toFriendly() : "";
    }
}
