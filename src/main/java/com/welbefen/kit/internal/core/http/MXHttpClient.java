/*
 * Sends one HTTP request described by a RequestParams and turns the reply into either a parsed
 * object or an MXError. request checks connectivity and calls requestServer. requestServer builds
 * the URL, method, body and headers, runs them on a client from getNewHttpClient, and returns the
 * body text while storing the status in the errorCode field. request then reads that field, so
 * each instance carries the status of its latest call. A 401 either signs the user out through
 * kickOutUser or starts an asynchronous token refresh, and any other status of 400 or more becomes
 * an MXError whose message comes from the body's errors.message or from ErrorHandler.
 */
package com.welbefen.kit.internal.core.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MXHttpClient {
	/**
	 * Overwritten by every request call and read by requestServer and getNewHttpClient for
	 * preferences, the trust store and the domain ID, so those methods rely on request having set
	 * it first.
	 */
	protected Context mContext;

	/**
	 * HTTP status of the last response that requestServer received; request compares it with 400
	 * to choose between the error path and the parse path.
	 */
	protected int errorCode = 0;

	/**
	 * Returns either an MXError or an instance of the interface's class parsed from the body, so
	 * callers tell the outcomes apart by type. A body that cannot be parsed makes the parse
	 * exception propagate instead.
	 */
	public Object request(Context context, RequestParams httpRequestParmas) throws Exception {
		mContext = context;
		// With a null context the network check is skipped and mContext stays null for the rest of
		// the call.
		if (context != null) {
			boolean connected = WBSysUtils.isNetworkConnected(context.getApplicationContext());
			if (!connected) {
				MXError error = new MXError();
				// Code -1 marks the no-network case; no request is sent.
				error.setErrorCode(-1);
				error.setMessage(mContext.getString(R.string.mx_error_no_network));
				error.setSilent(httpRequestParmas.isSilent());

				return error;
			}
		}
		String json = requestServer(httpRequestParmas);

		Class cls = httpRequestParmas.getWbinterface().getClazz();

		MXError err = new MXError();

		// Ajax requests stop here on an error status, without any 401 handling. The message is the
		// wrapped JSON built by requestServer, e.g. a 404 gives errorCode 404 and a message of
		// {"status":404,"data":"...","headers":{...}}.
		if (httpRequestParmas.isAjax()) {
			if (errorCode >= 400) {
				err.setErrorCode(errorCode);
				err.setMessage(json);
				return err;
			}
		}

		if (errorCode >= 400) {
			MXLog.log("mxpush", "[MXHttpClient] errorCode:" + errorCode);
			if (httpRequestParmas.getHttpUrl() == null) {
				MXLog.log("mxpush", "[MXHttpClient] hostUrl:" + MXKit.getInstance().getKitConfiguration().getServerHost());
				MXLog.log("mxpush", "[MXHttpClient] url:" + httpRequestParmas.getWbinterface().getFormatFace());
			} else {
				MXLog.log("mxpush", "[MXHttpClient] url:" + httpRequestParmas.getHttpUrl());
			}

			// The stored token and the preference store's readiness pick one of three branches.
			// When the store is not ready, a 401 falls through to the general error branch below.
			final UserToken userToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
			boolean isDBReday = MXPreferenceEngine.getInstance(mContext).isReday();
			MXLog.log("mxpush", "[MXHttpClient] isDBReday:" + isDBReday);
			// A 401 with no stored token leaves nothing to refresh, so the user is signed out.
			if (errorCode == 401 && userToken == null && isDBReday) {
				MXLog.log("mxpush", "[WBUserService] [" + 401 + "][token is null!!!]");
				MXLog.log("error", "[WBUserService] [" + 401 + "][token is null!!!]");
				err.setErrorCode(errorCode);
				kickOutUser(mContext, err);
			} else if (errorCode == 401 && userToken != null && isDBReday) {
				// refresh token
				MXLog.log("error", "[MXHttpClient] [request][401]refresh token");
				// The refresh runs asynchronously and this call still returns err below, with the
				// 401 code. The new token only reaches requests sent after the refresh succeeds.
				err.setErrorCode(errorCode);
				err.setSilent(httpRequestParmas.isSilent());
				String theUrl = null;
				int accountID = 0;
				try {
					if (httpRequestParmas.getHttpUrl() == null) {
						theUrl = httpRequestParmas.getWbinterface().getFormatFace();
					} else {
						theUrl = httpRequestParmas.getHttpUrl();
					}
					accountID = MXCacheManager.getInstance().getCurrentUser().getAccount_id();
				} catch (Exception e) {
					e.printStackTrace();
				}
				MXLog.log("error", "[MXHttpClient] [Exception]401 accountID is {} and  url is {}", accountID, theUrl);
				// The refresh goes out as a POST form to OAUTH2 with no content type, so
				// requestServer encodes these pairs as a URL-encoded form. Because the URL ends
				// with the OAUTH2 path, it also gets no Bearer header.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("grant_type", "refresh_token"));
				params.add(new BasicNameValuePair("refresh_token", userToken.getRefresh_token()));
				params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
				params.add(new BasicNameValuePair("account_id", "" + MXCacheManager.getInstance().getCurrentUser().getAccount_id()));
				RequestParams requestParamsx = new RequestParams();
				requestParamsx.setRequestType(MXMethod.POST);
				requestParamsx.setWbinterface(MXInterface.OAUTH2);
				requestParamsx.setHeaders(null);
				requestParamsx.setFiles(null);
				requestParamsx.setParams(params);
				MXHttpCallBack callBack = new MXHttpCallBack() {

					@Override
					public void success(Object body) {
						// The OAUTH2 interface's class must parse to a fastjson JSONObject for
						// this cast to work. The MQTT password is copied from the previously
						// stored token because this reply is not read for one.
						JSONObject json = (JSONObject) body;
						UserToken userToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
						UserToken newUserToken = new UserToken();
						newUserToken.setAccess_token(json.getString("access_token"));
						newUserToken.setToken_type(json.getString("token_type"));
						newUserToken.setExpires_in(json.getLongValue("expires_in"));
						newUserToken.setRefresh_token(json.getString("refresh_token"));
						newUserToken.setMqtt_password(userToken.getMqtt_password());
						MXLog.log("mxpush", "[MXHttpClient]401 refresh MQTT PWD");
						MXPreferenceEngine.getInstance(mContext).saveUserToken(newUserToken);
						WBSysUtils.setHeader2ImageLoader(mContext);

					}

					@Override
					public void failure(MXError error) {
						// A failed refresh signs the user out with the refresh call's own error.
						kickOutUser(mContext, error);
					}
				};
				callBack.setViewCallBack(new WBViewCallBack(mContext));
				MXLog.log("mxpush", "[MXHttpClient] [" + 401 + "][refresh token!]");
				// Runs on MXHttpClientAsync; this method does not wait and returns err with code
				// 401 straight away.
				new MXHttpClientAsync(callBack).execute(requestParamsx);
			} else {
				err.setErrorCode(errorCode);
				err.setSilent(httpRequestParmas.isSilent());
				// An empty or blank body gives nothing to read, so ErrorHandler builds the error
				// from the status code alone.
				if (json == null || json.trim().length() == 0) {
					err = ErrorHandler.handleException(mContext, errorCode);
					err.setSilent(httpRequestParmas.isSilent());
					MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is null", errorCode);
				} else {
					try {
						// Expects a body like {"errors":{"message":"..."}}. If "errors" is absent,
						// optJSONObject returns null and the optString call throws a
						// NullPointerException, which the catch below turns into the ErrorHandler
						// fallback.
						org.json.JSONObject errorJson = new org.json.JSONObject(json);
						String message = errorJson.optJSONObject("errors").optString("message");
						if (TextUtils.isEmpty(message)) {
							err = ErrorHandler.handleException(mContext, errorCode);
							err.setSilent(httpRequestParmas.isSilent());
						} else {
							err.setMessage(message);
						}
					} catch (Exception e) {
						err = ErrorHandler.handleException(mContext, errorCode);
						err.setSilent(httpRequestParmas.isSilent());
						MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is {}", errorCode, json);
						e.printStackTrace();
					}
				}
			}
			return err;
		} else {
			Object object;
			try {
				// A success status parses the body with fastjson into the interface's class. The
				// literal body "200" cannot be parsed that way and is returned as the String
				// itself.
				object = JSON.parseObject(json, cls);
			} catch (Exception e) {
				if ("200".equals(json)) {
					object = json;
				} else {
					MXLog.log("error", "[MXHttpClient] [request]parseObject error message is{} and json is {}", e.getMessage(),
							json);
					throw e;
				}

			}
			return object;
		}

	}

	/**
	 * Static so the refresh callback and other callers can use it without an instance. It returns
	 * at once when no user is cached, so repeated calls after clear do nothing. Otherwise it
	 * starts PushDataHandleService, clears the kit, stops the push connection, reports the
	 * conflict and stops the WebSocketService, in that order.
	 */
	public static void kickOutUser(Context context, MXError err) {
		MXLog.log("mxpush", "[MXHttpClient] [kickOutUser]");
		if (MXCacheManager.getInstance().getCurrentUser() == null) {
			return; // already signed out: a late 401 (e.g. of the exchange logout that clear sends) would loop
		}
		PushDataHandleService.startService(context, true);
		MXKit.getInstance().clear(context);
		PushConnectService.stopService(context);
		MXKit.getInstance().callbackUserConflict(err);
		context.stopService(new Intent(context, WebSocketService.class));
	}

	/**
	 * Builds the full URL, method, body and headers, executes the request, and returns the body
	 * text, or for Ajax requests a JSON wrapper around it. The status is left in errorCode.
	 */
	protected String requestServer(RequestParams httpRequestParams) throws Exception {

		MXMethod requestType = httpRequestParams.getRequestType();
		TreeMap<String, String> headers = httpRequestParams.getHeaders();
		List<NameValuePair> params = httpRequestParams.getParams();
		List<UploadFile> files = httpRequestParams.getFiles();
		String httpUrl = null;
		if (httpRequestParams.getHttpUrl() == null) {
			httpUrl = httpRequestParams.getWbinterface().getFormatFace();
		} else {
			httpUrl = httpRequestParams.getHttpUrl();
		}
		// Relative paths are prefixed with the configured server host, e.g. "/api/v1/users"
		// becomes host + "/api/v1/users". URLs starting with "http" are used as given.
		if (!httpUrl.startsWith("http")
				&& !httpUrl.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
			httpUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + httpUrl;
		}
		HttpClient httpClient = getNewHttpClient(httpUrl);

		HttpUriRequest method = null;
		if (requestType == MXMethod.GET) {
			// GET parameters become a query string. Values are URL-encoded as UTF-8 while names
			// are not. E.g. "/a?x=1" with b="c d" gives "/a?x=1&b=c+d". deleteCharAt drops the
			// trailing "&", or with an empty list drops the "?" or "&" that was just appended.
			if (params != null) {
				StringBuilder uBuilder = null;
				if (httpUrl.indexOf("?") != -1)
					uBuilder = new StringBuilder(httpUrl + "&");
				else
					uBuilder = new StringBuilder(httpUrl + "?");
				for (NameValuePair nv : params)
					uBuilder.append(nv.getName() + "=" + URLEncoder.encode(nv.getValue(), "UTF-8") + "&");
				httpUrl = uBuilder.deleteCharAt(uBuilder.length() - 1).toString();
			}
			method = new HttpGet(httpUrl);
		}

		if (requestType == MXMethod.POST) {
			method = new HttpPost(httpUrl);
		}

		if (requestType == MXMethod.DELETE) {
			method = new HttpDelete(httpUrl);
		}
		if (requestType == MXMethod.PUT) {
			method = new HttpPut(httpUrl);
		}

		// Caller headers are added first. The headers added later use addHeader too, except
		// Authorization, which is only added when the caller supplied none.
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				method.addHeader(entry.getKey(), entry.getValue());
			}
		}
		if (requestType == MXMethod.POST || requestType == MXMethod.PUT) {
			HttpEntity entityBody = null;
			// Any file turns the body into multipart, and the params then travel as UTF-8 text
			// parts beside the files.
			if (files != null && files.size() > 0) {
				String boundary = httpRequestParams.getBoundary();
				if (!TextUtils.isEmpty(boundary)) {
					entityBody = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, null);
				} else {
					entityBody = new MultipartEntity();
				}
				for (int i = 0; i < files.size(); i++) {
					UploadFile mUploadFile = files.get(i);
					FileBody fileBody = new FileBody(mUploadFile.getFile());

					// Each file uses its form ID as the part name when one is set, and otherwise
					// the shared default name.
					if (!TextUtils.isEmpty(mUploadFile.getFormId()))
						((MultipartEntity) entityBody).addPart(mUploadFile.getFormId(), fileBody);
					else
						((MultipartEntity) entityBody).addPart("[uploading][]data", fileBody);


					// The file-name text part is added only when no custom boundary was given.
					if (TextUtils.isEmpty(boundary)) {
						if (mUploadFile.getFileName() != null && !"".equals(mUploadFile.getFileName()))
							((MultipartEntity) entityBody).addPart(
									"[uploading][]data_file_name",
									new StringBody(mUploadFile.getFileName(), Charset
											.forName(HTTP.UTF_8)));
					}
				}

				if (params != null) {
					for (NameValuePair nvp : params) {
						String key = nvp.getName();
						String value = nvp.getValue();
						Log.e(key, value);
						StringBody stringBody = new StringBody(value, Charset.forName(HTTP.UTF_8));
						((MultipartEntity) entityBody).addPart(key, stringBody);

					}
				}
				if (!TextUtils.isEmpty(httpRequestParams.getContentType())) {
					method.setHeader("Content-Type", httpRequestParams.getContentType());
					method.setHeader("Accept", "*/*");
				}
			} else {
				if (!TextUtils.isEmpty(httpRequestParams.getContentType())) {
					method.setHeader("Content-Type", httpRequestParams.getContentType());
					method.setHeader("Accept", "*/*");
				}


				// Sends the params as one flat JSON object of string values; no params send "{}".
				if ("application/json".equals(httpRequestParams.getContentType())) {
					org.json.JSONObject jsonParams = new org.json.JSONObject();
					if (params != null) {
						for (NameValuePair nvp : params) {
							jsonParams.put(nvp.getName(), nvp.getValue());
						}
					}
					entityBody = new StringEntity(jsonParams.toString(), "UTF-8");
				} else if (httpRequestParams.isAjax() && !TextUtils.isEmpty(httpRequestParams.getContentType()) && httpRequestParams.getContentType().contains("text")) {
					entityBody = new StringEntity(httpRequestParams.getParameters(), HTTP.UTF_8);
				} else {
					// The default body is a UTF-8 URL-encoded form. With null params the entity
					// stays null and the POST or PUT carries no body.
					if (params != null) {
						entityBody = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					}
				}
			}
			if (requestType == MXMethod.POST) {
				((HttpPost) method).setEntity(entityBody);
			}
			if (requestType == MXMethod.PUT) {
				((HttpPut) method).setEntity(entityBody);
			}
		}
		// The user-identify and message-sync URLs get neither NETWORK-ID nor DOMAIN-ID. For other
		// URLs, a request network ID of -999 means none was given, and the current user's identity
		// supplies it if a user is cached.
		if (!httpUrl.endsWith(MXInterface.USER_IDENTIFY.getFormatFace())
				&& httpUrl.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) == -1) {
			if (httpRequestParams.getRequestNetWorkID() != -999) {
				method.addHeader("NETWORK-ID", String.valueOf(httpRequestParams.getRequestNetWorkID()));

			} else {
				UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
				if (currentUser != null)
					method.addHeader("NETWORK-ID", String.valueOf(currentUser.getCurrentIdentity().getNetwork_id()));
			}

			int domainId = MXKit.getInstance().getCurrentDomainId(mContext);
			// DOMAIN-ID is sent only for positive domain IDs.
			if (domainId > 0) {
				method.addHeader("DOMAIN-ID", String.valueOf(domainId));
			}

		}

		boolean isDebug = MXSharePreferenceEngine.isDebugEnable(mContext);


		UserToken mUserToken = null;
		try {
			mUserToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The Bearer token goes only to URLs on the configured server host, never to the OAUTH2
		// token endpoint, and only when a non-empty access token is stored.
		if (httpUrl.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())
				&& !httpUrl.endsWith(MXInterface.OAUTH2.getFormatFace())
				&& mUserToken != null && !TextUtils.isEmpty(mUserToken.getAccess_token())) {
			if (isDebug)
				Log.e("MXHttpClient", "add header key Authorization");
			if (method.getHeaders("Authorization") == null || method.getHeaders("Authorization").length == 0)
				method.addHeader("Authorization", "Bearer " + mUserToken.getAccess_token());
		}


		// add custom headers for the url
		HashMap<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(httpUrl);
		// Per-URL custom headers from MXKit are added last, after all headers set above.
		if(customHeaders != null && customHeaders.size()>0){
			for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
				method.addHeader(entry.getKey(), entry.getValue());
			}
		}

		if (isDebug)
			Log.e("MXHttpClient", "url=" + httpUrl);

		if (httpUrl.contains("/api/v1/conversations")) {
			MXLog.log("mxdebug", "[mesage_send]sent to server:" + httpUrl);
		}
		HttpResponse response = httpClient.execute(method);
		// The status is stored before the body is read so that request can read it after this
		// method returns.
		errorCode = response.getStatusLine().getStatusCode();
		Header[] header = response.getAllHeaders();
		if (isDebug)
			Log.v("MXHttpClient", "code==============" + errorCode);

		// A reply without a body (e.g. 204 No Content) has no entity and reads as an empty body.
		InputStream is = response.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			result.write(buffer, 0, len);
		}
		// The body bytes are decoded with the platform default charset.
		String json = new String(result.toByteArray());
		try {
			is.close();
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isDebug)
			Log.v(httpRequestParams.getWbinterface().getInsType(), "json=" + json);

		// Ajax callers get {"status":code,"data":body,"headers":{name:value}}. When header names
		// repeat, only the last value is kept.
		if (httpRequestParams.isAjax()) {
			JSONObject responseJson = new JSONObject();
			responseJson.put("status", errorCode);
			responseJson.put("data", json);
			JSONObject responseHeader = new JSONObject();
			for (Header head : header) {
				responseHeader.put(head.getName(), head.getValue());
			}
			responseJson.put("headers", responseHeader);
			json = responseJson.toJSONString();
		}

		return json;
	}

	/**
	 * Builds a new client for every request, with timeouts, buffer size, redirect setting and user
	 * agent taken from the kit configuration. If any step throws, the catch returns a plain
	 * DefaultHttpClient with the same settings but without the custom trust store or scheme
	 * registry.
	 */
	private HttpClient getNewHttpClient(String url) {
		HttpParams params = null;
		try {
			// Connections use the trust store from KeyStoreUtils through MXSSLSocketFactory, with
			// strict hostname checking.
			KeyStore trustStore = KeyStoreUtils.getTrustStore(mContext);
			SSLSocketFactory sf = new MXSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
			HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());
			HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());
			HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
			try {
				params.setParameter("http.connection.timeout", MXKit.getInstance().getKitConfiguration().getConntimeout());// connection
																															// time
																															// out
			} catch (Exception e) {
				e.printStackTrace();
			}

			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			int port = uri.getPort();
			if (port == -1) {
				if (url.startsWith("https")) {
					port = 443;
				} else {
					port = 80;
				}
			}

			// 添加useagent到http客户端的params内部
			addMXUseAgent(params);

			SchemeRegistry registry = new SchemeRegistry();

			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
			registry.register(new Scheme("https", sf, port));
			ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params, registry);
			DefaultHttpClient httpCient = new DefaultHttpClient(clientConnectionManager, params);

			// With VPN enabled, the kit installs its proxy on the client and the current login
			// name is set in the params.
			if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
				MXKit.getInstance().setHttpClientProxy(httpCient);
				MXLog.log("apptunnel", "httpClient add http proxy,proxy port is " + MXKit.getInstance().getProxyPort() + ",original url is [" + url + "]");
				// 在Http头添加用户名
				addProxyHeader(params);

			} else if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext) && MXKit.getInstance().getVpnInitTask() != null) {
				// 初始化vpn
				MXKit.getInstance().getVpnInitTask().execute(mContext, new MXAppLauncher.MXTaskExecuteListener() {

					@Override
					public void onFail(MXError error) {

					}

					@Override
					public void onComplete() {

					}
				});

			}
			return httpCient;
		} catch (Exception e) {
			// Fallback when building the trust store or the SSL factory fails. The same parameters
			// are applied to a client with the library's default schemes.
			params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
			HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());
			HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());
			HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
			try {
				params.setParameter("http.connection.timeout", MXKit.getInstance().getKitConfiguration().getConntimeout());// connection
																															// time
																															// out
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// 添加useagent到http客户端的params内部
			addMXUseAgent(params);

			DefaultHttpClient client = new DefaultHttpClient(params);

			// The proxy setup here ignores its own exceptions, so the client is returned even if
			// installing the proxy fails.
			if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
				try {
					MXKit.getInstance().setHttpClientProxy(client);
				} catch (Exception e1) {
				}
				MXLog.log("apptunnel", "httpClient add http proxy,proxy port is " + MXKit.getInstance().getProxyPort() + ",original url is [" + url + "]");
				// 在Http头添加用户名
				addProxyHeader(params);
			}
			return client;
		}
	}

	protected void addMXUseAgent(HttpParams params) {
		// The user agent comes from MXKit and is applied to every client this class builds.
		params.setParameter(CoreProtocolPNames.USER_AGENT, MXKit.getInstance().getUseragent());
	}

	protected void addProxyHeader(HttpParams params) {
		// Sets the login name under "Tunnel-Use" only when a user is cached; without one, nothing
		// is added.
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account != null) {
			params.setParameter("Tunnel-Use", account.getLogin_name());
		}
	}

}
