/*
 * Handles notification calls: unread counts per network, accepting or rejecting a request,
 * clearing an unread message, and registering the device. getNetworkUnreadCount is the only method
 * that does more than forward the reply: it copies the fetched counts onto the current account's
 * joined networks before reporting. The other four post their parameters and pass the raw reply to
 * mCallBack. Every method forwards failures unchanged and runs its RequestParams through
 * MXHttpClientAsync with the caller's WBViewCallBack attached.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBUnreadNetworkNotfiPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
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

public class WBNotificationService {

    //获取各网络的未读消息数
	public void getNetworkUnreadCount(final WBViewCallBack callBack){
		RequestParams requestParams = new RequestParams();
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		requestParams.setRequestType(MXMethod.GET);
		// This request has no query parameters; an empty list is set in place of null.
		requestParams.setParams(new ArrayList<NameValuePair>());
		requestParams.setWbinterface(MXInterface.GET_UNREAD_COUNT);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object object) {
				// The reply is converted to one WBUnreadNetworkNotfiPO per network, then indexed
				// by id string so each joined network is matched with a single lookup. If two
				// entries share an id, the later one wins.
				@SuppressWarnings("unchecked")
				ArrayList<WBUnreadNetworkNotfiPO> nt = (ArrayList<WBUnreadNetworkNotfiPO>) (new WBUnreadNetworkNotfiPO())
						.collectionConvert(
								object,
								WBUnreadNetworkNotfiPO.class);
				HashMap<String,WBUnreadNetworkNotfiPO> unreadMap = new HashMap<String,WBUnreadNetworkNotfiPO>();
				for (int i = 0; i < nt.size(); i++) {
					unreadMap.put(String.valueOf(nt.get(i).getId()), nt.get(i));
				}
				// Walks the current account's joined networks and copies four counts onto each
				// network that has an entry. For example, the network with id 7 takes the counts
				// from the entry whose id is 7, while networks with no entry keep their old
				// counts. following_feed_unseen_count is stored through setFollowing_feed_count,
				// and the account is not passed to cacheUser here.
				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
				List<WBNetworkPO> all = userAccount.getJoined_networks();
				WBNetworkPO networkPO = null;
				WBUnreadNetworkNotfiPO currentNetUnread = null;
				for (int i = 0; i < all.size(); i++) {
					networkPO = all.get(i);
					currentNetUnread = unreadMap.get(String.valueOf(networkPO.getId()));
					if(currentNetUnread != null){
						networkPO.setUnseen_notification_count(currentNetUnread.getUnseen_notification_count());
						networkPO.setUnseen_private_messages_count(currentNetUnread.getUnseen_private_messages_count());
						networkPO.setPending_requests_count(currentNetUnread.getPending_requests_count());
						networkPO.setFollowing_feed_count(currentNetUnread.getFollowing_feed_unseen_count());
					}
				}
				// The caller receives the converted list, not the updated networks.
				mCallBack.success(nt);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		httpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}

	// 接受申请
	public void applyRequest(int requestId, int messageID, final WBViewCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setHeaders(null);
		params.setFiles(null);
		params.setRequestType(MXMethod.POST);
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		// message_id is sent only for a positive id, so 0 or a negative value sends an empty
		// parameter list.
		if (messageID > 0) {
			requestParam.add(new BasicNameValuePair("message_id", String.valueOf(messageID)));
		}
		params.setParams(requestParam);
		params.setWbinterface(MXInterface.APPLY_REQUEST.insertParam(requestId));

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		httpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(httpCallBack).execute(params);
	}

	// 拒绝申请
	public void rejectRequest(int requestId, int messageID, final WBViewCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setHeaders(null);
		params.setFiles(null);
		params.setRequestType(MXMethod.POST);
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		// Follows the same rule as applyRequest, sending message_id only when it is positive; only
		// the interface differs.
		if (messageID > 0) {
			requestParam.add(new BasicNameValuePair("message_id", String.valueOf(messageID)));
		}
		params.setParams(requestParam);
		params.setWbinterface(MXInterface.REJECT_REQUEST.insertParam(requestId));

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		httpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(httpCallBack).execute(params);
	}

	// 清除未读数
	public void clearUnradMessage(int messageID, int feedID, final WBViewCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setHeaders(null);
		params.setFiles(null);
		params.setRequestType(MXMethod.POST);
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		// Both ids are always sent, even when they are zero or negative.
		requestParam.add(new BasicNameValuePair("message_id", String.valueOf(messageID)));
		requestParam.add(new BasicNameValuePair("feed_id", String.valueOf(feedID)));
		params.setParams(requestParam);
		params.setWbinterface(MXInterface.CLEAR_UNREAD_MESSAGE);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		httpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(httpCallBack).execute(params);
	}

	// 注册当前设备以接收通知
	public void registerCurrentDevice(String device_uuid,
			String apn_token, String device_sn, String device_os_version,
			String device_fingerprint, String device_name,
			String client_version, final WBViewCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setHeaders(null);
		params.setFiles(null);
		params.setRequestType(MXMethod.POST);
		List<NameValuePair> requestParam = new ArrayList<NameValuePair>();
		// All seven device fields are sent exactly as passed in, with no checks made here.
		requestParam.add(new BasicNameValuePair("apn_token", apn_token));
		requestParam.add(new BasicNameValuePair("device_uuid", device_uuid));
		requestParam.add(new BasicNameValuePair("device_sn", device_sn));
		requestParam.add(new BasicNameValuePair("device_os_version",
				device_os_version));
		requestParam.add(new BasicNameValuePair("device_fingerprint",
				device_fingerprint));
		requestParam.add(new BasicNameValuePair("device_name", device_name));
		requestParam.add(new BasicNameValuePair("client_version", client_version));
		params.setParams(requestParam);
		params.setWbinterface(MXInterface.REGIST_NOTIFICATION);

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		httpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(httpCallBack).execute(params);
	}
}
