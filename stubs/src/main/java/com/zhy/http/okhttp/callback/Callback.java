/*
 * Small working replacement of okhttputils' Callback, written from the project's callers:
 * parseNetworkResponse runs on the network thread; onResponse, onError and inProgress on the main
 * thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress: progress is the fraction done (0 to 1) of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
