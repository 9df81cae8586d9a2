package com.welbefen.kit.internal.core.proxy;

import android.content.Context;

/**
 * Sets the JVM-level proxy (read by the process's URL connections) to the app tunnel's local
 * proxy, used when the configuration asks for mx_app_tunnel_proxy_use_jvm_level, and clears it.
 */
public class WebViewProxy {

    private static final String[] PROXY_KEYS = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };

    public static void setProxyKitKat(Context context, String host, int port) {
        System.setProperty(PROXY_KEYS[0], host);
        System.setProperty(PROXY_KEYS[1], String.valueOf(port));
        System.setProperty(PROXY_KEYS[2], host);
        System.setProperty(PROXY_KEYS[3], String.valueOf(port));
    }

    public static void revertProxyKKPlus(Context context) {
        for (String key : PROXY_KEYS) {
            System.clearProperty(key);
        }
    }
}
