/*
 * Process-wide singleton holding the current sync listener, status listener and loading activity,
 * so other classes can reach them. Each field is a plain reference that its setter overwrites.
 * mendLogInfo builds a command 8 JSON string for one page console line. startRemotePage finishes
 * the stored loading activity, if any, and then opens the given URL through
 * MXWebActivity.loadDebugUrl.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.app.Activity;
import android.content.Context;
import android.webkit.ConsoleMessage;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.plugin.web.MXWebActivity;

public class WFSyncManager {

    private static WFSyncManager instance;
    private WFSyncListener wfSyncListener;
    /**
     * Held until replaced. startRemotePage finishes this activity but leaves the reference set.
     */
    private Activity loadingActivity;
    private WFStatusInfoListener wfStatusInfoListener;
    private WFSyncManager(){}

    public static WFSyncManager getInstance(){
        if(instance == null){
            instance = new WFSyncManager();
        }
        return instance;
    }

    public void setWfSyncListener(WFSyncListener wfSyncListener){
        this.wfSyncListener = wfSyncListener;
    }

    public WFSyncListener getWfSyncListener(){
        return wfSyncListener;
    }

    public  void setWfStatusInfoListener(WFStatusInfoListener wfStatusInfoListener){
        this.wfStatusInfoListener = wfStatusInfoListener;
    }

    public WFStatusInfoListener getWfStatusInfoListener(){
        return wfStatusInfoListener;
    }

    public void setLoadingActivity(Activity activity){
        loadingActivity = activity;
    }

    public Activity getLoadingActivity(){
        return loadingActivity;
    }
    public String mendLogInfo(String log, ConsoleMessage.MessageLevel level){
        //页面打印log到控制台的同步命令
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("command",8);
        jsonObject.put("content",log);
        jsonObject.put("tag","app3c");
        // ERROR maps to "error" and WARNING to "warn". Any other level maps to "normal", including
        // null, so MessageLevel.LOG gives "normal".
        jsonObject.put("level",level == ConsoleMessage.MessageLevel.ERROR?"error":(level == ConsoleMessage.MessageLevel.WARNING?"warn":"normal"));
        return jsonObject.toJSONString();
    }

    /**
     * 关闭加载页并打开调试页面
     * @param context
     * @param url
     */
    public void startRemotePage(Context context, String url){
        Activity activity = WFSyncManager.getInstance().getLoadingActivity();
        if(activity != null){
            // The old screen is closed before the debug URL is loaded. When no loading activity
            // was stored, this step is skipped.
            activity.finish();
        }
        MXWebActivity.loadDebugUrl(context,url);
    }
}
