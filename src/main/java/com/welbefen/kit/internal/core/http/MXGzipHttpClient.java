/*
 * Sends one server request described by a RequestParams and returns the response body as a string.
 * The URL is the configured server host plus the interface path. Only GET is handled; for any
 * other request type nothing is sent and null is returned. A GET gets the query string and its
 * headers, including predefined, network, domain, bearer, custom and tunnel headers. It is then
 * executed with a fresh cookie store and a gzip-accepting request, and toString reads the
 * ungzipped body. A new client is made per call and closed in the finally block.
 */
package com.welbefen.kit.internal.core.http;

import android.net.Uri;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.downloader.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class MXGzipHttpClient extends MXHttpClient {

	@Override
	protected String requestServer(RequestParams result) throws Exception {
		String json = null;
		MXMethod type = result.getRequestType();
		TreeMap<String, String> headers = result.getHeaders();
		List<NameValuePair> params = result.getParams();
		MXInterface wbinterface = result.getWbinterface();
		String url = MXKit.getInstance().getKitConfiguration().getServerHost()
				+ wbinterface.getFormatFace();
		final AndroidHttpClient httpClient = AndroidHttpClient.newInstance(
				MXKit.getInstance().getUseragent(), mContext);
		Uri uri = Uri.parse(url);
		String hostname = uri.getHost();
		int port = uri.getPort();
		String scheme = null;
		if (port == -1) {
			if (url.startsWith("https")) {
				scheme = "https";
			} else {
				scheme = "http";
			}
		}

		try {
		// With VPN enabled, the kit sets a proxy on this client before the request is built.
		if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
			MXKit.getInstance().setHttpClientProxy(httpClient);
		}

		if (type == MXMethod.GET) {
			if (params != null) {
				// Only values are URI-encoded, and every pair ends in '&'. Deleting the last
				// character drops that trailing '&', or the '?' when the list is empty. For
				// example, a=1 and b="x y" give url?a=1&b=x%20y.
				StringBuilder sb = new StringBuilder(url + "?");
				for (NameValuePair n : params) {
					sb.append(n.getName() + "=" + Uri.encode(n.getValue()) + "&");
				}
				url = sb.deleteCharAt(sb.length() - 1).toString();
			}
			HttpGet get = new HttpGet(url);
			// use the predefine headers
			if (headers != null && headers.size() > 0) {
				Iterator<?> iter = headers.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();
					get.addHeader(key, val);
				}
			}
			MXCacheManager cacheManager = MXCacheManager.getInstance();
			// Network and domain headers are skipped for the user-identify call and for any URL
			// containing the conversation message sync path.
			if (!url.endsWith(MXInterface.USER_IDENTIFY.getFormatFace())
					&& url.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC
							.getFormatFace()) == -1) {
				// A network ID of -999 means none was given, so the cached user's current identity
				// supplies it. With no cached user, the header is omitted.
				if (result.getRequestNetWorkID() != -999) {
					get.addHeader("NETWORK-ID",
							String.valueOf(result.getRequestNetWorkID()));
				} else {
					UserAccount user = cacheManager.getCurrentUser();
					if (user != null)
						get.addHeader("NETWORK-ID", String.valueOf(user
								.getCurrentIdentity().getNetwork_id()));

				}

				int domainId = MXKit.getInstance().getCurrentDomainId(mContext);
				// DOMAIN-ID is sent only for a positive id.
				if (domainId > 0) {
					get.addHeader("DOMAIN-ID", String.valueOf(domainId));
				}
			}
			MXPreferenceEngine engine = MXPreferenceEngine
					.getInstance(mContext);
			UserToken userToken = engine.getUserToken();
			// The bearer token goes on every URL except the OAuth2 one, and only when the stored
			// access token is non-empty.
			if (!url.endsWith(MXInterface.OAUTH2.getFormatFace())
					&& userToken != null && userToken.getAccess_token() != null
					&& !"".equals(userToken.getAccess_token())) {
				Log.e("MXGzipHttpClient",
						"add header key Authorization");
				get.addHeader("Authorization",
						"Bearer " + userToken.getAccess_token());
			}

			// Custom headers are looked up by the final URL, query string included. addHeader
			// appends, so a name already set is sent twice.
			HashMap<String, String> customHeaders = MXKit.getInstance()
					.getCustomHeaders(url);
			if (customHeaders != null && customHeaders.size() > 0) {
				for (Map.Entry<String, String> header : customHeaders.entrySet()) {
					get.addHeader(header.getKey(), header.getValue());
				}
			}
			UserAccount user = MXCacheManager.getInstance().getCurrentUser();
			if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)
					&& user != null) {
				get.addHeader("Tunnel-Use", user.getLogin_name());
			}
			boolean debugEnable = MXSharePreferenceEngine
					.isDebugEnable(mContext);
			if (debugEnable) {
				Log.e("MXGzipHttpClient", "url=" + url);
			}
			BasicHttpContext localContext = new BasicHttpContext();

			// Each request gets its own empty cookie store, so no cookies carry over between
			// calls.
			localContext.setAttribute(ClientContext.COOKIE_STORE,
					new BasicCookieStore());

			AndroidHttpClient.modifyRequestToAcceptGzipResponse(get);

			HttpResponse response = httpClient.execute(get, localContext);
			// The status is stored whatever its value, and the body is still read for error codes.
			errorCode = response.getStatusLine().getStatusCode();
			if (debugEnable) {
				Log.v("MXGzipHttpClient", "code="
						+ errorCode);
			}
			HttpEntity entity = response.getEntity();

			// A reply without a body (e.g. 204 No Content) has no entity and reads as an empty body.
			json = entity == null ? "" : toString(entity);

			if (debugEnable) {
				Log.v(wbinterface.getInsType(), "json=" + json);
			}
			if (entity != null) {
				// Consuming the entity drains any remaining content before the client is closed.
				entity.consumeContent();
			}
		}
		} finally {
			// Closing in finally releases the client even when building or executing the request
			// throws.
			httpClient.close();
		}
		return json;
	}

	/**
	 * Reads the ungzipped stream line by line and joins the lines without separators, so line
	 * breaks in the body are lost. The reader uses the platform default charset.
	 */
	private String toString(HttpEntity entity) throws IOException {
		InputStream responseStream = AndroidHttpClient
				.getUngzippedContent(entity);

		InputStreamReader responseStreamReader = new InputStreamReader(
				responseStream);

		BufferedReader responseBuffer = new BufferedReader(
				responseStreamReader);

		StringBuilder dump = new StringBuilder();

		String line = responseBuffer.readLine();

		while (line != null) {
			dump.append(line);
			line = responseBuffer.readLine();
		}

		responseBuffer.close();

		return dump.toString();
	}

}
