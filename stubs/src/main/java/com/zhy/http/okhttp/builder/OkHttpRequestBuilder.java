/*
 * Small working replacement of okhttputils' request builder base, written from the project's callers.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected final Request.Builder request = new Request.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String value) {
        // A null value is sent here as an empty header, where okhttputils passes it on to okhttp3,
        // which throws.
        request.addHeader(key, value == null ? "" : value);
        return (T) this;
    }

    public abstract RequestCall build();
}
