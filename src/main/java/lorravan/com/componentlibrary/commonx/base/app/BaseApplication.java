/*
 * Serves as the abstract application base: onCreate stores the first instance in a static field
 * and then calls the subclass's init hook. The static helpers reach strings, assets and an
 * inflater through that instance. The class also holds app-wide mutable state, such as the current
 * activity and a shared InitWebView, that other code sets and reads.
 */
package lorravan.com.componentlibrary.commonx.base.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;

import androidx.multidex.MultiDexApplication;

import lorravan.com.componentlibrary.addressbook.InitWebView;

abstract public class BaseApplication extends MultiDexApplication {
    public String phoneState = "";
    public Boolean appIsFrontGround = true;
    public Boolean phoneIsScreenOn = true;// 屏幕状态
    private static BaseApplication mInstance;
    private Activity activity;
    private InitWebView initWebView;
    public boolean initedOSS = false;
    public boolean needRefresh = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first instance is kept. The static helpers below dereference mInstance, so
        // calling them before onCreate throws a NullPointerException.
        if (mInstance == null) {
            mInstance = this;
        }
        // init runs after mInstance is set, so subclass setup can already use getInstance and the
        // static helpers.
        init();
    }

    abstract public void init();

    public static BaseApplication getInstance() {
        return mInstance;
    }

    static public String getStringById(int id) {
        return mInstance.getString(id);
    }

    static public AssetManager getAssetManager() {
        return mInstance.getAssets();
    }

    static public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mInstance);
    }

    /**
     * @Fields initWebView 全局变量H5
     */
    public void setInitWebView(InitWebView initWebView) {
        this.initWebView = initWebView;
    }

    public InitWebView getInitWebView() {
        return this.initWebView;
    }

    /**
     * 当前activity
     */
    public void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getCurrentActivity() {
        return this.activity;
    }

    public static boolean isScreenLockEnabled(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, that is, while the lock screen is showing.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            return false;
        }
    }
}
