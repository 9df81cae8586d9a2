/*
 * Sends collection requests to the server and turns the replies into callbacks for the view layer.
 * Each public method builds a RequestParams with an HTTP method, name-value pairs and an
 * MXInterface endpoint. It then wraps the caller's WBViewCallBack in an MXHttpCallBack and runs
 * the request through a new MXHttpClientAsync, so every call returns at once and the result
 * arrives later. The list call first writes user references from the reply into MXCacheEngine and
 * then hands back the parsed items. The add and delete calls pass the raw response through
 * unchanged.
 */
package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.parser.CollectionObjectParser;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionService {

	public CollectionService() {
		super();
	}

	/**
	 * A null or empty condition sends no "q", and an older_than of -1 sends no "older_than". So
	 * codition "abc" with older_than 120 sends q=abc, older_than=120 and limit, while null with -1
	 * sends limit alone. Results come back only through viewCallBack.
	 */
	public void getCollectionList(String codition, int older_than, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.GET);
		params.setHeaders(null);
		params.setFiles(null);
		List<NameValuePair> MXParams = new ArrayList<NameValuePair>();
		if (codition != null && !"".equals(codition)) {
			MXParams.add(new BasicNameValuePair("q", codition));
		}

		if (older_than != -1) {
			MXParams.add(new BasicNameValuePair("older_than", String.valueOf(older_than)));
		}
		// The page size is fixed at PAGE_SIZE and callers cannot change it.
		MXParams.add(new BasicNameValuePair("limit", String.valueOf(MXCollectionActivity.PAGE_SIZE)));
		params.setParams(MXParams);

		params.setWbinterface(MXInterface.COLLECTION_LIST);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {

			@Override
			public void success(Object response) {
				// A null reply is reported as a success with a null list, not as a failure, so the
				// caller has to handle null as well as an empty list.
				JSONObject returnObj = (JSONObject) response;
				if (returnObj == null) {
					mCallBack.success(null);
					return;
				}
				// A missing "references" array is treated as empty, so the loop below still runs
				// and the items are still parsed.
				JSONArray references = returnObj.getJSONArray("references");
				if (references == null) {
					references = new JSONArray();
				}
				// Each reference is cast to JSONObject, and only entries typed "user" that carry
				// an id are cached; other types and users without an id are skipped. Caching
				// happens before the items are parsed, so those persons are already stored when
				// the view gets the list.
				for (Object obj : references) {
					JSONObject referenceObj = (JSONObject) obj;
					String type = referenceObj.getString("type");
					if ("user".equals(type)) {
						if (referenceObj.getString("id") == null) {
							continue;
						} else {// 只保存真是用户
							CachePerson person = new CachePerson().parseJson(referenceObj);
							MXCacheEngine cacheEngine = MXCacheEngine.getInstance(mContext);
							cacheEngine.saveCachePerson(person);
						}
					}
				}
				List<CollectionObject> collectionObjects = new ArrayList<CollectionObject>();
				// Items that the parser returns as null are dropped, and a missing or empty
				// "items" array gives an empty list rather than null.
				JSONArray itemsArray = returnObj.getJSONArray("items");
				if (itemsArray != null && !itemsArray.isEmpty()) {
					CollectionObjectParser collectionObjectParser = new CollectionObjectParser();
					for (int i = 0; i < itemsArray.size(); i++) {
						JSONObject itemObj = itemsArray.getJSONObject(i);
						CollectionObject collectionObject = collectionObjectParser.parseCollection(itemObj);
						if (collectionObject != null) {
							collectionObjects.add(collectionObject);
						}
					}
				}
				mCallBack.success(collectionObjects);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		// The view callback is attached before execute, ahead of any reply that reports through
		// the handlers above.
		httpCallBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(httpCallBack);
		client.execute(params);

	}

	/**
	 * Posts only the message id, and whatever the server returns is passed to the caller as it is.
	 */
	public void addCollectionForConversation(int conversationMessageID, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setHeaders(null);
		params.setFiles(null);
		List<NameValuePair> MXParams = new ArrayList<NameValuePair>();
		MXParams.add(new BasicNameValuePair("message_id", String.valueOf(conversationMessageID)));
		params.setParams(MXParams);

		params.setWbinterface(MXInterface.COLLECTION_ADD);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		httpCallBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(httpCallBack);
		client.execute(params);

	}

	/**
	 * A circleMessageID of 0 leaves out "message_id", so a link can be collected by its title and
	 * urls alone. Title, url and app_url are always sent, whether or not they are null.
	 */
	public void addCollectionForCircle(int circleMessageID, String title, String url,
	        String app_url, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setHeaders(null);
		params.setFiles(null);
		List<NameValuePair> MXParams = new ArrayList<NameValuePair>();
		if (circleMessageID != 0) {
			MXParams.add(new BasicNameValuePair("message_id", String.valueOf(circleMessageID)));
		}
		MXParams.add(new BasicNameValuePair("title", title));
		MXParams.add(new BasicNameValuePair("url", url));
		MXParams.add(new BasicNameValuePair("app_url", app_url));
		params.setParams(MXParams);

		params.setWbinterface(MXInterface.COLLECTION_ADD);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		httpCallBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(httpCallBack);
		client.execute(params);

	}

	/**
	 * Sends the link's title, url, source id and source type to the same add endpoint as the other
	 * add calls. shareLink must not be null, since its getters are called directly.
	 */
	public void addCollectionForBrowser(ShareLink shareLink, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setHeaders(null);
		params.setFiles(null);
		List<NameValuePair> MXParams = new ArrayList<NameValuePair>();

		MXParams.add(new BasicNameValuePair("title", shareLink.getTitle()));
		MXParams.add(new BasicNameValuePair("url", shareLink.getUrl()));
		MXParams.add(new BasicNameValuePair("source_id", shareLink.getSource_id()));
		MXParams.add(new BasicNameValuePair("source_type", shareLink.getSource_type()));
		params.setParams(MXParams);

		params.setWbinterface(MXInterface.COLLECTION_ADD);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		httpCallBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(httpCallBack);
		client.execute(params);

	}

	/**
	 * No body is sent; insertParam puts the id into the endpoint path, and the raw response goes
	 * back to the caller.
	 */
	public void deleteCollectiion(int collectionID, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.DELETE);
		params.setHeaders(null);
		params.setFiles(null);
		params.setParams(null);

		params.setWbinterface(MXInterface.COLLECTION_DELETE.insertParam(collectionID));
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {

			@Override
			public void success(Object response) {
				mCallBack.success(response);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		httpCallBack.setViewCallBack(viewCallBack);
		MXHttpClientAsync client = new MXHttpClientAsync(httpCallBack);
		client.execute(params);
	}

}
