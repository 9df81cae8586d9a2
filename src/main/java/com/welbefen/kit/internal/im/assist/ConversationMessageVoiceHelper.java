/*
 * Records a voice clip from the microphone to an AMR-NB file, and can drive a volume dialog
 * through a Handler with level updates every 200 ms and a countdown over the last ten seconds of
 * the 60-second cap. startRecording sets up the recorder and, when a volume handler was given,
 * starts the level thread and a one-second ticker; stopRecording tears them down. finishRecord
 * then keeps the file and passes its path to the listener, or deletes it if the recording lasted
 * under two seconds; cancelRecord deletes it.
 */
package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity.VolumeDialogHandler;

import java.io.File;

public class ConversationMessageVoiceHelper {
	private static final int MIN_INTERVAL_TIME = 2000;
	private static final int RECORD_MAX_DURATION = 60;
	private MediaRecorder recorder = null;
	private long startTime;
	private String currentRecordingFile = null;
	private int recordedSecond = 0;
	/**
	 * Starts true; the ticker keeps counting only while this holds.
	 */
	private boolean isRecording = true;
	private Handler handler = null;
	private Handler volumeDialogHandler;
	private OnFinishedRecordListener finishedListener;
	private Context context;
	private ObtainDecibelThread thread;

	public void startRecording(String folder) {
		isRecording = true;
		recordedSecond = 0;
		// Handler() binds to the calling thread's Looper, so startRecording has to run on a thread
		// that has one.
		handler = new RecorderHandler();
		// The folder is joined without a separator, so it has to end with one.
		this.currentRecordingFile = folder + System.currentTimeMillis() + ".amr";
		clearTempFile(currentRecordingFile);
		recorder = new MediaRecorder();
		// Setup errors are ignored here; any resulting failure in prepare or start below takes the
		// error path.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setMaxDuration(RECORD_MAX_DURATION * 1000);
		} catch (Throwable t) {

		}

		try {
			new File(currentRecordingFile).createNewFile();
			recorder.setOutputFile(currentRecordingFile);
			recorder.prepare();
			recorder.start();
			// Holds the real start time only if start succeeded. finishRecord measures the recording
			// length from this.
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			// Makes finishRecord treat this attempt as too short.
			startTime = Long.MAX_VALUE;
			return;
		}

		// Without a volume handler neither the level thread nor the ticker starts, so
		// refreshPageData never runs.
		if (volumeDialogHandler != null) {
			thread = new ObtainDecibelThread();
			thread.start();
			handler.sendEmptyMessage(0);
		}

	}

	public void stopRecording() {
		// The level thread is only signalled; it also stops on its own once recorder is null.
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		if (recorder != null) {
			try {
				// stop can throw, for example when no valid audio was captured; release still
				// runs.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		isRecording = false;
		recordedSecond = 0;
		// Clearing handler makes any pending tick fail the handler == this check, which ends the
		// ticker.
		handler = null;
	}

	public void cancelRecord(Boolean showToast) {
		if (showToast) {
			WBSysUtils.toast(context, context.getString(R.string.mx_toast_record_cancel), Toast.LENGTH_SHORT);
		}
		clearTempFile(currentRecordingFile);
	}

	public boolean finishRecord() {
		// 格外处理不符合要录制规则的情况
		long intervalTime = System.currentTimeMillis() - startTime;
		// A 1500 ms recording misses the 2000 ms minimum and its file is deleted; a 2500 ms one is
		// passed on. After a failed start the difference is negative and also lands here.
		if (intervalTime < MIN_INTERVAL_TIME) {
			clearTempFile(currentRecordingFile);
			return false;
		}

		// This neither stops the recorder nor releases it; it only checks the length and hands
		// over the path.
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(currentRecordingFile);
		}
		return true;
	}

	private void clearTempFile(String path) {
		File file = new File(path);
		file.delete();
	}

	public ConversationMessageVoiceHelper(Context context, OnFinishedRecordListener finishedListener, Handler volumeDialogHandler) {
		super();
		this.context = context;
		this.finishedListener = finishedListener;
		this.volumeDialogHandler = volumeDialogHandler;
	}

	/**
	 * Leaves context, listener and volume handler null, so recordings run without volume updates
	 * and finishRecord hands the path to no one.
	 */
	public ConversationMessageVoiceHelper() {
		super();
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}

	private class ObtainDecibelThread extends Thread {

		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {

					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Copying recorder to a local keeps stopRecording's nulling of the field between
				// the check and the call from causing a NullPointerException.
				MediaRecorder r = recorder;
				if (r == null || !running) {
					break;
				}
				int x;
				try {
					x = r.getMaxAmplitude();
				} catch (IllegalStateException e) {
					// A recorder stopped or released under this thread ends the loop.
					break;
				}
				// Zero is skipped because its logarithm is not finite.
				if (x != 0) {
					// 10·log10 of the peak: x = 1000 gives 30, which falls under f < 32 and sends
					// MIC_3; x = 10000 gives 40 and sends MIC_7.
					int f = (int) (10 * Math.log(x) / Math.log(10));
					if (f < 28)
						volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MESSAGE_KEY_MIC_1);
					else if (f < 30)
						volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MESSAGE_KEY_MIC_2);
					else if (f < 32)
						volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MESSAGE_KEY_MIC_3);
					else if (f < 34)
						volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MESSAGE_KEY_MIC_4);
					else if (f < 36)
						volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MESSAGE_KEY_MIC_5);
					else if (f < 40)
						volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MESSAGE_KEY_MIC_6);
					else
						volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MESSAGE_KEY_MIC_7);
				}
			}
		}

	}

	private class RecorderHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// handler == this drops ticks from a handler replaced by a later startRecording or
				// cleared by stopRecording.
				if (isRecording && handler == this) {
					recordedSecond++;
					refreshPageData();
					if (handler != null) {
						handler.sendEmptyMessageDelayed(0, 1000);
					}

				}
				break;
			}

		}

	}

	private void refreshPageData() {
		// With a 60 s cap, recordedSecond 52 leaves 8, sent as MEDIA_RECORD_MAX_DURATION_COUNT with
		// "8". MEDIA_RECORD_MAX_DURATION_REACHED is sent at zero.
		int remainingSecond = RECORD_MAX_DURATION - recordedSecond;
		// Past the cap the remainder goes negative and nothing more is sent.
		if (remainingSecond >= 0) {
			if (remainingSecond == 0) {
				volumeDialogHandler.sendEmptyMessage(VolumeDialogHandler.MEDIA_RECORD_MAX_DURATION_REACHED);
			} else if (remainingSecond <= 10) {
				Message msg = volumeDialogHandler.obtainMessage(VolumeDialogHandler.MEDIA_RECORD_MAX_DURATION_COUNT,
						String.valueOf(remainingSecond));
				volumeDialogHandler.sendMessage(msg);
			}

		}
	}

	public String getCurrentFilePath() {
		return currentRecordingFile;
	}
}
