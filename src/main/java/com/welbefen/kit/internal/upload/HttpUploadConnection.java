/*
 * Sends one segment of a file per call as an HTTP POST whose body is the wrapper's current bytes
 * and whose Content-Range header is built from its indices, then routes the server's answer to an
 * HttpFileUploader.UploadCallback. upload() runs generateConnection, doPost and handlestRequest in
 * that order, and the three share the urlConn and fileInfo fields, so they only work in that
 * sequence on one instance. A 201 reply means the segment was accepted, a 200 carries the final
 * body to onSingleComplete, and any other code goes to handleException. On a 401, handleException
 * either kicks the user out or refreshes the OAuth2 token asynchronously.
 */
package com.welbefen.kit.internal.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.KeyStoreUtils;
import com.welbefen.kit.internal.core.http.MXCustomTrustManager;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.http.MXTls12SocketFactory;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Per-upload state lives in instance fields, so one instance should drive one upload at a time.
 */
public class HttpUploadConnection {

	/**
	 * Line terminator used when generateResponseHeaders joins "key: value" pairs.
	 */
	public static final String HEADER_SPLIT = "\r\n";
	public static final String POST = "POST";
    // Delegates to the platform's default host name check
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
	private static String LOGTAG = HttpUploadConnection.class.getSimpleName();
	/**
	 * Opened by generateConnection, written by doPost and read by handlestRequest; each upload()
	 * call replaces it.
	 */
	private HttpURLConnection urlConn;
	private UploadFileWrapper fileInfo;
	private DataOutputStream out;
	private HttpFileUploader.UploadCallback callback;
	/**
	 * Used for preferences, the trust store, the VPN check and kick-out, while upload's own
	 * context argument feeds error messages.
	 */
	private Context mContext;


	public HttpUploadConnection(Context _context) {
		mContext = _context;
	}

	/**
	 * Any exception from the three steps, including an I/O failure while writing or reading,
	 * becomes an MXError with code -1 and a generic connect-fail message; with a null callback it
	 * is only swallowed.
	 */
	public void upload(Context context, UploadFileWrapper fileInfo, RequestParams params, HttpFileUploader.UploadCallback callback) {
		try {
			this.fileInfo = fileInfo;
			this.callback = callback;

			generateConnection(params);
			doPost();
			handlestRequest(context, fileInfo);
		} catch (Exception e) {
			if (callback != null) {
				e.printStackTrace();
				MXError errorInfo = ErrorHandler.handleException(context, e);
				errorInfo.setErrorCode(-1);
				errorInfo.setMessage(context.getString(R.string.mx_error_connect_fail_pls_try_later));
				callback.onFail(fileInfo, errorInfo);
			}
		}
	}

	/**
	 * [handlestRequest]
	 * 
	 * @param fileInfo
	 * @throws java.io.IOException
	 *             if an error occurs while contacting the server.
	 */
	private void handlestRequest(Context context, UploadFileWrapper fileInfo) throws IOException {

		urlConn.getContentLength();
		// Sends the request if needed and blocks until the status line arrives; everything below
		// depends on this code.
		int responseCode = urlConn.getResponseCode();
		String mimeType = urlConn.getContentType();

		// A server-supplied content type replaces the wrapper's MIME type, so the next segment's
		// Content-Type header in doPost uses it.
		if (mimeType != null)
			fileInfo.setMimeType(mimeType);
		generateResponseHeaders(urlConn);

		String result;
		if (responseCode != HttpURLConnection.HTTP_CREATED) {

			InputStream is = null;
			// For status codes of 400 and above HttpURLConnection throws from getInputStream, so
			// the error stream is read instead.
			try {
				Log.e(LOGTAG, "[handlestRequest]getInputStream!");
				is = urlConn.getInputStream();
			} catch (Exception e1) {
				Log.e(LOGTAG, "[handlestRequest]getErrorStream!");
				e1.printStackTrace();
				is = urlConn.getErrorStream();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024 * 8];
			int len;
			while (true) {
				len = is.read(buff);
				if (len == -1)
					break;
				baos.write(buff, 0, len);
			}
			// The body is decoded with the platform default charset and trimmed before it is
			// passed on.
			result = new String(baos.toByteArray());

			is.close();
			baos.close();

			is.close();

			result = result.trim();
			// disconnect
			urlConn.disconnect();

			// A 200 reply reports progress first and then hands the response text to
			// onSingleComplete as the finished upload.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				callback.onProgress(fileInfo);
				callback.onSingleComplete(fileInfo, result);
			} else {
				handleException(context, responseCode, result);
			}
		} else

