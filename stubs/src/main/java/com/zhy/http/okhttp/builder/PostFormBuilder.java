/*
 * Small working replacement of okhttputils' form POST builder, written from the project's callers:
 * a url-encoded form, or a multipart body when files are added.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as empty here, where okhttputils hands it to okhttp3's
                // FormBody, which throws.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            for (Object[] f : files) {
                String type = URLConnection.guessContentTypeFromName((String) f[1]);
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multi.addFormDataPart((String) f[0], (String) f[1], RequestBody.create(mediaType, (File) f[2]));
            }
            body = multi.build();
        }
        // The body goes out as built, with no upload progress. okhttputils wraps it to report
        // inProgress while it is sent.
        return new RequestCall(request.url(url).post(body).build());
    }
}
