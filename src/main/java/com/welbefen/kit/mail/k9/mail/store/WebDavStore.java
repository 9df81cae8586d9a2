package com.welbefen.kit.mail.k9.mail.store;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Store;

/**
 * An Exchange WebDAV store. Account URIs name IMAP or POP3 only, so setup never gets one; the
 * check screen tests for it to word its progress messages.
 */
public class WebDavStore extends Store {
    public WebDavStore(Account account) {
        super(account);
    }
}
