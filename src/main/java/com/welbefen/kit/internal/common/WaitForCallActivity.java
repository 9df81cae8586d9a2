/*
 * Shows the person being called, by name and avatar, while a call request is pending. Four seconds
 * after onResume it sends the number once through ContactService.requestWaitForDial. The activity
 * closes when the callback reports either success or failure. The back key and the cancel image
 * both remove the still-delayed request through cancelDial before finishing. A missing or empty
 * call_number closes the screen in onCreate before anything is shown.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WaitForCallActivity extends BaseActivity {

    /**
     * Back cancels the pending request and closes; every key, back included, returns false without
     * calling super, so none is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelDial();
            finish();
        }
        return false;
    }

    private RoundImageView avatar_big = null;
    private TextView tv_wating_for_call = null;
    private ImageView iv_cancel_call = null;
    private String callName = null;
    private String callAvatar = null;
    private String callNumber = null;
    private ContactService mService = null;
    /**
     * Created when the activity is constructed, on the main thread, so the delayed runnable and
     * its request start there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set just before the request is sent, so later resumes, for example after the screen was
     * covered, never send a second request.
     */
    private boolean dialRequested = false;
    public final static String CALL_NUMBER_KEY = "call_number";
    public final static String CALL_NAME_KEY = "call_name";
    public final static String CALL_AVATAR_KEY = "call_avatar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_wating_for_call);
        mService = new ContactService();
        callName = getIntent().getStringExtra(CALL_NAME_KEY);
        callAvatar = getIntent().getStringExtra(CALL_AVATAR_KEY);
        callNumber = getIntent().getStringExtra(CALL_NUMBER_KEY);
        avatar_big = (RoundImageView) findViewById(R.id.avatar_big);
        tv_wating_for_call = (TextView) findViewById(R.id.tv_wating_for_call);
        iv_cancel_call = (ImageView) findViewById(R.id.iv_cancel_call);
        iv_cancel_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDial();
                finish();
            }
        });
        // Checked after the cancel listener is set; returning here skips the name and avatar setup
        // for a screen that is already finishing.
        if (callNumber == null || "".equals(callNumber)) {
            finish();
            return;
        }

        if (callName != null && !"".equals(callName)) {
            tv_wating_for_call.setText(callName);
        }

        if (callAvatar != null && !"".equals(callAvatar)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(callAvatar, avatar_big, MXKit.getInstance().getAvatarDisplayImageOptions(),
                    Constant.animateFirstListener);
        }
    }

    @Override
    protected void onResume() {
        // The dial request is sent 4000 ms after onResume, and only once; a resume replaces any
        // pending request.
        mHandler.removeCallbacksAndMessages(null);
        if (!dialRequested) mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dialRequested = true;
                mService.requestWaitForDial(callNumber, new WBViewCallBack(WaitForCallActivity.this) {

                    @Override
                    public void success(Object t) {
                        JSONObject dialResult = (JSONObject) t;
                        // The screen closes whatever the status; the message is shown as a toast
                        // only when the status is "success".
                        String status = dialResult.getString("status");
                        String message = dialResult.getString("message");
                        if ("success".equals(status)) {
                            WBSysUtils.toast(WaitForCallActivity.this, message, Toast.LENGTH_SHORT);
                        }
                        finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        // Lets WBViewCallBack's own failure handling run first, then closes the
                        // screen.
                        super.failure(error);
                        finish();
                    }
                });
            }
        }, 4000);
        super.onResume();
    }

    /**
     * Removes only the delayed post; once the request has been sent it is not recalled, and its
     * callback may still call finish.
     */
    private void cancelDial() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
