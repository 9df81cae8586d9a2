/*
 * Developer tools screen. init binds the views and loads the stored debug-log and shadowsocks
 * flags into switches whose listeners write each change straight back to MXSharePreferenceEngine.
 * Row taps go through onClick to the diagnostic, web detect and phone detail screens, or to an
 * implicit action. onResume re-reads the web debug flag, which WebAddressActivity saves, to show
 * or hide the "already open" hint. Tapping the middle title six times within three seconds reveals
 * a hidden row that opens MXTestActivity.
 */
package com.welbefen.kit.plugin.android.dev;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WifiDebugActivity;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class MXDevToolsActivity extends RootActivity implements View.OnClickListener {

    private ImageButton mx_title_back_btn;

    private MXVariableTextView title_name;

    private Switch mx_open_detail_log;

    private LinearLayout apiCloudWifiDebug;

    private Switch mx_open_shadowsock_log;

    private LinearLayout mx_app_diagnostic;

    private FrameLayout mx_open_web_detect;

    private LinearLayout mx_about_phone;

    private LinearLayout middle_title;

    private LinearLayout mx_test_tools;

    /**
     * Hint shown only while the stored web debug flag is on, and refreshed on every resume.
     */
    private MXVariableTextView hava_opended;

    private LinearLayout mx_demo_classes;

    private boolean log_is_open = false;

    private boolean web_detect_is_open = false;

    /**
     * Static, so the tap count is shared by every instance of this activity and outlives any one
     * of them until the delayed reset runs.
     */
    private static int CLICK_NUM = 0;

    String zipFileFullPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_develop_tools);
        // Must run after setContentView, because every findViewById in init needs the inflated
        // layout.
        init();
    }

    public void init() {
        mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
        title_name = (MXVariableTextView) findViewById(R.id.title_name);
        mx_open_detail_log = (Switch) findViewById(R.id.mx_open_detail_log);
        mx_app_diagnostic = (LinearLayout) findViewById(R.id.mx_app_diagnostic);
        mx_open_web_detect = (FrameLayout) findViewById(R.id.mx_open_web_detect);
        mx_about_phone = (LinearLayout) findViewById(R.id.mx_about_phone);
        mx_demo_classes = (LinearLayout) findViewById(R.id.mx_demo_classes);
        hava_opended = (MXVariableTextView) findViewById(R.id.have_opended);
        log_is_open = MXSharePreferenceEngine.isDebugEnable(this);
        web_detect_is_open = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
        mx_test_tools = (LinearLayout) findViewById(R.id.mx_test_tools);
        // The switch is set before its listener is attached further down, so restoring the stored
        // state does not write it back.
        mx_open_detail_log.setChecked(log_is_open);
        mx_demo_classes.setOnClickListener(this);

        middle_title = (LinearLayout) findViewById(R.id.middle_title);

        mx_open_shadowsock_log = (Switch) findViewById(R.id.mx_open_shadowsock_log);
        apiCloudWifiDebug = (LinearLayout) findViewById(R.id.mx_apicloud_wifi_debug);
        // This also runs before the listener is attached, for the same reason.
        mx_open_shadowsock_log.setChecked(MXSharePreferenceEngine.isShadowSocksEnable(this));

        mx_open_detail_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                MXSharePreferenceEngine.setDebugEnable(MXDevToolsActivity.this, isChecked);

            }
        });

        mx_open_shadowsock_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MXSharePreferenceEngine.setShadowSocksEnable(MXDevToolsActivity.this, b);
            }
        });

        mx_app_diagnostic.setOnClickListener(this);
        mx_open_web_detect.setOnClickListener(this);
        mx_about_phone.setOnClickListener(this);

        title_name.setText(R.string.mx_log_file_setting);
        mx_title_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**WiFi 访问开发版*/
        apiCloudWifiDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MXDevToolsActivity.this, WifiDebugActivity.class);
                startActivity(intent);
            }
        });
        // Called last because it needs middle_title, which is bound above.
        initMiddleTitleEvent();
    }

    /**
     * 刷新web检测是否已开启的提示
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read here rather than in onCreate: the flag can change in WebAddressActivity, and
        // returning from it resumes this screen.
        web_detect_is_open = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
        if (web_detect_is_open) {
            hava_opended.setVisibility(View.VISIBLE);
        } else {
            hava_opended.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mx_app_diagnostic) {
            startActivity(new Intent(MXDevToolsActivity.this, DiagnosticActivity.class));
        } else if (id == R.id.mx_open_web_detect) {
            startActivity(new Intent(MXDevToolsActivity.this, WebAddressActivity.class));
        } else if (id == R.id.mx_about_phone) {
            startActivity(new Intent(MXDevToolsActivity.this, PhoneDetailsActivity.class));
        } else if (id == R.id.mx_demo_classes) {
            // Resolved by the action string alone, so whichever activity declares this action
            // handles it.
            startActivity(new Intent("com.sys.myAction"));
        }
    }

    private void initMiddleTitleEvent() {
        middle_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap of a burst schedules the reset on the main thread three seconds
                // later. Taps 1 to 5 raise the count from 0 to 5. A sixth tap before the reset
                // finds 5, which is not below 5, and reveals the row.
                if (CLICK_NUM == 0) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            CLICK_NUM = 0;
                        }

                    }, 3000);
                }

                if (CLICK_NUM < 5) {
                    CLICK_NUM++;
                } else {
                    mx_test_tools.setVisibility(View.VISIBLE);
                    // Every tap after the sixth, until the reset, sets this listener again. The
                    // revealed row stays visible after the count resets.
                    mx_test_tools.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent mxIntent = new Intent(MXDevToolsActivity.this, MXTestActivity.class);
                            startActivity(mxIntent);
                        }
                    });
                }
            }
        });
    }

}
