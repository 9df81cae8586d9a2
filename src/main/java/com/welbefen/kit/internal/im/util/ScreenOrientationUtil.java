/*
 * Makes an activity's requested orientation follow the device's physical angle while tracking is
 * on. start(activity) replaces any earlier listener with one bound to that activity, and stop()
 * disables it. The one shared instance holds at most one listener, so starting for a second
 * activity ends tracking of the first.
 */
package com.welbefen.kit.internal.im.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns a video screen with the phone: while started, the activity's orientation follows the
 * device's angle (portrait, landscape or reverse landscape).
 */
public class ScreenOrientationUtil {

    private static ScreenOrientationUtil instance;
    private OrientationEventListener listener;

    public static synchronized ScreenOrientationUtil getInstance() {
        if (instance == null) {
            instance = new ScreenOrientationUtil();
        }
        return instance;
    }

    public void start(final Activity activity) {
        // Stopping first keeps an older listener from still turning a previous activity.
        stop();
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int angle) {
                if (angle == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation;
                // Each zone allows 30 degrees either side of its centre: 90 gives reverse
                // landscape, 270 landscape, and 0 portrait.
                if (angle > 60 && angle < 120) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (angle > 240 && angle < 300) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (angle < 30 || angle > 330) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    return; // between the zones the screen keeps its side
                }
                // Repeated reports within the same zone do not request the same orientation again.
                if (activity.getRequestedOrientation() != orientation) {
                    activity.setRequestedOrientation(orientation);
                }
            }
        };
        // On a device that cannot report its angle the listener is never enabled, so the screen
        // keeps its side.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }
}
