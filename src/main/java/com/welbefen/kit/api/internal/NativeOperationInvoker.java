package com.welbefen.kit.api.internal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBNotificationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WifiDebugActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.Map;

public class NativeOperationInvoker {

	/**
	 * Matching uses equals on the operation name; construct has already removed any query, so only
	 * exact names match.
	 */
	public static final String NATIVE_SHOW_THREAD = "native://showThread";

	private static final String NATIVE_SHOW_GROUP = "native://showGroup";

	private static final String NATIVE_SHOW_WIFI_DEBUG = "native://mxDevApp";

	private static final String NATIVE_PENDING_REQUEST = "native://pendingRequest";

	private static final String NATIVE_SHOW_SCAN = "native://showScan";

	private static final String NATIVE_SHOW_USER_DETAIL = "native://showUser";

	private NativeOperationInvoker() {
	}

	private static NativeOperationInvoker uniqueInstance;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static NativeOperationInvoker getInstance() {
		Object object = new Object();
		synchronized (object) {
			if (uniqueInstance == null) {
				synchronized (object) {
					uniqueInstance = new NativeOperationInvoker();
				}
			}
		}
		return uniqueInstance;
	}

	/**
	 * 通过 监听接触回调到H5操作。调用H5的相关设置的回调函数；
	 * 
	 * @param context
	 * @param operation
	 * @param listener
	 * @return 返回 false 则没有处理native://    返回 true 则处理了native://
	 */
	public synchronized boolean handleNativeInvoke(final Activity context, final NativeOperation operation,
			final NativeOperationInvokerListener listener) {

		if (null == operation) {
			return false;
		}
		if (operation.getOperation() == null || "".equals(operation.getOperation()))
			return false;
		if (!operation.getOperation().startsWith("native://")) {
			return false;
		}
		/**
		 * 查看消息原文
		 */
		if (NATIVE_SHOW_THREAD.equals(operation.getOperation())) {
			// Needs a non-empty argument array whose first element is an integer thread id;
			// otherwise Integer.parseInt throws NumberFormatException to the caller. Without
			// arguments the branch falls through to return false.
			if (operation.getParam() != null && !operation.getParam().isEmpty()) {
				MessagePO messagePO = new MessagePO();
				MessageItemPO messageItemPO = new MessageItemPO();
				messageItemPO.setThread_id(Integer.parseInt(operation.getParam().getString(0)));
				messagePO.setMessageItemPO(messageItemPO);
				Intent intent = new Intent(context, MessageDetailActivity.class);
				intent.putExtra("message", messagePO);
				final Map<String, String> urlParamMap = operation.getUrlParamMap();
				if (urlParamMap != null) {
					// Boolean.valueOf treats a missing value as false and compares
					// case-insensitively, so notification=TRUE gives true while notification=1
					// gives false.
					intent.putExtra("notification", Boolean.valueOf(urlParamMap.get("notification")));
				}
				// Request code 1 lets the calling Activity receive the detail screen's result.
				context.startActivityForResult(intent, 1);
				return true;
			}
		} else if (NATIVE_SHOW_GROUP.equals(operation.getOperation())) {
			if (operation.getParam() != null && !operation.getParam().isEmpty()) {
				int group_id = Integer.parseInt(operation.getParam().getString(0));
				// The group must exist for the current identity. A missing group only shows a
				// toast, and the branch still returns true.
				if (null != MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getCurrentGroup(group_id)) {
					MXUIEngine.getInstance().switchToCircle(context, group_id);
					if (MXUIEngine.getInstance().getChatManager().isContainsCircleTag()) {
						context.finish();
					}
				} else {
					WBSysUtils.toast(context, R.string.mx_message_group_delete, Toast.LENGTH_SHORT);
				}
				return true;

			}
		} else if (NATIVE_PENDING_REQUEST.equals(operation.getOperation()) ) {
			// Kept final because the dialog listener reads the first element, the employee id,
			// later when an item is tapped.
			final JSONArray operationParam = operation.getParam();
			if (operationParam != null && !operationParam.isEmpty()) {
				MXDialog.Builder builder = new MXDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.mx_operation));
				// Item order sets the which values below: 0 agree, 1 refuse, 2 cancel.
				String[] items = new String[]{context.getResources().getString(R.string.mx_agree), context.getResources().getString(R.string.mx_refuse), context.getResources().getString(R.string.mx_cancel)};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Agree sends applyRequest with the employee id and this operation's
							// messageId; WBViewCallBack receives a warning title and in-progress
							// text.
							WBNotificationService iNotificationService = new WBNotificationService();
							int employeeId = Integer.parseInt(operationParam.getString(0));
							int messageId = operation.getMessageId();
							iNotificationService.applyRequest(employeeId, messageId, new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(
									R.string.mx_warning_dialog_in_progress)) {
								@Override
								public void success(Object obj) {
									// On success, the conversation message for the current
									// identity is marked 'approved' in the local store, and then
									// the listener is notified.
									int identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
									WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_already_accept), Toast.LENGTH_SHORT);
									DBStoreHelper.getInstance(mContext).updateConversationMessageAction(identityId, operation.getMessageId(), "approved");
									if (listener != null){
										listener.onNativeOperationInvoked();
									}
								}

