/*
 * Posts a map, serialized to JSON by the application's shared Gson, to a URL through OkHttpUtils,
 * sending the stored access and refresh tokens as headers.
 */
package lorravan.com.componentlibrary.client.cms.Widget;

import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.util.Map;

import okhttp3.MediaType;

public class MessageNetRequestUtil {

    /**
     * The response, or any failure, goes to the caller's callback; the type parameter only ties
     * the method to that callback's result type.
     */
    public static <T>void postString(String url, Map<String, Object> t, Callback<T> callback) {
        String accessToken= PreferenceUtils.getAccessToken();
        OkHttpUtils.postString()
                .url(url)
                .addHeader("accessToken",accessToken)
                .addHeader("refreshToken",PreferenceUtils.getRefreshToken())
                .addHeader("Content-Type", "application/json")
                .content(LorravanApplication.getSingleGson().toJson(t))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(callback);
    }

}
