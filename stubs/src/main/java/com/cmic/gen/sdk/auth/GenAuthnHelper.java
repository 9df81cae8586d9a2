/*
 * Plain stand-in for the carrier authentication SDK (com.cmic.gen.sdk). It answers as the service
 * does on a device where carrier sign-in is not possible: every request reports failure (resultCode
 * "unavailable" with a description) to the listener on the main thread, so the app goes on to its own
 * sign-in.
 */
package com.cmic.gen.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GenAuthnHelper {
    private final Handler main = new Handler(Looper.getMainLooper());

    public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        fail(listener, requestCode);
    }

    public void mobileAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        fail(listener, requestCode);
    }

    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener, int requestCode) {
        fail(listener, requestCode);
    }

    private void fail(final GenTokenListener listener, final int requestCode) {
        if (listener == null) {
            return;
        }
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", "unavailable");
            result.put("desc", "carrier sign-in is not available on this device");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(requestCode, result);
            }
        });
    }
}
