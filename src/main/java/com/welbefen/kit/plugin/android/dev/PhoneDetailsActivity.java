/*
 * Read-only screen that shows the SDK level, display density and screen width and height. The
 * values are read once in init from Build, the display metrics and WindowUtils; the back button
 * finishes the activity.
 */
package com.welbefen.kit.plugin.android.dev;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class PhoneDetailsActivity extends RootActivity {

    private ImageButton mx_title_back_btn;

    private MXVariableTextView title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_phone_details);
        init();
    }

    public void init() {
        TextView android_version = (TextView) findViewById(R.id.android_version);
        TextView screen_density = (TextView) findViewById(R.id.screen_density);
        TextView screen_width = (TextView) findViewById(R.id.screen_width);
        TextView screen_height = (TextView) findViewById(R.id.screen_height);
        title_name = (MXVariableTextView) findViewById(R.id.title_name);
        mx_title_back_btn = (ImageButton) findViewById(R.id.title_left_button);
        mx_title_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ----- 获取屏幕信息
        // SDK版本手机自带的android版本
        android_version.setText(Build.VERSION.SDK_INT + "" + "");

        // Taken from the resources' display metrics, which describe the display this context
        // renders to.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        // Concatenating with empty strings turns the float into text; for example, a density of
        // 2.75 displays as "2.75".
        screen_density.setText(density + "" + "");

        // 获取屏幕分辨率
        int screenWidth = WindowUtils.getScreenWidth(this);
        int screenHeight = WindowUtils.getScreenHeight(this);
        // The empty-string concatenation matters for ints: without it setText(int) would take 1080
        // as a string resource ID instead of showing "1080".
        screen_width.setText(screenWidth + "" + "");
        screen_height.setText(screenHeight + "" + "");

    }

    @Override
    protected void onResume() {
        // Only calls super, so the values are not refreshed on resume; they stay as init set them.
        super.onResume();
    }

}
