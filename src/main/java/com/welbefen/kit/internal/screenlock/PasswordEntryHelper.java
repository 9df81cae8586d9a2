/*
 * Picks and launches the unlock screen for an account. A gesture password is used when it is both
 * initialized and enabled; otherwise fingerprint is used if it is initialized; otherwise no screen
 * is shown. One shared instance keeps a map of auth request listeners, keyed by the string form of
 * each listener's hash code. The app-auth and secret-chat entry points register their listener and
 * pass that key to the gesture activity, so anything holding the key can fetch the listener. On
 * the fingerprint route these entry points instead show a dialog that calls the captured listener
 * directly.
 */
package com.welbefen.kit.internal.screenlock;

import android.content.Context;
import android.content.DialogInterface;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.util.HashMap;
import java.util.Map;

public class PasswordEntryHelper {

    /**
     * Result codes of getPwdEntryType; showPasswordEntry launches nothing for PASS_TYPE_NONE.
     */
    public static final int PASS_TYPE_NONE = 0;
    public static final int PASS_TYPE_GESTURE = 1;
    public static final int PASS_TYPE_FINGER = 2;

    /**
     * Created on first call to getInstance and kept for the life of the process.
     */
    private static PasswordEntryHelper instance;
    private static Object lock = new Object();

    // Listeners are keyed by the string form of their hash code
    private Map<String, AppCenterManager.AppAuthRequestListener> appAuthRequestListenerMap = new HashMap<String, AppCenterManager.AppAuthRequestListener>();

