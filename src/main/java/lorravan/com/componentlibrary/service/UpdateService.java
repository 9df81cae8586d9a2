/*
 * Downloads an update package in a background service, shows its progress and hands the finished
 * file to the system package installer. onStartCommand reads the URL and options from the start
 * intent, prepares the target file through FileUtil, posts a 0% notification and starts a worker
 * thread. The worker streams the response into FileUtil.updateFile and reports progress to the
 * notification and, through mHandler, to DialogActivity's progress bar. A main-thread Handler then
 * opens the file or shows a failure notification. When resetClient is 1, cached data, preferences
 * and BookInit values are cleared before the installer starts.
 */
package lorravan.com.componentlibrary.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.unit.CacheDeleteUtils;
import lorravan.com.componentlibrary.unit.DialogActivity;
import lorravan.com.componentlibrary.unit.FileUtil;
import lorravan.com.componentlibrary.unit.NotificationUtils;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    private NotificationManager notificationManager;
    private Notification notification;
    private Intent updateIntent;
    private PendingIntent pendingIntent;
    private String app_name;
    private int resetClient;
    private int notification_id = 0;
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;
    private static final int TIMEOUT = 10 * 1000;// 超时
    /**
     * Replaced by the "url" extra on every non-null start intent, so this default only stands
     * until onStartCommand runs.
     */
    private String down_url = "http://www.download.example/browser.apk";
    private String path;
    private int versionNo;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, skips the download entirely.
        if(intent!=null){
            this.app_name = intent.getStringExtra("app_name");
            this.down_url = intent.getStringExtra("url");
            // Only 1 triggers the data reset in openFile; the default of 2 leaves local data
            // untouched.
            this.resetClient = intent.getIntExtra("resetClient",2);
            this.versionNo = intent.getIntExtra("versionNo",0);
            FileUtil.createFile(app_name);
            createNotification(0);
            createThread();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void createThread() {
        // Created on the thread that calls createThread (the main thread from onStartCommand), so
        // handleMessage runs there and may touch the UI and start activities.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_OK:
                        openFile(FileUtil.updateFile);
                        createNotification(100);
                        break;
                    case DOWN_ERROR:
                        createNotification(-1);
                        break;
                    default:
                        stopService(updateIntent);
                        break;
                }
            }
        };
        final Message message = new Message();
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    long downloadSize = downloadUpdateFile(down_url,
                            FileUtil.updateFile.toString());
                    // A zero-byte download sends no message, so neither the installer nor a final
                    // notification appears.
                    if (downloadSize > 0) {
                        message.what = DOWN_OK;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }
            }
        };

        new Thread(runnable).start();
    }

    RemoteViews contentView;

    /**
     * Every call builds a new RemoteViews and reposts under notification id 1, so each update
     * replaces the previous notification; -1 is passed on error and shows as "-1%".
     */
    protected void createNotification(int number) {
        Intent intent = new Intent();
        PendingIntent contentIntent;
        // Android 12 and later require an explicit mutability flag on PendingIntent, hence
        // FLAG_IMMUTABLE there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            contentIntent = PendingIntent.getActivity(UpdateService.this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(UpdateService.this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, number + "%");
        contentView.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
        contentView.setProgressBar(R.id.notificationProgress, 100, number, false);
        //使用新的消息通知
        NotificationUtils mNotificationUtils=new NotificationUtils(this);
        Notification n = mNotificationUtils.setContentIntent(contentIntent).setContent(contentView).setFlags(Notification.FLAG_AUTO_CANCEL).setOnlyAlertOnce(true).getNotification("来了一条消息", "更新新版本",R.drawable.ic_launcher);
        mNotificationUtils.getManager().notify(1,n);
    }

    public long downloadUpdateFile(String down_url, String file)
            throws Exception {

        int totalSize;
        int downloadCount = 0;
        int updateCount = 0;

        URL url = new URL(down_url);

        HttpURLConnection httpConnection = (HttpURLConnection) url
                .openConnection();
        httpConnection.setConnectTimeout(40000);
        httpConnection.setReadTimeout(40000);

        // May be -1 when the server sends no length; the value is used as the divisor for the
        // percentage below.
        totalSize = httpConnection.getContentLength();
        // Only 404 is checked here; for other error codes getInputStream itself throws an
        // IOException.
        if (httpConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream is = httpConnection.getInputStream();
        // Opened with append set to false, so any earlier partial file is overwritten.
        OutputStream os = new FileOutputStream(file, false);
        byte buffer[] = new byte[1024 * 100];
        int readsize = 0;
        while ((readsize = is.read(buffer)) != -1) {
            os.write(buffer, 0, readsize);
            downloadCount += readsize;

            os.flush();

            BigDecimal a=new BigDecimal(downloadCount);
            BigDecimal b=new BigDecimal(totalSize);
            BigDecimal c=new BigDecimal(1);
            BigDecimal d=new BigDecimal("100");
            BigDecimal e=new BigDecimal(updateCount);
            // The counter rises by at most one per chunk, each time the real percentage minus one
            // reaches it; e.g. 60 of 2000 bytes gives 60*100/2000 = 3.000000, minus 1 = 2, so it
            // fires while updateCount is 2 or less. The first chunk always fires because of the
            // updateCount == 0 check, and a zero length then makes divide throw
            // ArithmeticException, which the worker reports as DOWN_ERROR.
            if (updateCount == 0
                    || a.
                    multiply(d).
                    divide(b, 6, BigDecimal.ROUND_CEILING).
                    subtract(c).
                    compareTo(e)>=0) {
                updateCount++;
                createNotification(updateCount);
                Message message = new Message();
                message.what = 101;
                message.arg1=updateCount;
                // Message 101 carries the percentage in arg1 for mHandler, which runs on the main
                // thread where the service was created.
                mHandler.sendMessage(message);
            }

        }
        os.flush();
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        is.close();
        os.close();
        return (long) downloadCount;
    }


    /**
     * Requires DialogActivity.getInstance() to return an instance with pb and pb_text already set
     * up while a download runs.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==101){
                int arg1 = msg.arg1;
                DialogActivity.getInstance().pb.setMax(100);
                DialogActivity.getInstance().pb.setProgress(arg1);
                DialogActivity.getInstance().pb_text.setText(arg1+"%");
            }
        }
    };


    public void openFile(File file) {
        int length=file.toString().length();
        // Only a path ending in "apk" gets to the installer; any other file name returns without
        // action.
        String end = file.toString().substring(length - 3, length);
        if (!end.equals("apk")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uriForFile,
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }

        //升级要重启
        if (resetClient==1) {
            String sdPath = Environment.MEDIA_MOUNTED;
            if (Environment.getExternalStorageState().equals(sdPath)) {
                path = CommonSettings.extRootFolder+ File.separator +"lorravan";
            }
            final String tmpPath = path; //缓存路径
            if(!"".equals(tmpPath)){
                // Cache removal runs on its own thread so the installer launch below is not
                // delayed by deleting files.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheDeleteUtils.cleanApplicationData(LorravanApplication.getApplication(),tmpPath);
                    }
                }).start();
            }
            // Clearing stored preferences and the BookInit values makes the restarted app start
            // without the old session and network data.
            PreferenceUtils.clearAllPreference(this);
            BookInit.getInstance().setPortalId("");
            BookInit.getInstance().setPortalName("");
            BookInit.getInstance().setEmi_network_id("");
            BookInit.getInstance().setMx_appid("");
            BookInit.getInstance().setNetwork_name("");
            BookInit.getInstance().setNetwork_code("");
        }
        startActivity(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
