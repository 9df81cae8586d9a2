package com.welbefen.kit.api;

import android.content.Context;

import com.welbefen.kit.exception.MXException;

/**
 * Device-management commands the host carries out for the kit (through its device-admin
 * rights); the host hands them over with MXKit.setMDMOperationManagerFactory.
 */
public interface MXMDMAPI {

    boolean getCameraDisabled(Context context);

    void setCameraDisabled(Context context, boolean disabled) throws MXException;

    void lockNow(Context context, String password) throws MXException;

    void setMaximumTimeToLock(Context context, int millis);

    void ringDevice(Context context);
}
