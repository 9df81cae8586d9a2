/*
 * Receives callbacks from a java-websocket connection to the debug server and passes them on. Each
 * open, close and error is logged and echoed to the status listener held by WFSyncManager, and
 * open and close also reach its sync listener. Incoming text frames are parsed as JSON and then
 * either ignored, used to update the shared server port, or rebroadcast locally for the service's
 * receiver. Listeners are looked up at each callback, so a listener set after connect still gets
 * later events.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.websocket;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFStatusInfoListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * @desc WebSocket客户端
 */
public class WFDebugWebSocketClient extends WebSocketClient {

    private static final String Tag = "app3c";

    /**
     * Supplied by the owning service through the setter. While it is null, messages that would be
     * rebroadcast are dropped.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    public WFDebugWebSocketClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public WFDebugWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    public WFDebugWebSocketClient(URI serverUri, Draft draft, Map<String, String> headers, int timeout) {
        super(serverUri, draft, headers, timeout);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.w(Tag, "WebSocket open");
        // The library calls this on its own connection thread, not the main thread, so listeners
        // must do their own thread switching for UI work.
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("WebSocket open");
        }
        WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
        if (wfSyncListener != null) {
            wfSyncListener.onConnect();
        }
    }

    @Override
    public void onMessage(String message) {
        Log.w(Tag, "server send msg:   " + message);
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("received msg:   " + message);
        }
        try {
            // A frame that is not valid JSON throws here and is only printed by the catch below. A
            // missing command field reads as 0, so that frame is rebroadcast like any other
            // command.
            JSONObject jsonObject = JSONObject.parseObject(message);
            int command = jsonObject.getIntValue("command");
            // 4: heartbeat, 7: server port update
            if (command != 4) {
                if (command == 7) {
                    // Only the shared constant changes and the open connection keeps its port. The
                    // new value takes effect the next time the service builds a client from
                    // Constant.
                    Constant.SERVER_PORT = jsonObject.getIntValue("port");
                } else {
                    //发送广播
                    final Intent intent = new Intent("mx_debug_message_action");
                    // The whole raw frame is sent as the extra, so the receiver parses it again.
                    intent.putExtra("message", message);
                    if (mLocalBroadcastManager != null) {
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.w(Tag, "WebSocket close");
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("WebSocket close");
        }
        WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
        if (wfSyncListener != null) {
            wfSyncListener.onClosed();
        }
    }

    /**
     * Only logs the error and does not notify the sync listener. A dead connection is noticed
     * later by the service's heartbeat through isClosed.
     */
    @Override
    public void onError(Exception ex) {
        Log.w(Tag, "WebSocket error " + ex.getMessage());
        WFStatusInfoListener mWFStatusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (mWFStatusInfoListener != null) {
            mWFStatusInfoListener.printLog("WebSocket error " + ex.getMessage());
        }
    }

    public void setmLocalBroadcastManager(LocalBroadcastManager mLocalBroadcastManager) {
        this.mLocalBroadcastManager = mLocalBroadcastManager;
    }
}
