/*
 * Logs into MXKit with fixed credentials as soon as it is created. On success it starts
 * AppLoadingActivity with no app info and closes; on failure it shows the error message, if there
 * is one, and stays open.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;

public class LoginMXActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MXKit.getInstance().loginMXKit(this, "t2", "<PASSWORD>", new MXKit.MXKitLoginListener() {
            @Override
            public void onSuccess() {
                AppLoadingActivity.loadApp(LoginMXActivity.this, null);
                LoginMXActivity.this.finish();
            }

            @Override
            public void onFail(MXError mxError) {
                if (mxError != null) {
                    Toast.makeText(LoginMXActivity.this, mxError.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }

            }

            // SMS verification is not handled here, so that outcome leaves the screen open.
            @Override
            public void onSMSVerify() {

            }
        });
    }
}
