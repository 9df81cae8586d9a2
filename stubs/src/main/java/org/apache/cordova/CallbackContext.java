/*
 * Shadows the served Cordova framework 10.1.1's CallbackContext (same name; stubs come before the
 * framework on the class path) to give the project's plugins the two members that the served class
 * lacks: mxSuccess (a success that may keep the callback for later results) and mxError. The served
 * members are kept, written from their names and the framework's PluginResult: each result goes to
 * the web view's sendPluginResult, and a result that does not keep the callback finishes it.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
    private static final String LOG_TAG = "CordovaPlugin";

    private final String callbackId;
    private final CordovaWebView webView;
    protected boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                LOG.w(LOG_TAG, "Attempted to send a second callback for ID: " + callbackId + "\nResult was: " + pluginResult.getMessage());
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(byte[] message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    /** A success with the message; keepCallback leaves the callback open for more results. */
    public void mxSuccess(String message, boolean keepCallback) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(keepCallback);
        sendPluginResult(result);
    }

    /** An error with the message, which finishes the callback. */
    public void mxError(String message) {
        error(message);
    }
}