    /**
     * The null check and the construction both sit inside the lock, so concurrent first calls
     * still create a single instance.
     */
    public static PasswordEntryHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PasswordEntryHelper();
            }
        }
        return instance;
    }

    /**
     * Returns null for a key that was never registered or has already been removed.
     */
    public AppCenterManager.AppAuthRequestListener getAppAuthRequestListener(String appAuthRequestListenerKey) {
        return appAuthRequestListenerMap.get(appAuthRequestListenerKey);
    }

    /**
     * The key is rebuilt from hashCode, so only the registered object, or one with an equal hash,
     * removes the entry; null is ignored.
     */
    public void removeAppAuthRequestListener(AppCenterManager.AppAuthRequestListener appAuthRequestListener) {
        if (appAuthRequestListener != null) {
            appAuthRequestListenerMap.remove(String.valueOf(appAuthRequestListener.hashCode()));
        }
    }

    public void showPasswordEntry(final Context context, String account, int unlockMode, int app2appType) {
        // Uses the same defaults the auth entry points pass to the gesture screen: showNext false
        // and tabIndex -999.
        showPasswordEntry(context, account, unlockMode, app2appType, false, -999);
    }

    public void showPasswordEntry(final Context context, String account, int unlockMode, int app2appType, boolean showNext, int tabIndex) {
        // The flag is set before the type is checked, so it is set even when the type is
        // PASS_TYPE_NONE and nothing is shown.
        BackgroundDetector.getInstance().setPasswordCheckActive(true);
        int loginType = getPwdEntryType(context, account);
        if (loginType == PASS_TYPE_GESTURE) {
            GesturePasswordActivity.display(context, unlockMode, app2appType, showNext, tabIndex);
        } else if (loginType == PASS_TYPE_FINGER) {
            // 指纹登录
            FingerPrintIdentifyActivity.display(context, unlockMode, app2appType, showNext, tabIndex);
        }

    }

    /**
     * Reads a stored per-account flag that is separate from the checks getPwdEntryType makes.
     */
    public boolean needShowPwdEntry(Context context, String account) {
        return MXSharePreferenceEngine.getApkVerity(context, account);
    }

    /**
     * Gesture takes priority. If gesture is initialized but disabled and fingerprint is
     * initialized, the result is FINGER. If gesture is initialized and enabled, the result is
     * GESTURE whether or not fingerprint is set up.
     */
    public int getPwdEntryType(Context context, String account) {
        if (MXSharePreferenceEngine.isInitGesturePwd(context, account) && MXSharePreferenceEngine.isGesturePwdEnable(context, account)) {
            return PASS_TYPE_GESTURE;
        } else if (MXSharePreferenceEngine.isInitFingerPrintIdentify(context, account)) {
            return PASS_TYPE_FINGER;
        } else {
            return PASS_TYPE_NONE;
        }
    }

    public void showAppAuthPasswordEntry(final Context context, String account, int unlockMode, int app2appType, final AppCenterManager.AppAuthRequestListener appAuthRequestListener) {
        // hashCode is called here without a null check, so a null listener throws. Two listeners
        // with equal hashes share one key, and the later one replaces the earlier.
        final String appAuthRequestListenerKey = String.valueOf(appAuthRequestListener.hashCode());
        // The listener is registered on every route, including fingerprint and NONE, and this
        // method never removes it.
        appAuthRequestListenerMap.put(appAuthRequestListenerKey, appAuthRequestListener);
        int loginType = getPwdEntryType(context, account);
        if (loginType == PASS_TYPE_GESTURE) {
            GesturePasswordActivity.display(context, unlockMode, app2appType, appAuthRequestListenerKey, false, -999);
        } else if (loginType == PASS_TYPE_FINGER) {
            final FingerIdentifyDialog fingerIdentifyDialog = new FingerIdentifyDialog(context);

            // Being initialized is not enough. If the device cannot use fingerprints now, an
            // OK-only notice is shown instead and the listener is never called.
            if (fingerIdentifyDialog.isFingerPrintAvailable(context)) {
                // The dialog type is fixed to the app-center type here; the secret-chat path takes
                // it from the caller.
                fingerIdentifyDialog.setmCurrentType(FingerIdentifyDialog.DialogType.FROM_APPCENTER);
                fingerIdentifyDialog.setFingerIdentifyListener(new FingerIdentifyDialog.FingerIdentifyDialogListener() {
                    @Override
                    public void success() {
                        // Both flags are cleared before the listener is notified, and the dialog
                        // is dismissed last, only if it is still showing.
                        BackgroundDetector.getInstance().setPasswordCheckActive(false);
                        MXKit.getInstance().setStartGesturePsd(false);
                        if (appAuthRequestListener != null) {
                            appAuthRequestListener.onSuccess();
                        }
                        if (fingerIdentifyDialog != null && fingerIdentifyDialog.isShowing()) {
                            fingerIdentifyDialog.dismiss();
                        }
                    }

                    // Cancel, fail and use-password all do nothing on this path, so the listener
                    // only ever hears about success.
                    @Override
                    public void dialogcancel() {

                    }

                    @Override
                    public void fail() {


                    }

                    @Override
                    public void usepasslogin() {


                    }
                });
                fingerIdentifyDialog.show();
            } else {
                WBSysUtils.showSystemOnlyOkDialog(context, context.getString(R.string.mx_system_setting), context.getString(R.string.mx_fingerprint_dialogtip_none_appcenter),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
            }
        }
    }

    /**
     * Works like showAppAuthPasswordEntry, except the fingerprint dialog type comes from the
     * caller and failure and cancel are reported to the listener.
     */
    public void showSecretChatAuthPasswordEntry(final Context context, String account, int unlockMode, int app2appType, FingerIdentifyDialog.DialogType dialogType, final AppCenterManager.AppAuthRequestListener appAuthRequestListener) {
        final String appAuthRequestListenerKey = String.valueOf(appAuthRequestListener.hashCode());
        appAuthRequestListenerMap.put(appAuthRequestListenerKey, appAuthRequestListener);
        int loginType = getPwdEntryType(context, account);
        if (loginType == PASS_TYPE_GESTURE) {
            GesturePasswordActivity.display(context, unlockMode, app2appType, appAuthRequestListenerKey, false, -999);
        } else if (loginType == PASS_TYPE_FINGER) {
            final FingerIdentifyDialog fingerIdentifyDialog = new FingerIdentifyDialog(context);

            if (fingerIdentifyDialog.isFingerPrintAvailable(context)) {
                fingerIdentifyDialog.setmCurrentType(dialogType);
                fingerIdentifyDialog.setFingerIdentifyListener(new FingerIdentifyDialog.FingerIdentifyDialogListener() {
                    @Override
                    public void success() {
                        BackgroundDetector.getInstance().setPasswordCheckActive(false);
                        MXKit.getInstance().setStartGesturePsd(false);
                        appAuthRequestListener.onSuccess();
                        if (fingerIdentifyDialog.isShowing())
                            fingerIdentifyDialog.dismiss();
                    }

                    @Override
                    public void fail() {
                        // A failed match and a cancelled dialog both report onFailure, so the
                        // listener cannot tell them apart.
                        appAuthRequestListener.onFailure();
                    }

                    @Override
                    public void dialogcancel() {
                        appAuthRequestListener.onFailure();
                    }

                    // Choosing password login leaves the listener without any callback.
                    @Override
                    public void usepasslogin() {

                    }
                });
                fingerIdentifyDialog.show();
            } else {
                // The notice uses the same app-center strings as the other fingerprint path, and
                // dismissing it does not notify the listener.
                WBSysUtils.showSystemOnlyOkDialog(context, context.getString(R.string.mx_system_setting), context.getString(R.string.mx_fingerprint_dialogtip_none_appcenter),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
            }
        }
    }

}
