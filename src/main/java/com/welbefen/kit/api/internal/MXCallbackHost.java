package com.welbefen.kit.api.internal;

import com.welbefen.kit.api.callback.MXApiCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Keeps an API caller's callback while the picker screen it opened runs; the screen gets the key
 * and pops the callback once with its result.
 */
public class MXCallbackHost {

    private static MXCallbackHost mInstance;

    private final Map<String, MXApiCallback> mCallbacks = new HashMap<String, MXApiCallback>();

    private MXCallbackHost() {
    }

    public static synchronized MXCallbackHost getInstance() {
        if (mInstance == null) {
            mInstance = new MXCallbackHost();
        }
        return mInstance;
    }

    /**
     * Returns null for a null callback, else a fresh key.
     */
    public synchronized String putCallback(MXApiCallback callback) {
        if (callback == null) {
            return null;
        }
        String key = String.valueOf(new Random().nextInt(999999)) + System.currentTimeMillis();
        mCallbacks.put(key, callback);
        return key;
    }

    public synchronized MXApiCallback popCallback(String key) {
        return mCallbacks.remove(key);
    }
}
