/*
 * Exposes kit features to web-app plugin code: SSO token lookup, current-user and person-info
 * JSON, server and watermark URLs, arbitrary API requests and phone calls. The asynchronous
 * methods take an untyped callback and pass each result through handleSuccess or handleError,
 * which act only when that callback is a Cordova CallbackContext; strings and JSON objects go
 * through separate handleSuccess overloads. Several early returns and caught exceptions end a call
 * without reaching the callback at all.
 */
package com.welbefen.kit.plugin.api.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommonApi {
    private static CommonApi instance;

    private CommonApi() {
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static CommonApi getInstance() {
        if (instance == null) {
            instance = new CommonApi();
        }

        return instance;
    }

    /**
     * Requests a single sign-on token for appId under the current identity's network id; the token
     * string is passed to the callback unchanged.
     */
    public <T> void getSSOToken(Context context, String appId, final T callBack) {
        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // With no logged-in user the method returns without calling the callback, so the caller
        // gets no answer.
        if (userAccount == null) return;
        int networkId = userAccount.getCurrentIdentity().getId();

        MXUIEngine.getInstance().getAppCenterManager().getAppSSOToken(context, networkId, appId, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object object) {
                String result = (String) object;
                handleSuccess(result, callBack);
            }

            @Override
            public void mxError(Object object) {
                String errorMsg = (String) object;
                handleError(errorMsg, callBack);
            }
        });
    }

    /**
     * Copies the current user's profile into a JSON object with snake_case keys such as login_name
     * and network_id; returns null when there is no current user, and if a put throws, the partly
     * filled object is returned.
     */
    public JSONObject getCurrentUser(Context context) {
        JSONObject jsonObject = null;
        MXCurrentUser user = null;

        user = MXAPI.getInstance(context).currentUser();
        if (user != null) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("id", user.getId());
                jsonObject.put("email", user.getEmail());
                jsonObject.put("name", user.getName());
                jsonObject.put("login_name", user.getLoginName());
                jsonObject.put("avatar_url", user.getAvatarUrl());
                jsonObject.put("dept_id", user.getDept_id());
                jsonObject.put("dept_code", user.getDept_code());
                jsonObject.put("dept_name", user.getDept_name());
                jsonObject.put("mobile", user.getMobile());
                jsonObject.put("dept_ref_id", user.getDept_ref_id());
                jsonObject.put("network_unique_name", user.getNetwork_unique_name());
                jsonObject.put("network_id", user.getNetworkID());
                jsonObject.put("network_name", user.getNetworkName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public String getServerUrl() {
        return MXKit.getInstance().getKitConfiguration().getServerHost();
    }

    public String getWaterMarkUrl() {
        return WBSysUtils.getWatermarkBackgroundUrl();
    }

    /**
     * Looks up a person by login name and returns the server's JSON text parsed into a JSONObject.
     */
    public <T> void getPersonInfo(final Context context, final String loginName, final T callBack) {
        MXAPI.getInstance(context).personInfo(loginName, new MXJsonCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onResult(String result) {
                // If the text is not valid JSON the exception is only printed and the callback is
                // never invoked.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    handleSuccess(jsonObject, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onFail(MXError error) {
                // The callback gets a fixed localized message instead of the server's error.
                handleError(context.getString(R.string.mx_error_js_api_get_user_info_fail), callBack);
            }
        });
    }

    /**
     * Sends an API request described by jsonObj: url, type as the HTTP method, optional data and,
     * when haveHeaders is true, optional headers.
     */
    public <T> void invokeRequrst(Context context, JSONObject jsonObj, boolean haveHeaders, boolean ignoreToken, final T callback) {
        if (jsonObj != null) {
            try {
                String url = jsonObj.optString("url");
                if (TextUtils.isEmpty(url) || !url.startsWith("/")) {

                    handleError("Unknowk URL!", callback);
                    return;
                }
                String type = jsonObj.optString("type");
                JSONObject data = jsonObj.optJSONObject("data");

                List<NameValuePair> values = new ArrayList<>();

                // Each data entry becomes one name/value pair with its value read as a string,
                // e.g. {"page":2} gives page=2.
                if (data != null) {
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = data.getString(key);
                        NameValuePair nameValuePair = new BasicNameValuePair(key, value);
                        values.add(nameValuePair);
                    }
                }

                // The TreeMap keeps headers sorted by name; headers in jsonObj are ignored unless
                // haveHeaders is set.
                TreeMap<String, String> headers = new TreeMap<>();
                if (haveHeaders) {
                    JSONObject tempHeader = jsonObj.optJSONObject("headers");
                    if (tempHeader != null) {

                        Iterator<String> iterator = tempHeader.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            headers.put(key, tempHeader.getString(key));
                        }
                    }
                }

                // A missing or empty type skips the request without notifying the callback;
                // otherwise it is upper-cased, so "post" becomes "POST".
                if (type != null && !"".equals(type) && url != null && !"".equals(url)) {
                    MXAPI.getInstance(context).invokeRequest(type.toUpperCase(), url, values, headers, null, new MXRequestCallBack(context) {
                        @Override
                        public void onSuccess(String returnInfo) {
                            handleSuccess(returnInfo, callback);
                        }

                        @Override
                        public void onFailure(MXError returnInfo) {
                            handleError(returnInfo.getMessage(), callback);
                            System.out.println("error:" + returnInfo);
                        }
                    });
                }

            } catch (Exception e) {
                // A JSON error while reading the description is only printed; the callback gets
                // nothing.
                e.printStackTrace();
            }
        }


    }

    /**
     * Passes an error message to a Cordova callback through its mxError method; other callback
     * types are ignored.
     */
    private <T> void handleError(String errorMsg, T callBack) {
        if (callBack instanceof CallbackContext) {
            CallbackContext callbackContext = (CallbackContext) callBack;
            callbackContext.mxError(errorMsg);
        }
    }

    /**
     * Uses ACTION_CALL, which places the call directly instead of opening the dialer and needs the
     * Android call-phone permission.
     */
    public void callnumber(Context context,String number){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // The number is URI-encoded, so "123 456" becomes tel:123%20456.
        intent.setData(Uri.parse("tel:" + Uri.encode(number)));
        // NEW_TASK lets a non-Activity context start the call screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * For string results such as the SSO token or a raw request response.
     */
    private <T> void handleSuccess(String result, T callBack) {
        if (callBack instanceof CallbackContext) {
            CallbackContext callbackContext = (CallbackContext) callBack;
            callbackContext.success(result);
        }
    }

    /**
     * For JSON results, which reach the callback as an object rather than text.
     */
    private <T> void handleSuccess(JSONObject jsonObject, T callBack) {
        if (callBack instanceof CallbackContext) {
            CallbackContext callbackContext = (CallbackContext) callBack;
            callbackContext.success(jsonObject);
        }
    }
}
