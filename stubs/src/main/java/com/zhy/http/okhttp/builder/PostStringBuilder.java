/*
 * Small working replacement of okhttputils' string POST builder, written from the project's callers:
 * the content is the whole body, sent with the given media type.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content == null ? "" : content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(request.url(url).post(RequestBody.create(mediaType, content)).build());
    }
}
