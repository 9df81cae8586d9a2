package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

/**
 * Tells when the kit's screen lock is due: the app went to the background (no screen of it
 * started) while detection was not stopped, and no password check runs yet. The due mark is
 * stored, so it survives the process; the lock screen clears it when unlocked.
 */
public class BackgroundDetector {

    private static BackgroundDetector mInstance;

    private boolean detectorStop;

    private boolean passwordCheckActive;

    private int startedActivities;

    public static synchronized BackgroundDetector getInstance() {
        if (mInstance == null) {
            mInstance = new BackgroundDetector();
        }
        return mInstance;
    }

    /**
     * Starts watching the app's screens.
     */
    public void init(Context context) {
        final Context appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities <= 0 && !detectorStop && !activity.isChangingConfigurations()) {
                    MXSharePreferenceEngine.setGesturePwdViewEnable(appContext, true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Stopped while the app opens a screen of its own for a result (camera, picker), so leaving
     * for it does not count as going to the background.
     */
    public void setDetectorStop(boolean detectorStop) {
        this.detectorStop = detectorStop;
    }

    public boolean isGesturePwdViewEnabled(Context context) {
        return !detectorStop && !passwordCheckActive && MXSharePreferenceEngine.isGesturePwdViewEnabled(context);
    }

    public boolean isPasswordCheckActive() {
        return passwordCheckActive;
    }

    public void setPasswordCheckActive(boolean passwordCheckActive) {
        this.passwordCheckActive = passwordCheckActive;
    }
}
