package com.welbefen.kit.api.callback;

/**
 * Receives the result of an MXAPI call as JSON text.
 */
public interface MXJsonCallBack extends MXApiCallback {

    void onResult(String result);
}
