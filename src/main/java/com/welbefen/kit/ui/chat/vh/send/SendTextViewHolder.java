/*
 * Abstract send-side row holder whose subclasses fill a row in init from the message list, its
 * position and showTime.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.SendBaseViewHolder;

import java.util.List;

public abstract class SendTextViewHolder extends SendBaseViewHolder {

	/**
	 * Unboxing a null showTime throws, so subclasses should test it for null.
	 */
	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
