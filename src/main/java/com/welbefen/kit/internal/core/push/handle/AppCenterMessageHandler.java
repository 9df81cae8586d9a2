package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.push.PushDataReceiver;

import org.apache.cordova.LOG;

/**
 * Handles "app_store" pushes. Only the "upgrade" method has an effect.
 */
public class AppCenterMessageHandler implements PushDataHandler {

    @Override
    public boolean handleMessage(Context context, JSONObject messageJson, PushDataReceiver.PushDataHandleListener listener) {
        String messageType = messageJson.getString("type");
        // Returns false without notifying the listener, so the caller can try another handler.
        if (!getMessageType().equals(messageType)) {
            return false;
        }
        handleMessage(context,messageJson.getString("method"),messageJson.getJSONObject("data"));
        listener.onFinish();
        return true;
    }

    /**
     * An empty method or null data returns with no effect. Methods other than "upgrade" are
     * ignored.
     */
    public void handleMessage(Context context,String method,JSONObject data) {
        if(TextUtils.isEmpty(method)){
            return;
        }

        LOG.i("SystemAppStoreMessageHandler","method:"+method);
        LOG.i("SystemAppStoreMessageHandler","data:"+data);
        if(data == null){
            return;
        }

        if (method.equals("upgrade")) {

            String appId = data.getString("app_id");
            String version = data.getString("version");
            // getIntValue yields 0 when version_code is absent.
            int versionCode = data.getIntValue("version_code");
            LOG.i("SystemAppStoreMessageHandler","app_id:"+appId);
            LOG.i("SystemAppStoreMessageHandler","version:"+version);
            LOG.i("SystemAppStoreMessageHandler","version_code:"+versionCode);
            AppInfo appInfo = new AppInfo();
            appInfo.setApp_id(appId);
            appInfo.setVersion(version);
            appInfo.setVersion_code(versionCode);
            //更新数据表
            DBStoreHelper.getInstance(context).updateAppVersion(appInfo);
            // Only receivers holding the app signature permission get this. The extra asks them to
            // reload the app list.
            Intent intent = new Intent("com.welbefen.appstore.refresh");
            LOG.i("SystemAppStoreMessageHandler","sendBroadcast");
            intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

        }


    }

    @Override
    public String getMessageType() {
        return "app_store";
    }

}
