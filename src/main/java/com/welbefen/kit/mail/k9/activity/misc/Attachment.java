package com.welbefen.kit.mail.k9.activity.misc;

import android.net.Uri;

/**
 * An attachment of a message being written.
 */
public class Attachment {
    public String name;
    public String contentType;
    public long size;
    public Uri uri;
    /**
     * The stored attachment it was taken from, or -1 for a file picked on the device.
     */
    public long attachmentId = -1;
    /**
     * -1 marks the "add attachment" entry of the list.
     */
    public int loaderId;
    /**
     * The request code of the picker that gave the file.
     */
    public int requestCode;
}
