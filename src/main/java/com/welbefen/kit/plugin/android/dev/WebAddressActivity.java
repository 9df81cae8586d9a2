/*
 * Web debugging settings. Three switches restore their state from MXPreferenceEngine, and their
 * listeners save each change back. The web debug switch also shows or hides the output-address
 * section, and MXDevToolsActivity reads the flag it saves to show its hint. A text field is
 * prefilled with the stored output address, and only the save button writes it back, after
 * rejecting empty input.
 */
package com.welbefen.kit.plugin.android.dev;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class WebAddressActivity extends RootActivity {

    private ImageButton mx_title_back_btn;

    private MXVariableTextView title_name;

    private Switch mx_open_debug_gap;

    private Switch mx_open_chrome_remote_debug;

    private LinearLayout mx_web_update_address_layout;

    private MXVariableEditText mx_web_address;

    private MXButton save_button;

    private Switch mx_open_cross_domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_web_address);
        init();
    }

    public void init() {
        // Read before the views are bound; it is applied only when non-empty, so otherwise the
        // field keeps its layout default.
        String address = MXPreferenceEngine.getInstance(this).getWebDebugOutputAddress();
        mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
        title_name = (MXVariableTextView) findViewById(R.id.title_name);
        mx_open_debug_gap = (Switch) findViewById(R.id.mx_open_debug_gap);
        mx_open_chrome_remote_debug = (Switch) findViewById(R.id.mx_open_chrome_remote_debug);
        mx_web_update_address_layout = (LinearLayout) findViewById(R.id.mx_web_update_address_layout);
        mx_web_address = (MXVariableEditText) findViewById(R.id.mx_web_address);
        save_button = (MXButton) findViewById(R.id.debug_btn_save);
        mx_open_cross_domain = (Switch) findViewById(R.id.mx_open_cross_domain);

        if (!TextUtils.isEmpty(address))
            mx_web_address.setText(address);

        boolean webDebugEnable = MXPreferenceEngine.getInstance(this).getWebDebugFlag();
        boolean webContentDebugEnable = MXPreferenceEngine.getInstance(this).isWebContentDebugEnable();
        boolean crossDomainEnable = MXPreferenceEngine.getInstance(this).isCrossDomainEnable();
        // All three switches are set before any listener is attached, so restoring them triggers
        // no saves.
        mx_open_debug_gap.setChecked(webDebugEnable);
        mx_open_cross_domain.setChecked(crossDomainEnable);
        mx_open_chrome_remote_debug.setChecked(webContentDebugEnable);

        // Sets the starting visibility from the stored flag; the listener below keeps it in step
        // afterwards.
        if (webDebugEnable) {
            mx_web_update_address_layout.setVisibility(View.VISIBLE);
        } else {
            mx_web_update_address_layout.setVisibility(View.GONE);
        }
        mx_open_debug_gap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved first, so the visibility that follows always matches what is
                // stored.
                MXPreferenceEngine.getInstance(WebAddressActivity.this).saveWebDebugFlag(isChecked);
                if (isChecked) {
                    mx_web_update_address_layout.setVisibility(View.VISIBLE);
                } else {
                    mx_web_update_address_layout.setVisibility(View.GONE);
                }
            }
        });

        mx_open_chrome_remote_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MXPreferenceEngine.getInstance(WebAddressActivity.this).saveWebContentDebugEnable(isChecked);
            }
        });

        mx_open_cross_domain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MXPreferenceEngine.getInstance(WebAddressActivity.this).saveCrossDomainEnable(isChecked);
            }
        });

        save_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String address = mx_web_address.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text; an address made only of
                // spaces passes and is saved.
                if (TextUtils.isEmpty(address)) {
                    WBSysUtils.toast(WebAddressActivity.this, "web检测输出地址不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                // Only this tap persists the address; edits left unsaved are lost when the screen
                // closes.
                MXPreferenceEngine.getInstance(WebAddressActivity.this).saveWebDebugOutputAddress(address);
                WBSysUtils.toast(WebAddressActivity.this, "保存成功", Toast.LENGTH_SHORT);
            }
        });

        // The title is set after all listeners are wired, and back simply finishes the activity,
        // because every change has already been saved as it happened.
        title_name.setText(R.string.mx_open_web_detect);
        mx_title_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
