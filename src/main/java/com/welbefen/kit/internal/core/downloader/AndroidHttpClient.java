/*
 * Sets up a DefaultHttpClient through newInstance with a user agent and 60-second connect and read
 * timeouts; callers can add the gzip Accept-Encoding header to a request, read the reply through
 * getUngzippedContent, and close the client when finished.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * An HTTP client with the given user agent and fixed timeouts, with helpers to ask for and
 * unpack gzip replies. close() releases its connections.
 */
public class AndroidHttpClient extends DefaultHttpClient {

    /**
     * In milliseconds (60 seconds), used for both the connect timeout and the socket read timeout.
     */
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    /**
     * Private, so every instance comes from newInstance with its preset parameters.
     */
    private AndroidHttpClient(HttpParams params) {
        super(params);
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new AndroidHttpClient(params);
    }

    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    /**
     * The entity's stream, unpacked when the reply is gzip-encoded.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // contains rather than equals, so any encoding value holding gzip is unpacked; a null
        // stream or a missing header returns the stream as is.
        if (in != null && encoding != null && encoding.getValue().contains("gzip")) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    public void close() {
        // Shutting down the connection manager closes its connections; the client cannot send
        // requests afterwards.
        getConnectionManager().shutdown();
    }
}
