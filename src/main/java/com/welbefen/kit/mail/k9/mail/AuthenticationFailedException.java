package com.welbefen.kit.mail.k9.mail;

/**
 * The server refused the user name or password.
 */
public class AuthenticationFailedException extends MessagingException {
    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
