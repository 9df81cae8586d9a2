package com.welbefen.kit.internal.schedule.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

/**
 * Uploads the device logs to the kit's server once a day while a user is logged in (started by
 * MXKit when the configuration enables scheduled upload).
 */
public class ScheduleUploadService extends Service {

    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            upload();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(uploadTask);
        handler.post(uploadTask);
        return START_STICKY;
    }

    private void upload() {
        if (MXCacheManager.getInstance().getCurrentUser() == null) {
            return;
        }
        String fileName = getPackageName() + "_" + MXCacheManager.getInstance().getCurrentUser().getLogin_name() + ".zip";
        String zipPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + fileName;
        LogUploader.getInstance().uploadLog(this, null, zipPath, fileName, new HttpFileUploader.UploadCallback() {
            @Override
            public void onProgress(UploadFileWrapper fileInfo) {
            }

            @Override
            public void onSingleComplete(UploadFileWrapper fileInfo, String fileKey) {
            }

            @Override
            public void onComplete(UploadFileWrapper fileInfo) {
                MXLog.log("mxdebug", "[ScheduleUploadService] logs uploaded");
            }

            @Override
            public void onFail(UploadFileWrapper fileInfo, MXError err) {
                MXLog.log("mxdebug", "[ScheduleUploadService] log upload failed {}", err.getMessage());
            }

            @Override
            public void onReupload(UploadFileWrapper fileInfo) {
            }
        });
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(uploadTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
