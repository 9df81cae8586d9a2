/*
 * Abstract base for a single-article chat row: subclasses bind the row in init and pass a tapped
 * article to the screen's handler through handleDetailEvent.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.util.List;

public abstract class ArticleSingleViewHolder extends BaseViewHolder {

	/**
	 * Sends what=2 with the article in obj; the chat screen opens it.
	 */
	protected void handleDetailEvent(ConversationMessageArticle article) {
		// With no handler set, the tap is dropped instead of throwing.
		if(viewEventHandler != null){
			// 2: article detail event
			Message msg = viewEventHandler.obtainMessage(2);
			// obtainMessage takes a pooled Message; obj carries the article to whoever handles
			// what 2.
			msg.obj = article;
			viewEventHandler.sendMessage(msg);
		}
	}

	public abstract void init(Context context, int position, List<ConversationMessage> messages) ;

}
