/*
 * Android service that keeps a WebSocket link to a debug server alive and reacts to its events.
 * onCreate starts a thread that builds the client from the host and port in Constant, registers a
 * local receiver for forwarded server messages and schedules a heartbeat on a main-thread handler.
 * onStartCommand installs a sync listener in WFSyncManager, which the client and sync code call
 * back. The heartbeat sends every ten seconds, rebuilds the client after a failed send and gives
 * up after more than twenty failures in a row. A successful connect shows a draggable floating
 * button that opens the debug activity, and a finished sync launches the synced HTML5 app.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.websocket;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFDebugDataHelper;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFStatusInfoListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WifiDebugActivity;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;

/**
 * @desc Websocket服务
 */

public class WebSocketService extends Service {

    private static final String Tag = "app3c";

    /**
     * Created while the service is set up on the main thread, so the heartbeat runnable always
     * runs on the main thread.
     */
    private Handler mHandle = new Handler();
    /**
     * Milliseconds between heartbeat ticks. It is also the minimum quiet time before a tick
     * actually sends.
     */
    private static final int HEART_BEAT_RATE = 10000;
    /**
     * Only a weak reference to the current client is held. Once the reference is cleared, sendMsg
     * reports failure just as for a closed client.
     */
    private WeakReference<WFDebugWebSocketClient> mWeakClient;

    /**
     * Time of the last queued send of any kind, so log lines sent through sendLog also push back
     * the next heartbeat.
     */
    private long sendTime = 0L;

    //websocket 是否运行
    public static boolean WebSocketRunning = false;

    private WFSyncListener wfSyncListener;

    //浮动窗口相关参数
    private LinearLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private TextView mFloatView;
    //WifiActivity是否展示 专门用来限制不能多次点击并在Activity栈中留多个Activity
    public static boolean wifiActivityShow = false;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mIntentFilter;
    private MessageBackReceiver mReciver;

    /**
     * The heartbeat stops once failCount exceeds this value, which happens on the 21st consecutive
     * failed send.
     */
    private static final int CONNECT_FAIL_MAX_COUNT = 20;

