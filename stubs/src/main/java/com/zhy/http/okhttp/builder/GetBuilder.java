/*
 * Small working replacement of okhttputils' GET builder, written from the project's callers: the
 * params go into the query string.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    private final java.util.LinkedHashMap<String, String> params = new java.util.LinkedHashMap<>();

    public GetBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public RequestCall build() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (java.util.Map.Entry<String, String> e : params.entrySet()) {
            u.addQueryParameter(e.getKey(), e.getValue());
        }
        return new RequestCall(request.url(u.build()).get().build());
    }
}
