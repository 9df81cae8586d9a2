package com.welbefen.kit.api.bean;

/**
 * A new mail handed to the host's mail-notify listener.
 */
public class MailMessage {


}
