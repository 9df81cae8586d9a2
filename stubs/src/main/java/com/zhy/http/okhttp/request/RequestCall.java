/*
 * Small working replacement of okhttputils' RequestCall, written from the project's callers: runs the
 * built request on okhttp3, either at once (execute()) or in the background with a Callback whose
 * results arrive on the main thread. A status outside 2xx reaches the callback as onError.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /** The callers never give a request id, so every call reports id 0. */
    private static final int ID = 0;
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        return OkHttpUtils.getOkHttpClient().newCall(request).execute();
    }

    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, call, new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void fail(final Callback<T> callback, final Call call, final Exception e) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}
