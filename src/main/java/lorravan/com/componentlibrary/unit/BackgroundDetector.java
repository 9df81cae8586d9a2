package lorravan.com.componentlibrary.unit;

import android.app.Activity;

import com.mireto.qimofang.LorravanApplication;

/**
 * Decides when the gesture (or the other, ZW) lock screen must be shown: when the app comes back
 * from the background, a lock is set for the logged-in user, no password check is already under
 * way, and detection is not stopped (it is while the app opens its own screens for a result).
 */
public class BackgroundDetector {

    private static BackgroundDetector instance;

    private boolean detectorStop;
    private boolean passwordCheckActive;
    private boolean sentToBackground;

    public static synchronized BackgroundDetector getInstance() {
        if (instance == null) {
            instance = new BackgroundDetector();
        }
        return instance;
    }

    /**
     * Called as a screen pauses; when the app is going to the background a new check is due on
     * return.
     */
    public void onAppPause(Activity activity) {
        if (!detectorStop && LorravanApplication.isHomeBack) {
            sentToBackground = true;
            passwordCheckActive = false;
        }
    }

    /**
     * Called as a screen starts, after the lock checks: the app is in front again.
     */
    public void onAppStart(Activity activity) {
        sentToBackground = false;
    }

    public void setDetectorStop(boolean detectorStop) {
        this.detectorStop = detectorStop;
    }

    public void setPasswordCheckActive(boolean passwordCheckActive) {
        this.passwordCheckActive = passwordCheckActive;
    }

    public boolean isGesturePwdViewEnabled() {
        String loginName = PreferenceUtils.getLoginName(PreferenceUtils.mContext);
        return lockDue() && PreferenceUtils.isGesturePwdEnable(PreferenceUtils.mContext, loginName)
                && PreferenceUtils.isInitGesturePwd(PreferenceUtils.mContext, loginName);
    }

    public boolean isGestureZWPwdViewEnabled() {
        String loginName = PreferenceUtils.getLoginName(PreferenceUtils.mContext);
        return lockDue() && PreferenceUtils.isInitZWGesturePwd(PreferenceUtils.mContext, loginName);
    }

    private boolean lockDue() {
        return !detectorStop && !passwordCheckActive && (sentToBackground || LorravanApplication.isHomeBack);
    }
}
