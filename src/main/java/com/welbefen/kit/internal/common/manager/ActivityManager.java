package com.welbefen.kit.internal.common.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The screens that must close together when the app goes to the background (the secret chat).
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getActivityManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void pushActivity2Stack(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * Finishes every screen pushed, newest first, and empties the stack.
     */
    public synchronized void popAllActivityFromStack() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
