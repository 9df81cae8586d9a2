/*
 * Supplies a fixed placeholder row for received plugin messages; it inflates a static layout once
 * and displays no data for any message.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;

import java.util.List;

public final class PlaceHolderViewHolder extends ReceivePluginViewHolder{
    private View currentView = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_placeholder, null);
        return currentView;
    }

    /**
     * Binding is intentionally a no-op, so every message shown by this holder looks the same.
     */
    @Override
    public void init(Context context, final int position, List<ConversationMessage> messagesList,Boolean isSelect) {
    }
}
