/*
 * Small working replacement of okhttputils' builder for the other methods (PUT), written from the
 * project's callers: the request body is given whole.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {

    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(request.url(url).method(method, requestBody).build());
    }
}
