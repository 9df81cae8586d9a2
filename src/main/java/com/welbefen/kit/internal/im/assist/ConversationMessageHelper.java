package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.push.MessageRepairer;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.Collections;

/**
 * Takes in a chat message pushed by the server: stores it, brings its conversation up to date
 * (fetching the conversation first when it is not known here), shows it in the open chat, refreshes
 * the chat list and raises the notification.
 */
public class ConversationMessageHelper {

    private static ConversationMessageHelper uniqueInstance;

    public static synchronized ConversationMessageHelper getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new ConversationMessageHelper();
        }
        return uniqueInstance;
    }

    public synchronized void handleReceivedMessaage(final Context context, ConversationMessage received) {
        // A chat plugin may rewrite its message first, or mark it as one not to keep.
        final ConversationMessage message = ChatPluginMessageHelper.getInstance().handlePluginMessage(context, received);
        if (message.isInvalidate()) {
            return;
        }
        // Gaps in the sequence numbers are recorded here and fetched by the history sync.
        MessageRepairer.getInstance().onNewMessage(context, message);
        final int currentUserID = message.getCurrent_user_id();
        DBStoreHelper.getInstance(context).insertMessageList(Collections.singletonList(message), currentUserID, true);

        Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(message.getConversation_id(), currentUserID);
        if (conversation != null) {
            updateConversation(context, conversation, message, true);
            return;
        }
        // Unknown conversation: it is fetched from the server, stored, then updated like a known one.
        new ConversationService().getConversationInfo(message.getConversation_id(), message.getNetwork_id(), new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                if (result == null) {
                    return;
                }
                Conversation fetched = (Conversation) result;
                DBStoreHelper.getInstance(context).updateConversation(fetched, true);
                Conversation stored = DBStoreHelper.getInstance(context).queryConversationByID(message.getConversation_id(), currentUserID);
                if (stored != null) {
                    updateConversation(context, stored, message, false);
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    private void updateConversation(Context context, Conversation conversation, ConversationMessage message, boolean conversationIsExist) {
        DBStoreHelper dbStore = DBStoreHelper.getInstance(context);
        int currentUserID = message.getCurrent_user_id();
        int conversationID = conversation.getConversation_id();
        dbStore.updateConversationLastMessage(message, conversationID, currentUserID);
        // A conversation removed from the chat list (state 2) comes back with a new message.
        if (conversation.getState() == 2) {
            conversation.setState(3);
            dbStore.updateConversationState(conversation);
        }
        boolean isCurrentConversation = MXContext.getInstance().getCurrentConversationID() == conversationID;
        boolean isFromMe = message.getSender_id() == currentUserID;
        if (!isCurrentConversation && !isFromMe && !message.isIgnoreUnreadCount()) {
            dbStore.updateConversationUnread(conversation, conversation.getUnread_messages_count() + 1);
        }
        if (isCurrentConversation) {
            ConversationMessageCache.getInstance().addConversationMessage(message);
            Intent refresh = new Intent("com.welbefen.action.message.refresh");
            context.sendBroadcast(refresh, MXKit.getInstance().getAppSignaturePermission());
        }
        MXContext.getInstance().saveConversationRefreshMark();
        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
        if (!isFromMe && conversation.isNotify()) {
            ChatController.getInstance().onChatNotify(context, toChatMessage(context, conversation, message), conversationIsExist);
        }
    }

    private ChatMessage toChatMessage(Context context, Conversation conversation, ConversationMessage message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(message.getMessage_id());
        chatMessage.setChatID(message.getConversation_id());
        chatMessage.setContent(message.getBody_text());
        if (!TextUtils.isEmpty(conversation.getConversation_name())) {
            chatMessage.setName(conversation.getConversation_name());
        } else {
            if (TextUtils.isEmpty(conversation.getInterlocutor_user_name())) {
                conversation.convertInterlocutor_user_name(context);
                DBStoreHelper.getInstance(context).updateConversationInterlocutorUserName(conversation);
            }
            chatMessage.setName(conversation.getInterlocutor_user_name());
        }
        return chatMessage;
    }

    /**
     * A call-status message ({"key":…,"data":{chat_video_code, chat_video_duration, …}}) is invalid
     * when it says nothing to show: no call time and no status code that has a text (100
     * cancelled, 101/201 no reply, 200 refused). Such messages are neither stored nor sent.
     */
    public boolean isInvalidateMessage(Context context, ConversationMessage message, String bodyText) {
        JSONObject data;
        try {
            JSONObject body = JSON.parseObject(bodyText);
            data = body == null ? null : JSON.parseObject(body.getString("data"));
        } catch (Exception e) {
            return true;
        }
        if (data == null) {
            return true;
        }
        if (!TextUtils.isEmpty(data.getString("chat_video_duration"))) {
            return false;
        }
        int code = data.getIntValue("chat_video_code");
        return code != 100 && code != 101 && code != 200 && code != 201;
    }
}
