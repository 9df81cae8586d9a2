/*
 * Base for received video rows that reports to the inherited viewEventHandler: the row position
 * when playback should start, and a bare signal once a thumbnail has loaded.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.ReceiveBaseViewHolder;

import java.util.List;

public abstract class ReceiveVideoViewHolder extends ReceiveBaseViewHolder {
	
	
	protected void handleVideoStartEvent(int position) {
		if(viewEventHandler != null){
			// 4: start video event
			Message msg = viewEventHandler.obtainMessage(4);
			msg.obj = String.valueOf(position);
			viewEventHandler.sendMessage(msg);
		}
	}

	/**
	 * No position is attached, so the handler of code 99 cannot tell which row's thumbnail
	 * finished; both methods skip silently without a handler.
	 */
	protected void handleThumbnailLoadedEvent(){
		if(viewEventHandler != null){
			// 99: thumbnail loaded event
			viewEventHandler.sendEmptyMessage(99);
		}
	}

	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
