/*
 * Asks for a fingerprint through the framework BiometricPrompt as soon as the screen opens. On a
 * match the background password check is switched off. With the "login" extra set, the main tab
 * screen is started; otherwise this screen just closes, uncovering whatever was underneath. The
 * negative button and every authentication error lead to the password login page.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.CancellationSignal;

import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.unit.BackgroundDetector;

/**
 * 指纹解锁：启动时(extra login 为 true)验证通过进主界面，从后台回来时验证通过回到原界面；
 * 选择用密码登录则到账号密码登录页
 */
public class ZWLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.hardware.biometrics.BiometricPrompt is the framework class, available from API
        // 28.
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle("指纹验证")
                .setDescription("请验证指纹")
                .setNegativeButton("使用密码登录", getMainExecutor(), (dialog, which) -> toPasswordLogin())
                .build();
        prompt.authenticate(new CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // The background detector's password check is turned off before leaving, once the
                // fingerprint matched.
                BackgroundDetector.getInstance().setPasswordCheckActive(false);
                // The "login" extra defaults to false, so without it a match only closes this
                // screen.
                if (getIntent().getBooleanExtra("login", false)) {
                    startActivity(new Intent(ZWLoginActivity.this, ClientTabActivity.class));
                }
                finish();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Any error, including cancelling the dialog or too many attempts, goes to
                // password login.
                toPasswordLogin();
            }
        });
    }

    private void toPasswordLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so Back cannot return to screens
        // behind the lock.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