		{
			// 201: segment accepted
			if (fileInfo.isLastSegment()) {
				// When the accepted segment ends at or past the file length, onReupload is called
				// instead of onProgress.
				callback.onReupload(fileInfo);
			} else {
				callback.onProgress(fileInfo);
			}
		}

	}

	// 401 without token: kick out; 401 with token: refresh it; otherwise report the failure.
	private void handleException(Context context, int responseCode, String result) {
		// The stored token decides the 401 handling: without one the session is ended at once;
		// with one a refresh is attempted.
		UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
		if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && userToken == null) {
			kickOutUser(ErrorHandler.handleException(context, responseCode));
		} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && userToken != null) {

			// Form fields for an OAuth2 refresh_token grant, sent to the OAUTH2 interface as a
			// POST.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("grant_type", "refresh_token"));
			list.add(new BasicNameValuePair("refresh_token", userToken.getRefresh_token()));
			list.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
			list.add(new BasicNameValuePair("account_id", MXCacheManager.getInstance().getCurrentUser().getAccount_id()
					+ ""));
			RequestParams params = new RequestParams();
			params.setRequestType(MXMethod.POST);
			params.setWbinterface(MXInterface.OAUTH2);
			params.setHeaders(null);
			params.setFiles(null);

			params.setParams(list);
			// Neither refresh outcome calls the upload callback; on success only the stored token
			// and the image loader's headers change.
			MXHttpCallBack callBack = new MXHttpCallBack() {

				@Override
				public void success(Object object) {
					JSONObject js = (JSONObject) object;
					UserToken token = new UserToken();
					token.setAccess_token(js.getString("access_token"));
					token.setToken_type(js.getString("token_type"));
					token.setExpires_in(js.getLongValue("expires_in"));
					token.setRefresh_token(js.getString("refresh_token"));
					token.setMqtt_password(js.getString("mqtt_password"));
					MXLog.log("mxpush", "[HttpUploadConnection]401 refresh MQTT PWD");
					MXPreferenceEngine.getInstance(mContext).saveUserToken(token);
					WBSysUtils.setHeader2ImageLoader(mContext);
				}

				@Override
				public void failure(MXError error) {
					kickOutUser(error);

				}
			};
			// The refresh runs asynchronously, so handleException returns before the new token
			// exists.
			MXHttpClientAsync task = new MXHttpClientAsync(callBack);
			callBack.setViewCallBack(new WBViewCallBack(mContext));
			task.execute(params);
		} else {

			// Any other status keeps the default error text unless the body parses as
			// {"errors":{"message":...}} with a non-empty message; a body without "errors" throws
			// inside the try and keeps the default.
			MXError errorInfo = ErrorHandler.handleException(context, responseCode);
			if (result == null || result.trim().length() == 0) {
				MXLog.log("error", "[HttpUploadConnection] [handleException]result is null");

			} else {
				try {
					org.json.JSONObject errorJS = new org.json.JSONObject(result);
					String errorMessage = errorJS.optJSONObject("errors").optString("message");
					if (!TextUtils.isEmpty(errorMessage)) {

						errorInfo.setMessage(errorMessage);
					}
				} catch (Exception e) {
					MXLog.log("error", "[HttpUploadConnection] [handleException]result is{}", result);
					e.printStackTrace();
				}
			}
			// Resets the wrapper's start to zero before onFail.
			fileInfo.setStartIndex(0);
			callback.onFail(fileInfo, errorInfo);
		}
	}

	/**
	 * Clears cached data and destroys the shared MXContext before notifying the kit of a user
	 * conflict.
	 */
	private void kickOutUser(MXError error) {
		MXCacheManager.getInstance().clearCache(this.mContext);
		MXContext.getInstance().destory();
		MXKit.getInstance().callbackUserConflict(error);
	}

	/**
	 * 
	 * [generateResponseHeaders]
	 * 
	 * @param urlConn
	 * @return the response headers, one "key: value" per line
	 */
	private String generateResponseHeaders(HttpURLConnection urlConn) {
		StringBuffer sb = new StringBuffer();
		Set<String> keys = urlConn.getHeaderFields().keySet();
		for (String key : keys) {
			// HttpURLConnection maps the status line under a null key, which is skipped.
			if (key == null) {
				continue;
			}
			String value = urlConn.getHeaderField(key);
			sb.append(key + ": " + value + HEADER_SPLIT);
		}
		return sb.toString();
	}

	private void generateConnection(RequestParams params) {
		MXInterface inter = params.getWbinterface();
		String url = null;
		// An explicit HTTP URL wins; otherwise the interface path is used, prefixed with the
		// configured server host unless it already starts with "http".
		if (!TextUtils.isEmpty(params.getHttpUrl())) {
			url = params.getHttpUrl();
		}
		if ((url == null) && (inter != null) && (inter.getFormatFace() != null)) {
			String baseUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
			String path = inter.getFormatFace();
			if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
				url = baseUrl + inter.getFormatFace();
			} else {
				url = inter.getFormatFace();
			}

		}
		try {

			URL requestUrl = new URL((url));
			// Create the connection
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			int callerPort = uri.getPort();
			boolean isHttps = false;
			if (callerPort == -1) {
				isHttps = url.startsWith("https");
			}
			// With VPN enabled the kit supplies the connection through its proxy instead of a
			// direct openConnection.
			if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
				// Add vpn proxy support.
				urlConn = MXKit.getInstance().setHttpURLConnectionProxy(requestUrl);
			} else {
				urlConn = (HttpURLConnection) requestUrl.openConnection();
			}

			// For https a second connection is opened with the app trust store, replacing the one
			// above; if that setup throws, only a stack trace is printed and the first connection
			// is kept.
			if (url.startsWith("https")) {
				try {
					KeyStore trustStore = KeyStoreUtils.getTrustStore(mContext);
					TrustManager[] trustManagers = { new MXCustomTrustManager(trustStore) };

					SSLContext context = SSLContext.getInstance("TLS");
					context.init(null, trustManagers, null);
					// setDefaultSSLSocketFactory is static, so it applies to every
					// HttpsURLConnection opened later in the process.
					HttpsURLConnection
							.setDefaultSSLSocketFactory(new MXTls12SocketFactory(context.getSocketFactory()));
					HttpsURLConnection httpsConn;
					if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
						// Add vpn proxy support.
						httpsConn = MXKit.getInstance().setHttpsURLConnectionProxy(requestUrl);
					} else {
						httpsConn = (HttpsURLConnection) requestUrl.openConnection();
					}

					httpsConn.setHostnameVerifier(DO_NOT_VERIFY);
					urlConn = httpsConn;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			addMXUseAgent(urlConn);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void doPost() throws IOException {
		Log.e(LOGTAG, "[doPost]");

		// Output must be enabled before connect for the segment to be written as the request body.
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);

		urlConn.setRequestMethod(POST);

		urlConn.setUseCaches(false);
		urlConn.setInstanceFollowRedirects(true);

		String fileName = fileInfo.getUploadFile().getFileName();

		if (fileName == null) {
			fileName = fileInfo.getUploadFile().getFile().getName();
		}

		if (fileName != null) {
			// URL-encoding in UTF-8 keeps non-ASCII names valid inside the header; if both name
			// sources are null the header carries "null".
			fileName = URLEncoder.encode(fileName, "UTF-8");
		}

		urlConn.setRequestProperty("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		urlConn.setRequestProperty("Connection", "close");
		urlConn.setRequestProperty("Content-Length", fileInfo.getData().length + "");
		urlConn.setRequestProperty("Content-Type", fileInfo.getMimeType());
		// Inclusive byte range, e.g. a 50000-byte file with 20480-byte segments gives "bytes
		// 0-20479/50000" first and "bytes 40960-49999/50000" last.
		urlConn.setRequestProperty("Content-Range", "bytes " + fileInfo.getStartIndex() + "-" + fileInfo.getEndIndex()
				+ "/" + fileInfo.getFileLength());
		// Derived from path, name and contextID, so every segment of one upload carries the same
		// value.
		urlConn.setRequestProperty("Session-ID", fileInfo.getSessionId() + "");

		Log.e(LOGTAG, "[doPost]Session-ID:" + fileInfo.getSessionId() + "");
		Log.e(LOGTAG,
				"[doPost]Content-Range" + "bytes " + fileInfo.getStartIndex() + "-" + fileInfo.getEndIndex() + "/"
						+ fileInfo.getFileLength());

		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		if (user != null) {
			urlConn.setRequestProperty("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));

			int domainId = MXKit.getInstance().getCurrentDomainId(mContext);

			// The DOMAIN-ID header is only sent for a positive domain id.
			if (domainId > 0) {
				urlConn.setRequestProperty("DOMAIN-ID", String.valueOf(domainId));
			}
		}
		UserToken token = MXPreferenceEngine.getInstance(mContext).getUserToken();
		if (token != null && token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
			Log.e(LOGTAG, "add header key Authorization");
			urlConn.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
		}

		// Custom headers are applied last, so one with the same key replaces any header set above.
		HashMap<String, String> m = MXKit.getInstance().getCustomHeaders(urlConn.getURL().toString());
		if (m != null && m.size() > 0) {
			for (Map.Entry<String, String> entry : m.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				urlConn.setRequestProperty(key, value);

			}
		}
		// Request properties must all be set before connect; later calls would throw.
		urlConn.connect();

		out = new DataOutputStream((urlConn.getOutputStream()));

		// check status
		if (fileInfo.getUpluadStatus() != UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
			fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_UPLOADING);
		}
		// write data
		out.write(fileInfo.getData());
		out.flush();
		out.close();
	}

	/**
	 * Sets the kit's User-Agent on the connection, for both http and https.
	 */
	private void addMXUseAgent(HttpURLConnection conn) {
		conn.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
	}

}