								@Override
								public void failure(MXError error) {
									// Failure is left to WBViewCallBack, and the listener is not
									// called.
									super.failure(error);
								}
							});
							// The dialog closes right after the request is sent, without waiting
							// for its result.
							dialog.dismiss();
						} else if (which == 1) {
							// Refuse works like agree but calls rejectRequest and marks the
							// message 'rejected'.
							WBNotificationService iNotificationService = new WBNotificationService();
							int employeeId = Integer.parseInt(operationParam.getString(0));
							int messageId = operation.getMessageId();
							iNotificationService.rejectRequest(employeeId, messageId, new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(
									R.string.mx_warning_dialog_in_progress)) {
								@Override
								public void success(Object obj) {
									int identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
									WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_already_refuse), Toast.LENGTH_SHORT);
									DBStoreHelper.getInstance(mContext).updateConversationMessageAction(identityId, operation.getMessageId(), "rejected");
									if (listener != null){
										listener.onNativeOperationInvoked();
									}
								}

								@Override
								public void failure(MXError error) {
									super.failure(error);
								}
							});
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				});
				builder.show();
				// true is returned once the dialog is shown; the server answer arrives later
				// through the callbacks.
				return true;
			}
		}else if (NATIVE_SHOW_SCAN.equals(operation.getOperation())){
			// Scanning needs no arguments and always counts as handled.
			Intent intent = new Intent(context, CaptureActivity.class);
			context.startActivity(intent);
			return true;
		}else if (NATIVE_SHOW_USER_DETAIL.equals(operation.getOperation())){
			if (operation.getParam() != null && !operation.getParam().isEmpty()) {
				int userId = Integer.parseInt(operation.getParam().getString(0));
				// Only positive ids open the profile; zero or negative ids fall through to false.
				if (userId > 0){
					WBSysUtils.viewPersonInfo(context, userId);
					return true;
				}
			}
		}else if (NATIVE_SHOW_WIFI_DEBUG.equals(operation.getOperation())) {
			Map<String, String> urlParamMap = operation.getUrlParamMap();
			String ip = null;
			String port = null;
			if (urlParamMap != null) {
				ip = urlParamMap.get("ip");
				port = urlParamMap.get("port");
			}
			Intent intent = new Intent(context, WifiDebugActivity.class);
			// ip and port come from the query and are passed as null when absent. After the screen
			// starts, this branch still reaches the final return false.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ip", ip);
			intent.putExtra("port", port);
			context.startActivity(intent);
		}
		return false;
	}



	/**
	 * onNativeOperationInvoked is called after the server accepts an approval or a rejection of a
	 * pending request.
	 */
	public interface NativeOperationInvokerListener {

		public void onNativeOperationInvoked();


		public void onNativeOperationCallBack(Object obj);

		public void onNativeViewPlugin(View view);
	}
}
