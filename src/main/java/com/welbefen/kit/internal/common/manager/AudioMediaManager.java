/*
 * Plays one audio file at a time through a single MediaPlayer and tracks a simple idle/playing
 * status. Callers set the file, and optionally a completion listener and the background flag,
 * before calling playAudio. The public playAudio stops and releases the previous player, builds a
 * new one and sets its stream type. The private overload then opens the file, prepares it
 * synchronously, seeks and starts. stopAudio and pauseAudio reset the status to idle, and so does
 * the internal completion callback, but only while an outside listener is registered.
 */
package com.welbefen.kit.internal.common.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class AudioMediaManager {

	private MediaPlayer mediaPlayer;
	private static AudioMediaManager instance;
	public static int STATUS_IDLE = 0;
	public static int STATUS_PLAYING = 1;
	private int status;
	private File audioFile;

	private MediaPlayer.OnCompletionListener onCompletionListener;
	/** 音频后台播放标记 */
	private boolean backgroundPlayFlag = false;

	/**
	 * Wraps the caller's listener so the status returns to idle when playback ends; with no
	 * listener set, the status stays at playing after completion.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (onCompletionListener != null) {
				status = STATUS_IDLE;
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	public AudioMediaManager() {
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Created lazily on first call; the constructor is also public, so separately built instances
	 * each hold their own player.
	 */
	public static AudioMediaManager getInstance() {
		if (instance == null) {
			instance = new AudioMediaManager();
		}
		return instance;
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	public void setAudioFile(File audioFile) {
		this.audioFile = audioFile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 播放音频文件
	 * 
	 * @param audioType
	 */
	public void playAudio(int audioType, int currentPosition) {
		// audioType becomes the stream type only while the background flag is off; otherwise the
		// voice-call stream is forced. currentPosition is a millisecond offset, and zero or a
		// negative value starts from the beginning.
		if (mediaPlayer == null || audioFile == null) {
			return;
		}
		try {
			stopAudio();
			// An idle or paused player is not released by stopAudio; releasing twice is harmless.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			// Status is set before the file is prepared, so it already reads playing if the
			// private overload fails and only logs the error.
			status = STATUS_PLAYING;
			mediaPlayer.setOnCompletionListener(mOnCompletionListener);
			if (backgroundPlayFlag) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			} else {
				mediaPlayer.setAudioStreamType(audioType);
			}

			playAudio(currentPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playAudio(int currentPosition) {
		try {
			// The stream's descriptor feeds setDataSource, and prepare() blocks until the file is
			// ready.
			FileInputStream fis = new FileInputStream(audioFile);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.prepare();
			if (currentPosition > 0) {
				mediaPlayer.seekTo(currentPosition);
			}
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前语音的播放进度
	 * 
	 * @return 播放的进度
	 */
	public int getCurrentAudioPosition() {
		// -1 means the status flag shows no active playback.
		if (!isPlaying()) {
			return -1;
		}
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * 停止语音播放
	 */
	public void stopAudio() {

		// The status guard keeps a second stop from stopping and releasing the player again;
		// errors from stop on an unprepared player are swallowed.
		if (mediaPlayer != null && status != STATUS_IDLE) {
			status = STATUS_IDLE;
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {

			}

		}
	}

	/**
	 * 检测是否存在播放任务
	 * 
	 * @return true 有 false 无
	 */
	public final boolean isPlaying() {
		if (mediaPlayer == null || status == STATUS_PLAYING) {
			return true;
		}
		return false;
	}

	/**
	 * 暂停当前播放
	 */
	public void pauseAudio() {
		// The player stays alive but the status becomes idle, so a later playAudio releases it and
		// starts again from the given position instead of resuming.
		if (mediaPlayer != null && status != STATUS_IDLE) {
			status = STATUS_IDLE;
			mediaPlayer.pause();
		}
	}

	public void setBackgroundPlayFlag(boolean playFlag) {
		backgroundPlayFlag = playFlag;
	}

}
