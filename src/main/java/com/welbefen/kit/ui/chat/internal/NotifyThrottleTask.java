/*
 * Abstract throttle task that carries a chat message and a flag telling whether its conversation
 * exists. Values stored through the setters stay on the task for a subclass to read in its run.
 * The constructor only passes the name and context to ThrottleTask.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.utils.ThrottleTask;

public abstract class NotifyThrottleTask extends ThrottleTask {

    private ChatMessage notifyMessage;
    private boolean conversationIsExist;

    public NotifyThrottleTask(String name, Context context) {
        super(name, context);
    }

    public ChatMessage getNotifyMessage() {
        return notifyMessage;
    }

    public void setNotifyMessage(ChatMessage notifyMessage) {
        this.notifyMessage = notifyMessage;
    }

    public boolean isConversationIsExist() {
        return conversationIsExist;
    }

    public void setConversationIsExist(boolean conversationIsExist) {
        this.conversationIsExist = conversationIsExist;
    }
}
