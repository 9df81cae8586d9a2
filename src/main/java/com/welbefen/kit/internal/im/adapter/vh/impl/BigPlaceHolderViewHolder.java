/*
 * Supplies a fixed big placeholder row for the chat list: createCurrentView inflates one layout
 * and keeps it, and init binds nothing, so every position shows the same content.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;

import java.util.List;

public final class BigPlaceHolderViewHolder extends ReceivePluginViewHolder {
    private View currentView = null;

    @Override
    public View createCurrentView(Context context) {

        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_placeholder_big, null);

        return currentView;
    }

    /**
     * Ignores position, messages and isSelect, so the view is never tied to a particular message.
     */
    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean isSelect) {
    }
}
