/*
 * Inspects a token-carrying reply before the caller uses it. A reply that is not a JSON object, or
 * whose code is not 401, is returned unchanged. On 401 the method starts a refresh and returns an
 * empty string at once. A successful refresh stores both new tokens and resends the original
 * request as a token POST to the caller's callBack; a failed refresh reports a failure for the
 * original request.
 */
package lorravan.com.componentlibrary.thread;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.client.RefreshToken;
import lorravan.com.componentlibrary.entity.H5RefreshTokeyEntity;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

/**
 * 带 token 的请求返回后调用：accessToken 过期时先用 refreshToken 换新 token，再把原请求重发给同一个回调
 */
public class GetFinalRefreshTokenAfterRequestValue {

    /**
     * 返回值里的 code
     */
    public enum requestCode {
        SUCCESS(200), ERROR(500), ACCESS_TOKEN_TIME_OUT(401), TOKEN_TIME_OUT(402);
        public final int code;

        requestCode(int code) {
            this.code = code;
        }

        /**
         * 未列出的 code 视为 ERROR
         */
        public static requestCode findByCode(int code) {
            for (requestCode item : values()) {
                if (item.code == code) {
                    return item;
                }
            }
            // Unknown codes, for example 404, map to ERROR rather than null, so callers can switch
            // on the result without a null check.
            return ERROR;
        }
    }

    /**
     * @return 可以直接使用的返回值；accessToken 过期时返回 ""，新 token 取得后原请求重发，结果再次回到 callBack
     */
    public static String getFinalRequestValue(final Context context, String requestValue, final int type, final String url,
                                              final Object params, final ObserverCallBackType callBack,
                                              final String requestName, final String functionCode) {
        // A null reply, or one that does not start with "{" (a plain string or a JSON array, for
        // example), is returned as is, since it cannot hold a code field.
        if (requestValue == null || !requestValue.trim().startsWith("{")) {
            return requestValue;
        }
        JSONObject json = JSON.parseObject(requestValue);
        // A missing code, or any code other than 401 (402 included), passes the reply through
        // unchanged.
        if (json.getInteger("code") == null || json.getIntValue("code") != requestCode.ACCESS_TOKEN_TIME_OUT.code) {
            return requestValue;
        }
        // The refresh callback ignores its own refreshType and name. It reports with the original
        // type and requestName so the caller's callBack sees its own request.
        RefreshToken.RefreshAccessToken(new ObserverCallBackType() {
            @Override
            public void success(String value, int refreshType, String name) {
                H5RefreshTokeyEntity entity = JSON.parseObject(value, H5RefreshTokeyEntity.class);
                if (entity != null && entity.code == requestCode.SUCCESS.code && entity.result != null) {
                    // Both new tokens are stored before the original request is resent.
                    PreferenceUtils.saveAccessToken(entity.result.accessToken);
                    PreferenceUtils.saveRefreshToken(entity.result.refreshToken);
                    // The retry always goes out as CHTTP.POSTWITHTOKEN, whatever method the first
                    // request used, and its outcome arrives at the caller's callBack.
                    AnsynHttpRequest.requestByPostWithToken(context, params, url, CHTTP.POSTWITHTOKEN, callBack, requestName, functionCode);
                } else {
                    // A refresh reply whose code is not 200, or that has no result, fails the
                    // original request with the reply's message. If the reply parsed to null, the
                    // raw text is used instead.
                    callBack.fail(entity != null ? entity.message : value, type, requestName);
                }
            }

            @Override
            public void fail(String value, int refreshType, String name) {
                callBack.fail(value, type, requestName);
            }

            @Override
            public void notNetwork() {
                callBack.notNetwork();
            }

            @Override
            public void callbackMainUI(String value) {
            }
        }, "refreshToken");
        // An empty string tells the caller to stop handling this reply; the real answer comes
        // later through callBack.
        return "";
    }
}
