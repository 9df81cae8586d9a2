/*
 * Base OkHttp callback that converts the response body into a CurrentPortalTemplateRoot with Gson,
 * leaving handling of the parsed result and of errors to subclasses.
 */
package lorravan.com.componentlibrary.callback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.entity.CurrentPortalTemplateRoot;

import java.io.IOException;

import okhttp3.Response;

/**
 * 请求当前门户ID，解析返回值
 */

public abstract class CurrentPortalTemplateCallback extends Callback<CurrentPortalTemplateRoot> {
    @Override
    public CurrentPortalTemplateRoot parseNetworkResponse(Response response, int id) throws IOException {
        // The body can be read only once, and an empty body makes Gson return null.
        String string = response.body().string();
        Gson gson = new Gson();
        return gson.fromJson(string, CurrentPortalTemplateRoot.class);
    }
}
