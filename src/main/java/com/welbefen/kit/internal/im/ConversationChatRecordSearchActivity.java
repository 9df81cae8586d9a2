/*
 * Searches the text messages of one conversation and lets the user jump to a hit. The conversation
 * ID arrives in the CONVERSATION_ID extra. Each edit of the search box posts a delayed message to
 * searchHandler, which queries ConversationController, keeps the non-system messages in the shared
 * list and refreshes the adapter that wraps that same list. Tapping a hit opens
 * ConversationActivity with the hit's row ID and a search-result flag. While the screen is in the
 * foreground a screenshot listener runs: it is started in onCreate or onResume and stopped in
 * onPause, and each captured screenshot sends a screenshot notice into the conversation.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationChatRecordSearchAdapter;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 搜索聊天记录Activity
 */

public class ConversationChatRecordSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the int ID of the conversation to search; when the extra is missing,
     * handleIntent falls back to -999.
     */
    public static final String CONVERSATION_ID = "conversation_id";

    private ImageButton backButton;

    private TextView cancel_btn,titleName;

    private EditText search_input;

    /**
     * Debounce handler, assigned later in onCreate on the main thread's looper; message what 0
     * carries the search text as its obj.
     */
    private Handler searchHandler = null;

    private XListView listView;

    private ConversationChatRecordSearchAdapter adapter;

    private ImageView remove_icon = null;

    private LinearLayout nodata;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place on each search, so
     * the adapter is never rebuilt, only told to redraw.
     */
    private List<ConversationMessage> list = new ArrayList<ConversationMessage>();

    private int conversationID,currentUserID;

    private Conversation conversation;

    private ChatController chatMessageController;

    private ScreenShotListenManager screenShotListenManager;

    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Time of the last non-empty text change, used to decide whether the still pending search
     * should be cancelled.
     */
    private long searchTimestamp = 0l;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_chat_record_search_layout);
        titleName = ((TextView) findViewById(R.id.title_name));
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        cancel_btn = ((TextView) findViewById(R.id.cancel_btn));
        search_input = (EditText) findViewById(R.id.search_input);
        remove_icon = (ImageView) findViewById(R.id.remove_icon);
        listView = (XListView) findViewById(R.id.mx_conversation_search_result_list);
        nodata = (LinearLayout) findViewById(R.id.nodata);
        titleName.setText(R.string.mx_common_search);

        backButton.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        // Read before handleIntent, because the conversation lookup there needs the current
        // identity ID.
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        chatMessageController = ChatController.getInstance();
        handleIntent();
        search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only input hides the clear icon and the result list and
                // cancels any pending search, so a search queued before clearing does not run.
                if (s.toString().trim().length() == 0) {
                    remove_icon.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    searchHandler.removeMessages(0);
                } else {
                    remove_icon.setVisibility(View.VISIBLE);
                    long current = System.currentTimeMillis();
                    // Debounce: a change within 500 ms of the previous one cancels the queued
                    // search, and a new one is then queued 500 ms ahead. Example: typing at 0 ms
                    // and again at 300 ms leaves a single search, due at 800 ms, for the second
                    // text.
                    if (current - searchTimestamp < 500) {
                        searchHandler.removeMessages(0);
                    }
                    searchTimestamp = current;
                    // A String snapshot of the current text goes into the message obj, which
                    // handleMessage reads back as the search condition.
                    Message message = searchHandler.obtainMessage(0, s.toString());

                    searchHandler.sendMessageDelayed(message, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        remove_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through onTextChanged, which hides the list and cancels
                // any pending search.
                search_input.setText("");
            }
        });

        // Runs the query synchronously on the main thread when a debounced message arrives; the
        // blank check repeats the watcher's guard.
        searchHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                final String condition = (String) msg.obj;
                if (condition != null && condition.trim().length() > 0) {
                    // Results come from the local database for the current identity, and system
                    // messages are filtered out so that only user content is listed.
                    List<ConversationMessage> l = ConversationController.getInstance().handleSearchConversationMsf(ConversationChatRecordSearchActivity.this,conversationID,condition);
                    list.clear();
                    for(ConversationMessage m:l){
                        if(!m.isSystem()){
                            list.add(m);
                        }
                    }
                    // On a non-empty result the list is shown, the no-data view is hidden, and the
                    // adapter gets the search condition before it redraws. Otherwise the no-data
                    // view replaces the list.
                    if (list.size() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        adapter.setCondition(condition);
                        adapter.notifyDataSetChanged();
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }

            }
        };
        adapter = new ConversationChatRecordSearchAdapter(this,list);
        listView.setAdapter(adapter);
        // Pull gestures are disabled; each search replaces the whole result set at once.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        Handler handler = new Handler(getMainLooper());
        // Opens the keyboard on the search box 200 ms after creation, posted to the main looper
        // instead of being called at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WBSysUtils.showSoftInput(ConversationChatRecordSearchActivity.this,search_input);
            }
        },200);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The identity is read again at click time with null checks, falling back to ID 0
                // when no user or identity is cached.
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                int currentUserID = 0;
                if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                    currentUserID = currentUser.getCurrentIdentity().getId();
                }
                // A fresh copy of the conversation is loaded from the database instead of using
                // the conversation field. It is then marked as a search result, with
                // last_msg_row_id set to the tapped message's row ID, before being passed to
                // ConversationActivity.
                Conversation mConversation = DBStoreHelper.getInstance(ConversationChatRecordSearchActivity.this).queryConversationByID(conversationID, currentUserID);
                ConversationMessage message = list.get(position);
                // If either the message or the database row is missing, the tap does nothing.
                if(message!= null && mConversation!= null){
                    mConversation.setLast_msg_row_id(message.getId());
                    mConversation.setSearchResult(true);
                    Intent intent = new Intent(ConversationChatRecordSearchActivity.this, ConversationActivity.class);
                    WBSysUtils.handleUnreadMessage(ConversationChatRecordSearchActivity.this,mConversation,intent);
                    intent.putExtra("conversation_object", mConversation);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the keyboard.
                WBSysUtils.hideSoftInput(ConversationChatRecordSearchActivity.this,search_input);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        startScreenShotListen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already started the listener, so this only restarts it after onPause has
        // cleared the field.
        if(screenShotListenManager==null){
            startScreenShotListen(this);
        }

    }

    protected void onPause() {
        super.onPause();
        // Stops and drops the listener only when it is tagged with this activity's simple class
        // name.
        if (screenShotListenManager != null && screenShotListenManager.getTagActivtiy().equals(this.getClass().getSimpleName())) {
            screenShotListenManager.stopListen();
            screenShotListenManager = null;
        }
    }

    private void handleIntent(){
        // -999 is the fallback when the extra is missing. In that case the lookup below may return
        // null, and onShot then sends nothing.
        conversationID = getIntent().getIntExtra(CONVERSATION_ID,-999);

        conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(this,conversationID,currentUserID);
    }

    private void startScreenShotListen(final Context context) {
        screenShotListenManager = ScreenShotListenManager.newInstance(context);
        screenShotListenManager.setListener(
                new ScreenShotListenManager.OnScreenShotListener() {
                    // Nothing is sent when the client setting allow_screenshot is off, or when the
                    // conversation is missing, a draft or an OCU conversation.
                    public void onShot(String imagePath) {
                        //allow_screenshot：是否允许截屏
                        if (!MXCacheManager.getInstance().getClientSettings(MXCacheManager.getInstance().getCurrentUser().getAccount_id()).isAllow_screenshot()) {
                            return;
                        }
                        if (conversation == null || conversation.isDraft()
                                || conversation.isOCUConversation()) {
                            return;
                        }
                        // The message object is created first so that the callback can mark that
                        // same object as failed when the send succeeds with a null result.
                        final ConversationMessage cm = chatMessageController.createScreenShotMessage(context, conversation);
                        chatMessageController.sendScreenShotMessage(context, conversation,
                                cm, new WBViewCallBack(context) {
                                    @Override
                                    public void success(Object obj) {
                                        super.success(obj);
                                        // A null success result marks the message as failed.
                                        if (obj == null) {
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
    public void onClick(View v) {
        // Back and cancel both close the search screen.
        if(v.getId() == R.id.title_left_button){
            finish();
        }else if(v.getId()==R.id.cancel_btn){
            finish();
        }

    }

}
