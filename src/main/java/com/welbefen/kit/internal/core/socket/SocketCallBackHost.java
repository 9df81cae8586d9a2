/*
 * Singleton map from generated string keys to pending socket callbacks. putCallback stores a
 * callback under a new key and popCallback removes and returns it, so each registered callback is
 * handed out at most once; an unknown key or a null callback gives null.
 */
package com.welbefen.kit.internal.core.socket;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SocketCallBackHost {

	private static SocketCallBackHost mInstance;

	private SocketCallBackHost() {
	}

	private Map<String, MXSocketCallBack> mCallbacks = null;

	public static SocketCallBackHost getInstance() {
		if(mInstance == null){
			mInstance = new SocketCallBackHost();
			mInstance.init();
		}
		return mInstance;
	}

	private void init() {
		if (mCallbacks != null) {
			mCallbacks.clear();
			mCallbacks = null;
		}
		mCallbacks = new HashMap<String, MXSocketCallBack>();
	}

	public String putCallback(MXSocketCallBack callback) {
		
		if (mCallbacks == null || callback == null) {
			return null;
		}
		
		String key = generateCallbackKey();
		mCallbacks.put(key, callback);
		
		return key;
	}

	public MXSocketCallBack popCallback(String key) {
		if (mCallbacks != null) {
			return mCallbacks.remove(key);
		}
		return null;
	}

	private String generateCallbackKey() {
		// The key joins a random number from 0 to 998 998 with the current time in milliseconds,
		// with no separator between them.
		return String.valueOf(new Random().nextInt(999999)) + System.currentTimeMillis();
	}
}
