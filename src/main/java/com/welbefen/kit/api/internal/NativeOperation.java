/*
 * Parses a bridge URL string into an operation name, a JSON argument array, a callback index and
 * key/value maps, which callers then read through the getters. construct is the entry point. It
 * first takes a '$$' segment into h5Parameters or a '#' segment into routeUrl, then uses the text
 * before '?' as the operation and passes each '&'-separated query piece to handleParmaArray. Bare
 * tokens become the argument array or, when they decode to a JSON object, key/value pairs.
 * Key/value pairs go through handleKVParameter, which sorts known keys into param, callbackIndex
 * or extParamMap and all other keys into urlParamMap. Decoding uses UTF-8, and parse failures are
 * printed and skipped, so earlier state is kept.
 */
package com.welbefen.kit.api.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class NativeOperation {
	// 方法名
	private String operation;
	// 参数
	private JSONArray param;
	// 响应的index
	private String callbackIndex;
	// url参数列表
	private Map<String, String> urlParamMap = new HashMap<String, String>();
	// M+ H5打开原生页面时，混合模式不支持标题、路由等信息的传递如：标题、uri等路由信息，需要传递以下字段
	private String h5Parameters;

	//路由参数
	private String routeUrl;

	//发送该请求的 message Id
	private int messageId;

	private String appLaunchPath;

	/**
	 * @return the param
	 */
	public JSONArray getParam() {
		return param;
	}

	/**
	 * @param param
	 *            the param to set
	 */
	public void setParam(JSONArray param) {
		this.param = param;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * @return the callbackIndex
	 */
	public String getCallbackIndex() {
		return callbackIndex;
	}

	/**
	 * @param callbackIndex
	 *            the callbackIndex to set
	 */
	public void setCallbackIndex(String callbackIndex) {
		this.callbackIndex = callbackIndex;
	}

	/**
	 * @return the extParamMap
	 */
	public Map<String, String> getExtParamMap() {
		return extParamMap;
	}

	/**
	 * @param extParamMap
	 *            the extParamMap to set
	 */
	public void setExtParamMap(Map<String, String> extParamMap) {
		this.extParamMap = extParamMap;
	}

	// 参数列表
	private Map<String, String> extParamMap = new HashMap<String, String>();

	/**
	 * @return the urlParamMap
	 */
	public Map<String, String> getUrlParamMap() {
		return urlParamMap;
	}

	/**
	 * @param urlParamMap
	 *            the urlParamMap to set
	 */
	public void setUrlParamMap(Map<String, String> urlParamMap) {
		this.urlParamMap = urlParamMap;
	}

	/**
	 * @return the h5Parameters
	 */
	public String getH5Parameters() {
		return h5Parameters;
	}

	/**
	 * Only stored and returned here; parsing never sets it.
	 */
	private boolean isFromJs;

	public boolean isFromJs() {
		return isFromJs;
	}

	public void setFromJs(boolean isFromJs) {
		this.isFromJs = isFromJs;
	}

	/**
	 * 获得参数列表
	 * 
	 * @return
	 */
	public String getExtParamForUrl() {
		// Joins every extParamMap entry as key=value with '&' between them, without re-encoding
		// and in HashMap iteration order; an empty map yields an empty string.
		String rtnStr = "";
		if (!extParamMap.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			Iterator iterator = extParamMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				sb.append(entry.getKey()).append("=").append(entry.getValue());
				sb.append("&");
			}
			rtnStr = sb.toString();
			// Drops the trailing '&' left by the loop, e.g. {conversation_id=7} builds
			// 'conversation_id=7&' and returns 'conversation_id=7'.
			if (rtnStr.indexOf("&") != -1) {
				rtnStr = rtnStr.substring(0, rtnStr.length() - 1);
			}
		}
		return rtnStr;
	}

	public String getAppLaunchPath() {
		return appLaunchPath;
	}

	public void setAppLaunchPath(String appLaunchPath) {
		this.appLaunchPath = appLaunchPath;
	}

	/**
	 * A null or empty url leaves every field unchanged. Fields are only assigned, never cleared,
	 * so reusing one instance for a second url keeps any values from the first that the second
	 * does not overwrite.
	 */
	public void construct(String url) {
		if (!TextUtils.isEmpty(url)) {
			// '$$' is checked first, so when a url has both, the '#' stays in the url and is
			// parsed as part of the query. Limit -1 keeps an empty trailing segment, so index 1
			// always exists.
			if (url.contains("$$")) {
				String[] tempString = url.split("\\$\\$", -1);
				h5Parameters = tempString[1];
				url = tempString[0];
			}else if(url.contains("#")){
				String[] tempString = url.split("#", -1);
				routeUrl = tempString[1];
				url = tempString[0];
			}

			// 拆分出方法名
			String[] fullUrl = url.split("\\?");
			operation = fullUrl[0];
			String args = null;
			if (fullUrl.length == 2)
				args = fullUrl[1];// 参数列表
			if (args != null && !"".equals(args)) {
				String[] params = args.split("&");
				handleParmaArray(params);
			}

			if (fullUrl != null && fullUrl.length > 0) {
				if (fullUrl[0].startsWith("launchApp://")) {
					String launch = fullUrl[0].substring(12);
					if (!TextUtils.isEmpty(launch)) {
						String[] tempString = launch.split("/");

						if (tempString != null && tempString.length > 1) {
							appLaunchPath = launch.replace(tempString[0], "");
						}
					}

				}
			}

		}
	}

	/**
	 * Each piece is split on '=' without a limit. A value containing '=' yields three or more
	 * parts, and such a piece is dropped. 'key=' loses its empty trailing part and is handled as a
	 * bare token.
	 */
	private void handleParmaArray(String[] params) {
		for (String param : params) {
			String[] kv = param.split("=");
			if (kv.length == 1) {
				// 此分支是简单的 一般是指只有非K/V的参数
				if (kv[0] != null && !"".equals(kv[0])) {
					try {
						// A bare token that decodes to a JSON object, such as
						// {"callbackIndex":"3"}, is spread into key/value pairs. Anything else,
						// including text that fails to parse, goes to handleSingleParameter.
						String parmStrDecode = URLDecoder.decode(kv[0], "UTF-8");
						JSONObject parseObject = null;
						try {
							parseObject = JSON.parseObject(parmStrDecode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (parseObject != null) {
							handleJsonParameters(parseObject);
						} else {
							handleSingleParameter(parmStrDecode);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			} else if (kv.length == 2) {
				handleKVParameter(kv[0], kv[1]);
			}

		}
	}

	/**
	 * Feeds each top-level entry back through handleKVParameter using the value's toString(), so
	 * nested objects arrive as JSON text and are spread again by the generic branch there.
	 */
	private void handleJsonParameters(JSONObject parseObject) {
		Set<Entry<String, Object>> entrySet = parseObject.entrySet();
		for (Entry<String, Object> e : entrySet) {
			handleKVParameter(e.getKey(), e.getValue().toString());
		}
	}

	/**
	 * Wraps the value in brackets to form a one-element JSON array literal. When
	 * CommonUtils.isNumeric accepts it, the value is also quoted, so 42 becomes ["42"]; otherwise
	 * it must already be valid JSON, such as true or "abc". A parse failure propagates to the
	 * catch in handleParmaArray.
	 */
	private void handleSingleParameter(String parmStrDecode)
			throws UnsupportedEncodingException {
		String coustr = "";
		if (CommonUtils.isNumeric(parmStrDecode)) {
			coustr = "\"";
		}
		param = JSONArray.parseArray("[" + coustr
				+ URLDecoder.decode(parmStrDecode, "UTF-8") + coustr + "]");
	}

	/**
	 * Pairs with a null or empty key or value are ignored. A later 'args' replaces any earlier
	 * argument array.
	 */
	private void handleKVParameter(String key, String value) {
		if (key != null && !"".equals(key) && value != null
				&& !"".equals(value)) {
			if ("args".equals(key)) {
				try {
					String coustr = "";
					// No brackets are added here, so the decoded value must itself be JSON array
					// text such as [1,"a"]; a numeric value is quoted before parsing.
					if (CommonUtils
							.isNumeric(URLDecoder.decode(value, "UTF-8"))) {
						coustr = "\"";
					}
					param = JSONArray.parseArray(coustr
							+ URLDecoder.decode(value, "UTF-8") + coustr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("callbackIndex".equals(key)) {
				try {
					callbackIndex = URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if ("conversation_id".equals(key)) {
				try {
					extParamMap.put(key, URLDecoder.decode(value, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Any other key is stored in urlParamMap with its decoded value. If the raw
					// value parses as a JSON object, its entries are also spread, so
					// a={"callbackIndex":"3"} sets callbackIndex as well as storing a.
					JSONObject parseObject = null;
					try {
						parseObject = JSON.parseObject(value);

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (parseObject != null) {
						handleJsonParameters(parseObject);
					}
					urlParamMap.put(key, URLDecoder.decode(value, "UTF-8"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * NativeOperationInvoker sends this id with pending-request answers and uses it to update the
	 * stored conversation message.
	 */
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getRouteUrl() {
		return routeUrl;
	}

	public void setRouteUrl(String routeUrl) {
		this.routeUrl = routeUrl;
	}
}
