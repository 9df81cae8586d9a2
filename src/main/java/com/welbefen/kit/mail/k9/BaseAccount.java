package com.welbefen.kit.mail.k9;

/**
 * What the account lists show of an account: a real mail account or a saved search.
 */
public interface BaseAccount {
    String getDescription();
}
