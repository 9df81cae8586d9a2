package com.welbefen.kit.mail.k9.activity;

import java.io.Serializable;

/**
 * Names one message: account, folder and UID.
 */
public class MessageReference implements Serializable {
    private static final long serialVersionUID = 1L;
    public String accountUuid;
    public String folderName;
    public String uid;
}
