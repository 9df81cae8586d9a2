/*
 * Turns failures into MXError objects that carry an error code and a localized message with that
 * code formatted in. The exception overload tests the exception's type in a fixed order and keeps
 * the first match, so a subclass gets its own code only when its test comes before any test for
 * its superclass. Anything unmatched gets the general fallback code. The int overload instead
 * offsets a server-supplied code before formatting it into a different string resource.
 */
package com.welbefen.kit.api;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 错误处理类
 *
 */
public class ErrorHandler {

    @SuppressWarnings("unused")
    private static ErrorHandler instance;

    private static Object lock = new Object();

    /**
     * Example: a SocketTimeoutException is also an InterruptedIOException and an IOException, but
     * its own test comes first, so it gets -1002; a plain IOException falls through to -1013.
     */
    public static MXError handleException(Context context, Exception e) {

        MXError apiError = new MXError();
        // HttpHostConnectException
        if (e instanceof HttpHostConnectException) {
            apiError.setErrorCode(-1004);
        } else // UnknownHostException
        if (e instanceof UnknownHostException) {
            apiError.setErrorCode(-1006);
        } else // ConnectTimeoutException
        if (e instanceof ConnectTimeoutException) {
            apiError.setErrorCode(-1001);
        } else // SocketTimeoutException
        if (e instanceof SocketTimeoutException) {
            apiError.setErrorCode(-1002);
        } else // NoRouteToHostException
        if (e instanceof NoRouteToHostException) {
            apiError.setErrorCode(-1005);
        } else
        // SSLHandshakeException
        if (e instanceof SSLHandshakeException) {
            apiError.setErrorCode(-1021);
        } else // SSLProtocolException
        if (e instanceof SSLProtocolException) {
            apiError.setErrorCode(-1018);
        } else // SSLException
        if (e instanceof SSLException) {
            apiError.setErrorCode(-1020);
        } else // NoHttpResponseException
        if (e instanceof NoHttpResponseException) {
            apiError.setErrorCode(-1011);
        } else // InterruptedIOException
        if (e instanceof InterruptedIOException) {
            apiError.setErrorCode(-1012);
        } else // IOException
        if (e instanceof IOException) {
            apiError.setErrorCode(-1013);
        } else // SocketException
        if (e instanceof SocketException) {
            apiError.setErrorCode(-1014);
        } else // ConnectException
        if (e instanceof ConnectException) {
            apiError.setErrorCode(-1015);
        } else // ClientProtocolException
        if (e instanceof ClientProtocolException) {
            apiError.setErrorCode(-1016);
        } else
        {
            apiError.setErrorCode(-1000);
        }

        // The resource string is used as a format pattern with one argument, the code as a decimal
        // string, so the message for -1002 contains "-1002".
        apiError.setMessage(String.format(context.getString(R.string.mx_error_network), String.valueOf(apiError.getErrorCode())));

        return apiError;
    }


    /**
     * Example: server code 403 becomes 100403, which keeps non-negative server codes apart from
     * the negative client codes above; int addition wraps for inputs above Integer.MAX_VALUE minus
     * 100000.
     */
    public static MXError handleException(Context context, int serverErrorCode) {

        MXError apiError = new MXError();

        // 服务端错误码统一加上100000
        apiError.setErrorCode(serverErrorCode + 100000);
        apiError.setMessage(String.format(context.getString(R.string.mx_error_server), String.valueOf(apiError.getErrorCode())));
        return apiError;
    }

}
