package com.welbefen.kit.plugin.web;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.ActionScrollView;

public class MXPopUpWebActivity extends MXWebActivity {

    private LinearLayout   dialogWebviewContainer;  // webview 容器,主要用来处理平板屏幕适配
    private RelativeLayout dialogWebContain;        // 弹框布局
    private FrameLayout    dialogWebOutside;        // 非弹框区域
    private ImageButton    mBtnWebViewDialog;                                   //关闭窗口按钮
    private ImageView      bottomWhite;                                             //webDialog 底部的白条
    private ActionScrollView scrollView;
    private PermissionRequest permissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollView = (ActionScrollView) findViewById(R.id.web_scroll_view);
        bottomWhite = (ImageView) findViewById(R.id.mx_web_bottom_white);
        setBottomWhite();
    }

    @Override
    public void setContentView(View view) {

        if (isPopUpFlag) {

            dialogWebContain = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_activity_web_dialog, null);
            mBtnWebViewDialog = (ImageButton) dialogWebContain.findViewById(R.id.mx_web_close);
            dialogWebviewContainer = (LinearLayout) dialogWebContain.findViewById(R.id.mx_webView_contain);
            dialogWebOutside = (FrameLayout) dialogWebContain.findViewById(R.id.fl_mx_activity_web_dialog_outside);
            LinearLayout insideLayout = (LinearLayout) dialogWebContain.findViewById(R.id.fl_mx_activity_web_dialog_inside);

            // 判断是不是平板，如果是平板，则设置宽高
            if (isTablet(getApplicationContext())) {
                FrameLayout.LayoutParams insideLayoutParams = (FrameLayout.LayoutParams) insideLayout.getLayoutParams();
                insideLayoutParams.height = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_height);
                insideLayoutParams.width = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_width);

                FrameLayout.LayoutParams containViewLayoutParams = (FrameLayout.LayoutParams) dialogWebviewContainer.getLayoutParams();
                containViewLayoutParams.width = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_width);

                RelativeLayout.LayoutParams outSideLayoutParams = (RelativeLayout.LayoutParams) dialogWebOutside.getLayoutParams();
                outSideLayoutParams.height = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_height);

            }

            dialogWebviewContainer.addView(view);

            insideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MXWebActivity.class);
                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
                    intent.putExtra("MXKIT_WEB_IS_POPUP", false);
                    startActivity(intent);
                }
            });

            mBtnWebViewDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Handler hideSoftInputHandler = new Handler(this.getMainLooper());
            hideSoftInputHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialogWebContain.getWindowToken(), 0);
                }
            }, 200);

            super.setContentView(dialogWebContain);
        }
    }



    public   boolean         onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
        if (isPopUpFlag) {
            FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) dialogWebviewContainer.getLayoutParams();
            linearLayoutParams.height = (int) ((double) getWindowManager().getDefaultDisplay().getHeight() * 0.6);
            dialogWebviewContainer.setLayoutParams(linearLayoutParams);
        }
    }

    private void setBottomWhite() {
        scrollView.setOnScrollActionListener(new ActionScrollView.OnScrollActionListener() {
            @Override
            public void onScroll(int action, int scrollY) {
                if (action == ActionScrollView.REACH_TOP) {
                    bottomWhite.setVisibility(View.VISIBLE);
                } else if (action == ActionScrollView.REACH_BOTTOM) {
                    bottomWhite.setVisibility(View.VISIBLE);
                } else if (action == ActionScrollView.SCROLL_UP) {
                    bottomWhite.setVisibility(View.GONE);
                }else if (action == ActionScrollView.SCROLL_DOWN) {
                    bottomWhite.setVisibility(View.GONE);
                }
            }
        });
    }


    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
