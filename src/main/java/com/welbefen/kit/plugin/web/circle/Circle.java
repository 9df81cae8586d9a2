package com.welbefen.kit.plugin.web.circle;

import android.text.TextUtils;

import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.plugin.api.circle.CircleApi;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Circle extends CordovaPlugin {
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		if (TextUtils.isEmpty(action)) {
			return false;
		}

		if (action.equals("sendTextMessage")) {
			int group_id = args.getInt(0);
			String content = args.getString(1);
			CircleApi.getInstance().sendTextMessage(cordova.getActivity(), group_id, content, callbackContext);
			return true;

		} else if (action.equals("switchToGroup")) {
			int group_id = args.getInt(0);

			CircleApi.getInstance().switchToGroup(cordova.getActivity(), group_id);

			return false;
		} else {
			return false;
		}
	}

	/**
	 * 保存当前选中的圈子
	 * 
	 * @param groupId 圈子ID
	 */
	protected void storeSelectedGroup(int groupId) {
			MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveUserSelectedGroup(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), groupId);
	}
}
