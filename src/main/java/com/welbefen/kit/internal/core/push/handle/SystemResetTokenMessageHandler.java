package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * Handles "reset_token" pushes by pinging the server. The callback overrides nothing.
 */
public class SystemResetTokenMessageHandler implements PushDataHandler {

	@Override
	public boolean handleMessage(Context context, JSONObject message, PushDataReceiver.PushDataHandleListener listener) {
		String messageType = message.getString("type");
		if (!getMessageType().equals(messageType)) {
			return false;
		}
		JSONObject data = message.getJSONObject("data");
		// The data object must be present, but its content is not read.
		if (data == null || MXCacheManager.getInstance().getCurrentUser() == null) {
			listener.onFinish();
			return true;
		}
		new WBUserService().pingServer(new WBViewCallBack(context) {

		});
		listener.onFinish();
		return true;
	}

	@Override
	public String getMessageType() {
		return "reset_token";
	}
}
