/*
 * Small working replacement of the app's own Cordova engine (org.apache.cordova.engine.mx), written
 * from the project's callers: the served framework's system WebView engine over the layout's view.
 */
package org.apache.cordova.engine.mx;

public class SystemWebViewEngine extends org.apache.cordova.engine.SystemWebViewEngine {
    public SystemWebViewEngine(SystemWebView webView) {
        super(webView);
    }
}
