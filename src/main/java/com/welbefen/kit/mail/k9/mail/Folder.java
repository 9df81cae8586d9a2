package com.welbefen.kit.mail.k9.mail;

/**
 * A mail folder.
 */
public abstract class Folder {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    public abstract String getName();

    /**
     * The message with this UID, or null when the folder has none.
     */
    public abstract Message getMessage(String uid) throws MessagingException;
}
