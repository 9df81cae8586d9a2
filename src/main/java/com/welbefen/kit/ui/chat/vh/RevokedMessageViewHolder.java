/*
 * Abstract row holder whose subclasses bind one row from the conversation message list and the
 * row's position through init.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.util.List;

public abstract class RevokedMessageViewHolder extends BaseViewHolder {

	public abstract void init(Context context, int position, List<ConversationMessage> messages) ;

}
