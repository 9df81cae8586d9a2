package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.assist.ConversationMessageHelper;
import com.welbefen.kit.internal.im.assist.ConversationPopupMessageHelper;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles "private_message" pushes. The context is kept in a field that each call overwrites.
 */
public class ConversationMessageHandler implements PushDataHandler {

	private Context context = null;

	@Override
	public boolean handleMessage(Context context, JSONObject message, final PushDataReceiver.PushDataHandleListener listener) {
		this.context = context;
		String messageType = message.getString("type");
		if (!getMessageType().equals(messageType)) {
			return false;
		}
		final JSONObject data = message.getJSONObject("data");
		if (data == null) {
			listener.onFinish();
			return true;
		}
		final Object lock = new Object();
		// A new single-thread executor is used per message. handleMessage returns true at once,
		// and the worker calls listener.onFinish on every exit path.
		ExecutorService exec = Executors.newSingleThreadExecutor();
		exec.submit(new Runnable() {

			@Override
			public void run() {
				int networkId = data.getIntValue("network_id");
				if (MXCacheManager.getInstance().getCurrentUser() == null) {
					listener.onFinish();
					return;
				}
				// For an unknown network, identities are reloaded and the worker blocks until the
				// request succeeds or fails.
				if (!MXCacheManager.getInstance().getCurrentUser().getNetworkIdentifyMap().containsKey(String.valueOf(networkId))) {
					MXLog.log("mxpush", "[ConversationMessageHandler]networkID not found!");
					// Reload all identities and wait for the request to finish
					final boolean[] identifyDone = new boolean[1];
					new WBUserService().getUserAllIdentify(new WBViewCallBack(ConversationMessageHandler.this.context) {

						@Override
						public void success(Object json) {
							synchronized (lock) {
								identifyDone[0] = true;
								lock.notifyAll();
							}
						}

						@Override
						public void failure(MXError error) {
							synchronized (lock) {
								identifyDone[0] = true;
								lock.notifyAll();
							}
						}
					});
					synchronized (lock) {
						try {
							while (!identifyDone[0]) {
								lock.wait();
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
				ConversationParser parser = new ConversationParser();
				final ConversationMessage conversationMessage = parser.parseMessage(data);
				if (conversationMessage == null) {
					listener.onFinish();
					return;
				}
				// A revoke that arrived before its message was recorded as early revoked, so the
				// message is dropped here.
				if (ConversationMessageHistoryUtil.getInstace().checkEarlyRevokedMessageHistory(conversationMessage.getMessage_id())) {
					MXLog.log("mxpush", "[PD] early revoked id is {}", conversationMessage.getMessage_id());
					listener.onFinish();
					return;
				}
				// Redelivered messages found in history are dropped.
				if (ConversationMessageHistoryUtil.getInstace().checkMessageHistory(conversationMessage)) {
					MXLog.log("mxpush", "[PD] dup msg id is {}", conversationMessage.getMessage_id());
					listener.onFinish();
					return;
				}
				// The message is recorded before the revoke-signal check so a later copy is still
				// treated as a duplicate.
				ConversationMessageHistoryUtil.getInstace().addMessageHistory(conversationMessage);
				if (ConversationMessageHistoryUtil.getInstace().checkRevokedSignalHistory(conversationMessage.getMessage_id(), conversationMessage.getCurrent_user_id())) {
					listener.onFinish();
					return;
				}

				// The popup path runs in addition to normal handling, not instead of it.
				boolean popup = data.getBooleanValue("popup");
				if (popup) {
					ConversationPopupMessageHelper.getInstance().handleReceivedMessaage(ConversationMessageHandler.this.context, conversationMessage, networkId);
				}
				ConversationMessageHelper.getInstance().handleReceivedMessaage(ConversationMessageHandler.this.context, conversationMessage);
				listener.onFinish();
			}
		});

		return true;
	}

	@Override
	public String getMessageType() {
		return "private_message";
	}
}
