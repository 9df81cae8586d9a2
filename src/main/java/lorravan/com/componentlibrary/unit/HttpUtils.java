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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
                    final String body = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(null, (T) body, false));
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

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        String fullUrl = url;
        HttpEntity entity = null;
        if (params != null) {
            List<NameValuePair> query = params.getQueryStringParams();
            if (query != null && !query.isEmpty()) {
                StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
                for (int i = 0; i < query.size(); i++) {
                    NameValuePair pair = query.get(i);
                    sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
                fullUrl = sb.toString();
            }
            entity = params.getEntity();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method.toString());
        if (!TextUtils.isEmpty(logfunctionCode)) {
            LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(logfunctionCode);
            if (logManagerEnum != null && !TextUtils.isEmpty(logManagerEnum.getFunctionId())) {
                connection.setRequestProperty("functionLogId", logManagerEnum.getFunctionId());
            }
        }
        if (entity != null && method != HttpRequest.HttpMethod.GET) {
            connection.setDoOutput(true);
            if (entity.getContentType() != null) {
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        String body = buffer.toString("UTF-8");
        if (code >= 300) {
            throw new HttpException(code, connection.getResponseMessage());
        }
        return body;
    }
}
