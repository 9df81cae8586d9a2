/*
 * Base for sent share-link rows that forwards a tap to the inherited viewEventHandler with the row
 * position.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.SendBaseViewHolder;

import java.util.List;

public abstract class SendShareLinkViewHolder extends SendBaseViewHolder{
	
	protected void handleShareLinkEvent(int position) {
		if(viewEventHandler != null){
			// 9: share link event
			Message msg = viewEventHandler.obtainMessage(9);
			// The position travels as a String in obj, matching the received-side share-link
			// message, so one handler can treat both alike.
			msg.obj = String.valueOf(position);
			viewEventHandler.sendMessage(msg);
		}
	}

	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
