/*
 * Sends one request through the bound push service and reports a timeout if nothing claims the
 * callback in time. The constructor registers the callback with SocketCallBackHost and keeps the
 * returned key. execute builds a JSON string holding the method, URL, headers, a Base64 body and
 * that key as "rid", and hands it to MXSocketRequestPublisher. After 45 seconds the timer pops the
 * callback by key and, if it is still registered, posts a "TimeOut!" failure to the main thread. A
 * key already removed from the host means no failure is reported.
 */
package com.welbefen.kit.internal.core.socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class MXSocketClient {
	
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public MXSocketClient(MXSocketCallBack callBack) {
		// A null callback makes putCallback return null, and execute then returns at once.
		callBackKey = SocketCallBackHost.getInstance().putCallback(callBack);
	}

	private String callBackKey;

	public void execute(RequestParams params) {
		if (callBackKey == null || "".equals(callBackKey)) {
			return;
		}
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// popCallback removes the entry, so this timeout path can deliver at most one
				// failure for the key; null means the callback was already taken.
				final MXSocketCallBack callBack = SocketCallBackHost.getInstance().popCallback(callBackKey);
				if (callBack != null) {
					
					final MXError error = new MXError();
					error.setMessage("TimeOut!");
					
					// The Timer runs on its own background thread, so the failure is posted to the
					// main looper.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.failure(error);
						}
					});
				}
			}
		};

		String sendString = generateRequest(params);
		// publish does nothing while the service is unbound, in which case the only outcome is the
		// timeout failure.
		MXSocketRequestPublisher.getInstance().publish(sendString);

		// The 45 000 ms delay counts from after publishing, and each call creates a new Timer.
		new Timer().schedule(task, 45 * 1000);

	}

	private String generateRequest(RequestParams params) {

		JSONObject data = new JSONObject();

		MXMethod method = params.getRequestType();
		data.put("method", method.getMethod());

		MXInterface wbinterface = params.getWbinterface();

		List<NameValuePair> paramList = params.getParams();

		String formatFace = wbinterface.getFormatFace();
		// Parameters are appended without URL encoding: face "/a" with x=1 and y=2 becomes
		// "/a?x=1&y=2&", and the last character is then dropped; an empty list drops the '?' and
		// leaves "/a".
		if (method == MXMethod.GET && paramList != null) {
			StringBuilder builder = new StringBuilder(formatFace).append("?");
			for (NameValuePair pair : paramList) {
				builder.append(pair.getName() + "=" + pair.getValue() + "&");
			}
			formatFace = builder.deleteCharAt(builder.length() - 1).toString();
		}

		data.put("url", formatFace);

		JSONArray array = null;

		// A TreeMap iterates in key order, so the header array is sorted by header name.
		TreeMap<String, String> headers = params.getHeaders();
		if (headers != null && headers.size() > 0) {
			array = new JSONArray();

			Iterator<Map.Entry<String, String>> entrys = headers.entrySet()
					.iterator();
			while (entrys.hasNext()) {
				Map.Entry<String, String> entry = entrys.next();

				String key = entry.getKey();
				String value = entry.getValue();

				JSONObject obj = new JSONObject();
				obj.put("key", key);
				obj.put("value", value);

				array.add(obj);

			}
		}

		MXCacheManager manager = MXCacheManager.getInstance();
		
		// URLs that end with the user-identify path or contain the conversation-sync path get no
		// NETWORK-ID header.
		if (!(formatFace.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) 
				|| formatFace.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace())!=-1 
				)) {

			// Any value other than -999 is sent as given; with -999 the current user's identity
			// supplies the id, and with no current user no header is added.
			if (params.getRequestNetWorkID() != -999) {

				if (array == null) {
					array = new JSONArray();
				}

				JSONObject obj = new JSONObject();
				obj.put("key", "NETWORK-ID");
				obj.put("value",
						String.valueOf(params.getRequestNetWorkID()));
				array.add(obj);

			} else {
				UserAccount account = manager.getCurrentUser();
				if (account != null) {

					if (array == null) {
						array = new JSONArray();
					}

					JSONObject obj = new JSONObject();
					obj.put("key", "NETWORK-ID");
					obj.put("value",
							String.valueOf(account.getCurrentIdentity()
									.getNetwork_id()));

					array.add(obj);

				}
			}
		}
		
		if (array != null) {
			data.put("header", array);
		}
		
		JSONObject bodyObj = null;
		// Only POST and PUT get a body, a flat JSON object of the parameters; a POST with no
		// parameters still sends an encoded empty object.
		if (method == MXMethod.POST || method == MXMethod.PUT) {
			
			bodyObj = new JSONObject();
			
			if (paramList != null) {
			
				for (NameValuePair pair : paramList) {
					bodyObj.put(pair.getName(), pair.getValue());
				}
			
			}
		
		}
		
		if (bodyObj != null) {
			// getBytes() uses the platform default charset, and NO_WRAP keeps the Base64 text on
			// one line.
			byte[] data2 = Base64.encode(bodyObj.toJSONString().getBytes(),
					Base64.NO_WRAP);
			data.put("body", new String(data2));
		}
		
		// The registration key travels with the request under ext.rid.
		if(callBackKey != null && !"".equals(callBackKey)){
			
			JSONObject json = new JSONObject();
			json.put("rid", callBackKey);
			
			data.put("ext", json);
			
		}
		
		return data.toJSONString();
	}
}
