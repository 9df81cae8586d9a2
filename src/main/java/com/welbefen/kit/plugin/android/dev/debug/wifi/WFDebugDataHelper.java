/*
 * Routes JSON messages from the debug connection by their integer "command". Command 1 stores its
 * updateAll value in the shared Constant. It then sends the same object back as command 2 through
 * the sync listener held by WFSyncManager. Command 3 records a timestamp and starts a download of
 * zipPath for appId. Command 9 opens the given path through WFSyncManager.startRemotePage. The
 * timestamp kept from command 3 is added to later command 2 replies, so message order decides what
 * is sent back.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.plugin.android.dev.debug.wifi.download.WFDebugDownLoadManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;

public class WFDebugDataHelper{
    private static final String Tag = "app3c";
    private static WFDebugDataHelper instance;
    private WFDebugDataHelper(){}
    private long lastSyncTimeStamp =0;//记录同步时间

    /**
     * Created on first call and reused afterwards, so lastSyncTimeStamp persists between messages.
     */
    public static WFDebugDataHelper getInstance(){
        if(instance == null){
           instance = new WFDebugDataHelper();
        }
        return instance;
    }

    public void handleBackMessage(Context context, String message){
        // Malformed JSON throws from parseObject and is not caught here. A missing "command" reads
        // as 0, which matches no branch and is ignored.
        JSONObject jsonObject = JSONObject.parseObject(message);
        int command = jsonObject.getIntValue("command");
        if(command == 1){
            jsonObject.getString("appId");
            try {
                Constant.MX_SYNC_UPDATE_ALL_TYPE = jsonObject.getIntValue("updateAll");
            } catch (Exception ep){
                ep.printStackTrace();
            }
            sendSyncMsg(jsonObject);
        } else if(command == 3){
            try {
                // Kept for sendSyncMsg. It stays 0 until the first command 3 arrives.
                lastSyncTimeStamp = jsonObject.getLongValue("timestamp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String zipPath =jsonObject.getString("zipPath");
            String appId = jsonObject.getString("appId");
            WFDebugDownLoadManager.getInstance().startDownloadFile(zipPath, appId);
        } else if(command == 9){
            String path = jsonObject.getString("path");
            WFSyncManager.getInstance().startRemotePage(context, path);
        }
    }

    /**
     * 将命令改为同步命令(command值为2)后发送
     */
    private void sendSyncMsg(JSONObject jsonObject){
        try {
            jsonObject.remove("command");
            jsonObject.put("command",2);
            // The timestamp is left out when the updateAll value received in command 1 equals
            // MX_SYNC_UPDATE_TYPE. Otherwise the last stored timestamp is added.
            if(Constant.MX_SYNC_UPDATE_TYPE != Constant.MX_SYNC_UPDATE_ALL_TYPE) {
                jsonObject.put("timestamp", lastSyncTimeStamp);
            }
            WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
            if(wfSyncListener != null){
                // The reply keeps every other field of the incoming object, such as appId, because
                // the same JSONObject is reused. With no listener registered, nothing is sent.
                wfSyncListener.sendLog(jsonObject.toJSONString());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
