/*
 * Lists the messages of one conversation picked out by an id range and a VIP id string, and hands
 * the tapped message back to the caller. The conversation id, start and end message ids and VIP
 * ids come from intent extras and are passed to a database query. The result is filtered into a
 * list that the adapter shares. While the screen is in the foreground, a screenshot listener is
 * active. If screenshots are allowed and the conversation is a normal one, a screenshot message is
 * sent into that conversation.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationVipMessageListAdapter;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;

/**
 * vip消息列表
 */
public class ConversationVipMessageListActivity extends BaseActivity {
    public static final String VIP_MESSAGE_CONVERSATION_ID_KEY = "vip_message_conversation_id";
    public static final String VIP_MESSAGE_SEARCH_START_MESSAGE_ID= "vip_message_search_start_id";
    public static final String VIP_MESSAGE_SEARCH_END_MESSAGE_ID= "vip_message_search_end_id";
    public static final String VIP_MESSAGE_VIP_IDS= "vip_message_vip_ids";

    /**
     * Extra key under which the tapped ConversationMessage is put in the result intent.
     */
    public static final String VIP_MESSAGE_SELECTED_RESULT_KEY = "selectedVipMessageResult";

    private UserAccount currentUserInfo;
    private ListView list;
    private ConversationVipMessageListAdapter adapter;
    private ImageButton leftBtn = null;
    private TextView title = null;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced; a new list would not reach the adapter.
     */
    private List<ConversationMessage> messageList = new ArrayList<>();
    private Handler mHandler = null;

    /**
     * Stays RESULT_CANCELED unless an item is tapped; sendResult is the only place setResult is
     * called, so leaving by back or the title button gives the caller a cancelled result.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultIntent = new Intent();
    /**
     * Used by the screenshot callback to build and send the screenshot message.
     */
    private ChatController chatMessageController;
    private int conversationID;
    private Conversation conversation;
    private ScreenShotListenManager screenShotListenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取当前账号
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

        setContentView(R.layout.mx_conversation_vip_message_list);
        title = (TextView) findViewById(R.id.title_name);
        title.setText(R.string.mx_vip_contact);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created on the main thread, so work posted to it runs on the UI thread once onCreate has
        // returned.
        mHandler = new Handler();
        list = (ListView) findViewById(R.id.list);
        adapter = new ConversationVipMessageListAdapter(ConversationVipMessageListActivity.this, messageList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap whose position equals the list size falls outside the messages and is
                // ignored, so get() is never called past the end.
                if (position == messageList.size())
                    return;
                ConversationMessage messgae = messageList.get(position);
                if (messgae != null) {
                    resultCode = Activity.RESULT_OK;
                    sendResult(messgae);
                }
            }


        });
        // The query runs later through the handler and reads the conversation id from the intent
        // itself, so it does not depend on the conversationID field set below.
        loadConversationList();

        conversationID = getIntent().getIntExtra(VIP_MESSAGE_CONVERSATION_ID_KEY, -1);
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            // conversation stays null when there is no current identity; the screenshot callback
            // then does nothing.
            conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(ConversationVipMessageListActivity.this, conversationID, currentUserInfo.getCurrentIdentity().getId());
        }
        chatMessageController = ChatController.getInstance();

        // Starts the listener here so that the first onResume finds it non-null and does not
        // create a second one.
        startScreenShotListen(ConversationVipMessageListActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenShotListenManager == null) {
            startScreenShotListen(ConversationVipMessageListActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the listener only if it was tagged with this activity's simple class name;
        // clearing the field lets onResume start a fresh one.
        if (screenShotListenManager != null && screenShotListenManager.getTagActivtiy().equals(this.getClass().getSimpleName())) {
            screenShotListenManager.stopListen();
            screenShotListenManager = null;
        }
    }

    /**
     * Stops and clears the listener before finishing, so the onPause that follows finds it null
     * and skips it.
     */
    private void sendResult(ConversationMessage conversationMessage) {
        resultIntent.putExtra(VIP_MESSAGE_SELECTED_RESULT_KEY, conversationMessage);
        setResult(resultCode, resultIntent);
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
            screenShotListenManager = null;
        }
        finish();

    }

    private List<ConversationMessage> queryVipMessageList() {
        // Returns null when there is no identity, or when the conversation id or start message id
        // is missing (-1); the caller treats null like an empty list.
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return null;
        }
        int conversationID = getIntent().getIntExtra(VIP_MESSAGE_CONVERSATION_ID_KEY, -1);
        int startMessageId = getIntent().getIntExtra(VIP_MESSAGE_SEARCH_START_MESSAGE_ID, -1);
        int endMessageId = getIntent().getIntExtra(VIP_MESSAGE_SEARCH_END_MESSAGE_ID, -1);
        String vip_ids = getIntent().getStringExtra(VIP_MESSAGE_VIP_IDS);
        // endMessageId and vip_ids are not checked, so -1 or null is passed to the query as is.
        if (conversationID != -1 && startMessageId != -1) {
            return DBStoreHelper.getInstance(this).queryVipMessageList(conversationID, currentUserInfo.getCurrentIdentity().getId(), startMessageId, endMessageId, vip_ids);
        }
        return null;
    }

    private void loadConversationList() {
        // Posted to the main-thread handler, so the database query runs on the UI thread after
        // onCreate has finished.
        mHandler.post(new Runnable() {
            public void run() {
                List<ConversationMessage> allMessage = queryVipMessageList();
                if (allMessage != null && !allMessage.isEmpty()) {
                    messageList.clear();
                    for (ConversationMessage conversationMessage : allMessage) {
                        // System messages and deleted messages are left out of the list.
                        if ("system_message".equals(conversationMessage.getMessage_type())
                                || conversationMessage.isSystem()) {
                            continue;
                        }
                        // Deleted messages are skipped too. For example, five results holding one
                        // system message and one deleted message leave three rows.
                        if (conversationMessage.getStatus() == ConversationMessage.MESSAGE_STATUS_DELETED) {
                            continue;
                        }
                        messageList.add(conversationMessage);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A null or empty result still clears the list, so no earlier rows stay on
                    // screen.
                    messageList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

    private void startScreenShotListen(final Context context) {
        screenShotListenManager = ScreenShotListenManager.newInstance(context);
        screenShotListenManager.setTagActivtiy(this.getClass().getSimpleName());
        screenShotListenManager.setListener(
                new ScreenShotListenManager.OnScreenShotListener() {
                    public void onShot(String imagePath) {

                        // The per-account client setting comes first; when screenshots are not
                        // allowed, no message is created.
                        if (!MXCacheManager.getInstance().getClientSettings(MXCacheManager.getInstance().getCurrentUser().getAccount_id()).isAllow_screenshot()) {
                            return;
                        }
                        // No screenshot message is sent for an unknown, draft or OCU conversation.
                        if (conversation == null || conversation.isDraft() || conversation.isOCUConversation()) {
                            return;
                        }
                        // The message is created before sending so that the callback can change
                        // its send state.
                        final ConversationMessage cm = chatMessageController.createScreenShotMessage(context, conversation);
                        chatMessageController.sendScreenShotMessage(context, conversation, cm, new WBViewCallBack(context) {
                            @Override
                            public void success(Object result) {
                                super.success(result);
                                // A null result sets the message's send state to failed.
                                if (result == null) {
                                    cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
                                }

                            }
                        });
                    }
                }
        );
        screenShotListenManager.startListen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Back only calls finish; the method returns false for every key, so keys other
                // than back never reach the superclass handler.
                break;

            default:
                break;
        }
        return false;
    }

}
