/*
 * Drives one MediaRecorder at a time; a non-null mediaRecorder means recording is in progress.
 * startRecord creates and starts it, then posts updateStatus to a main-thread handler, which
 * reposts itself to report level and elapsed time. stopRecord removes that loop, stops and
 * releases the recorder, and hands the file path to the listener. Calling start while recording,
 * or stop while idle, does nothing.
 */
package lorravan.com.componentlibrary.media_unit;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import lorravan.com.componentlibrary.common.CommonSettings;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice note from the microphone to an AMR file in the app's record folder. While
 * recording, the listener gets the loudness (dB) and the elapsed time every 100 ms; on stop it
 * gets the file's path.
 */
public class AudioRecoderUtils {

    private static final String TAG = "AudioRecoderUtils";
    /**
     * Milliseconds between two level reports.
     */
    private static final int UPDATE_INTERVAL = 100;

    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    private final String folderPath;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private String filePath;
    private long startTime;
    private OnAudioStatusUpdateListener listener;

    private final Runnable updateStatus = new Runnable() {
        @Override
        public void run() {
            // Ends the loop if a run still fires after the recorder has been released and set to
            // null.
            if (mediaRecorder == null) {
                return;
            }
            int amplitude = mediaRecorder.getMaxAmplitude();
            // Amplitudes of 0 or 1 map to 0 dB, which keeps log10(0) out. For example, an
            // amplitude of 1000 gives 20 × 3 = 60 dB.
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (listener != null) {
                listener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
            }
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public AudioRecoderUtils() {
        // The folder is created once per instance. mkdirs leaves an existing folder as it is.
        folderPath = CommonSettings.DEFAULT_CACHE_FOLDER + File.separator + "record";
        new File(folderPath).mkdirs();
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (mediaRecorder != null) {
            return;
        }
        // Each recording gets a new file named from TimeUtils.getCurrentTime() plus ".amr".
        filePath = folderPath + File.separator + TimeUtils.getCurrentTime() + ".amr";
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start. A different order throws IllegalStateException, which the catch below
            // handles.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The clock starts only after start succeeds, so reported times cover actual
            // recording.
            startTime = SystemClock.elapsedRealtime();
            handler.post(updateStatus);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot start recording", e);
            // After a failure the recorder is released and set to null. The instance returns to
            // idle, so a later startRecord can try again. The listener gets no call.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops and saves the recording; returns its length in milliseconds (0 when nothing was
     * being recorded).
     */
    public long stopRecord() {
        if (mediaRecorder == null) {
            return 0;
        }
        // Length is taken before stopping. For example, a start at 10 000 ms and a stop at 13 500
        // ms gives 3 500 ms.
        long length = SystemClock.elapsedRealtime() - startTime;
        // Level reports stop before the recorder is released.
        handler.removeCallbacks(updateStatus);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped right after starting: nothing was recorded.
            Log.e(TAG, "recording too short", e);
            new File(filePath).delete();
            // An empty path tells the listener that no file was kept.
            filePath = "";
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (listener != null) {
            listener.onStop(filePath);
        }
        return length;
    }
}
