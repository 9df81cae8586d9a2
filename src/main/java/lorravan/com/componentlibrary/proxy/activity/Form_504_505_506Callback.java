/*
 * Turns an HTTP response into a Form504_505_506 by reading the whole body as a string and parsing
 * it with Gson; subclasses supply onResponse and onError.
 */
package lorravan.com.componentlibrary.proxy.activity;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.entity.Form504_505_506;

import java.io.IOException;

import okhttp3.Response;

public abstract class Form_504_505_506Callback extends Callback<Form504_505_506> {

    @Override
    public Form504_505_506 parseNetworkResponse(Response response, int id) throws IOException {

        String string = response.body().string();
        Gson gson = new Gson();
        return gson.fromJson(string, Form504_505_506.class);

    }
}
