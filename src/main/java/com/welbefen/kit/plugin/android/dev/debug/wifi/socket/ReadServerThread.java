/*
 * A thread that reads a connected socket in 4096-byte chunks and logs each chunk as trimmed text.
 * It stops at end of stream, when the socket is closed or shut down for input, or once release is
 * called. It holds the socket only weakly. release also closes the socket, which makes a blocked
 * read throw and end the loop through the catch.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.socket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;

/**
 * @description: 读取数据线程
 */

public class ReadServerThread extends Thread {
    private final static String Tag = "app3c";
    private WeakReference<Socket> wSocket;
    private boolean stopReceice;

    public ReadServerThread(Socket wSocket) {
        this.wSocket = new WeakReference<Socket>(wSocket);
        stopReceice = false;
    }

    /**
     * Sets the stop flag before closing, so the loop also exits at its next condition check. The
     * reference is cleared only when the socket was still reachable.
     */
    public void release(){
        stopReceice = true;
        try {
            if (wSocket != null){
                Socket socket = wSocket.get();
                if (socket != null){
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                    wSocket = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void run() {
        super.run();
        Socket socket = wSocket.get();
        if (socket != null) {
            //读取数据
            try {
                InputStream is = socket.getInputStream();
                byte[] buffer = new byte[4096];
                int length = 0;
                while (!socket.isClosed() && !socket.isInputShutdown()
                        && !stopReceice) {
                    if ((length = is.read(buffer, 0, buffer.length)) == -1) {
                        break;
                    }
                    if (length > 0) {
                        // Only the bytes read this time are copied, so leftovers from an earlier,
                        // longer read never reach the log.
                        String message = new String(Arrays.copyOf(buffer, length)).trim();
                        Log.d(Tag,message);
                    }

                }
            } catch (IOException e){
                e.printStackTrace();
                Log.w(Tag,"读取线程出错....." + e.getMessage());
            }
        }
    }
}
