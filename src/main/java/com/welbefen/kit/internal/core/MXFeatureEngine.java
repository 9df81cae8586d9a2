package com.welbefen.kit.internal.core;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.HashMap;

/**
 * Licensed modules of the logged-in account, read as the server sent them at login
 * (licensed_modules, license_meta). A module the server did not license, or any module while no
 * account is cached, is disabled.
 */
public class MXFeatureEngine {

	private static MXFeatureEngine mInstance;

	private MXFeatureEngine() {
	}

	public static synchronized MXFeatureEngine getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MXFeatureEngine();
		}
		return mInstance;
	}

	public boolean checkFeatureEnable(String key) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null) {
			return false;
		}
		HashMap<String, Boolean> modules = MXCacheManager.getInstance().getLicensedModules(account.getAccount_id());
		return modules != null && Boolean.TRUE.equals(modules.get(key));
	}

	public boolean isIMEnable() {
		return checkFeatureEnable(MXConstants.MXLicensedModules.MX_LICENSED_MODULES_IM);
	}

	public boolean isMailEnable() {
		return checkFeatureEnable(MXConstants.MXLicensedModules.MX_LICENSED_MODULES_MAIL);
	}

	public boolean isCircleEnable() {
		return checkFeatureEnable(MXConstants.MXLicensedModules.MX_LICENSED_MODULES_WORK_CIRCLE);
	}

	/**
	 * The video-chat licence of the account as JSON (cidentifier, video_chat_connections), or null
	 * when video chat is not licensed or no meta was sent.
	 */
	public String getVideoLicenseMeta(Context context) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null || !checkFeatureEnable(MXConstants.MXLicensedModules.MX_LICENSED_MODULES_VIDEO_CHAT)) {
			return null;
		}
		LicenseMeta meta = MXCacheManager.getInstance().getLicenseMeta(account.getAccount_id());
		if (meta == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put("cidentifier", meta.getCidentifier());
		if (meta.getVideo_chat() != null) {
			json.put("video_chat_connections", meta.getVideo_chat().getVideo_chat_connections());
		}
		return json.toJSONString();
	}

	public String getVideoCountAlertRoomPrefix(Context context) {
		return ResourceUtil.getConfString(context, MXConstants.MXLicensedMeta.MX_LICENSED_META_PREFIX);
	}
}
