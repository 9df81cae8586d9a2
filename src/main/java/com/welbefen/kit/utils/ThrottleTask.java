package com.welbefen.kit.utils;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;

/**
 * A task handed to Throttle: it remembers when it was accepted and the future it was scheduled
 * as, so a later task can cancel it.
 */
public abstract class ThrottleTask implements Runnable {

    private final String name;

    private final Context context;

    private long activeTime;

    private ScheduledFuture<?> scheduledFuture;

    public ThrottleTask(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    /**
     * Cancels the scheduled run; false when the task was never scheduled or has run.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return scheduledFuture != null && scheduledFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public String toString() {
        return name;
    }
}
