/*
 * Batches request objects into a JSON array, posts them to a configured server endpoint and splits
 * the reply into successful and failed responses. addRequest collects each YCRequest's JSON
 * entity. startWithCallbacks sends the list as the body under requests, while
 * startUpdateFileWithCallbacks sends it as a form field next to an uploaded file. Replies go
 * through the inherited initResponseLists, whose OK and error lists reach the ModelCallback, while
 * the ViewCallBack receives start, progress, failure and finish events.
 * startWithBodyStringParamsAndCallbacks instead posts a caller-supplied JSON string and returns
 * the raw reply text.
 */
package lorravan.com.componentlibrary.client.cms.connection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.client.cms.Widget.YCTool;
import lorravan.com.componentlibrary.client.cms.connection.callback.ModelCallback;
import lorravan.com.componentlibrary.client.cms.connection.callback.PlainTextCallBack;
import lorravan.com.componentlibrary.client.cms.connection.callback.ViewCallBack;
import lorravan.com.componentlibrary.commonx.base.exception.HttpException;
import lorravan.com.componentlibrary.commonx.base.http.RequestParams;
import lorravan.com.componentlibrary.commonx.base.http.ResponseInfo;
import lorravan.com.componentlibrary.commonx.base.http.callback.RequestCallBack;
import lorravan.com.componentlibrary.commonx.base.http.client.HttpRequest;
import lorravan.com.componentlibrary.unit.HttpUtils;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;

public class Conn extends ConnUtil {

    /**
     * The server address parts are public and mutable; the no-argument constructor joins them
     * once, so later changes affect only Conn objects created afterwards.
     */
    public static String SERVER_DOMAIN = "http://server.example";
    public static String SERVER_PATH = "swjapp/call.nut";
    public static String SERVER_PORT = ":8016/";
    /**
     * Holds the last reply text received by any of the send methods.
     */
    public String responseString;
    private String url;
    private RequestParams params;
    private JSONArray requestListInJson;

    public Conn() {
        url = SERVER_DOMAIN + SERVER_PORT + SERVER_PATH;
        params = new RequestParams();
        requestListInJson = new JSONArray();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Domain and port only, ending with the slash from SERVER_PORT, without the call path.
     */
    public static String getDomainAndPort() {
        return SERVER_DOMAIN + SERVER_PORT;
    }

    /**
     * Reads the endpoint from the app's manifest meta-data key YC_CONN_URL. When no such entry
     * exists, url stays null and the constructor returns before creating params and the request
     * list, so both also stay null.
     */
    public Conn(Context ctx) {

        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null) {
                url = (String) appInfo.metaData.get("YC_CONN_URL");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (url == null) {
            return;
        }

        params = new RequestParams();
        requestListInJson = new JSONArray();
    }

    /**
     * Requests keep their insertion order, and all of them go out together in one POST.
     */
    public void addRequest(YCRequest request) {
        requestListInJson.add(request.getEntityInJson());
    }

    public int getRequestCount() {
        return requestListInJson.size();
    }

    /**
     * Body parameters added here share the same RequestParams that the send methods later fill
     * with a body entity or form fields.
     */
    public void addParam(String key, String value) {
        params.addBodyParameter(key, value);
    }

    public void startWithCallbacks(final ViewCallBack viewCallBack, final ModelCallback modelCallback) {
        HttpUtils http = new HttpUtils(1000 * 60);

        JSONObject jsonObject = new JSONObject();
        // The body takes the form of an object whose requests field is the array of collected
        // entities; an empty batch still sends an empty array.
        jsonObject.put("requests", requestListInJson);

        try {
            // The JSON text becomes the raw request body.
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8"); // 中文乱码问题解决
            params.setBodyEntity(entity);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        JSON.toJSONString(jsonObject, true);

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

                viewCallBack.onConnectionStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                responseString = responseInfo.result;

                // An empty reply reports a failure and returns without calling
                // onConnectionFinished or any model callback.
                if (YCTool.isStringNull(responseString)) {
                    viewCallBack.onFailure("服务器无响应，请稍后重试");
                    return;
                } else {
                    JSON.parseObject(responseString);
                }

                // The OK and error lists are rebuilt for each reply. One reply can trigger both
                // handleResponse and handleErrorResponse, and an empty list triggers neither.
                initResponseLists(responseString);

                if (respListOK.size() > 0) {
                    modelCallback.handleResponse(respListOK);
                }

                if (respListError.size() > 0) {
                    modelCallback.handleErrorResponse(respListError);
                }

                viewCallBack.onConnectionFinished();
            }


            @Override
            public void onFailure(HttpException error, String msg) {

                // Transport failures show a fixed message and still end with onConnectionFinished.
                viewCallBack.onFailure("网络错误,请检查网络");
                viewCallBack.onConnectionFinished();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is passed as current, then total, the reverse of the order in which the
                // library supplies them.
                viewCallBack.onProgress(current, total);
            }


        });

    }

    /**
     * Posts the given string as the JSON body and hands the raw reply to plainTextCallBack. On
     * success the ViewCallBack sees only onConnectionStart; onConnectionFinished is called only on
     * failure.
     */
    public void startWithBodyStringParamsAndCallbacks(String json, final ViewCallBack viewCallBack, final PlainTextCallBack plainTextCallBack) {
        HttpUtils http = new HttpUtils(1000 * 60);
        try {
            StringEntity entity = new StringEntity(json, "UTF-8"); // 中文乱码问题解决
            params.setBodyEntity(entity);
            params.addHeader("Content-Type", "application/json");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

                viewCallBack.onConnectionStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                responseString = responseInfo.result;
                plainTextCallBack.onSuccess(responseString);
            }


            @Override
            public void onFailure(HttpException error, String msg) {

                viewCallBack.onFailure("网络错误,请检查网络");
                viewCallBack.onConnectionFinished();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                viewCallBack.onProgress(current, total);
            }


        });

    }

    /**
     * Sends the file under the field name upfile and the batched requests as a JSON string under
     * requests, then splits the reply into OK and error lists for the ModelCallback, as
     * startWithCallbacks does.
     */
    public void startUpdateFileWithCallbacks(final ViewCallBack viewCallBack, File file, final ModelCallback modelCallback) {

        HttpUtils http = new HttpUtils(1000 * 60);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("requests", requestListInJson);

        try {
            new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        params.addBodyParameter("upfile", file);
        params.addBodyParameter("requests", jsonObject.toString());
        JSON.toJSONString(jsonObject, true);

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

                viewCallBack.onConnectionStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                responseString = responseInfo.result;

                JSON.parseObject(responseString);
                initResponseLists(responseString);

                if (respListOK.size() > 0) {
                    modelCallback.handleResponse(respListOK);
                }

                if (respListError.size() > 0) {
                    modelCallback.handleErrorResponse(respListError);
                }

                viewCallBack.onConnectionFinished();
            }


            @Override
            public void onFailure(HttpException error, String msg) {

                viewCallBack.onFailure("网络错误,请检查网络");
                viewCallBack.onConnectionFinished();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                viewCallBack.onProgress(current, total);
            }


        });
    }


}
