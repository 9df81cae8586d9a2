/*
 * Base OkHttp callback that parses the response body into a TemplateRoot with Gson, leaving result
 * and error handling to subclasses.
 */
package lorravan.com.componentlibrary.callback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.entity.TemplateRoot;

import java.io.IOException;

import okhttp3.Response;

/**
 * 请求所有模板，解析返回值
 */
public abstract class TemplateAllCallback extends Callback<TemplateRoot> {
    @Override
    public TemplateRoot parseNetworkResponse(Response response, int id) throws IOException {
        // The body stream is consumed here, and an empty body yields null from Gson.
        String string = response.body().string();
        Gson gson = new Gson();
        return gson.fromJson(string, TemplateRoot.class);
    }
}
