package com.welbefen.kit.internal.im.adapter.vh;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

/**
 * Base of the holders for messages received from others, the twin of SendBaseViewHolder.
 */
public abstract class ReceiveBaseViewHolder extends BaseViewHolder {

    /**
     * Queues the shown message for a read mark; MessageReadMarker skips messages already read,
     * sent by the current user, or in chats without read receipts.
     */
    protected void markReadMessage(Context context, ConversationMessage message) {
        MessageReadMarker.getInstance().markRead(context, message, isMutiUser(), message.isSecretChat(), isOCUConversation());
    }

}
