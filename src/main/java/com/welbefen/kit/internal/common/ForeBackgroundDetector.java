/*
 * Counts started activities across the whole application to tell listeners when the app moves
 * between foreground and background. getInstance(Application) must be called once before the
 * no-argument getInstance returns anything, and its constructor registers the detector for
 * lifecycle callbacks. onActivityStarted and onActivityStopped keep startedCount: the step from 0
 * to 1 fires onBecameForeground, and each stop that leaves the count at zero fires
 * onBecameBackground. Listeners sit in a copy-on-write list, so adding one during a notification
 * loop does not disturb that loop.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welbefen.kit.MXKit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app's first screen starts (foreground) and when its last started
 * screen stops (background).
 */
public class ForeBackgroundDetector implements Application.ActivityLifecycleCallbacks {

    private static ForeBackgroundDetector instance;

    private final Application application;
    private final List<MXKit.MXForegroundListener> listeners = new CopyOnWriteArrayList<MXKit.MXForegroundListener>();
    /**
     * Number of activities between onStart and onStop; isForeground is true while it is above
     * zero.
     */
    private int startedCount;

    private ForeBackgroundDetector(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Creates the detector on the first call and registers it with the application.
     */
    public static synchronized ForeBackgroundDetector getInstance(Application application) {
        // Synchronized so that two first calls cannot both build a detector and register twice;
        // later calls ignore their argument and return the first instance.
        if (instance == null) {
            instance = new ForeBackgroundDetector(application);
        }
        return instance;
    }

    /**
     * The detector made by getInstance(Application); null before that.
     */
    public static ForeBackgroundDetector getInstance() {
        return instance;
    }

    public void addListener(MXKit.MXForegroundListener listener) {
        listeners.add(listener);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: opening a second screen moves the count from 1 to 2 and notifies no one; only
        // the move from 0 to 1 does.
        startedCount++;
        if (startedCount == 1) {
            for (MXKit.MXForegroundListener listener : listeners) {
                listener.onBecameForeground(application);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start, as for an activity started before registration.
        if (startedCount > 0) {
            startedCount--;
        }
        // This also fires when the count was already zero, so an unmatched stop still reports
        // background.
        if (startedCount == 0) {
            for (MXKit.MXForegroundListener listener : listeners) {
                listener.onBecameBackground(application);
            }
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
}
