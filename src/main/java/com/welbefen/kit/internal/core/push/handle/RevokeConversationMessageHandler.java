package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.push.PushDataReceiver;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.ui.chat.internal.ChatController;

/**
 * Handles "revoke_message" pushes whose data is an array of revocation entries.
 */
public class RevokeConversationMessageHandler implements PushDataHandler {

	@Override
	public boolean handleMessage(Context context, JSONObject message, PushDataReceiver.PushDataHandleListener listener) {
		String messageType = message.getString("type");
		if (!getMessageType().equals(messageType)) {
			return false;
		}
		handleMessage(context, message.getJSONArray("data"));
		listener.onFinish();
		return true;
	}

	/**
	 * A null array or no logged-in user does nothing, but the caller still finishes the listener.
	 */
	public void handleMessage(Context context, JSONArray array) {
		if (array == null)
			return;
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null)
			return;
		DBStoreHelper dbStore = DBStoreHelper.getInstance(context);
		boolean haveUpdateMessage = false;
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			int message_id = obj.getIntValue("message_id");
			int conversation_id = obj.getIntValue("conversation_id");
			int network_id = obj.getIntValue("network_id");
			int revoker_id = obj.getIntValue("revoker_id");
			// Missing ids read as 0 through getIntValue, so incomplete entries are skipped.
			if (message_id < 1 || conversation_id < 1 || network_id < 1 || revoker_id < 1) {
				continue;
			}
			// The identity string is the user's id in that network and is parsed as an int below.
			// Networks without one are skipped.
			String identity = account.getNetworkIdentifyMap().get(String.valueOf(network_id));
			if (identity == null || "".equals(identity)) {
				continue;
			}
			// Signal history stops the same revoke from being applied twice for one identity.
			if (!ConversationMessageHistoryUtil.getInstace().checkRevokedSignalHistory(message_id, Integer.parseInt(identity))) {
				ConversationMessage msg = dbStore.queryMessageByID(String.valueOf(message_id), Integer.parseInt(identity));
				// The message is not stored yet. Its id is remembered so
				// ConversationMessageHandler drops it when it arrives. No signal history is
				// written in this case.
				if (msg == null) {
					ConversationMessageHistoryUtil.getInstace().addEarlyRevokedMessageHistory(message_id);
					continue;
				}
				// Messages already marked revoked are left unchanged and are not added to signal
				// history.
				if (!msg.getMessage_type().equals("revoked_message")) {
					msg.setMessage_type("revoked_message");
					// Label choice: the revoker is this user, or the revoker is the conversation
					// creator revoking someone else's message (names both), or otherwise the
					// revoker's name.
					int currentCircleId = account.getCurrentIdentity().getId();
					Conversation conv = dbStore.queryConversationByID(msg.getConversation_id(), currentCircleId);
					if ((Integer.parseInt(identity)) == revoker_id) {
						msg.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me) + context.getString(R.string.mx_conversation_message_revoke_label));
					} else if (conv != null && conv.getCreator_id() != msg.getSender_id() && conv.getCreator_id() == revoker_id) {
						msg.setBody_text(String.format(context.getString(R.string.mx_conversation_message_revoke_by_admin_label), getRevokeName(context, conv.getCreator_id()), getRevokeName(context, msg.getSender_id())));
					} else {
						msg.setBody_text(getRevokeName(context, revoker_id) + context.getString(R.string.mx_conversation_message_revoke_label));
					}
					dbStore.updateMessageToRevoke(msg);
					Conversation conversation = dbStore.queryConversationByID(conversation_id, Integer.parseInt(identity));
					if (conversation != null) {
						int _current_conversation_id = MXContext.getInstance().getCurrentConversationID();
						// -999 is treated as no conversation being open.
						boolean isCurrentConversation = _current_conversation_id != -999 && conversation_id == _current_conversation_id ? true : false;
						if (isCurrentConversation) {
							ConversationMessage updateMsg = new ConversationMessage();
							updateMsg.setMessage_id(message_id);
							// Only an open conversation gets its cached message replaced and a
							// refresh broadcast.
							ConversationMessageCache.getInstance().replaceConversationMessage(msg, msg);
							Intent resend_status = new Intent("com.welbefen.action.message.refresh");
							context.sendBroadcast(resend_status, MXKit.getInstance().getAppSignaturePermission());
						} else {
							Integer.parseInt(identity);
						}
						// The conversation's last message is recomputed from the database so the
						// list preview reflects the revocation.
						ConversationMessage message = dbStore.queryLastMessageByConversation(conversation_id, Integer.parseInt(identity));
						if (message != null) {
							dbStore.updateConversationLastMessage(message, conversation_id, Integer.parseInt(identity));
						}
						// The chat list is refreshed only when at least one stored conversation
						// was updated.
						haveUpdateMessage = true;
					}
					ConversationMessageHistoryUtil.getInstace().addRevokedSignalHistory(message_id, Integer.parseInt(identity));
				}
			}
		}
		// The refresh runs once after the loop, not once per entry.
		if (haveUpdateMessage) {
			refreshConversation(context);
		}
	}

	/**
	 * Returns an empty string when the person is not cached.
	 */
	private String getRevokeName(Context context, int person_id) {
		CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, person_id);
		if (cachePerson != null) {
			return cachePerson.getName();
		}
		return "";
	}

	/**
	 * The name falls back to the interlocutor name, which is computed and saved when empty.
	 */
	private void sendRevokedMessageNotification(Context context, Conversation conv, ConversationMessage msg) {
		if (msg == null || "".equals(msg)) {
			return;
		}
		String conversationMessage = msg.getBody_text();

		ChatMessage cm = new ChatMessage();
		cm.setContent(conversationMessage);
		cm.setId(msg.getMessage_id());
		cm.setChatID(msg.getConversation_id());
		if (conv.getConversation_name() != null && !"".equals(conv.getConversation_name())) {
			cm.setName(conv.getConversation_name());
		} else if (conv.getInterlocutor_user_name() == null || "".equals(conv.getInterlocutor_user_name())) {
			conv.convertInterlocutor_user_name(context);
			DBStoreHelper.getInstance(context).updateConversationInterlocutorUserName(conv);
			cm.setName(conv.getInterlocutor_user_name());
		} else {
			cm.setName(conv.getInterlocutor_user_name());
		}
		ChatController.getInstance().onChatNotify(context, cm, true);
	}

	private void refreshConversation(Context context) {
		MXContext.getInstance().saveConversationRefreshMark();
		ChatController.getInstance().refreshChatList(context);
		WBSysUtils.sendDispatchUnseen(context, false);
	}

	@Override
	public String getMessageType() {
		return "revoke_message";
	}

}
