/*
 * Sends a friend verification message to the person whose id arrives under PERSONAL_ID. Setup runs
 * only when a current user with a current identity is cached: the input is prefilled with a
 * default text built from that identity's name, and the send button passes the trimmed text to
 * ContactsDataHelper.sendVerificationInfo. Success shows a toast and finishes; failure defers to
 * the base callback. The keyboard is shown 200 ms after creation and hidden 200 ms after each
 * pause.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * 好友验证信息发送界面
 */
public class ContactVerificationActivity extends BaseActivity {
    /**
     * Intent key callers use to pass the target person's id.
     */
    public static final String PERSONAL_ID = "personal_id";// intent 标识

    private ImageButton leftBtn;
    private TextView titleName;
    private Button rightBtn;
    private EditText inputView;

    /**
     * -1 when the extra is missing; sent to the service as-is.
     */
    private int personId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_add_friend_verification_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleName = (TextView) findViewById(R.id.title_name);
        rightBtn = (Button) findViewById(R.id.title_right_cancel_button);
        inputView = (EditText) findViewById(R.id.mx_add_new_friend_verification_edit);

        // 初始化标题
        titleName.setText(R.string.mx_search_add_friend_verification_header_title);
        rightBtn.setText(R.string.mx_search_add_friend_verification_header_right_text);
        rightBtn.setVisibility(View.VISIBLE);

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();

        // Without an identity the titles are still set but no listeners, prefill or keyboard are
        // installed, so neither button responds.
        if (user != null && user.getCurrentIdentity() != null) {

            handleIntent();

            // 初始化文本
            String defaultText = getString(R.string.mx_search_add_friend_verification_edit_default, user.getCurrentIdentity()
                    .getName());
            inputView.setText(defaultText);
            // Cursor placed after the default text so typing appends to it.
            inputView.setSelection(defaultText.length());

            // 监听事件
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is trimmed before sending, so whitespace-only input is sent as an
                    // empty message.
                    ContactsDataHelper.getInstance().sendVerificationInfo(personId,
                            inputView.getText().toString().trim(), new WBViewCallBack(ContactVerificationActivity.this) {
                                @Override
                                public void success(Object o) {
                                    super.success(o);

                                    // The toast uses the application context, so it is not tied to
                                    // this activity, which finishes on the next line.
                                    WBSysUtils.toast(ContactVerificationActivity.this.getApplicationContext(),R.string.mx_search_add_friend_verification_send_success, Toast.LENGTH_SHORT);

                                    ContactVerificationActivity.this.finish();
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }
                            });
                }
            });

            // 延时唤起软键盘
            Handler handler = new Handler(getMainLooper());
            // Posted on the main looper with a 200 ms delay, so the keyboard request runs after
            // onCreate has finished setting up the screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WBSysUtils.showSoftInput(ContactVerificationActivity.this, inputView);
                }
            }, 200);
        }
    }

    /**
     * 处理Activity传值
     */
    private void handleIntent(){

        personId = getIntent().getIntExtra(PERSONAL_ID,-1);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onPause的时候隐藏软键盘
        Handler handler = new Handler(getMainLooper());
        // Hides the keyboard 200 ms after every pause, including when the activity is finishing
        // after a successful send.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WBSysUtils.hideSoftInput(ContactVerificationActivity.this, inputView);
            }
        }, 200);
    }
}
