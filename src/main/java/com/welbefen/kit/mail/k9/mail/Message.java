/*
 * Holds one message's envelope, flags, preview and body as read-only values, all set once by the
 * constructor. There are no setters, so a change such as marking the message read needs a new
 * instance.
 */
package com.welbefen.kit.mail.k9.mail;

import java.util.Date;

/**
 * A message as kept in the local store: envelope, flags, preview and text.
 */
public class Message {
    /**
     * mId is the numeric id, while mUid is the string that Folder.getMessage looks a message up
     * by.
     */
    private final long mId;
    private final String mUid;
    private final Folder mFolder;
    private final String mSubject;
    /**
     * The address arrays are stored and returned as given, not copied, so a caller that changes
     * one changes the message.
     */
    private final Address[] mFrom;
    private final Address[] mTo;
    private final Address[] mCc;
    private final Date mSentDate;
    private final boolean mRead;
    /**
     * Only the number of attachments is kept here, not the parts themselves.
     */
    private final int mAttachmentCount;
    private final String mPreview;
    private final String mText;

    public Message(long id, String uid, Folder folder, String subject, Address[] from, Address[] to, Address[] cc,
            Date sentDate, boolean read, int attachmentCount, String preview, String text) {
        mId = id;
        mUid = uid;
        mFolder = folder;
        mSubject = subject;
        mFrom = from;
        mTo = to;
        mCc = cc;
        mSentDate = sentDate;
        mRead = read;
        mAttachmentCount = attachmentCount;
        mPreview = preview;
        mText = text;
    }

    public long getId() {
        return mId;
    }

    public String getUid() {
        return mUid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public String getSubject() {
        return mSubject;
    }

    public Address[] getFrom() {
        return mFrom;
    }

    public Address[] getTo() {
        return mTo;
    }

    public Address[] getCc() {
        return mCc;
    }

    public Date getSentDate() {
        return mSentDate;
    }

    public boolean isRead() {
        return mRead;
    }

    public int getAttachmentCount() {
        return mAttachmentCount;
    }

    public String getPreview() {
        return mPreview;
    }

    /**
     * Null until the body has been downloaded.
     */
    public String getText() {
        return mText;
    }
}
