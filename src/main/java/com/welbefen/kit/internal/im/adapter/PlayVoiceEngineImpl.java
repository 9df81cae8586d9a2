/*
 * Holds the shared state for playing the voice messages of a chat list one after another: the list
 * position and message id being played, a playing flag and a loop flag, along with a Handler and
 * list adapter supplied through setters. playVoice does nothing until both the handler and the
 * adapter are set; it then posts the position to the handler and redraws the list. stopPlayVoice
 * acts only while the shared audio player is playing, and it resets the position and flag only if
 * an adapter is set.
 */
package com.welbefen.kit.internal.im.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

/**
 * 客户端接收的语音和发送的语音的连续播放
 *
 */
public class PlayVoiceEngineImpl implements PlayVoiceEngine {

	private Handler handler = null;
	private BaseAdapter adapter = null;
	/**
	 * -1 means no row is playing; stopPlayVoice writes this value back.
	 */
	private int playingVoicePosition = -1;
	private int playingVoiceMessageId = -1;// 正在连播的voice真实id
	private boolean isPlaying = false;
	private boolean needLoop = false;

	@Override
	public int getPlayingVoicePosition() {
		return playingVoicePosition;
	}

	@Override
	public void setPlayingVoicePosition(int playingVoicePosition) {
		this.playingVoicePosition = playingVoicePosition;
	}

	@Override
	public int getPlayingVoiceMessageId() {
		return playingVoiceMessageId;
	}

	@Override
	public void setPlayingVoiceMessageId(int playingVoiceMessageId) {
		this.playingVoiceMessageId = playingVoiceMessageId;
	}

	@Override
	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	@Override
	public boolean isNeedLoop() {
		return needLoop;
	}

	@Override
	public void setNeedLoop(boolean needLoop) {
		this.needLoop = needLoop;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void playVoice(int position) {
		if (this.handler != null && this.adapter != null) {
			// The position travels as a String in the message's obj, with what set to 1, so the
			// receiving handler has to parse it back to an int.
			Message msg = this.handler.obtainMessage(1, String.valueOf(position));
			// Recorded before notifyDataSetChanged so that rows redrawn by the refresh already see
			// the new playing position.
			this.playingVoicePosition = position;
			this.handler.sendMessage(msg);
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void stopPlayVoice() {
		if (AudioMediaManager.getInstance().isPlaying()) {
			AudioMediaManager.getInstance().stopAudio();
			// Without an adapter the audio still stops, but the position and isPlaying flag keep
			// their old values.
			if (this.adapter != null) {
				this.playingVoicePosition = -1;
				this.isPlaying = false;
				this.adapter.notifyDataSetChanged();
			}

		}
	}

}
