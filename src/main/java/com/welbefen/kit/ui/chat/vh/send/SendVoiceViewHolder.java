package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.SendBaseViewHolder;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.util.List;

public abstract class SendVoiceViewHolder extends SendBaseViewHolder {

	/**
	 * Shared by all voice rows of one adapter, so only one voice message plays at a time.
	 */
	protected PlayVoiceEngine playVoiceEngine = null;

	public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {
		this.playVoiceEngine = playVoiceEngine;
	}

	public abstract void init(Context context, int position, List<ConversationMessage> message, Boolean showTime) ;

}
