/*
 * Shows only the user's secret conversations in the inherited chat list screen.
 * loadConversationList starts a background thread that queries every conversation, keeps the
 * secret ones, and may delete the last message of each once it is read and its destroy time has
 * passed. The thread collects the results in displaySecretConversationList and posts message 0 to
 * SecretHandler, which sorts them, copies them into the inherited displayConversationList and
 * refreshes the adapter. The header has back, new secret chat and settings controls, and both the
 * header back control and the back key finish with RESULT_OK.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.im.ConversationSecretSettingActivity;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MXSecretChatActivity extends MXChatActivity {
    /**
     * Written by the loader thread and read by SecretHandler. It is cleared at the start of each
     * load so entries from earlier loads do not pile up.
     */
    private List<Conversation> displaySecretConversationList = new ArrayList<Conversation>();
    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the looper
     * of the thread running onCreate, which is the UI thread.
     */
    private SecretHandler secretHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().pushActivity2Stack(this);
        secretHandler = new SecretHandler();
        // Pairs with saveConversationRefreshMark in onResume: the mark is cleared once per
        // creation and saved again on every resume.
        MXContext.getInstance().clearConversationRefreshMark();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the inherited PC login status bar and search button. This runs after
        // super.onResume, so these visibility settings are the last ones applied in this call.
        this.mRlPCLoginStatus.setVisibility(View.GONE);
        this.search_btn.setVisibility(View.GONE);
        MXContext.getInstance().saveConversationRefreshMark();
    }

    /**
     * Returns the name of the other participant. It splits the comma-separated interlocutor IDs,
     * skips the current identity's ID and looks up the remaining ID in the person cache; for
     * example, "12,34" with current ID 12 gives person 34. It returns null when there is no
     * current identity or the cache has no entry.
     */
    @Override
    protected String getConversationName(Conversation conversation, View convertView) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int user_id = currentUser.getCurrentIdentity().getId();
            String[] user_ids = conversation.getInterlocutor_user_ids().split(",");
            String otherID = null;
            // Each non-matching ID overwrites otherID, so with several others the last one is
            // used. If every ID matches the current one, otherID stays null and is passed
            // unchanged to the cache lookup.
            for (int i = 0; i < user_ids.length; i++) {
                if (user_ids[i].equals(String.valueOf(user_id))) {
                    continue;
                } else {
                    otherID = user_ids[i];
                }
            }
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, otherID);
            if (person == null) {
                return null;
            }
            return person.getName();
        } else {
            return null;
        }

    }

    /**
     * Builds the secret header from mx_chat_secret_header_view and wires three controls. The title
     * area finishes with RESULT_OK, the new button asks the chat manager to start a secret chat
     * from this activity, and the settings button opens ConversationSecretSettingActivity.
     */
    @Override
    protected View getHeaderView() {
        View headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_chat_secret_header_view, null);
        LinearLayout titleHandleLayout = (LinearLayout) headerView.findViewById(R.id.title_handle_layout);
        titleHandleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent();
                // The empty result intent matches the back key handling in onKeyDown, so the
                // caller gets RESULT_OK either way.
                setResult(Activity.RESULT_OK, backIntent);
                finish();
            }
        });

        ImageButton button_new_one = (ImageButton) headerView.findViewById(R.id.title_right_new_function);
        button_new_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getChatManager().startNewSecretChat(MXSecretChatActivity.this);
            }
        });
        ImageButton button_setting = (ImageButton) headerView.findViewById(R.id.title_right_setting);
        button_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MXSecretChatActivity.this, ConversationSecretSettingActivity.class));
            }
        });

        return headerView;
    }

    /**
     * Ignores isScrollToTop and starts a new loader thread on every call. Results reach the UI
     * only through secretHandler.
     */
    @Override
    protected void loadConversationList(boolean isScrollToTop) {
        getConversationListThread getConversationListThread = new getConversationListThread();
        getConversationListThread.start();
    }

    /**
     * Does nothing without a current identity. Otherwise it rebuilds displaySecretConversationList
     * from the chat manager's full conversation list and then signals message 0.
     */
    class getConversationListThread extends Thread {
        @Override
        public void run() {
            UserAccount currentUserAccount = MXCacheManager.getInstance().getCurrentUser();
            if (currentUserAccount != null && currentUserAccount.getCurrentIdentity() != null) {
                displaySecretConversationList.clear();
                List<Conversation> list = MXUIEngine.getInstance().getChatManager().queryConversationList(MXSecretChatActivity.this);
                for (Conversation conversation : list) {
                    if (!conversation.isSecretChat()) {
                        continue;
                    } else {
                        // Local pruning happens only when isNotDelSecretMsgByLocal is false;
                        // otherwise secret conversations are listed unchanged.
                        if (!MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                            // Only the last message of each secret conversation is checked, so one
                            // load deletes at most one message per conversation.
                            ConversationMessage mdel = DBStoreHelper.getInstance(MXSecretChatActivity.this).queryLastMessageBySecretConversation(conversation.getConversation_id(), currentUserAccount.getCurrentIdentity().getId());
                            if (mdel != null) {
                                long markReadTime = mdel.getMarkReadTime();
                                // The elapsed time in milliseconds since the message was marked
                                // read. If markReadTime is 0 this equals the full epoch time,
                                // which is why deletion also requires a nonzero markReadTime.
                                long currentTime = System.currentTimeMillis() - markReadTime;
                                int timeDurition = 0;
                                // For voice messages the duration in seconds, times 1000, is added
                                // to the configured destroy time. For example, a duration of 5
                                // with a configured 10000 gives 15000 ms. The configured value
                                // defaults to 0 when it is absent.
                                if(mdel.getMessageMode().equals(ConversationMessage.Mode.RECEIVE_VOICE)||mdel.getMessageMode().equals(ConversationMessage.Mode.SENDER_VOICE)){
                                    int duraction = mdel.getDuration() * 1000;
                                    timeDurition = duraction + ResourceUtil.getConfInt(MXSecretChatActivity.this, "mx_secret_chat_default_msg_destory_time", 0);
                                }else {
                                    timeDurition = ResourceUtil.getConfInt(MXSecretChatActivity.this, "mx_secret_chat_default_msg_destory_time", 0);
                                }
                                // A message is deleted only when it is read, past its lifetime,
                                // and was actually marked read at some time.
                                if (!mdel.isUnread() && currentTime > timeDurition) {
                                    if (markReadTime != 0) {
                                        DBStoreHelper.getInstance(MXSecretChatActivity.this).deleteMessage(mdel.getMessage_id(), currentUserAccount.getCurrentIdentity().getId());
                                    }
                                }
                            } else {
                                // When a conversation has no last message, its preview text is
                                // cleared and saved, so the list shows no leftover text.
                                conversation.setLast_msg_text(null);
                                DBStoreHelper.getInstance(MXSecretChatActivity.this).updateConversation(conversation, true);
                            }
                        }
                        // The contains check relies on Conversation.equals to keep the same
                        // conversation from being added twice.
                        if (!displaySecretConversationList.contains(conversation)) {
                            displaySecretConversationList.add(conversation);
                        }
                    }
                }
                // The null check skips the post if this thread runs before onCreate has assigned
                // the handler.
                if (secretHandler == null) {
                    return;
                }
                secretHandler.sendEmptyMessage(0);
            } else {
                return;
            }
        }
    }

    /**
     * Runs on the UI thread. For message 0 it sorts by Conversation's natural order, replaces the
     * displayed list, notifies the adapter and calls onLoad(false). An empty result clears the
     * screen, and both branches end the loading state.
     */
    class SecretHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Collections.sort(displaySecretConversationList);
                if (displaySecretConversationList != null && !displaySecretConversationList.isEmpty()) {
                    displayConversationList.clear();
                    displayConversationList.addAll(displaySecretConversationList);
                    adapter.notifyDataSetChanged();
                    onLoad(false);
                } else {
                    displayConversationList.clear();
                    adapter.notifyDataSetChanged();
                    onLoad(false);
                }
            }
        }
    }

    /**
     * The empty body with no super call means the parent's cache clearing never runs for this
     * screen.
     */
    @Override
    public void clearConversationCache() {

    }

    /**
     * The back key finishes with RESULT_OK, the same as the header title. The method returns false
     * for every key, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent backIntent = new Intent();
            setResult(Activity.RESULT_OK, backIntent);
            finish();
        }
        return false;
    }


}
