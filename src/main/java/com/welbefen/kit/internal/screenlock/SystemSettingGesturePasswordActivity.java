/*
 * Drives gesture setup from pattern callbacks. When a gesture is on, the current one must be drawn
 * correctly before anything changes. After that, either the stored gesture is removed (if the
 * close action was tapped first) or a new gesture is drawn and confirmed. The verified, turnOff
 * and firstPattern fields carry the state between draws, and tip shows the next step.
 */
package com.welbefen.kit.internal.screenlock;

import android.os.Bundle;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

/**
 * Sets the gesture password of the logged-in account, or changes it: the current gesture first
 * (when one is on), then the new one twice. "Turn off" removes it after the current gesture is
 * drawn.
 */
public class SystemSettingGesturePasswordActivity extends BaseActivity {

    private TextView tip;

    private String loginName;

    /**
     * False only while a gesture is on and the current one has not yet been drawn correctly;
     * starts true when there is nothing to verify.
     */
    private boolean verified;

    /**
     * Set by the close action and read only on the next correct draw of the current gesture, so it
     * has no effect once verified is true.
     */
    private boolean turnOff;

    /**
     * First draw of the new gesture; null until then, and null again after a confirmation that did
     * not match.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        loginName = account == null ? null : account.getLogin_name();
        // Both checks must hold, so a gesture that was set up but is disabled counts as off and
        // the screen goes straight to drawing a new one.
        boolean enabled = MXSharePreferenceEngine.isInitGesturePwd(this, loginName)
                && MXSharePreferenceEngine.isGesturePwdEnable(this, loginName);
        verified = !enabled;
        tip = new TextView(this);
        tip.setText(verified ? R.string.mx_gesture_draw_new : R.string.mx_gesture_draw);
        GesturePasswordActivity.LockPatternView pattern = new GesturePasswordActivity.LockPatternView(this);
        pattern.setOnPatternListener(this::onPattern);
        // Stays null when no gesture is on, and column receives it as is.
        TextView close = null;
        if (enabled) {
            close = new TextView(this);
            close.setText(R.string.mx_gesture_close);
            close.setOnClickListener(v -> {
                turnOff = true;
                tip.setText(R.string.mx_gesture_draw);
            });
        }
        setContentView(GesturePasswordActivity.column(this, tip, pattern, close));
    }

    private void onPattern(String pattern) {
        if (!verified) {
            // A wrong draw leaves verified false, so the user can keep trying.
            if (!MXSharePreferenceEngine.checkGesturePwd(this, loginName, pattern)) {
                tip.setText(R.string.mx_gesture_wrong);
                return;
            }
            if (turnOff) {
                MXSharePreferenceEngine.resetGesturePwd(this, loginName);
                MXSharePreferenceEngine.disableGesturePwd(this, loginName);
                MXSharePreferenceEngine.setApkVerity(this, loginName, "false");
                finish();
                return;
            }
            verified = true;
            tip.setText(R.string.mx_gesture_draw_new);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            tip.setText(R.string.mx_gesture_draw_again);
        } else if (firstPattern.equals(pattern)) {
            MXSharePreferenceEngine.saveGesturePwd(this, loginName, pattern);
            MXSharePreferenceEngine.enableGesturePwd(this, loginName);
            MXSharePreferenceEngine.setApkVerity(this, loginName, "true");
            // Only saving a new gesture sets RESULT_OK; turning the gesture off finishes without
            // setting a result.
            setResult(RESULT_OK);
            finish();
        } else {
            // Dropping the first draw means the next draw starts the new gesture over instead of
            // being compared again.
            firstPattern = null;
            tip.setText(R.string.mx_gesture_not_same);
        }
    }
}
