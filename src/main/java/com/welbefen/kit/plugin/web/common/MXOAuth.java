package com.welbefen.kit.plugin.web.common;

import android.text.TextUtils;

import java.net.URLDecoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MXOAuth extends CordovaPlugin {

    private boolean isNeedCookieSSO = false;

    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        if (action.equals("initCheckSSOToken")) {
            if (isNeedCookieSSO) {
                ((CordovaActivity) cordova.getActivity()).sendJavascript("loginByCookie()");
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否需要走cookieSSO的流程
     * @param id 需要处理的消息类型，此处实际处理的只有
     * "onPageStarted" 和 "onPageFinished"
     */
    @Override
    public Object onMessage(String id, Object data) {
        String mxControlMsg = null;
        if (data != null) {
            if (data instanceof String) {
                mxControlMsg = (String) data;
            }
        } else {
            return null;
        }
        if(TextUtils.isEmpty(mxControlMsg)){
            return null;
        }
        if ("onPageStarted".equals(id)) {
            handleWebViewControl(mxControlMsg);
        }
        if("onPageFinished".equals(id)){
        	System.out.println("" + id);
        }
        return super.onMessage(id, data);
    }

    /*
     * 判断网页参数控制webview的行为，网页端可在URL中加参数：mxControl
     * 最低位为1：需要走cookie sso，否则不走cookie sso，走正常sso流程
     */
    private void handleWebViewControl(String url) {
        if (url != null) {
            String tempUrl = null;
            try {
                tempUrl = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tempUrl != null) {
                String mxControlMsg = null;
                int index = tempUrl.indexOf("?mxControl=");
                if (index < 0) {
                    index = tempUrl.indexOf("&mxControl=");
                }
                if (index > 0) {
                    mxControlMsg = tempUrl.substring(index + 1);
                } else {
                    return;
                }

                String mxControl = null;
                index = mxControlMsg.indexOf("&");
                if (index != -1) {
                    mxControl = mxControlMsg.substring("mxControl=".length(),
                            index);
                } else {
                    mxControl = mxControlMsg.substring("mxControl=".length());
                }

                // mxControl最低位是1，则需要走cookie sso；最低位是0，则不需要走cookie sso
                int mxControlInt = 0;
                try {
                    mxControlInt = Integer.parseInt(mxControl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if ((mxControlInt & 0x01) == 0x01) {
                    isNeedCookieSSO = true;
                }
            }
        }
    }
}
