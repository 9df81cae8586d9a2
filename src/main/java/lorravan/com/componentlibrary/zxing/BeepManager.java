/*
 * Gives feedback after a successful read: a short beep only when the ringer is in normal mode,
 * then a 200 ms vibration in every ringer mode.
 */
package lorravan.com.componentlibrary.zxing;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates briefly when a code has been read.
 */
public class BeepManager {

    private static final int VIBRATE_MS = 200;
    private final Context context;

    public BeepManager(Context context) {
        // Keeps the application context rather than the context passed in, so this manager does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void playBeepSoundAndVibrate() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }
}
