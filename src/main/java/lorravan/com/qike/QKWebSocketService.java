/*
 * Keeps one WebSocket open to the server address stored in preferences, authenticated with the
 * stored user, tenant and access token. onStartCommand connects when no socket exists, and the
 * OkHttp listener forwards each event to this service's WebsSocketClientListener methods. Text and
 * binary messages both end in onReceived, which posts any msgEntity to EventBus. On closing or
 * failure the socket field is cleared and a reconnect is scheduled after RECONNECT_DELAY;
 * onDestroy cancels that and closes the socket.
 */
package lorravan.com.qike;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.qike.enity.QKUser;
import lorravan.com.qike.enity.QKWebSocketRoot;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

/**
 * 选定空间后与业务网关保持 WebSocket 连接，收到的外呼任务消息(msgEntity)转发到 EventBus
 */
public class QKWebSocketService extends Service implements WebsSocketClientListener {
    private static final String TAG = "QKWebSocketService";
    /**
     * In milliseconds, so a reconnect comes 10 s after a close or a failure.
     */
    private static final int RECONNECT_DELAY = 10000;
    private static QKWebSocketService instance;
    private WebSocket webSocket;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 连接失败或被服务端关闭后延时重连，服务已停止或已重新连接时不再连接
     */
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // Skips the reconnect when this service is no longer the running one or a socket
            // already exists, e.g. because onStartCommand has already reconnected.
            if (instance == QKWebSocketService.this && webSocket == null) {
                connect();
            }
        }
    };

    /**
     * 正在运行的服务，没有时为 null
     */
    public static QKWebSocketService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the existing socket instead of opening a second one.
        if (webSocket == null) {
            connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which
        // reconnects through onStartCommand.
        return START_STICKY;
    }

    private void connect() {
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        // Replaces a leading http with ws, so https becomes wss and http becomes ws, then appends
        // the socket path.
        String url = PreferenceUtils.getScrmUrl().replaceFirst("^http", "ws") + "/api/websocket";
        Request request = new Request.Builder().url(url)
                .addHeader("uac", "true")
                .addHeader("uac_corp_id", qkUser.getCorpId())
                .addHeader("uac_tenant_id", PreferenceUtils.getQKTenantId())
                .addHeader("authorization", "Bearer " + PreferenceUtils.getQKAccessToken())
                .build();
        // OkHttp calls these methods on its own threads; each one only forwards to the matching
        // method below.
        webSocket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                onOpenConnect(socket);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                onReceived(text);
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                onReceivedByte(bytes);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                QKWebSocketService.this.onClosing(code);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                QKWebSocketService.this.onFailure(t.getMessage());
            }
        });
    }

    @Override
    public void onOpenConnect(WebSocket socket) {
        Log.i(TAG, "connected");
    }

    @Override
    public void onClosing(int code) {
        // Clearing the field lets the scheduled reconnect go ahead.
        webSocket = null;
        handler.postDelayed(reconnect, RECONNECT_DELAY);
    }

    @Override
    public void onReceived(String text) {
        // Messages that parse to null, or that have no msgEntity, are dropped.
        QKWebSocketRoot root = JSON.parseObject(text, QKWebSocketRoot.class);
        if (root != null && root.getMsgEntity() != null) {
            EventBus.getDefault().post(root.getMsgEntity());
        }
    }

    @Override
    public void onFailure(String errMsg) {
        Log.e(TAG, "failure: " + errMsg);
        webSocket = null;
        handler.postDelayed(reconnect, RECONNECT_DELAY);
    }

    @Override
    public void onReceivedByte(ByteString bytes) {
        // Binary frames are read as UTF-8 and handled exactly like text frames.
        onReceived(bytes.utf8());
    }

    @Override
    public void onDestroy() {
        instance = null;
        // instance is already cleared above, so even a reconnect posted after this point does
        // nothing when it runs.
        handler.removeCallbacks(reconnect);
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            webSocket.close(1000, "stop");
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }
}
