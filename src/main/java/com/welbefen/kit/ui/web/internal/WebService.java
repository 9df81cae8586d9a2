/*
 * Shows a delayed popup web page to the logged-in user while a stored popup is still valid.
 * showPopView reads the popup URL, expiry time, conversation id and last-seen flag from
 * MXSharePreferenceEngine. When all checks pass, it schedules MXPopUpWebActivity to start three
 * seconds later and then clears the stored URL and expiry, so a later call stops at the empty-time
 * check.
 */
package com.welbefen.kit.ui.web.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.plugin.web.MXPopUpWebActivity;

public class WebService {

	private static WebService instance = null;

	public static WebService getInstance() {
		if (instance == null) {
			synchronized (WebService.class) {
				instance = new WebService();
			}
		}
		return instance;
	}

	public void showPopView(final Activity activity) {
		if (MXCacheManager.getInstance().getCurrentUser() == null) {
			return;
		}
		String invalidTime = MXSharePreferenceEngine.getPopupInvalidTime(activity);
		if (TextUtils.isEmpty(invalidTime)) {
			return;
		}
		invalidTime = SystemDateUtils.iso8601ToCustomerDate(invalidTime, "yyyy-M-d HH:mm:ss");
		// The popup is shown only when this difference between the converted expiry time and now
		// is positive.
		int diff = SystemDateUtils.msecDiffer(invalidTime, SystemDateUtils.getNowDateString());
		boolean isLastSeen = MXSharePreferenceEngine.hasLastSeenMsg(activity);
		if (diff > 0 && !TextUtils.isEmpty(MXSharePreferenceEngine.getPopupInvalidTime(activity))
				&& MXSharePreferenceEngine.getPopupConversationId(activity) != 0 && !isLastSeen) {
			// The Handler binds to the calling thread's Looper, so showPopView must be called from
			// a thread that has one, such as the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(activity, MXPopUpWebActivity.class);
					intent.putExtra("MXKIT_WEB_LAUNCH_URL", MXSharePreferenceEngine.getPopupUrl(activity));
					intent.putExtra("MXKIT_WEB_IS_POPUP", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					MXSharePreferenceEngine.setPopupUrl(activity, "");
					MXSharePreferenceEngine.setPopupInvalidTime(activity, "");
					MXSharePreferenceEngine.setPopupShowed(activity, false);

				}

			}, 3000);
		}
	}
}