    /**
     * Counts consecutive failed heartbeat sends. Any heartbeat that is queued successfully resets
     * it to zero.
     */
    private int failCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(Tag, "服务启动.....");
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("服务启动.....");
        }
        // Network setup must stay off the main thread, so the client is built on a worker thread.
        new InitSocketThread().start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the listener registered with WFSyncManager. The client reads
        // the listener at callback time, so an event fired before the first start command finds
        // none.
        wfSyncListener = new WFSyncListener() {

            @Override
            public void onConnect() {
                // This runs on the client's connection thread. The window work is posted to the
                // main looper because views may only be touched there.
                WebSocketRunning = true;
                WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (mWFStatusInfoListener != null) {
                    mWFStatusInfoListener.connected();
                }
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initWindowView();
                    }
                });
            }

            @Override
            public void onClosed() {
                WebSocketRunning = false;
                WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (mWFStatusInfoListener != null) {
                    mWFStatusInfoListener.disconnect();
                }
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check covers a close that comes before the window was ever shown,
                        // and a second removal of the same window.
                        if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
                            mWindowManager.removeView(mFloatLayout);
                        }
                    }
                });
            }

            @Override
            public void onConnectError() {
                WebSocketRunning = false;
                WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (mWFStatusInfoListener != null) {
                    mWFStatusInfoListener.reconnect();
                }
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
                            mWindowManager.removeView(mFloatLayout);
                        }
                    }
                });
            }

            @Override
            public void onSyncComplete(String appId) {
                // Finishes the loading screen, if one is registered, before the app is launched.
                Activity activity = WFSyncManager.getInstance().getLoadingActivity();
                if (activity != null) {
                    activity.finish();
                }
                startPluginApp(appId);
            }

            @Override
            public void onSyncError() {

            }

            @Override
            public void startSync(int total) {

            }

            @Override
            public void onProgress(int progress, String fileName) {

            }

            @Override
            public void sendLog(String message) {
                // Lets sync code send log lines to the server over the same socket that carries
                // heartbeats.
                sendMsg(message);
            }
        };
        WFSyncManager.getInstance().setWfSyncListener(wfSyncListener);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every connect and reconnect runs initClient on a fresh thread of this type.
     */
    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            initClient();
        }
    }

    /**
     * Dispatches on the type recorded for the debug app. An empty type and APICloud are each
     * refused with a toast, html5 is launched, and any other type is only logged.
     */
    private void startPluginApp(String appId) {
        String appType = AppcenterUtils.getDebugAppType(this, appId);
        Log.w(Tag, "启动应用：应用类型：" + appType + "...");
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("启动应用：应用类型：" + appType + "...");
        }
        if (TextUtils.isEmpty(appType)) {
            WBSysUtils.toast(this, "类型不合法", Toast.LENGTH_SHORT);
        } else if ("APICloud".equals(appType)) {
            String debugAppDir = AppcenterUtils.getWebAppDebugRoot();
            WBSysUtils.toast(this, "因APICloud有应用克隆的风险，故暂不支持APICloud调试", Toast.LENGTH_SHORT);
        } else if ("html5".equals(appType)) {
            handleHtml5Debug(appId);
        }
    }

    /**
     * H5应用调试
     */
    private void handleHtml5Debug(String appId) {
        Intent intent = new Intent(this, MXWebActivity.class);
        String debugAppDir = AppcenterUtils.getWebAppDebugRoot();
        // The appId is joined into a file path below, so an id that would resolve outside the
        // debug root is rejected with a toast.
        if (!isInsideDebugRoot(debugAppDir, appId)) {
            WBSysUtils.toast(this, "类型不合法", Toast.LENGTH_SHORT);
            return;
        }
        AppPluginConfig appPluginConfig = AppcenterUtils.getDebugAppPluginConfig(this, appId);
        String startPage = appPluginConfig.getLaunchUrl();
        if (TextUtils.isEmpty(startPage)) {
            // An empty launch URL falls back to index.html inside the app's www folder.
            startPage = "index.html";
        }
        intent.putExtra("debug", true);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", "file://" + debugAppDir + appId + File.separator + "www" + File.separator + startPage);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);
        Log.w(Tag, "开始启动应用...");
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("开始启动" + appId + "应用");
        }
        // A service has no task of its own, so starting an activity from it requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Both paths are made canonical, which resolves .. segments and symbolic links, and the app
     * dir must lie strictly below the root. Example: root /data/dbg with appId a1 gives
     * /data/dbg/a1, which starts with /data/dbg/ and passes. ../other gives /data/other and fails.
     * An appId of . gives the root itself, which lacks the trailing separator and fails.
     */
    private boolean isInsideDebugRoot(String debugAppDir, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        try {
            // A null root becomes the empty path, which canonicalizes to the process's working
            // directory.
            File base = new File(debugAppDir == null ? "" : debugAppDir).getCanonicalFile();
            File appDir = new File(base, appId).getCanonicalFile();
            return appDir.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on mHandle every HEART_BEAT_RATE ms and sends only if nothing was sent during the last
     * interval. Example: if a sendLog message went out 4 s before a tick, that tick sends nothing
     * and only reschedules. A failed send closes the old client and starts a new connect thread,
     * and that thread schedules its own heartbeat too.
     */
    private Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                Log.w(Tag, "WebSocket心跳发送.....");
                WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (mWFStatusInfoListener != null) {
                    mWFStatusInfoListener.printLog("WebSocket心跳发送.....");
                }
                // sendMsg returns false only when there is no client or the client is closed. A
                // send that later throws on its worker thread still counts as a success here.
                boolean isSuccess = sendMsg("{\"command\":4}");//发送一个心跳
                if (!isSuccess) {
                    if (mWFStatusInfoListener != null) {
                        mWFStatusInfoListener.reconnect();
                    }
                    failCount++;
                    Log.w(Tag, "心跳断开.....");
                    if (mWFStatusInfoListener != null) {
                        mWFStatusInfoListener.printLog("心跳断开.....");
                    }
                    // Pending ticks are dropped before reconnecting. The end of this run still
                    // reposts itself while failCount is under the limit.
                    mHandle.removeCallbacks(mHeartBeatRunnable);
                    //重新连接
                    releaseLastSocket(mWeakClient);
                    Log.w(Tag, "WebSocket重新连接.....");
                    if (mWFStatusInfoListener != null) {
                        mWFStatusInfoListener.printLog("WebSocket重新连接.....");
                    }
                    new InitSocketThread().start();
                } else {
                    failCount = 0;
                }
            }
            // Example: 21 failed ticks in a row, about 210 seconds at 10 s each, bring failCount
            // to 21. The heartbeat then ends with onConnectError, and this branch starts no
            // reconnect.
            if (failCount > CONNECT_FAIL_MAX_COUNT) {
                WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
                if (wfSyncListener != null) {
                    wfSyncListener.onConnectError();
                }
                mHandle.removeCallbacks(mHeartBeatRunnable);
                releaseLastSocket(mWeakClient);
            } else {
                mHandle.postDelayed(this, HEART_BEAT_RATE);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    boolean isClick = false;

    /**
     * Returns false when no client is held or the client is closed. Otherwise the send runs on a
     * new thread, sendTime is stamped at once and true is returned without waiting for the write.
     */
    private boolean sendMsg(final String msg) {
        if (null == mWeakClient || null == mWeakClient.get()) {
            return false;
        } else {
            final WFDebugWebSocketClient client = mWeakClient.get();
            if (client.isClosed()) {
                Log.w(Tag, "client is closed   " + client.isClosed() + "  ...");
                WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                if (mWFStatusInfoListener != null) {
                    mWFStatusInfoListener.printLog("client is closed ？   " + client.isClosed() + "  ...");
                }
                return false;
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.send(msg);
                            Log.w(Tag, "msg:" + msg + " 发送完成.....");
                            WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
                            if (mWFStatusInfoListener != null) {
                                mWFStatusInfoListener.printLog("msg:" + msg + " 发送完成.....");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                sendTime = System.currentTimeMillis();
                return true;
            }
        }
    }

    /**
     * Without a host or with port 0, this returns before anything is created, so no heartbeat is
     * scheduled. Otherwise connect() opens the socket on the library's own thread, and this method
     * does not wait for the handshake.
     */
    private void initClient() {
        try {
            Log.w(Tag, "开始初始化WebSocketClient...");
            WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
            if (mWFStatusInfoListener != null) {
                mWFStatusInfoListener.printLog("开始初始化WebSocketClient...");
            }
            if (TextUtils.isEmpty(Constant.SERVER_HOST) || Constant.SERVER_PORT == 0) {
                return;
            }
            WFDebugWebSocketClient client = new WFDebugWebSocketClient(URI.create("ws://" + Constant.SERVER_HOST + ":" + Constant.SERVER_PORT));
            // On the first run the manager field is still null at this point. The client gets the
            // manager again once it has been obtained below.
            client.setmLocalBroadcastManager(mLocalBroadcastManager);
            client.connect();
            mWeakClient = new WeakReference<>(client);
            mIntentFilter = new IntentFilter();
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            mIntentFilter.addAction("mx_debug_message_action");
            // Reconnects reuse the same receiver. Unregistering it first keeps a single
            // registration, so each forwarded message is handled once.
            if (mReciver == null) {
                mReciver = new MessageBackReceiver();
                mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
            } else {
                mLocalBroadcastManager.unregisterReceiver(mReciver);
                mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
            }
            client.setmLocalBroadcastManager(mLocalBroadcastManager);
            // The first heartbeat fires one interval after setup.
            mHandle.postDelayed(mHeartBeatRunnable, HEART_BEAT_RATE);//开启心跳检测
        } catch (Exception e) {
            // A bad URI or any other setup failure reports onConnectError instead of escaping the
            // worker thread.
            e.printStackTrace();
            Log.w(Tag, "初始化WebSocketClient失败...");
            WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
            if (mWFStatusInfoListener != null) {
                mWFStatusInfoListener.printLog("初始化WebSocketClient失败...");
            }
            WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
            if (wfSyncListener != null) {
                wfSyncListener.onConnectError();
            }
        }

    }


    /**
     * Passes frames that the client rebroadcasts to WFDebugDataHelper. LocalBroadcastManager
     * delivers them on the main thread.
     */
    class MessageBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("mx_debug_message_action", intent.getAction())) {
                String message = intent.getStringExtra("message");
                WFDebugDataHelper.getInstance().handleBackMessage(WebSocketService.this, message);
            }
        }
    }

    /**
     * Closes the referenced client if it is still present and open. A null reference, a cleared
     * client or a close that throws is tolerated.
     */
    private void releaseLastSocket(WeakReference<WFDebugWebSocketClient> mWeakSocket) {
        try {
            if (null != mWeakSocket) {
                WFDebugWebSocketClient mClient = mWeakSocket.get();
                if (null != mClient && !mClient.isClosed()) {
                    mClient.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(Tag, "服务关闭.....");
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("服务关闭.....");
        }
        // The heartbeat is stopped first so that no tick can reconnect after the socket is closed.
        mHandle.removeCallbacks(mHeartBeatRunnable);
        releaseLastSocket(mWeakClient);
        try {
            // Wrapped in a try because the manager and receiver exist only if initClient got past
            // its early return.
            mLocalBroadcastManager.unregisterReceiver(mReciver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mFloatLayout != null && mFloatLayout.isAttachedToWindow()) {
            mWindowManager.removeView(mFloatLayout);
        }
    }

    /**
     * Must run on the main thread. On Android 8 and later, addView fails unless the app holds the
     * overlay permission.
     */
    private void initWindowView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        // Android 8 and later refuse toast windows to apps; there the window is an overlay.
        wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.format = PixelFormat.RGBA_8888;   // 设置图片格式，效果为背景透明
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;//调整悬浮窗口显示的停靠位置为左侧置顶
        wmParams.x = 0;// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        // The window starts at the left edge, 152 px below the top.
        wmParams.y = 152;
        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.mx_wifi_debug_window_view, null);
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = (TextView) mFloatLayout.findViewById(R.id.mx_wifi_alert_window);
        // Measuring with no bounds gives the measured size that is used to center the window under
        // the finger while dragging.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new touch starts out as a possible tap.
                        isClick = false;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        isClick = true;
                        // Centers the button on the finger, raised by 75 px. Example: a raw point
                        // (500, 800) and a 200×100 button put the window at x 400, y 675.
                        wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                        wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 75;
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                // After a move this returns true and consumes the events, so lifting the finger
                // after a drag does not trigger onClick. A plain tap returns false and the click
                // fires.
                return isClick;
            }
        });
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag keeps several debug activities from stacking. This class only
                // reads the flag.
                if (!wifiActivityShow) {
                    Intent intent = new Intent(WebSocketService.this, WifiDebugActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }
}
