/*
 * Lists networks and joins or leaves them for the current user. getNetworks picks one of three
 * list interfaces from NetworkListType and returns ExternalNetworkPO objects. joinNetwork sends
 * POST or DELETE to a single path and returns the network named in the reply's meta. Both build a
 * RequestParams, attach the caller's WBViewCallBack to an MXHttpCallBack that forwards failures
 * unchanged, and run the request through MXHttpClientAsync.
 */
package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.NetworkListType;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WBNetworkService {

	// 按查询类型获取网络列表
	public void getNetworks(NetworkListType queryType,
			final WBViewCallBack callBack) {
		// has_joined_by carries the current identity id for every query type, so a cached current
		// user and identity are required.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		UserAccount currentUserAccount = MXCacheManager.getInstance()
				.getCurrentUser();
		UserIdentity currentUserIndentity = currentUserAccount.getCurrentIdentity();
		param.add(new BasicNameValuePair("has_joined_by", String.valueOf(currentUserIndentity.getId())));
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestType(MXMethod.GET);
		// Each of the three query types maps to its own interface. A null queryType throws
		// NullPointerException at the switch.
		switch (queryType) {
		case NETWORK_OURS:
			requestParams.setWbinterface(MXInterface.OUR_NETWORKS);
			break;
		case NETWORK_RELETAVE:
			requestParams.setWbinterface(MXInterface.RELATED_NETWORKS);
			break;
		case NETWORK_MINE:
			requestParams.setWbinterface(MXInterface.MY_NETWORKS);
			break;

		}
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		requestParams.setParams(param);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object object) {
				// Here the whole reply is cast to an ArrayList and converted, unlike group
				// listing, which reads an items entry.
				@SuppressWarnings("unchecked")
				ArrayList<ExternalNetworkPO> networks = (ArrayList<ExternalNetworkPO>) new ExternalNetworkPO()
						.collectionConvert(
								(ArrayList) object,
								ExternalNetworkPO.class);
				mCallBack.success(networks);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		httpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}

	// 加入网络或退出网络的操作，isJoin为true表示要加入网络，否则表示退网
	public void joinNetwork(String newworkID, final boolean isJion,
			final WBViewCallBack callBack) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		RequestParams requestParams = new RequestParams();
		// isJion true sends POST and false sends DELETE, both to the same path with the network id
		// inserted and an empty parameter list.
		if (isJion){
			requestParams.setRequestType(MXMethod.POST);
		}else{
			requestParams.setRequestType(MXMethod.DELETE);
		}
		requestParams.setWbinterface(MXInterface.OPERATE_NETWORKS.insertParam(newworkID));
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		requestParams.setParams(param);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object object) {
				// The joined or left network is read from meta.network of the reply; a reply
				// without meta makes meta.get throw NullPointerException.
				HashMap<String,Object> rrObject = (HashMap<String,Object>)object;
				JSONObject meta = (JSONObject) rrObject.get("meta");
				ExternalNetworkPO network = (ExternalNetworkPO) (new ExternalNetworkPO()).mapToBean(meta.get("network"));
				mCallBack.success(network);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		httpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}
}
