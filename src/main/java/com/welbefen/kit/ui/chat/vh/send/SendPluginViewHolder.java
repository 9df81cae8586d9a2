/*
 * Base for sent plugin rows that adds a per-plugin check in front of the send-side unread marker
 * rule.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.SendBaseViewHolder;

import java.util.List;

public abstract class SendPluginViewHolder extends SendBaseViewHolder {
	
	protected boolean needShowUnreadMarker(ConversationMessage message, String pluginName){
		// The plugin registered under pluginName gets the first say: if it declines markers the
		// result is false whatever the message, otherwise the inherited rule decides.
		if(!MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginName).needShowUnreadMarker()){
			return false;
		}
		return super.needShowUnreadMarker(message);
	}

	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
