/*
 * Shows a system notice in the conversation. createCurrentView inflates the layout and keeps the
 * header and text views, and init, which must follow it, renders the message body as rich text in
 * one view and builds the description header from this position and its neighbours in the list.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;

import java.util.List;

public final class DefaultSystemMessageViewHolder extends SystemMessageViewHolder{
    private LinearLayout mx_message_descript_header                   = null;
    private SpannableTextView simpleText = null;

    @Override
    public View createCurrentView(Context context) {
        View currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_system, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        simpleText = (SpannableTextView) currentView.findViewById(R.id.message_text);
        return currentView;
    }

    /**
     * position must index messagesList; the body text is passed straight to setRichText.
     */
    @Override
    public void init(Context context, int position, List<ConversationMessage> messagesList) {
        ConversationMessage message = messagesList.get(position);
        simpleText.setRichText(message.getBody_text());
        displayMessageDescriptHeader(mx_message_descript_header, position, messagesList);
    }

}
