package lorravan.com.componentlibrary.unit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import lorravan.com.componentlibrary.commonx.base.exception.HttpException;
import lorravan.com.componentlibrary.commonx.base.http.RequestParams;
import lorravan.com.componentlibrary.commonx.base.http.ResponseInfo;
import lorravan.com.componentlibrary.commonx.base.http.callback.RequestCallBack;
import lorravan.com.componentlibrary.commonx.base.http.client.HttpRequest;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends HTTP requests on a background thread and reports to the callback on the main thread:
 * onStart, then onSuccess with the response text, or onFailure with the status code and message.
 * A request made for a logged function carries that function's log id (header functionLogId).
 * Responses are not cached.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    public String logfunctionCode;
    private final int timeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout > 0 ? connTimeout : DEFAULT_TIMEOUT;
    }

    /**
     * A client whose requests belong to a logged function; 0 takes the default timeout.
     */
    public HttpUtils(String functionCode, int connTimeout) {
        this(connTimeout);
        this.logfunctionCode = functionCode;
    }

    /**
     * No response cache is kept, so there is nothing to size.
     */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    /**
     * No response cache is kept, so nothing expires.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> response = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callBack.onSuccess((ResponseInfo<T>) response);
                        }
                    });
                } catch (final HttpException e) {
                    postFailure(callBack, e);
                } catch (final Exception e) {
                    postFailure(callBack, new HttpException(0, e.getMessage()));
                }
            }
        });
    }

    private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        Request.Builder request = new Request.Builder();
        RequestBody body = null;
        if (params != null) {
            for (NameValuePair pair : params.getQueryStringParams()) {
                urlBuilder.addQueryParameter(pair.getName(), pair.getValue());
            }
            for (NameValuePair header : params.getHeaders()) {
                request.addHeader(header.getName(), header.getValue());
            }
            body = requestBody(params);
        }
        if (!TextUtils.isEmpty(logfunctionCode)) {
            LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(logfunctionCode);
            if (logManagerEnum != null && !TextUtils.isEmpty(logManagerEnum.getFunctionId())) {
                request.addHeader("functionLogId", logManagerEnum.getFunctionId());
            }
        }
        if (method != HttpRequest.HttpMethod.GET && body == null) {
            body = RequestBody.create(null, new byte[0]);
        }
        request.url(urlBuilder.build()).method(method.toString(), method == HttpRequest.HttpMethod.GET ? null : body);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        Response response = client.newCall(request.build()).execute();
        try {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), response.message());
            }
            return new ResponseInfo<>(response.code(), text);
        } finally {
            response.close();
        }
    }

    /**
     * The body, in this order: the set entity, the JSON parameters, the files with the form
     * fields as multipart, or the form fields alone; null when there is none.
     */
    private static RequestBody requestBody(RequestParams params) throws Exception {
        HttpEntity entity = params.getBodyEntity();
        if (entity != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            String type = entity.getContentType() == null ? "text/plain; charset=utf-8" : entity.getContentType().getValue();
            return RequestBody.create(MediaType.parse(type), out.toByteArray());
        }
        String json = params.toString();
        if (json.length() > 0) {
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        }
        if (!params.getFileParams().isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (NameValuePair pair : params.getBodyParams()) {
                multipart.addFormDataPart(pair.getName(), pair.getValue());
            }
            for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
                multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
            return multipart.build();
        }
        if (!params.getBodyParams().isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair pair : params.getBodyParams()) {
                form.add(pair.getName(), pair.getValue());
            }
            return form.build();
        }
        return null;
    }
}
