/*
 * Base for chat plugins. It holds display metadata (a key, a name given as text or a string
 * resource, and an icon resource) plus placement flags. Subclasses must build the plugin's view
 * for a conversation and tab page and create outgoing messages through a sender. Overridable hooks
 * default to showing the unread marker and passing incoming messages through unchanged.
 * markReadMessage resolves the current identity, the stored message and its conversation, then
 * reports the read only for messages sent by someone else.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

public abstract class MXChatPlugin {
    protected String key;
    protected String name;
    protected int nameResStringID;
    protected int drawableResID;
    /**
     * Starts true; the flag is only stored and returned here.
     */
    protected boolean parentViewEnable = true;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameResStringID() {
        return nameResStringID;
    }

    public void setNameResStringID(int nameResStringID) {
        this.nameResStringID = nameResStringID;
    }

    public int getDrawableResID() {
        return drawableResID;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
    }

    public boolean isParentViewEnable() {
        return parentViewEnable;
    }

    public void setParentViewEnable(boolean parentViewEnable) {
        this.parentViewEnable = parentViewEnable;
    }

    /**
     * Supplies the view shown for this plugin in the given conversation and tab page.
     */
    public abstract View getPluginView(Context context, String conversationId, int tabPageIndex);

    /**
     * Called to build a plugin message and hand it to the sender for delivery.
     */
    public abstract void createPluginMessage(Context context, MXChatPluginMessageSender messageSender);

    protected boolean showInIMFooter = false; //是否显示在聊天窗口的右下角插件按钮上，默认false，显示在IM主页

    protected boolean showOnlySingleChat = false; //是否只在单聊里面显示

    public boolean isShowInIMFooter() {
        return showInIMFooter;
    }

    public void setShowInIMFooter(boolean showInIMFooter) {
        this.showInIMFooter = showInIMFooter;
    }

    public boolean isShowOnlySingleChat() {
        return showOnlySingleChat;
    }

    public void setShowOnlySingleChat(boolean showOnlySingleChat) {
        this.showOnlySingleChat = showOnlySingleChat;
    }

    /**
     * 是否需要显示未读的红点。默认显示红点
     */
    public boolean needShowUnreadMarker() {
        // Default is true; a subclass returns false to hide the marker.
        return true;
    }

    /**
     * 在IM收到消息时处理该消息，然后显示在界面
     *
     * @param context
     * @param message
     */
    public ConversationMessage handleMessage(Context context, ConversationMessage message) {
        // Default returns the message unchanged; an override may return an altered or different
        // message for display.
        return message;
    }

    /**
     * 通过message_id来通知有消息已经被消费了，可以用来去除插件的小红点
     *
     * @param context
     * @param messageId
     */
    protected void markReadMessage(Context context, int messageId) {
        // Stops silently when there is no logged-in user or current identity, since both lookups
        // below are keyed by the identity id.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null)
            return;
        // The int id is converted to a string for the lookup, for example 17 becomes "17"; an
        // unknown id ends the call.
        ConversationMessage message = DBStoreHelper.getInstance(context).queryMessageByID(String.valueOf(messageId), userAccount.getCurrentIdentity().getId());
        if (message == null) {
            return;
        }
        Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(message.getConversation_id(), userAccount.getCurrentIdentity().getId());
        if (conversation == null) {
            return;
        }
        // Messages sent by the current identity are not marked read.
        if (message.getSender_id() == userAccount.getCurrentIdentity().getId()) {
            return;
        }
        // The conversation supplies the multi-user and secret flags; the last flag is true only
        // when ocu_id is above 0, so 0 or a negative value gives false.
        MessageReadMarker.getInstance().markRead(context, messageId, conversation.isMultiUser(), conversation.isSecretChat(), conversation.getOcu_id() > 0);
    }
}
