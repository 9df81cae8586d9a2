package com.welbefen.kit.mail.k9.mail;

/**
 * A failure talking to a mail server or reading the local store.
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
