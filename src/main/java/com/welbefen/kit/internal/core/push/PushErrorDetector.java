package com.welbefen.kit.internal.core.push;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.http.MXHttpClient;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Counts push connection losses that come in quick succession. After maxLosttimes fast losses in a
 * row it either stops a duplicate push service or kicks the user out.
 */
public class PushErrorDetector {

	private  int connectLostTimes = 0;
	private  int maxLosttimes = 50;
	private long lastConnectLostTimes;
	private long connectLostTimeThreshole = 5 * 1000;
	private String clientId;
	private String topics[]   = null;

	private static PushErrorDetector instance = null;

	private static Object lock = new Object();

	/**
	 * Created lazily under a lock, so concurrent first callers get the same instance.
	 */
	public static PushErrorDetector getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new PushErrorDetector();
			}
		}
		return instance;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setTopics(String[] topics) {
		this.topics = topics;
	}

	public boolean onPushConnectLost(Context context) {
		boolean isKickedUser = false;
		long curTimes = System.currentTimeMillis();
		// The first loss ever only records its time and is never counted.
		if (lastConnectLostTimes == 0) {
			lastConnectLostTimes = curTimes;
			return  isKickedUser;
		}
		MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost]  interval is {}" , (curTimes - lastConnectLostTimes));
		// A gap over 5000 ms counts as a normal loss and resets the streak.
		if (curTimes - lastConnectLostTimes > connectLostTimeThreshole) {
			MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] normal interval ");
			connectLostTimes = 0;
			lastConnectLostTimes = curTimes;
			return isKickedUser;
		}
		lastConnectLostTimes = curTimes;
		connectLostTimes ++ ;
		MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] connectLostTimes{}  and pid is {}", connectLostTimes, android.os.Process.myPid());
		MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] context is {}", context);
		// For example, 50 losses each within 5 s of the previous one reach the kick-out path.
		if (connectLostTimes < maxLosttimes) {
			return isKickedUser;
		}

		MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] kickOutUser!! ");
		if (topics != null && topics.length > 0) {
			String topic = topics[0];
			if (!TextUtils.isEmpty(topic) && topic.length()>7) {
				MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost]  topic is {} ", topic.substring(0,7));
			}
		}
		MXLog.log("mxpush", "[PC] [onPushConnectLost]  clientId is {} ", clientId);
		// If another copy of the push service is running, only that service is stopped and the
		// user stays logged in (returns false).
		if(PushUtil.isDuplicatePushServiceExist(context, PushConnectService.class)){
			PushConnectService.stopService(context);
			return  isKickedUser;
		}
		MXError error = new MXError();
		isKickedUser = true;
		MXHttpClient.kickOutUser(context, error);

		return isKickedUser;
	}

}
