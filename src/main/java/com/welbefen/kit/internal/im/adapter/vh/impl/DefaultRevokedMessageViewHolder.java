/*
 * Shows a revoked message as a system-style row. createCurrentView inflates the system layout and
 * caches its header and text views. init, called after it, puts the message's body text into the
 * text view and builds the header from the message's position in the list.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;

import java.util.List;

public final class DefaultRevokedMessageViewHolder extends RevokedMessageViewHolder {

    private View currentView;

    private LinearLayout mx_message_descript_header = null;

    private TextView simpleText = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_system, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        simpleText = (TextView) currentView.findViewById(R.id.message_text);
        return currentView;
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> conversationMessageList) {
        final List<ConversationMessage> conversationMessages = conversationMessageList;
        final ConversationMessage message = conversationMessages.get(position);
        // The body text is set as is, with no HTML conversion, and no click or selection handlers
        // are attached to this row.
        simpleText.setText(message.getBody_text());
        displayMessageDescriptHeader(mx_message_descript_header, position, conversationMessages);
    }

}
