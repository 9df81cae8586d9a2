/*
 * Keeps the messages of each conversation in memory, one list per conversation, keyed by the
 * conversation id written as a decimal string. A single shared instance is reached through
 * getInstance, and every instance method is synchronized on it, so the map and its lists change
 * under one lock. Callers add messages at the end or the front, replace, remove or clear them, and
 * look them up by conversation or message id. The add and replace methods return the cached list
 * itself, so later changes by the caller act on the cache directly. The read-status and article
 * methods change cached messages and then write them to the database through DBStoreHelper.
 */
package com.welbefen.kit.internal.common.cache;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.MXContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationMessageCache {

    /**
     * Created lazily by getInstance; nothing here sets it back to null.
     */
    private static ConversationMessageCache uniqueInstance = null;

    //<Conversation_ID, List<ConversationMessage>>
    private Map<String, List<ConversationMessage>> conversationMessages = null;

    private ConversationMessageCache() {
        conversationMessages = new HashMap<String, List<ConversationMessage>>();
    }

    // 采用单例模式获取唯一的ConversationMessageCache对象实例
    public static ConversationMessageCache getInstance() {
        // The class lock is held for both the null check and the creation, so two threads cannot
        // each build an instance.
        synchronized (ConversationMessageCache.class) {
            if (uniqueInstance == null) {
                synchronized (ConversationMessageCache.class) {
                    uniqueInstance = new ConversationMessageCache();
                }
            }
            return uniqueInstance;
        }
    }

    /**
     * Drops every conversation's entry; lists already handed out to callers keep their contents.
     */
    public synchronized void clearAllCache() {
        conversationMessages.clear();
    }

    //替换某一条消息
    public synchronized List<ConversationMessage> replaceConversationMessage(ConversationMessage originalMessage, ConversationMessage finalMessage) {
        // Swaps originalMessage for finalMessage at the same position, found through equals.
        // Example: cached [A, B, C] with B replaced by B2 becomes [A, B2, C]. If the original is
        // not cached, the list stays as it is. If the conversation has no list yet, a new one
        // holding only finalMessage is stored. When the two messages name different conversations,
        // nothing changes and the original's list, or null, is returned.
        List<ConversationMessage> cacheMessages = null;
        //优先比较originalMessage和finalMessage所属的会话ID是否一致
        if(originalMessage.getConversation_id()==finalMessage.getConversation_id()){
            //先从缓存的会话消息中找到该会话消息列表
            if(conversationMessages.containsKey(""+originalMessage.getConversation_id())) {
                cacheMessages = conversationMessages.get("" + originalMessage.getConversation_id());
                //如果原始消息存在于消息缓存中
                int index = -1;
                if(cacheMessages.contains(originalMessage)){
                    index = cacheMessages.indexOf(originalMessage);
                }
                // The index stays -1 when the original is absent, so this branch runs only for a
                // found message. Removing and then inserting at that index keeps the other
                // messages in order.
                if(index >= 0 && cacheMessages.size()>=index) {
                    //删除指定位置的消息
                    cacheMessages.remove(index);
                    cacheMessages.add(index,finalMessage);
                }
            } else{
                //如果缓存中尚不存在此会话的消息对象数组，则首先初始化一个
                cacheMessages = new ArrayList<ConversationMessage>();
                cacheMessages.add(finalMessage);
                conversationMessages.put(""+finalMessage.getConversation_id(),cacheMessages);
            }
        } else{
            cacheMessages = conversationMessages.get("" + originalMessage.getConversation_id());
        }
        return cacheMessages;
    }

    public synchronized boolean removeConversationMessage(ConversationMessage message) {
        // Matching uses equals through List.remove. When the last message goes, the conversation
        // entry is dropped, so getConversationMessage then returns null rather than an empty list.
        if (conversationMessages.containsKey(message.getConversation_id() + "")) {
            List<ConversationMessage> currentMessages = conversationMessages.get(message.getConversation_id() + "");
            boolean result = currentMessages.remove(message);
            if (currentMessages.isEmpty()) {
                conversationMessages.remove(message.getConversation_id() + "");
            }
            return result;
        } else {
            return false;
        }
    }

    //根据消息ID获取到某一条消息
    public synchronized ConversationMessage getConversationMessageByID(int conversationID,int messageID){
        // Linear scan that returns the first message with that id, or null when the conversation
        // or the message is not cached.
        if(conversationMessages.containsKey(""+conversationID)){
            List<ConversationMessage> messages = conversationMessages.get(""+conversationID);
            for(ConversationMessage message : messages){
                if(message.getMessage_id() == messageID){
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Appends to the end of the conversation's list. A message already present by equals is not
     * added again, and a conversation with no list gets a new one.
     */
    public synchronized List<ConversationMessage> addConversationMessage(ConversationMessage message) {

        List<ConversationMessage> cacheMessages;
        //1.判断缓存中是否包含此条消息所述的会话ID
        if (conversationMessages.containsKey(message.getConversation_id() + "")) {
            cacheMessages = conversationMessages.get(message.getConversation_id() + "");
            if (!cacheMessages.contains(message)) {
                cacheMessages.add(message);
            }
        } else {
            //如果缓存中尚不存在此会话的消息对象数组，则首先初始化一个
            cacheMessages = new ArrayList<ConversationMessage>();
            cacheMessages.add(message);
            conversationMessages.put(message.getConversation_id() + "", cacheMessages);
        }
        return cacheMessages;
    }

    //批量添加消息到缓存区
    public synchronized List<ConversationMessage> addConversationMessage(List<ConversationMessage> messages) {
        // A null or empty input leaves the cache unchanged and returns null.
        List<ConversationMessage> cacheMessages = null;
        if(messages!=null && !messages.isEmpty()) {
            //1.判断缓存中是否包含此条消息所述的会话ID
            String conversationID = messages.get(0).getConversation_id() + "";
            if (conversationMessages.containsKey(conversationID)) {
                cacheMessages = conversationMessages.get(conversationID);
                cacheMessages.addAll(messages);
            } else {
                cacheMessages = new ArrayList<ConversationMessage>();
                cacheMessages.addAll(messages);
                conversationMessages.put(conversationID, cacheMessages);
            }
        }
        return cacheMessages;
    }

    /**
     * Same as the single-message addConversationMessage, except that a new message goes in at
     * index 0, ahead of those already cached.
     */
    public synchronized List<ConversationMessage> addConversationMessageToTop(ConversationMessage message) {
        List<ConversationMessage> cacheMessages;
        //1.判断缓存中是否包含此条消息所述的会话ID
        if (conversationMessages.containsKey(message.getConversation_id() + "")) {
            cacheMessages = conversationMessages.get(message.getConversation_id() + "");
            if (!cacheMessages.contains(message)) {
                cacheMessages.add(0, message);
            }
        } else {
            cacheMessages = new ArrayList<ConversationMessage>();
            cacheMessages.add(message);
            conversationMessages.put(message.getConversation_id() + "", cacheMessages);
        }
        return cacheMessages;
    }

    public synchronized List<ConversationMessage> addConversationMessageToTop(List<ConversationMessage> messages) {
        List<ConversationMessage> cacheMessages = null;
        if(messages!=null && !messages.isEmpty()) {
            //1.判断缓存中是否包含此条消息所述的会话ID
            String conversationID = messages.get(0).getConversation_id() + "";
            if (conversationMessages.containsKey(conversationID)) {
                cacheMessages = conversationMessages.get(conversationID);
                // addAll at index 0 keeps the batch's own order ahead of the cached messages:
                // cached [C, D] plus batch [A, B] gives [A, B, C, D]. As with the batch append,
                // there is no duplicate check and the first message's conversation is used.
                cacheMessages.addAll(0, messages);
            } else {
                cacheMessages = new ArrayList<ConversationMessage>();
                cacheMessages.addAll(messages);
                conversationMessages.put(conversationID, cacheMessages);
            }
        }
        return cacheMessages;
    }

    public synchronized void clearConversationMessages(int conversationID) {
        // The removed list is also cleared, so a caller still holding it from an earlier call sees
        // it empty.
        List<ConversationMessage> messages = conversationMessages.remove("" + conversationID);
        if(messages!=null && !messages.isEmpty()){
            messages.clear();
        }
    }

    // 获取指定conversationId（会话）的message
    public synchronized List<ConversationMessage> getConversationMessage(int conversationID) {
        // Returns the live cached list, or null when the conversation has no entry.
        return conversationMessages.get(conversationID + "");
    }

    /**
     * For each id in uploadMessageIds, marks matching cached messages read with the current time.
     * It then writes the read time and the conversation's last message to the database and saves a
     * refresh mark through MXContext. Nothing happens when the conversation is not cached. The
     * cost grows as the number of ids times the number of cached messages.
     */
    public synchronized void updateMessageReadStatus(Context context, int conversationID, List<Integer> uploadMessageIds) {
        if (conversationMessages.containsKey(conversationID + "")) {
            List<ConversationMessage> currentMessages = conversationMessages.get(conversationID + "");
            for (int messageID : uploadMessageIds) {
                for (ConversationMessage message : currentMessages) {
                    if (message.getMessage_id() == messageID) {
                        message.setUnread(false);
                        long currentTimeMillis = System.currentTimeMillis();
                        message.setMarkReadTime(currentTimeMillis);
                        // The database rows are keyed by the current identity's id. Without a user
                        // or identity the method returns at once: this message stays marked read
                        // in memory only, and the remaining ids are not processed.
                        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                        if (account != null && account.getCurrentIdentity() != null) {
                            DBStoreHelper.getInstance(context).updateConversationMessageReadTime(messageID, currentTimeMillis, account.getCurrentIdentity().getId());
                            DBStoreHelper.getInstance(context).updateConversationLastMessage(message, message.getConversation_id(), account.getCurrentIdentity().getId());
                            MXContext.getInstance().saveConversationRefreshMark();
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the article JSON from each passed message onto the cached message with the same id,
     * rebuilds its article list with convertArticleList and stores it through updateLocalMessage.
     * Passed messages that are not cached are skipped, as is a conversation with no entry.
     */
    public synchronized void updateArticleMessageReaded(Context context, int conversationID, List<ConversationMessage> messages) {
        if (conversationMessages.containsKey(conversationID + "")) {
            List<ConversationMessage> currentMessages = conversationMessages.get(conversationID + "");
            for (ConversationMessage cacheMessage : messages) {
                for (ConversationMessage message : currentMessages) {
                    if (message.getMessage_id() == cacheMessage.getMessage_id()) {
                        message.setArticles_json(cacheMessage.getArticles_json());
                        message.convertArticleList();
                        DBStoreHelper.getInstance(context).updateLocalMessage(message);
                    }
                }
            }
        }
    }

}
