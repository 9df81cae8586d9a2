/*
 * Sends an access-token refresh as a POST with token through AnsynHttpRequest using the
 * application context. The outcome goes to the supplied observer under strTag.
 */
package lorravan.com.componentlibrary.client;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

public class RefreshToken {
    public static void RefreshAccessToken(
			ObserverCallBackType mObserverCallBackType,String strTag) {
		// The URL is rebuilt on every call from the current server base address.
		String REFRESHTOKEN_COMMIT =  ServerUrlConstant.SERVER_EMPAPI_URL() +"accesstokencontroller/accesstoken";

		AnsynHttpRequest.requestByPostWithToken(LorravanApplication.getApplication(), null,
				REFRESHTOKEN_COMMIT, CHTTP.POSTWITHTOKEN, mObserverCallBackType, strTag, "");

	}
}
