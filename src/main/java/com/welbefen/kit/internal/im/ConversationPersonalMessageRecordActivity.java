/*
 * Lists one member's messages in a conversation and opens the conversation at the chosen message.
 * handleInitData loads the conversation and its stored messages, keeps the member's non-system
 * ones, turns each into a PersonalMessageData row with a formatted time, then reverses the list.
 * Tapping a row marks the conversation as a search result at that message's row id and starts
 * ConversationActivity. While the screen is active, a screenshot listener may send a screenshot
 * notice into the conversation when the client settings allow it.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.PersonalMessageData;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationPersonalMessageAdapter;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConversationPersonalMessageRecordActivity extends BaseActivity {
    private ListView listView = null;
    private ConversationPersonalMessageAdapter adapter = null;
    private int conversationID;
    /**
     * The adapter shares this list, which is filled in place, so notifyDataSetChanged is enough to
     * show the rows.
     */
    private List<PersonalMessageData> personalMessageList = new ArrayList<PersonalMessageData>();
    private Conversation conversation;
    private int currentUserID;
    private MXVariableTextView title;
    private ImageButton leftButton;
    private TextView nodata;

    private ScreenShotListenManager screenShotListenManager;
    private ChatController chatMessageController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_show_personal_message_record);
        // init must run before handleBack, because leftButton is assigned in init.
        init();
        handleBack();
        startScreenShotListen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-creates the listener only after onPause has cleared it; the one from onCreate is kept
        // on the first resume.
        if (screenShotListenManager == null) {
            startScreenShotListen(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops only a listener tagged with this class's simple name.
        if (screenShotListenManager != null && screenShotListenManager.getTagActivtiy().equals(this.getClass().getSimpleName())) {
            screenShotListenManager.stopListen();
            screenShotListenManager = null;
        }
    }

    /**
     * Formats epoch milliseconds as month-day, using the default locale and time zone.
     */
    public static String getStringDate(long time) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd");
        Date date = new Date(time);
        return dateFormater.format(date);
    }

    private void init() {
        listView = (ListView) findViewById(R.id.personal_chat_record_list_view);
        title = (MXVariableTextView) findViewById(R.id.title_name);
        title.setText(getResources().getString(R.string.mx_conversation_search_by_member));
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        nodata = (TextView) findViewById(R.id.nodata);
        adapter = new ConversationPersonalMessageAdapter(this, personalMessageList);
        listView.setAdapter(adapter);
        // currentUserID must be set before handleInitData, because both the conversation lookup
        // and the message query use it.
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        chatMessageController = ChatController.getInstance();
        handleInitData();
        // An empty result hides the list, shows the no-data text and returns before any click
        // listener is attached.
        if (personalMessageList != null && personalMessageList.size() == 0) {
            listView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            nodata.setText(getString(R.string.mx_conversation_personal_nodata));
            return;
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A list position maps straight to personalMessageList, since the adapter
                    // shows that same list.
                    conversation.setSearchResult(true);
                    conversation.setLast_msg_row_id(personalMessageList.get(position).getMessageID());
                    Intent chatActivityIntent = new Intent(ConversationPersonalMessageRecordActivity.this, ConversationActivity.class);
                    WBSysUtils.handleUnreadMessage(ConversationPersonalMessageRecordActivity.this, conversation, chatActivityIntent);
                    chatActivityIntent.putExtra("conversation_object", conversation);
                    startActivity(chatActivityIntent);
                }
            });
        }
    }

    private void handleBack() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationPersonalMessageRecordActivity.this.finish();
            }
        });

    }

    private void handleInitData() {
        // -999 and -777 are the defaults when the caller passes no conversation or user id.
        conversationID = getIntent().getIntExtra("ConversationID", -999);
        int userId = getIntent().getIntExtra("userId", -777);
        String avatarUrl = getIntent().getStringExtra("avatar_url");
        String search_personal_name = getIntent().getStringExtra("search_personal_name");
        conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(this, conversationID, currentUserID);
        DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(this);
        List<ConversationMessage> messageList = dbStoreHelper.queryPersonalMessageList(conversationID, currentUserID);
        for (int i = 0; i < messageList.size(); i++) {
            // A message is kept only when its sender equals userId and it is not a system message;
            // for example, with userId 42, a non-system message from sender 42 is kept.
            if (userId == messageList.get(i).getSender_id() && !messageList.get(i).isSystem()) {
                // created_at holds epoch milliseconds as text; a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                String realTime = SystemDateUtils.formateTime(this, Long.parseLong(messageList.get(i).getCreated_at()));
                PersonalMessageData data = new PersonalMessageData();
                data.setPersonalAvatarUrl(avatarUrl);
                data.setName(search_personal_name);
                data.setBodyText(messageList.get(i).getBody_text());
                data.setContentType(messageList.get(i).getContent_type());
                data.setSendTime(realTime);
                data.setMessageType(messageList.get(i).getMessage_type());
                data.setMessageID(messageList.get(i).getId());
                // A link name is set only for messages that carry a share link.
                if (messageList.get(i).getShareLink() != null) {
                    data.setLinkName(messageList.get(i).getShareLink().getTitle());
                }

                personalMessageList.add(data);
            }
        }
        // Reversing puts the rows in the opposite order to the query result.
        Collections.reverse(personalMessageList);
        adapter.notifyDataSetChanged();
    }

    private void startScreenShotListen(final Context context) {
        screenShotListenManager = ScreenShotListenManager.newInstance(context);
        screenShotListenManager.setTagActivtiy(this.getClass().getSimpleName());
        screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                // Nothing is sent unless the current account's client settings allow screenshots.
                if (!MXCacheManager.getInstance().getClientSettings(MXCacheManager.getInstance().getCurrentUser().getAccount_id()).isAllow_screenshot()) {
                    return;
                }
                // No screenshot notice is sent for a missing, draft or OCU conversation.
                if (conversation != null && !conversation.isDraft() && !conversation.isOCUConversation()) {
                    final ConversationMessage cm = chatMessageController.createScreenShotMessage(context, conversation);
                    chatMessageController.sendScreenShotMessage(context, conversation, cm, new WBViewCallBack(context) {
                        @Override
                        public void success(Object object) {
                            super.success(object);
                            // A null result counts as a failed send, and the message is marked as
                            // failed.
                            if (object == null) {
                                // 发送失败状态
                                cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
                            }
                        }
                    });
                }
            }
        });
        // Listening starts only after the tag and callback are set.
        screenShotListenManager.startListen();
    }
}
