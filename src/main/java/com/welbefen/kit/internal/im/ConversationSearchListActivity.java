/*
 * Shows chat search results. Depending on the search type in the intent, it lists either
 * conversations whose name or member nicknames match the condition, or one row per matching
 * message placed on a copy of its conversation. onCreate reads the label, type and condition
 * extras, indexes the org conversations by id, wires the list and its clicks, and then starts
 * loadConversationList. The database query and the highlighting run on a worker thread, and the
 * rows are swapped into the adapter's backing list on the main thread. A matched term is wrapped
 * in an HTML font tag, and the text is cut with a leading "..." when the hit lies more than seven
 * characters in.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.adapter.ConversationSearchListAdapter;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationSearchListActivity extends BaseActivity {

    public static final String CONVERSATION_SEARCH_LABEL_KEY = "conversation_search_label";
    public static final String CONVERSATION_SEARCH_TYPE_KEY = "conversation_search_type";
    public static final String CONVERSATION_SEARCH_CONDITION_KEY = "conversation_search_condition";
    public static final int CONVERSATION_SEARCH_TYPE_CONVERSATION_USER = 1;
    public static final int CONVERSATION_SEARCH_TYPE_CONVERSATION_MESSAGE = 2;
    private ImageButton leftBtn = null;
    private TextView title = null;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<Conversation> conversationList = new ArrayList<Conversation>();
    private ListView list;
    private ConversationSearchListAdapter adapter;
    private Handler mHandler = null;
    private UserAccount currentUserInfo;
    private int currentSearchType = CONVERSATION_SEARCH_TYPE_CONVERSATION_USER;
    private String currentSearchCondition = null;
    /**
     * Keyed by String.valueOf of the conversation id. It is filled in onCreate before
     * loadConversationList starts, and the worker thread then reads it in fixSearchHitForMessage.
     */
    private Map<String, Conversation> conversationMap = new HashMap<String, Conversation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        setContentView(R.layout.mx_conversation_search_list);
        title = (TextView) findViewById (R.id.title_name);
        title.setText(getIntent().getStringExtra(CONVERSATION_SEARCH_LABEL_KEY));
        // Any missing type extra falls back to the user/name search. Any value other than the
        // message type also takes that path in queryConversationListByCondition.
        currentSearchType = getIntent().getIntExtra(CONVERSATION_SEARCH_TYPE_KEY, CONVERSATION_SEARCH_TYPE_CONVERSATION_USER);
        currentSearchCondition = getIntent().getStringExtra(CONVERSATION_SEARCH_CONDITION_KEY);
        List<Conversation> orgConversations = MXUIEngine.getInstance().getChatManager().getOrgConversationList(this);
        if (orgConversations != null){
            for (Conversation conversation : orgConversations){
                conversationMap.put(String.valueOf(conversation.getConversation_id()),conversation);
            }
        }
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHandler = new Handler();
        list = (ListView) findViewById(R.id.list);
        adapter = new ConversationSearchListAdapter(this, conversationList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A position equal to the list size has no entry behind it, so the click is
                // ignored rather than indexing past the end.
                if (position == conversationList.size())
                    return;
                Conversation conversation = conversationList.get(position);
                if("custom_conversation".equals(conversation.getType())) {
                    String key = conversation.getCustom_key();
                    if(key != null && !"".equals(key)) {
                    	if(key.startsWith("mxmail://")) { // Run App
                    		Uri uri = Uri.parse(key);
                    		String app_id = uri.getAuthority();                    		
                    		AppLoadingActivity.loadApp(ConversationSearchListActivity.this, null, app_id);                    		
                    	}
                    	else {
                    		ChatManager manager = MXUIEngine.getInstance().getChatManager();
                    		ChatManager.CustomConversationClickListener listener = manager.getCustomConversationClickListener();
                    		// When no listener is registered, clicking a non-app custom
                    		// conversation does nothing.
                    		if(listener != null)
                    			listener.onClick(ConversationSearchListActivity.this, conversation.getCustom_key());
                    	}
                    }
                }
                else {
	                Intent intent = new Intent(ConversationSearchListActivity.this, ConversationActivity.class);
	                WBSysUtils.handleUnreadMessage(ConversationSearchListActivity.this, conversation, intent);
                    // Only message hits are flagged as search results. The flag is set on the
                    // object that is then put into the intent.
                    if (currentSearchType == CONVERSATION_SEARCH_TYPE_CONVERSATION_MESSAGE ) {
                        conversation.setSearchResult(true);
                    }
	                intent.putExtra("conversation_object", conversation);
	                startActivity(intent);
                }
            }
        });
        loadConversationList();
    }

    private List<Conversation> queryConversationListByCondition() {
        if (currentSearchType == CONVERSATION_SEARCH_TYPE_CONVERSATION_MESSAGE) {
            // currentUserInfo and its current identity must be non-null here. Each returned
            // message becomes its own row, so one conversation can appear several times.
            List<ConversationMessage> conversationMessageList = DBStoreHelper.getInstance(this).queryMessageListByCondition(currentUserInfo.getCurrentIdentity().getId(), currentSearchCondition, 99999);
            return fixSearchHitForMessage(currentSearchCondition, conversationMessageList, conversationMap);
        } else {
            List<Conversation> conversationList = DBStoreHelper.getInstance(this).queryConversationListByCondition(currentUserInfo.getCurrentIdentity().getId(), currentSearchCondition, 99999);
            // The hit labels are written onto the returned conversations in place.
            fixSearchHitForConversation(currentSearchCondition, conversationList);
            return conversationList;
        }
    }

    private void loadConversationList() {
        // The query runs on a worker thread. Its result is posted back to the main thread,
        // because the Handler was created there.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<Conversation> conversations = queryConversationListByCondition();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Both branches clear the list, so a null or empty result shows an empty
                        // list instead of keeping the previous rows.
                        if (conversations != null && !conversations.isEmpty()) {
                            conversationList.clear();
                            conversationList.addAll(conversations);
                            adapter.notifyDataSetChanged();
                        } else {
                            conversationList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private void fixSearchHitForConversation(String searchCondition, List<Conversation> sortDatas) {
        if (sortDatas != null && !sortDatas.isEmpty()) {
            for (Conversation data : sortDatas) {
                if (data == null || searchCondition == null) {
                    continue;
                }
                String name = data.getConversation_name();
                // This flips to true on the first matching nickname, so only that first match gets
                // the "contains" label prefix and later ones are comma-joined.
                Boolean isMembersSearchHit = false;
                if (name != null && !"".equals(name)) {
                    // buildConditionHighlight returns null when the name lacks the term, so a
                    // member-only hit stores a null search-hit name.
                    name = buildConditionHighlight(new StringBuilder(name), searchCondition);
                    data.setSearchHitName(name);
                }
                String nickNames = data.getInterlocutor_user_name();
                StringBuilder memberSearchStringBuilder = new StringBuilder();
                if (nickNames != null && !"".equals(nickNames)) {
                    String[] nickNameList = nickNames.split(",");
                    for (int i=0; i<nickNameList.length; i ++) {
                        // This membership test is case-sensitive, while the highlight itself
                        // matches ignoring case.
                        if (nickNameList[i].indexOf(searchCondition) != -1) {
                            if (!isMembersSearchHit) {
                                memberSearchStringBuilder.append (getString(R.string.mx_label_contain));
                                memberSearchStringBuilder.append(buildConditionHighlight(new StringBuilder(nickNameList[i]), searchCondition));
                                isMembersSearchHit = true;
                            } else {
                                memberSearchStringBuilder.append(",");
                                memberSearchStringBuilder.append(buildConditionHighlight(new StringBuilder(nickNameList[i]), searchCondition));
                            }
                        }
                    }
                }
                // The last-message text is replaced by the member hit line, or cleared, so the row
                // no longer shows the real last message.
                if (isMembersSearchHit)
                    data.setLast_msg_text(memberSearchStringBuilder.toString());
                else
                    data.setLast_msg_text(null);
            }
        }
    }

    private List<Conversation> fixSearchHitForMessage(String searchCondition, List<ConversationMessage> messageList, Map<String ,Conversation> conversationMap) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        if (messageList != null && !messageList.isEmpty()) {
            for (ConversationMessage message : messageList) {
                if (message == null || searchCondition == null) {
                    continue;
                }
                // Messages whose HTML body contains a smiley are left out of the results
                // altogether.
                if(ConversationSmileyConversionUtil.getInstace(this).isContainSmiley((SpannableStringBuilder) Html.fromHtml(message.getBody_text())))
                    continue;
                String content = StringUtils.html2Text(message.getBody_text());
                if (content != null && !"".equals(content)) {
                    content = buildConditionHighlight(new StringBuilder(content), searchCondition);
                    // When the plain text has no match, the original HTML body is kept as the row
                    // text.
                    if (!TextUtils.isEmpty(content))
                        message.setBody_text(content);
                }
                // Messages from conversations not in the org list built in onCreate are dropped.
                if(conversationMap.get(String.valueOf(message.getConversation_id())) == null)
                    continue;
                // Cloning gives each hit its own Conversation, so overwriting the last-message
                // fields below does not change the shared map entry or the other rows.
                Conversation conversation = (Conversation) conversationMap.get(String.valueOf(message.getConversation_id())).clone();
                if (conversation == null)
                    continue;
                // The matched message's id, text, type, time and send state replace the
                // last-message fields, so the row shows the hit rather than the latest message.
                conversation.setLast_msg_id(message.getMessage_id());
                conversation.setLast_msg_row_id(message.getId());
                conversation.setLast_msg_text(message.getBody_text());
                conversation.setLast_msg_type(message.getMessage_type());
                conversation.setUpdate_at(message.getCreated_at());
                conversation.setLast_msg_state(message.getMessageSendState());
                conversations.add(conversation);
            }
        }
        return conversations;
    }

    /**
     * Returns null when there is no match. In the short case it inserts tags straight into the
     * given builder. For example, "Meeting notes for project" with "project" matches at 18, so the
     * text becomes "...es for project", the match is found again at 10, and the result is "...es
     * for <font color='#1a85ff'>project</font>".
     */
    private String buildConditionHighlight(StringBuilder org, String searchCondition) {
        StringBuilder condition = new StringBuilder("...");
        int  start = indexOf(org.toString(), searchCondition);
        if (start != -1){
            if (start > 7) {
                condition.append(org.substring(start - 7));
                start = indexOf(condition.toString(), searchCondition);
                condition.insert(start, "<font color='#1a85ff'>");
                // The 22 added to the offset is the length of the opening tag, which puts the
                // closing tag right after the matched term.
                condition.insert(start+searchCondition.length()+22, "</font>");
                return condition.toString();
            } else {
                org.insert(start, "<font color='#1a85ff'>");
                org.insert(start+searchCondition.length()+22, "</font>");
                return org.toString();
            }
        }
        return null;
    }

    /**
     * Both sides are lower-cased, so "Project" matches "project". The index refers to positions in
     * the original text.
     */
    private int indexOf(String data,String condition){
        return data.toLowerCase().indexOf(condition.toLowerCase(),0);
    }
}
