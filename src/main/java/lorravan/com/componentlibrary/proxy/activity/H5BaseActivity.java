/*
 * Base for Cordova screens whose web view sits inside a layout the subclass supplies. onCreate
 * sets that layout, runs Cordova's init and then calls the subclass's initViews. The layout must
 * be set before init, because init builds the web view through makeWebView, which looks up
 * cordovaWebView in the current content.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;

import lorravan.com.componentlibrary.R;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.mx.SystemWebView;
import org.apache.cordova.engine.mx.SystemWebViewEngine;

public abstract class H5BaseActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Cordova's init calls makeWebView and createViews, so initViews runs only after appView
        // exists.
        super.init();
        initViews();
    }

    /**
     * init cordovaWebView...
     */
    @Override
    protected CordovaWebView makeWebView() {
        // The layout from getLayoutId must contain a SystemWebView with id cordovaWebView, or this
        // cast and lookup fail.
        SystemWebView webView = (SystemWebView) findViewById(R.id.cordovaWebView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }
    /**
     * The web view already sits in the subclass layout, so it is not made the whole content.
     */
    @Override
    protected void createViews() {
        appView.getView().requestFocusFromTouch();
    }
    protected abstract void initViews();
    protected abstract int getLayoutId();
}
