package com.welbefen.kit.api.bean;

import android.content.Context;

import com.welbefen.kit.internal.startup.MXAppLauncher;

/**
 * A host step run by MXAppLauncher during login (or the VPN set-up task); it reports through
 * the listener, whose onComplete runs the next queued task.
 */
public interface MXLaunchTask {

    void execute(Context context, MXAppLauncher.MXTaskExecuteListener listener);
}
