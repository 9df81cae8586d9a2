/*
 * Adds the send-side row helpers: a resend tap forwarded to the shared Handler, and the rule for
 * whether a sent message shows its unread marker.
 */
package com.welbefen.kit.internal.im.adapter.vh;

import android.os.Message;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

public abstract class SendBaseViewHolder extends BaseViewHolder {

    /**
     * Posts code 8 with the position as its obj; nothing is sent when no Handler is set.
     */
    protected void handleResendEvent(int position) {
        if (viewEventHandler != null) {
            Message event = viewEventHandler.obtainMessage(
                    8,
                    String.valueOf(position));

            viewEventHandler.sendMessage(event);
        }
    }

    /**
     * Only messages in the normal send state can show the unread marker. Secret chats always show
     * it.
     */
    protected boolean needShowUnreadMarker(ConversationMessage message) {
        boolean result = false;

        if (message.getMessageSendState() != ConversationMessage.MESSAGE_STATE_NORMAL){
            return false;
        }

        if (message.isSecretChat()) {
            result = true;
        }else if(MessageReadMarker.getInstance().isMessageNeedMarkRead(isMutiUser(), isOCUConversation()) || message.isSecretChat()) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if(userAccount != null && userAccount.getCurrentIdentity() != null) {
                if (this.getDirect_to_user_id() == 0
                        || this.getDirect_to_user_id() != MXCacheManager.getInstance().getCurrentUser()
                        .getCurrentIdentity().getId()) {
                    result = true;
                }
            }
        }
        return result;
    }

}
