/*
 * Processes one push payload per start. startService passes the JSON as an extra and uses a
 * foreground start on Android O and later, and onCreate enters the foreground there. Each start
 * command parses the JSON and hands it to PushDataReceiver. The service stops once handling
 * finishes, is refused or the input is unusable.
 */
package com.welbefen.kit.internal.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.cordova.LOG;

public class PushDataHandleService extends Service {
    /**
     * Read from the cache in onCreate; when it is null the service stops at once.
     */
    private UserAccount currentUser;


    public static void startService(Context context, String json) {
        Intent startIntent = new Intent(context, PushDataHandleService.class);
        startIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startIntent.putExtra("jsonData", json);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }
    
    /**
     * Starts the service with the clearCache extra set to true, which makes handleIntent stop the
     * service without processing anything.
     */
    public static void startService(Context context, boolean clearCache) {
        Intent startIntent = new Intent(context, PushDataHandleService.class);
        startIntent.putExtra("clearCache", true);
        context.startService(startIntent);
    }

    @Override
    public void onCreate() {
        LOG.i("PushDataHandleService", "onCreate");
        currentUser = MXCacheManager.getInstance().getCurrentUser();
        // A service started with startForegroundService must call startForeground soon after, so
        // it does so here with a fixed notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification 8.0
            startForeground(54880, new NotificationBuilder(this).buildNotification());
        }
        if (currentUser == null) {
            stopService();
        }

    }

    public void handleIntent(Intent intent, int startId) {
        LOG.i("PushDataHandleService", "handleIntent");
        if(intent.getBooleanExtra("clearCache", false)){
            stopService();
            return;
        }

        String jsonData = intent.getStringExtra("jsonData");
        // Null or empty JSON stops the service without parsing.
        if (jsonData == null || "".equals(jsonData)) {
            MXLog.log("mxpush", "[PD] string jsonDatatype is null");
            MXLog.log("mxmessage","[push]  PushDataHandleService receive  error jsonData!!");
            stopService();
            return;
        }
        // parseObject on fastjson's JSONObject; a null result also stops the service.
        JSONObject obj = JSONObject.parseObject(jsonData);
        if (obj == null) {
            MXLog.log("mxpush", "[PD] jsonDatatype is null");
            MXLog.log("mxmessage","[push]  PushDataHandleService receive  error jsonData!!!");
            stopService();
            return;
        }
        MXLog.log("mxpush", "[PD] receive msg type {}", obj.getString("type"));


        // A false return means the receiver did not take the message, so the service stops now. On
        // true, stopping waits for the listener's onFinish.
        if(!PushDataReceiver.getInstance().handleMessage(this, obj, new PushDataReceiver.PushDataHandleListener() {
            @Override
            public void onFinish() {
                stopService();
            }
        })){
            stopService();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.i("PushDataHandleService", "onStartCommand");
        handleIntent(intent, startId);
        // If the process dies before stopSelf, the system restarts the service and redelivers the
        // last intent, so that payload is handled again.
        return START_REDELIVER_INTENT;
    }


    private void stopService() {
        // stopSelf() with no start id stops the service even if later starts are still pending.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
    }

}
