package com.welbefen.kit.api.callback;

/**
 * Progress of launching an app-center app.
 */
public interface AppLaunchCallback extends MXApiCallback {
}
