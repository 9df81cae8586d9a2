package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.ReceiveBaseViewHolder;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.util.List;

public abstract class ReceiveVoiceViewHolder extends ReceiveBaseViewHolder {

	/**
	 * Shared by all voice rows of one adapter, so only one voice message plays at a time.
	 */
	protected PlayVoiceEngine playVoiceEngine = null;

	public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {
		this.playVoiceEngine = playVoiceEngine;
	}

	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
