package com.welbefen.kit.mail.k9.controller;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalAttachmentBodyPart;

/**
 * Hears the end of background work of the controller; both run on the controller's thread.
 */
public class MessagingListener {

    public void loadAttachmentFinished(Account account, Message message, LocalAttachmentBodyPart part, Object tag) {
    }

    public void loadAttachmentFailed(Account account, Message message, LocalAttachmentBodyPart part, Object tag,
            String reason) {
    }
}
