/*
 * An Android service that, when created, opens a TCP socket to a fixed host and port on a worker
 * thread and starts a ReadServerThread on it. It then sends a JSON heartbeat every four seconds
 * through a Handler. When a heartbeat cannot be handed off, it stops the heartbeat, releases the
 * reader and socket, and reconnects on a new thread. onDestroy tears down the same pieces, and
 * onBind returns null, so clients cannot bind to the service.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * @description: socket服务
 */

public class WifiDebugService extends Service {
    private final static String Tag = "app3c";
    public static String SERVER_HOST = "192.168.40.127";
    public static int SERVER_PORT = 3333;
    private Handler mHandle = new Handler();
    private long sendTime = 0L;
    private static final int HEART_BEAT_RATE = 4 * 1000;
    private ReadServerThread readServerThread;
    private WeakReference<Socket> wSocket;
    private Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // A heartbeat is skipped when any message went out within the last 4000 ms, because
            // sendMsg updates sendTime. For example, a message sent 1500 ms earlier means this
            // tick sends nothing.
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                Log.w(Tag, "socket心跳发送.....");
                // Success only means an open socket was found. The write runs later on its own
                // thread, so a failed write is just logged.
                boolean isSuccess = sendMsg("{\"command\":4}");//发送心跳，如果发送失败，就重新初始化一个socket
                if (!isSuccess) {
                    Log.w(Tag, "心跳断开.....");
                    mHandle.removeCallbacks(mHeartBeatRunnable);
                    readServerThread.release();
                    releaseLastSocket(wSocket);
                    Log.w(Tag, "socket重新连接.....");
                    new WifiDebugService.InitSocketThread().start();
                }
            }
            // The runnable schedules itself again for 4000 ms later every time it runs, whatever
            // the outcome.
            mHandle.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(Tag, "服务启动.....");
        new WifiDebugService.InitSocketThread().start();
    }

    /**
     * Returns false without sending when no socket is held, the weak reference has been cleared,
     * or the socket is closed or shut down for output.
     */
    private boolean sendMsg(final String msg) {
        if (null == wSocket || wSocket.get() == null) {
            return false;
        }
        final Socket client = wSocket.get();
        if (client.isClosed() || client.isOutputShutdown()) {
            return false;
        }
        //发送json格式
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream os = client.getOutputStream();
                    String send = msg + "\r\n";
                    os.write(send.getBytes());
                    os.flush();
                    Log.w(Tag, "msg:" + msg + "    send complete");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.w(Tag, "msg:" + msg + "    send fail");
                }
            }
        }).start();
        // sendTime is set when the write is handed to its thread, not when the write finishes.
        sendTime = System.currentTimeMillis();
        return true;
    }


    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            initSocket();
        }
    }

    private void releaseLastSocket(WeakReference<Socket> mSocket) {
        if (null != mSocket) {
            try {
                Socket sk = mSocket.get();
                if (sk != null && (!sk.isClosed())) {
                    sk.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 初始化Socket
     */
    private void initSocket() {
        try {
            Log.w(Tag, "初始化socket.....");
            // The constructor blocks until the connection succeeds or fails. That is why
            // initSocket runs on InitSocketThread and not on the thread that created the service.
            Socket so = new Socket(SERVER_HOST, SERVER_PORT);
            Log.w(Tag, "socket已连接.....");
            wSocket = new WeakReference<Socket>(so);
            readServerThread = new ReadServerThread(so);
            readServerThread.start();
            Log.w(Tag, "读取线程开启.....");
            //初始化成功后，就准备发送心跳包
            mHandle.postDelayed(mHeartBeatRunnable, HEART_BEAT_RATE);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.w(Tag, "远程连接失败，没找到远程服务器......");
        } catch (IOException e) {
            Log.w(Tag, "IO异常......");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(Tag, "服务关闭.....");
        // The heartbeat is removed first so that it cannot start a reconnect while the reader and
        // socket are being closed.
        mHandle.removeCallbacks(mHeartBeatRunnable);
        if (readServerThread != null) {
            readServerThread.release();
        }
        releaseLastSocket(wSocket);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
