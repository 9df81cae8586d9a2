/*
 * Screen for entering a host and port, starting or stopping WebSocketService, and watching the
 * connection state and a running log. Host and port live in static Constant fields. They are
 * seeded from the "ip" and "port" intent extras and overwritten from the edit fields on connect.
 * While resumed, the activity sets WebSocketService.wifiActivityShow and registers a
 * WFStatusInfoListener with WFSyncManager. That listener's callbacks update the button and append
 * log lines, and onPause clears both. Every view update is posted to the main looper, so these
 * callbacks can be invoked from any thread.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.ui.RootActivity;

public class WifiDebugActivity extends RootActivity{
    private static final String Tag ="app3c";
    private ImageButton leftBtn;
    private TextView title;
    private EditText ipEdit, portEdit;
    private TextView ipTextView, portTextView;
    private Button mx_wifi_debug_btn_connect;
    private TextView mx_wifi_debug_log;
    private ScrollView scroll_view;
    private LinearLayout progressLayout;
    private TextView fileNameTextView;
    private ProgressBar downProgress;
    private WFStatusInfoListener wfStatusInfoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_apicloud_wifi_debug_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        title = (TextView) findViewById(R.id.title_name);
        title.setText("WIFI调试");
        ipEdit = findViewById(R.id.mx_ip);
        portEdit = findViewById(R.id.mx_port);
        ipTextView = findViewById(R.id.mx_wifi_debug_ip_text);
        portTextView = findViewById(R.id.mx_wifi_debug_port_text);
        mx_wifi_debug_btn_connect = findViewById(R.id.mx_wifi_debug_btn_connect);
        mx_wifi_debug_log = findViewById(R.id.mx_wifi_debug_log_parent);
        scroll_view = findViewById(R.id.mx_scroll_view);
        progressLayout = findViewById(R.id.download_progress_layout);
        fileNameTextView = findViewById(R.id.download_file_name);
        downProgress = findViewById(R.id.download_file_progress);
        // Runs before the edit fields are filled, so intent extras override earlier Constant
        // values shown on screen.
        handleIntent();
        ipEdit.setText(Constant.SERVER_HOST);
        // Port 0 counts as unset and leaves the port field empty.
        if(Constant.SERVER_PORT != 0) {
          portEdit.setText(String.valueOf(Constant.SERVER_PORT));
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mx_wifi_debug_btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on the service's static running flag. When it is set the
                // service is stopped, otherwise it is started.
                if (WebSocketService.WebSocketRunning) {
                    Intent intent = new Intent(WifiDebugActivity.this, WebSocketService.class);
                    stopService(intent);
                } else {
                    String ip = ipEdit.getText().toString().trim();
                    String port = portEdit.getText().toString().trim();
                    // Constant changes only when both fields are non-empty. If either is empty,
                    // the service starts with the previous host and port. parseInt throws
                    // NumberFormatException for non-numeric text, whereas handleIntent catches it.
                    if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                        Constant.SERVER_HOST = ip;
                        Constant.SERVER_PORT = Integer.parseInt(port);
                    }
                    Intent intent = new Intent(WifiDebugActivity.this, WebSocketService.class);
                    startService(intent);
                    // Disables the button until a listener callback or the next onResume refreshes
                    // it.
                    showReadyConnectBtn();
                }
            }
        });
    }

    private void handleIntent(){
        String ip = getIntent().getStringExtra("ip");
        if(!TextUtils.isEmpty(ip)){
            Constant.SERVER_HOST = ip;
        }
        String port = getIntent().getStringExtra("port");
        // A missing port extra leaves SERVER_PORT unchanged. A non-numeric one is caught and also
        // leaves it unchanged.
        if(TextUtils.isEmpty(port)){
            return ;
        }
        try{
            Constant.SERVER_PORT = Integer.parseInt(port);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void printLogToUi(final String log){
        // Posted to the main looper because printLog can arrive from a non-UI thread.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Appends each line after a CRLF. Scrolling to the log view's height keeps the
                // newest line in view.
                String text = mx_wifi_debug_log.getText().toString() + "\r\n" + log;
                mx_wifi_debug_log.setText(text);
                scroll_view.scrollTo(0,mx_wifi_debug_log.getHeight());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause.
        WebSocketService.wifiActivityShow = true;
        refreshConnectBtn();
        // The log area is reset on each resume, so lines shown earlier are lost after leaving the
        // screen.
        mx_wifi_debug_log.setText("log显示区域 \n\r ...");
        // A new listener is built on each resume. connected and disconnect redraw the button from
        // WebSocketRunning, while reconnect shows the disabled connecting state.
        wfStatusInfoListener = new WFStatusInfoListener() {
            @Override
            public void connected() {
                //连接成功
                refreshConnectBtn();
            }

            @Override
            public void disconnect() {
                refreshConnectBtn();
            }
            @Override
            public void reconnect() {
                showReadyConnectBtn();
            }
            @Override
            public void printLog(String log) {
                printLogToUi(log);
            }
        };
        WFSyncManager.getInstance().setWfStatusInfoListener(wfStatusInfoListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebSocketService.wifiActivityShow = false;
        // Clearing the listener stops callbacks into a paused screen. Status changes during that
        // time are picked up by refreshConnectBtn on the next resume.
        WFSyncManager.getInstance().setWfStatusInfoListener(null);
    }


    /**
     * The button is greyed out and disabled, which prevents a second toggle while a connection
     * attempt is pending.
     */
    private void showReadyConnectBtn(){
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mx_wifi_debug_btn_connect.setText("正在连接...");
                mx_wifi_debug_btn_connect.setBackgroundColor(Color.parseColor("#9b9b9b"));
                mx_wifi_debug_btn_connect.setEnabled(false);
            }
        });
    }

    private void refreshConnectBtn(){
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() { 
            @Override
            public void run() {
                // When running, the editable fields are hidden and fixed host and port text is
                // shown. When stopped, the editable fields return, refilled from Constant so they
                // show the values last used.
                if(WebSocketService.WebSocketRunning){
                    mx_wifi_debug_btn_connect.setEnabled(true);
                    mx_wifi_debug_btn_connect.setText("关闭连接");
                    mx_wifi_debug_btn_connect.setBackgroundColor(Color.parseColor("#F94354"));
                    ipEdit.setVisibility(View.GONE);
                    portEdit.setVisibility(View.GONE);
                    ipTextView.setText(Constant.SERVER_HOST);
                    ipTextView.setVisibility(View.VISIBLE);
                    portTextView.setText(String.valueOf(Constant.SERVER_PORT));
                    portTextView.setVisibility(View.VISIBLE);
                } else{
                    mx_wifi_debug_btn_connect.setEnabled(true);
                    mx_wifi_debug_btn_connect.setText("开始连接");
                    mx_wifi_debug_btn_connect.setBackgroundColor(Color.parseColor("#2FBE24"));
                    ipTextView.setVisibility(View.GONE);
                    portTextView.setVisibility(View.GONE);
                    ipEdit.setText(Constant.SERVER_HOST);
                    ipEdit.setVisibility(View.VISIBLE);
                    portEdit.setText(String.valueOf(Constant.SERVER_PORT));
                    portEdit.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
