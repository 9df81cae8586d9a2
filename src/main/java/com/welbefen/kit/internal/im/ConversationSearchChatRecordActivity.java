/*
 * Entry screen for searching a conversation's chat history by date, by member or by keyword.
 * onCreate takes the conversation id from the intent, resolves the current identity and looks up
 * the conversation. The member option is hidden unless that conversation is found and is
 * multi-user. onClick routes each option to its own activity, passing the conversation id under
 * the key that activity expects. For member search it forwards this activity's member list
 * unchanged.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.plugin.web.model.MXConversation;

import java.io.Serializable;
import java.util.Calendar;

public class ConversationSearchChatRecordActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleName;

    private ImageButton backButton;
    private int conversationID;

    private Calendar calendar;

    private LinearLayout mx_conversation_search_by_date;
    private LinearLayout mx_conversation_search_by_member;
    private LinearLayout search_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_search_chat_record_layout);
        titleName = (TextView) findViewById(R.id.title_name);
        mx_conversation_search_by_member = (LinearLayout) findViewById(R.id.mx_conversation_search_by_member);
        mx_conversation_search_by_date = (LinearLayout) findViewById(R.id.mx_conversation_search_by_date);
        search_btn = (LinearLayout) findViewById(R.id.search_btn);
        titleName.setText(R.string.mx_conversation_search_chat_record_title);
        mx_conversation_search_by_date.setOnClickListener(this);
        mx_conversation_search_by_member.setOnClickListener(this);
        // Must run before the store and conversation lookups below, which both use conversationID.
        handleIntent();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // 0 is used when no user or current identity is cached.
        int identityID = 0;
        if(userAccount != null && userAccount.getCurrentIdentity() != null) {
            identityID = userAccount.getCurrentIdentity().getId();
        }
        calendar = DBStoreHelper.getInstance(this).getFirstMsgCreatAtTimeById(conversationID, identityID);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(this);
        search_btn.setOnClickListener(this);

        int currentUserId = identityID;
        MXConversation mxConversation = MXUIEngine.getInstance().getChatManager().getMXConversation(this, currentUserId, conversationID);
        // A conversation that cannot be found also hides member search.
        if(mxConversation == null || !mxConversation.isMultiUser()) {
            mx_conversation_search_by_member.setVisibility(View.GONE);
        }
    }

    private void handleIntent() {
        // Falls back to -999 when the intent has no "Conversation_id" extra.
        conversationID = getIntent().getIntExtra("Conversation_id", -999);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.mx_conversation_search_by_date) {
            Intent intent = new Intent(ConversationSearchChatRecordActivity.this, ConversationSearchByDate.class);
            // The date screen reads this lower-case "conversation_id" key through its
            // CONVERSATION_ID constant.
            intent.putExtra(ConversationSearchByDate.CONVERSATION_ID, conversationID);
            startActivity(intent);
        }else if(v.getId() == R.id.mx_conversation_search_by_member) {
            Intent intent = new Intent(ConversationSearchChatRecordActivity.this, ConversationSearchByMember.class);
            // Capitalised key, matching what ConversationSearchByMember reads when a member is
            // tapped.
            intent.putExtra("Conversation_id", conversationID);
            Serializable serializble = getIntent().getSerializableExtra(ConversationSearchByMember.CONVERSATION_ALL_USERS_KEY);
            // Passed on as received, possibly null, in which case the member screen shows no
            // members and its no-data image.
            intent.putExtra(ConversationSearchByMember.CONVERSATION_ALL_USERS_KEY, serializble);
            startActivity(intent);
        }else if(v.getId() == R.id.title_left_button) {
            finish();
        }else if(v.getId() == R.id.search_btn) {
            Intent intent = new Intent(ConversationSearchChatRecordActivity.this, ConversationChatRecordSearchActivity.class);
            // The keyword search screen is sent the id under the lower-case "conversation_id" key.
            intent.putExtra("conversation_id", conversationID);
            startActivity(intent);
        }
    }
}
