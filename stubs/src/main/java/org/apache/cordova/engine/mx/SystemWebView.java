/*
 * Small working replacement of the app's own Cordova engine view (org.apache.cordova.engine.mx),
 * written from the project's callers: the served framework's system WebView, which a layout declares
 * and H5 screens wrap in a SystemWebViewEngine.
 */
package org.apache.cordova.engine.mx;

import android.content.Context;
import android.util.AttributeSet;

public class SystemWebView extends org.apache.cordova.engine.SystemWebView {
    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
