/*
 * Handles push messages of type action. A message is accepted only when a user is logged in, its
 * data.object_id equals this device's identifier, and its timestamp has not been seen before. For
 * an upload_logs action it builds a package_user zip name and asks LogUploader to send the local
 * logs to the given URL. Seen timestamps live in a static set shared by all instances, and the
 * listener's onFinish is called only for accepted messages.
 */
package com.welbefen.kit.internal.core.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.push.handle.PushDataHandler;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.HashSet;

public class ActionDataHandler implements PushDataHandler {

    /**
     * Timestamps of handled actions, used to drop repeated deliveries. A missing or empty
     * timestamp never blocks a message, and a null one may still be added here.
     */
    private static HashSet<String> actionSet = new HashSet<String>();

    private static String ACTION_TYPE_UPLOAD_LOGS = "upload_logs";

    /**
     * Set in uploadLog and read back in the upload callback's onComplete to delete the zip, so a
     * later upload overwrites the path an earlier one will use.
     */
    private String zipFileFullPath;//zip文件的完整路径

    @Override
    public boolean handleMessage(Context context, JSONObject jsonObject, PushDataReceiver.PushDataHandleListener listener) {

        if (jsonObject == null) {
            return false;
        } else {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            if (dataObj == null) {
                return false;
            }
            if (MXCacheManager.getInstance().getCurrentUser() == null) {
                return false;
            }

            String timestamp = dataObj.getString("timestamp");
            if (!TextUtils.isEmpty(timestamp) && actionSet.contains(timestamp)) {
                return false;
            }

            String objectId = dataObj.getString("object_id");
            String identifier = WBSysUtils.getUniqueIdentifierByPre(context);
            // Messages aimed at another device return false without calling the listener.
            if (!TextUtils.isEmpty(objectId) && objectId.equals(identifier)) {
                String action = dataObj.getString("action_type");
                // With more than 20 entries (that is, 21) the whole set is cleared and the new
                // timestamp becomes its only entry. Any message from before the clear can then be
                // handled again.
                if (actionSet.size() > 20) {
                    actionSet.clear();
                }
                // Recorded before the action is checked, so unknown action types are also marked
                // handled and still finish.
                actionSet.add(timestamp);
                if (ACTION_TYPE_UPLOAD_LOGS.equals(action)) {
                    uploadLog(context, dataObj.getString("url"));
                }
                listener.onFinish();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 处理日志上传本地日志
     */
    protected void uploadLog(Context context, String placeUrl) {
        /** zip 文件名规则 : 包名_用户名.zip */
        String fileName;
        // Any failure while building the name, such as no current user or no package info, is
        // logged and the upload is abandoned.
        try {
            String userName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
            // For example, package com.example.app and login user1 give com.example.app_user1.zip
            // in the SD card folder.
            fileName = WBSysUtils.getCurrentPackageInfo(context).packageName + "_" + userName + ".zip";
            zipFileFullPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + fileName;
        } catch (Exception e) {
            MXLog.log("error", "[ActionDataHandler][uploadLog]  upload fail error is {}", e);
            return;
        }
        LogUploader.getInstance().uploadLog(context, placeUrl, zipFileFullPath, fileName, new HttpFileUploader.UploadCallback() {
            @Override
            public void onSingleComplete(UploadFileWrapper fileWrapper, String data) {
                Log.i("ActionDataHandler", "[onSingleComplete]");
            }

            @Override
            public void onReupload(UploadFileWrapper fileWrapper) {
                Log.i("ActionDataHandler", "[onReupload]");
            }

            @Override
            public void onProgress(UploadFileWrapper fileWrapper) {
                Log.i("ActionDataHandler", "[onProgress]");
            }

            @Override
            public void onFail(UploadFileWrapper fileWrapper, MXError error) {
                Log.i("ActionDataHandler", "[onFail]");
                MXLog.log("error", "[ActionDataHandler][uploadLog] [onFail] upload fail error is {}", error.getMessage());
            }

            @Override
            public void onComplete(UploadFileWrapper fileWrapper) {
                Log.i("ActionDataHandler", "[fileInfo]");
                // Cleanup runs only on completion, so after onFail both the zip and the logs
                // remain. Exceptions are swallowed so cleanup errors never reach the uploader.
                try {
                    File zipFile = new File(zipFileFullPath);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    String path = LogConfigurator.getLogPath();
                    File file = new File(path);
                    if (file.exists()) {
                        FileUtils.deleteSubFileOrDirectory(file, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getMessageType() {
        // Message type string this handler answers to.
        return "action";
    }

}
