/*
 * Keeps a network's settings as the raw strings they arrived in, and turns each flag into a
 * boolean only when it is read. The flags can only be set as text and only be read back through
 * the is methods.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * Values are kept as the server sent them ("true"/"false").
 */
public class WBNetWorkPreferences implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The one value that has both a getter and a setter and is read back as text.
     */
    private String network_id;
    private String secret_chat_enabled;
    private String message_receipt_enable;
    private String not_del_secret_msg_by_local;

    public String getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(String network_id) {
        this.network_id = network_id;
    }

    public void setSecret_chat_enabled(String secret_chat_enabled) {
        this.secret_chat_enabled = secret_chat_enabled;
    }

    public void setMessage_receipt_enable(String message_receipt_enable) {
        this.message_receipt_enable = message_receipt_enable;
    }

    public void setNot_del_secret_msg_by_local(String not_del_secret_msg_by_local) {
        this.not_del_secret_msg_by_local = not_del_secret_msg_by_local;
    }

    public boolean isSecretChatEnabled() {
        // Boolean.parseBoolean gives true only for "true" in any letter case. Null, "1" or "yes"
        // all give false, so an unset flag reads as off.
        return Boolean.parseBoolean(secret_chat_enabled);
    }

    public boolean isMessageReceiptEnable() {
        // Same rule: only "true" in any letter case enables receipts.
        return Boolean.parseBoolean(message_receipt_enable);
    }

    public boolean isNotDelSecretMsgByLocal() {
        // Same rule: only "true" in any letter case turns this flag on.
        return Boolean.parseBoolean(not_del_secret_msg_by_local);
    }

}
