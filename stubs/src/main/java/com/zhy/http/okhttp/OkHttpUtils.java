/*
 * Small working replacement of okhttputils (com.zhy.http.okhttp), written from the project's callers:
 * request builders that hand on to okhttp3, with callbacks delivered on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpClient client;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Every later request goes through this client (timeouts, resolver and so on). */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client set with initClient, or a default one when none was set. */
    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }

    public static void runOnMain(Runnable r) {
        MAIN.post(r);
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }
}
