package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.push.PushUtil;

/**
 * Handles "master_clear" pushes. Local data is wiped only when the push targets this device.
 */
public class SystemMasterClearMessageHandler implements PushDataHandler {

	@Override
	public boolean handleMessage(Context context, JSONObject message, PushDataReceiver.PushDataHandleListener listener) {
		String messageType = message.getString("type");
		if (!getMessageType().equals(messageType)) {
			return false;
		}
		JSONObject data = message.getJSONObject("data");
		if (data == null || MXCacheManager.getInstance().getCurrentUser() == null) {
			listener.onFinish();
			return true;
		}
		String object_type = data.getString("object");
		if ("device".equals(object_type)) {
			String object_detail_id = data.getString("object_id");
			String uniqueIdentifierByPre = WBSysUtils.getUniqueIdentifierByPre(context);
			if (object_detail_id != null && !"".equals(object_detail_id)) {
				// Only acts when object_id equals this device's stored unique identifier.
				if (object_detail_id.equals(uniqueIdentifierByPre)) {
					WBSysUtils.doMasterClear(context);
					// The push service process is killed after the data is cleared.
					killMqttService(context);
				}
			}
		}
		listener.onFinish();
		return true;
	}

	private void killMqttService(Context context) {
		try {
			// Failures from the pid lookup or the kill are printed and ignored.
			android.os.Process.killProcess(PushUtil.getPushServicePid(context, PushConnectService.class));
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public String getMessageType() {
		return "master_clear";
	}
}
