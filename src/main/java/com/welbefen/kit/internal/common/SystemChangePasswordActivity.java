/*
 * Lets the user change their login password, taking the old password, new password and
 * confirmation from either plain text fields or secure-input SipEditText fields. The config flag
 * "client_yrrcb_safe_keyboard_enable" is read in initView to choose which container is visible,
 * and read again on each save click to choose where the values come from. The save handler checks
 * that all three values are non-empty and that the two new values match. It then passes the old
 * and new values to a listener registered with MXKit, or, when none is registered, to
 * WBUserService.resetPassword. On success it shows a toast, reports the change through
 * MXKit.callbackUserChangePsd and finishes.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cfca.mobile.log.CodeException;
import com.cfca.mobile.sipedit.SipEditText;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.yrrcb.safekeyboard.DecryptUtil;
import com.welbefen.yrrcb.safekeyboard.SipEditTextUtil;

public class SystemChangePasswordActivity extends BaseActivity {

    /**
     * Plain input fields, visible only when the secure-keyboard flag is off; their text is sent as
     * typed.
     */
    private EditText oldPwd = null;

    private EditText newPwd = null;

    private EditText newPwdConfirm = null;

    /**
     * Secure-input counterparts. Their text is never read directly; only their encrypted data is
     * used on save.
     */
    private SipEditText oldPwdSafeKeyboard = null;

    private SipEditText newPwdSafeKeyboard = null;

    private SipEditText newPwdConfirmSafeKeyboard = null;

    private ImageButton leftbutton = null;

    private TextView system_titleName = null;

    private MXButton title_right_save_button = null;

    private TextView password_rule_view;

    private LinearLayout change_password_container = null;

    private LinearLayout change_password_safe_keyboard_container = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView calls setContentView, so it has to run after super.onCreate.
        initView();
    }

    private void initView() {
        setContentView(R.layout.mx_system_change_password);
        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_setting_change_password);
        change_password_container = (LinearLayout) findViewById(R.id.change_password_container);
        change_password_safe_keyboard_container = (LinearLayout) findViewById(R.id.change_password_safe_keyboard_container);
        oldPwd = (EditText) findViewById(R.id.oldPwd);
        newPwd = (EditText) findViewById(R.id.newPwd);
        newPwdConfirm = (EditText) findViewById(R.id.newPwdConfirm);
        oldPwdSafeKeyboard = (SipEditText) findViewById(R.id.oldPwd_safe_keyboard);
        newPwdSafeKeyboard = (SipEditText) findViewById(R.id.newPwd_safe_keyboard);
        newPwdConfirmSafeKeyboard = (SipEditText) findViewById(R.id.newPwdConfirm_safe_keyboard);

        boolean value;
        // The flag value is passed unchanged as the last argument to initSipEditText for all three
        // secure fields.
        if (ResourceUtil.getConfBoolean(this, "yrrcb_safe_keyboard_is_number_disorder")) {
            value = true;
        } else {
            value = false;
        }
        // All three secure fields are set up with the same options, whichever container ends up
        // visible.
        SipEditTextUtil.initSipEditText(oldPwdSafeKeyboard, true, false, value);
        SipEditTextUtil.initSipEditText(newPwdSafeKeyboard, true, false, value);
        SipEditTextUtil.initSipEditText(newPwdConfirmSafeKeyboard, true, false, value);

        // Exactly one of the two containers is visible, and the save handler must read from the
        // same one.
        if (ResourceUtil.getConfBoolean(this, "client_yrrcb_safe_keyboard_enable")) {
            change_password_safe_keyboard_container.setVisibility(View.VISIBLE);
            change_password_container.setVisibility(View.GONE);
        } else {
            change_password_safe_keyboard_container.setVisibility(View.GONE);
            change_password_container.setVisibility(View.VISIBLE);
        }

        title_right_save_button = (MXButton) findViewById(R.id.title_right_save_button);
        password_rule_view = (TextView) findViewById(R.id.password_rule);
        title_right_save_button.setVisibility(View.VISIBLE);
        title_right_save_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the soft keyboard using the window token of oldPwd, whichever container is
                // shown.
                WindowUtils.hideKeyboard(SystemChangePasswordActivity.this, oldPwd.getWindowToken());
                String strOldPwd;
                String strNewPwd;
                String strNewPwdConfirm;
                if (ResourceUtil.getConfBoolean(SystemChangePasswordActivity.this, "client_yrrcb_safe_keyboard_enable")) {
                    strOldPwd = "";
                    strNewPwd = "";
                    strNewPwdConfirm = "";
                    // values not reached before an encryption failure stay empty
                    try {
                        // For each field, its encrypted random number and encrypted input are
                        // passed to DecryptUtil.encryptPwd with the same certificate file and key
                        // arguments. The result, not the typed text, is what gets checked and
                        // sent.
                        String strEncodeRandomNumber;
                        String strInput;
                        strEncodeRandomNumber = oldPwdSafeKeyboard.getEncryptData().getEncryptRandomNum();
                        strInput = oldPwdSafeKeyboard.getEncryptData().getEncryptInput();
                        strOldPwd = DecryptUtil.encryptPwd(SystemChangePasswordActivity.this, "rsa1024_11111111.pfx", "PFX_PASSWORD_PLACEHOLDER", strEncodeRandomNumber, "AES_KEY_PLACEHOLDER", strInput);

                        strEncodeRandomNumber = newPwdSafeKeyboard.getEncryptData().getEncryptRandomNum();
                        strInput = newPwdSafeKeyboard.getEncryptData().getEncryptInput();
                        strNewPwd = DecryptUtil.encryptPwd(SystemChangePasswordActivity.this, "rsa1024_11111111.pfx", "PFX_PASSWORD_PLACEHOLDER", strEncodeRandomNumber, "AES_KEY_PLACEHOLDER", strInput);

                        strEncodeRandomNumber = newPwdConfirmSafeKeyboard.getEncryptData().getEncryptRandomNum();
                        strInput = newPwdConfirmSafeKeyboard.getEncryptData().getEncryptInput();
                        strNewPwdConfirm = DecryptUtil.encryptPwd(SystemChangePasswordActivity.this, "rsa1024_11111111.pfx", "PFX_PASSWORD_PLACEHOLDER", strEncodeRandomNumber, "AES_KEY_PLACEHOLDER", strInput);
                    } catch (CodeException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without the secure keyboard, the raw text is used as-is and is not trimmed
                    // before sending.
                    strOldPwd = oldPwd.getText().toString();
                    strNewPwd = newPwd.getText().toString();
                    strNewPwdConfirm = newPwdConfirm.getText().toString();
                }
                // The checks run in order: old, new, confirm, match. The first one that fails
                // shows a toast and returns. Trimming makes a password of only spaces count as
                // empty.
                if ("".equals(strOldPwd.trim())) {
                    WBSysUtils.toast(SystemChangePasswordActivity.this, getString(R.string.mx_toast_please_input_old_pwd),
                            Toast.LENGTH_SHORT);
                    return;
                }

                if ("".equals(strNewPwd.trim())) {
                    WBSysUtils.toast(SystemChangePasswordActivity.this, getString(R.string.mx_toast_please_input_new_pwd),
                            Toast.LENGTH_SHORT);
                    return;
                }

                if (TextUtils.isEmpty(strNewPwdConfirm.trim())) {
                    WBSysUtils.toast(SystemChangePasswordActivity.this,
                            getString(R.string.mx_label_please_input_new_pwd_again), Toast.LENGTH_SHORT);
                    return;
                }

                // Both sides are trimmed only for this comparison. For example, new "abc " with
                // confirm "abc" passes, and "abc " is sent untrimmed. In secure mode, the values
                // compared are the encryptPwd results.
                if (!strNewPwdConfirm.trim().equals(strNewPwd.trim())) {
                    WBSysUtils.toast(SystemChangePasswordActivity.this,
                            getString(R.string.mx_toast_please_input_pwd_not_same), Toast.LENGTH_SHORT);
                    return;
                }
                MXKit.ChangeLoginPassWordlistener changeLoginPassWordlistener =
                        MXKit.getInstance().getChangeLoginPassWordlistener();
                // A registered listener takes over completely. The activity does not finish itself
                // on this path and passes itself as the third argument.
                if (changeLoginPassWordlistener != null) {
                    changeLoginPassWordlistener.onSaveButtonClick(strOldPwd, strNewPwd,
                            SystemChangePasswordActivity.this);
                } else {
                    WBUserService userService = new WBUserService();
                    String warningDialogTitle = SystemChangePasswordActivity.this.getResources().getString(R.string.mx_warning_dialog_title);
                    String warningDialogInprogress = SystemChangePasswordActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress);
                    // The callback is built with this activity, true, and the dialog title and
                    // in-progress strings from resources.
                    userService.resetPassword(strOldPwd, strNewPwd, new WBViewCallBack(
                            SystemChangePasswordActivity.this, true, warningDialogTitle, warningDialogInprogress) {
                        @Override
                        public void success(Object data) {
                            WBSysUtils.toast(SystemChangePasswordActivity.this,
                                    SystemChangePasswordActivity.this.getString(R.string.mx_toast_please_pwd_change_success), Toast.LENGTH_SHORT);
                            // MXError here only carries the "password changed" notice to
                            // callbackUserChangePsd; it does not signal a failure.
                            MXError error = new MXError();
                            error.setMessage(SystemChangePasswordActivity.this.getResources().getString(R.string.mx_psd_has_changed_noti));

                            MXKit.getInstance().callbackUserChangePsd(error);
                            // The screen closes only on success. failure defers to
                            // WBViewCallBack's own handling and leaves the screen open for another
                            // try.
                            SystemChangePasswordActivity.this.finish();
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }
                    });
                }
            }
        });

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);

        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SystemChangePasswordActivity.this.finish();
            }
        });
        String newPasswordRule = ResourceUtil.getConfString(this, "mx_setting_new_password_rule_tip");
        // TextUtils.isEmpty is true for both null and "", so the rule hint is hidden when the
        // config string is missing or blank.
        if (TextUtils.isEmpty(newPasswordRule)) {
            password_rule_view.setVisibility(View.GONE);
        } else {
            password_rule_view.setVisibility(View.VISIBLE);
            password_rule_view.setText(newPasswordRule);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and reports the key as handled. Every other key goes to the
        // base class.
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                SystemChangePasswordActivity.this.finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
