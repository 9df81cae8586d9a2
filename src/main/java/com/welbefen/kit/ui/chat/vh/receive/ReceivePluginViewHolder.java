/*
 * Abstract receive-side row holder whose subclasses fill a row in init from the message list, its
 * position and showTime.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.ReceiveBaseViewHolder;

import java.util.List;

public abstract class ReceivePluginViewHolder extends ReceiveBaseViewHolder {

	/**
	 * showTime may be null because it is boxed, so check it before reading it as a plain boolean.
	 */
	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
