/*
 * A chat screen for secret (burn-after-read) conversations, built on ConversationActivity. It
 * blocks screenshots, takes the conversation only from the intent, and hides the normal title
 * controls in favour of the secret title. When the base class hands it loaded messages, it deletes
 * those that were read longer ago than their timeout, reports their file ids through
 * MessageReadMarker, and removes them from the list before display. Leaving the screen returns to
 * the chat root through the registered finish listener, unless the chat was opened as an MX secret
 * chat.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationSecretActivity extends ConversationActivity {

	/**
	 * Read from the "mxkit_from_secret_chat" extra. When true, finishing always calls finish()
	 * instead of the chat-root callback.
	 */
	private boolean isFromMXSecret;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);// 禁止截图
		ActivityManager.getActivityManager().pushActivity2Stack(this);
		isFromMXSecret = getIntent().getBooleanExtra("mxkit_from_secret_chat", false);// 是否是mx secret消息
	}

	@Override
	protected void finishSelf() {
		super.finishSelf();
		ChatManager.OnChatFinishListener finishListener = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
		if (finishListener != null && !isFromMXSecret) {
			finishListener.onBackToChatRoot(this);
		} else {
			finish();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		personDetailButton.setVisibility(View.GONE);
		personMultiDetailButton.setVisibility(View.GONE);
		conversationTitle.setVisibility(View.GONE);
		conversationSecret.setVisibility(View.VISIBLE); // 私聊标题
	}

	@Override
	protected void handleIntentData() {
		// Only the serialized conversation extra is read, so this screen needs
		// "conversation_object" in its intent.
		mConversation = (Conversation) getIntent().getSerializableExtra("conversation_object");
	}

	/**
	 * 删除阅后即焚消息
	 */
	@Override
	protected void filterSecretTimeOutMessage(List<ConversationMessage> conversationMessages) {
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}
		// When local deletion of secret messages is turned off, messages are kept whatever their
		// age.
		if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
			return;
		}
		List<ConversationMessage> destroyMessages = new ArrayList<>();
		if (null != conversationMessages && conversationMessages.size() > 0) {
			for (ConversationMessage conversationMessage : conversationMessages) {
				long markReadTime = conversationMessage.getMarkReadTime(); // 消息标记已读的时间
				long nowTime = System.currentTimeMillis() - markReadTime; // 距标记已读的时间间隔
				// For example, a 5-second voice message with a configured timeout of 10000 gets 5
				// × 1000 + 10000 = 15000 ms.
				int secretTimeOut = (conversationMessage.getMessageMode().equals(ConversationMessage.Mode.RECEIVE_VOICE) || conversationMessage.getMessageMode().equals(ConversationMessage.Mode.SENDER_VOICE)) ?
						conversationMessage.getDuration() * 1000 + ResourceUtil.getConfInt(this, "mx_secret_chat_default_msg_destory_time", 0) : ResourceUtil.getConfInt(this, "mx_secret_chat_default_msg_destory_time", 0);// 语音消息阅读时间要加上语音总时间
				// A markReadTime of 0 means the message was never marked read, so it is kept even
				// when it is not flagged unread.
				boolean flag = !conversationMessage.isUnread() && nowTime > secretTimeOut && markReadTime != 0;
				if (flag) {
					destroyMessages.add(conversationMessage);
				}
			}
		}

		if(destroyMessages.size() > 0) {
			List<Integer> fileIds = new ArrayList<>();
			for (ConversationMessage message : destroyMessages) {
				fileIds.add(message.getFile_id());
				DBStoreHelper.getInstance(this).deleteMessage(message.getMessage_id(), currentUser.getCurrentIdentity().getId());
			}
			StringBuffer sb = new StringBuffer();
			for (int fileId : fileIds) {
				sb.append(fileId + ",");
			}
			if (sb.length() > 0) {
				// Drops the trailing comma, so ids 12 and 34 become "12,34".
				sb = sb.deleteCharAt(sb.length() - 1);
			}

			// 标记为已读
			MessageReadMarker messageReadMarker = MessageReadMarker.getInstance();
			messageReadMarker.doMarkRead(this, true, sb.toString(), true);
			// The caller's list is changed in place, so deleted messages are not shown.
			conversationMessages.removeAll(destroyMessages);
		}
	}
}
