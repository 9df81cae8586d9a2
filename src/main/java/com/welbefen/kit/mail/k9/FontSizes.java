/*
 * Holds the message-list text sizes in sp, fixed at their starting values since no code here
 * changes them, and applies a chosen size to a TextView.
 */
package com.welbefen.kit.mail.k9;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text sizes (sp) of the message list.
 */
public class FontSizes {
    private int messageListSubject = 16;
    private int messageListSender = 16;
    private int messageListDate = 12;
    private int messageListPreview = 14;

    public int getMessageListSubject() {
        return messageListSubject;
    }

    public int getMessageListSender() {
        return messageListSender;
    }

    public int getMessageListDate() {
        return messageListDate;
    }

    public int getMessageListPreview() {
        return messageListPreview;
    }

    /**
     * The size is set in scaled pixels, so a value of 16 grows or shrinks with the user's system
     * font scale.
     */
    public void setViewTextSize(TextView v, int fontSize) {
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
}
