package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.SendBaseViewHolder;

import java.util.List;

public abstract class SendImageViewHolder extends SendBaseViewHolder {

	/**
	 * Sends what=3 with the message in obj; the chat screen opens the image preview.
	 */
	protected void handleImageDetailEvent(ConversationMessage message) {
		if(viewEventHandler != null){
			// 3: image detail event
			Message msg = viewEventHandler.obtainMessage(3);
			msg.obj = message;
			viewEventHandler.sendMessage(msg);
		}
	}

	/**
	 * what=99 asks the list to scroll to its end once the image has its size.
	 */
	protected void handleImageLoadedEvent(){
		if(viewEventHandler != null){
			// 99: image loaded event
			viewEventHandler.sendEmptyMessage(99);
		}
	}

	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
