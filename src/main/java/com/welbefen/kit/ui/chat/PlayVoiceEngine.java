package com.welbefen.kit.ui.chat;

import android.os.Handler;
import android.widget.BaseAdapter;

/**
 * Plays voice messages of a list one after another; the rows read and set its state.
 */
public interface PlayVoiceEngine {

	int getPlayingVoicePosition();

	void setPlayingVoicePosition(int playingVoicePosition);

	int getPlayingVoiceMessageId();

	void setPlayingVoiceMessageId(int playingVoiceMessageId);

	boolean isPlaying();

	void setPlaying(boolean isPlaying);

	boolean isNeedLoop();

	void setNeedLoop(boolean needLoop);

	void setHandler(Handler handler);

	void setAdapter(BaseAdapter adapter);

	/**
	 * Asks the list's handler to play the voice message at this position.
	 */
	void playVoice(int position);

	void stopPlayVoice();
}
