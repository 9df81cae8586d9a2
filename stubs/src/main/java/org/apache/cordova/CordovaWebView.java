/*
 * Shadows the served Cordova framework 10.1.1's CordovaWebView interface (same name; stubs come
 * before the framework on the class path) to give the project's callers the members that the served
 * interface lacks: reload, canGoForward, setZoom, setTextZoom, getTextZoom and setBackKeyEnable.
 * The framework's own methods are declared exactly as served (its CordovaWebViewImpl implements
 * them); the added ones are default methods that hand on to the engine's WebView and to
 * setButtonPlumbedToJs.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

public interface CordovaWebView {
    String CORDOVA_VERSION = "10.1.1";

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    void loadUrlIntoView(String url, boolean recreatePlugins);

    void stopLoading();

    boolean canGoBack();

    void clearCache();

    @Deprecated
    void clearCache(boolean b);

    void clearHistory();

    boolean backHistory();

    void handlePause(boolean keepRunning);

    void onNewIntent(Intent intent);

    void handleResume(boolean keepRunning);

    void handleStart();

    void handleStop();

    void handleDestroy();

    @Deprecated
    void sendJavascript(String statememt);

    void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params);

    @Deprecated
    boolean isCustomViewShowing();

    @Deprecated
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    @Deprecated
    void hideCustomView();

    CordovaResourceApi getResourceApi();

    void setButtonPlumbedToJs(int keyCode, boolean override);

    boolean isButtonPlumbedToJs(int keyCode);

    void sendPluginResult(PluginResult cr, String callbackId);

    PluginManager getPluginManager();

    CordovaWebViewEngine getEngine();

    CordovaPreferences getPreferences();

    ICordovaCookieManager getCookieManager();

    String getUrl();

    Context getContext();

    void loadUrl(String url);

    Object postMessage(String id, Object data);

    /** Reloads the page shown. */
    default void reload() {
        if (getView() instanceof WebView) {
            ((WebView) getView()).reload();
        }
    }

    default boolean canGoForward() {
        return getView() instanceof WebView && ((WebView) getView()).canGoForward();
    }

    /** Lets the page be zoomed with pinch gestures, without the on-screen zoom buttons. */
    default void setZoom() {
        if (getView() instanceof WebView) {
            WebSettings settings = ((WebView) getView()).getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
    }

    /** Text size of the page in percent (100 is normal). */
    default void setTextZoom(int textZoom) {
        if (getView() instanceof WebView) {
            ((WebView) getView()).getSettings().setTextZoom(textZoom);
        }
    }

    default int getTextZoom() {
        return getView() instanceof WebView ? ((WebView) getView()).getSettings().getTextZoom() : 100;
    }

    /** false: the back key no longer navigates the WebView; it goes to the page as its backbutton event. */
    default void setBackKeyEnable(boolean enable) {
        setButtonPlumbedToJs(KeyEvent.KEYCODE_BACK, !enable);
    }
}
