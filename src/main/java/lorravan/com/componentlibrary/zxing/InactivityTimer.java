package lorravan.com.componentlibrary.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left on.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /** Starts the wait again. */
    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(finish);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
