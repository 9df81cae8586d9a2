package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.core.push.PushDataReceiver;

/**
 * Handles the push messages of one type ({"type": getMessageType(), "data": ...}). handleMessage
 * returns false for a message of another type; otherwise it tells the listener when done.
 */
public interface PushDataHandler {

	boolean handleMessage(Context context, JSONObject message, PushDataReceiver.PushDataHandleListener listener);

	String getMessageType();
}
