package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;

/**
 * The fingerprint lock screen: the fingerprint dialog over an empty screen. A match unlocks the
 * app; "use password" logs out so the user can log in again.
 */
public class FingerPrintIdentifyActivity extends BaseActivity {

    private static final String EXTRA_APP2APP_TYPE = "app2app_type";

    private static final String EXTRA_SHOW_NEXT = "show_next";

    private static final String EXTRA_TAB_INDEX = "tab_index";

    public static void display(Context context, int unlockMode, int app2appType, boolean showNext, int tabIndex) {
        Intent intent = new Intent(context, FingerPrintIdentifyActivity.class);
        intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, unlockMode);
        intent.putExtra(EXTRA_APP2APP_TYPE, app2appType);
        intent.putExtra(EXTRA_SHOW_NEXT, showNext);
        intent.putExtra(EXTRA_TAB_INDEX, tabIndex);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FingerIdentifyDialog dialog = new FingerIdentifyDialog(this);
        dialog.setmCurrentType(FingerIdentifyDialog.DialogType.FROM_LOADINGPAGE);
        dialog.setFingerIdentifyListener(new FingerIdentifyDialog.FingerIdentifyDialogListener() {
            @Override
            public void success() {
                dialog.dismiss();
                BackgroundDetector.getInstance().setPasswordCheckActive(false);
                MXSharePreferenceEngine.setGesturePwdViewEnable(FingerPrintIdentifyActivity.this, false);
                MXKit.getInstance().setStartGesturePsd(false);
                if (getIntent().getBooleanExtra(EXTRA_SHOW_NEXT, false)) {
                    MXKit.getInstance().switchToMainScreen(FingerPrintIdentifyActivity.this);
                }
                setResult(RESULT_OK, new Intent().putExtra(MXConstants.MXAPP2APP.SYSTEM_APP2APP_TYPE,
                        getIntent().getIntExtra(EXTRA_APP2APP_TYPE, -1)).putExtra(EXTRA_TAB_INDEX, getIntent().getIntExtra(EXTRA_TAB_INDEX, -999)));
                finish();
            }

            @Override
            public void fail() {
            }

            @Override
            public void dialogcancel() {
                moveTaskToBack(true);
            }

            @Override
            public void usepasslogin() {
                dialog.dismiss();
                BackgroundDetector.getInstance().setPasswordCheckActive(false);
                final Context context = getApplicationContext();
                MXKit.getInstance().logout(context, () -> MXKit.getInstance().reLaunchApp(context));
                finish();
            }
        });
        dialog.show();
    }
}
