package com.welbefen.kit.internal.im.assist;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.core.push.MessageRepairer;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Fetches the chat messages missed while offline, one page per call: the messages after a given
 * message id / sequence number, plus the sequence numbers known to be missing. Each page is stored
 * like pushed messages, and the conversations it touched are collected for the caller.
 */
public class ConversationSynchronizer {

    /**
     * onResult(true, last) after a page that had messages (last is its newest, null if every
     * message was dropped); onResult(false, null) when there is nothing more; onFail when the reply
     * cannot be read.
     */
    public interface ConversationSyncListener {
        void onResult(boolean result, ConversationMessage conversationMessageFromRemote);

        void onFail();
    }

    private static ConversationSynchronizer instance;
    private final HashSet<Conversation> allIncomeConversations = new HashSet<Conversation>();

    public static synchronized ConversationSynchronizer getInstance() {
        if (instance == null) {
            instance = new ConversationSynchronizer();
        }
        return instance;
    }

    /**
     * The conversations that received messages in the pages handled so far; the caller clears it.
     */
    public HashSet<Conversation> getAllIncomeConversations() {
        return allIncomeConversations;
    }

    public void clear() {
        synchronized (allIncomeConversations) {
            allIncomeConversations.clear();
        }
    }

    /**
     * isRefresh starts a new round, so conversations collected by an earlier one are dropped.
     * isDirection asks the server for messages after the given ones (true) or before them. A failed
     * request goes to callback.failure.
     */
    public void startSync(final Context context, int sinceMessageId, int sinceSeq, List<Integer> missingSeqList, boolean isRefresh,
            boolean isDirection, final ConversationSyncListener listener, final WBViewCallBack callback) {
        if (isRefresh) {
            clear();
        }
        new ConversationService().syncConversationMessage(sinceMessageId, sinceSeq, missingSeqList, isDirection, new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                JSONArray array;
                try {
                    array = (JSONArray) result;
                } catch (ClassCastException e) {
                    listener.onFail();
                    return;
                }
                if (array == null || array.isEmpty()) {
                    listener.onResult(false, null);
                    return;
                }
                listener.onResult(true, handleMessages(context, array));
            }

            @Override
            public void failure(MXError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Stores one page and returns its newest message (null when all were dropped).
     */
    private ConversationMessage handleMessages(Context context, JSONArray array) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return null; // signed out while the page was on its way: nothing to parse or store
        }
        ConversationParser parser = new ConversationParser();
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        List<ConversationMessage> popupMessages = new ArrayList<ConversationMessage>();
        ConversationMessage newest = null;
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            ConversationMessage message = parser.parseMessage(json);
            if (message == null) {
                continue;
            }
            if (newest == null || message.getSeq() > newest.getSeq()) {
                newest = message;
            }
            // Already stored (pushed meanwhile) or revoked before it arrived: skipped.
            if (ConversationMessageHistoryUtil.getInstace().checkMessageHistory(message)
                    || ConversationMessageHistoryUtil.getInstace().checkEarlyRevokedMessageHistory(message.getMessage_id())) {
                continue;
            }
            message = ChatPluginMessageHelper.getInstance().handlePluginMessage(context, message);
            if (message.isInvalidate()) {
                continue;
            }
            ConversationMessageHistoryUtil.getInstace().addMessageHistory(message);
            messages.add(message);
            if (json.getBooleanValue("popup")) {
                popupMessages.add(message);
            }
        }
        if (messages.isEmpty()) {
            return newest;
        }
        DBStoreHelper dbStore = DBStoreHelper.getInstance(context);
        for (ConversationMessage message : messages) {
            dbStore.insertMessageList(Collections.singletonList(message), message.getCurrent_user_id(), true);
            countIncome(context, message);
        }
        dbStore.removeMissingMessageSeqs(account.getAccount_id(), messages);
        MessageRepairer.getInstance().onNewMessageRecovered(context, messages);
        ConversationPopupMessageHelper.getInstance().handleReceivedMessaagesFromSync(context, popupMessages);
        return newest;
    }

    /**
     * Adds the message to its conversation's unread count (unless it is the user's own) and
     * collects the conversation; an unknown conversation is fetched and stored first.
     */
    private void countIncome(final Context context, final ConversationMessage message) {
        final DBStoreHelper dbStore = DBStoreHelper.getInstance(context);
        Conversation conversation = dbStore.queryConversationByID(message.getConversation_id(), message.getCurrent_user_id());
        if (conversation == null) {
            new ConversationService().getConversationInfo(message.getConversation_id(), message.getNetwork_id(), new WBViewCallBack(context) {
                @Override
                public void success(Object result) {
                    if (result == null) {
                        return;
                    }
                    dbStore.updateConversation((Conversation) result, true);
                    // Several messages of a new conversation each fetch it; the newest stored one is its last message.
                    ConversationMessage last = dbStore.queryLastMessageByConversation(message.getConversation_id(), message.getCurrent_user_id());
                    dbStore.updateConversationLastMessage(last != null ? last : message, message.getConversation_id(), message.getCurrent_user_id());
                    ChatController.getInstance().refreshChatList(context);
                }
            });
            return;
        }
        if (message.getSender_id() != message.getCurrent_user_id() && !message.isIgnoreUnreadCount()) {
            dbStore.updateConversationUnread(conversation, conversation.getUnread_messages_count() + 1);
        }
        if (conversation.getState() == 2) {
            conversation.setState(3);
            dbStore.updateConversationState(conversation);
        }
        synchronized (allIncomeConversations) {
            allIncomeConversations.add(conversation);
        }
    }

    /**
     * The server now has the conversation as read, so its local unread count is cleared.
     */
    public void markReadedMessage(int conversationId) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        DBStoreHelper dbStore = DBStoreHelper.getInstance(MXKit.getInstance().getApplicationContext());
        Conversation conversation = dbStore.queryConversationByID(conversationId, account.getCurrentIdentity().getId());
        if (conversation != null && conversation.getUnread_messages_count() > 0) {
            dbStore.updateConversationUnread(conversation, 0);
        }
    }
}
