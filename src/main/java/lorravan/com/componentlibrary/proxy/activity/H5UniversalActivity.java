/*
 * Hosts an H5 plugin page in the Cordova-based container, loading the "url" extra once the views
 * are ready. A static reference points at the most recently initialized container, so other code
 * can reach it, for example to clear login data on logout.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.webkit.CookieManager;
import android.webkit.WebStorage;

import lorravan.com.componentlibrary.R;

/**
 * H5 插件应用的容器(Cordova)：打开 extra url 指向的页面，页面经 HTMICordovaSuport 调用客户端
 */
public class H5UniversalActivity extends H5BaseActivity {
    /**
     * Set in initViews and cleared in onDestroy only when it still points to the instance being
     * destroyed.
     */
    private static H5UniversalActivity current;

    /**
     * 当前打开的 H5 容器，没有时为 null
     */
    public static H5UniversalActivity getH5UniversalActivity() {
        return current;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_universal;
    }

    @Override
    protected void initViews() {
        current = this;
        loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 退出登录时清掉页面保存的登录信息(Cookie 和本地存储)
     */
    public void removeToken() {
        // Both calls act on the app-wide WebView stores, so every page's cookies and local storage
        // are cleared, not just this page's.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onDestroy() {
        // The guard stops an older container destroyed after a newer one opened from clearing the
        // newer reference.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
