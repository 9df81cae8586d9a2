/*
 * Shows the conversations stored under one catalog, whose id and name come from the launching
 * intent, and opens a conversation on tap. Every reload posts to the main handler, queries the
 * local database for the current identity, refills conversationList in place for the adapter and
 * then posts an unread-count dispatch. Long-pressing offers delete, plus top/untop for
 * conversations whose display_order is not positive. Changes set a shared refresh mark that
 * onResume checks before reloading, and a permission-protected broadcast also triggers a reload
 * while the activity exists.
 */
package com.welbefen.kit.internal.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationListAdapter;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

public class ConversationCatalogActivity extends BaseActivity {

    private ImageButton leftBtn = null;
    private TextView title = null;

    private ListView list;
    private ConversationListAdapter adapter;
    /**
     * Filled in place so the adapter keeps the same list; cleared when the query returns nothing
     * or null.
     */
    private List<Conversation> conversationList = new ArrayList<Conversation>();
    /**
     * Created in onCreate on the main thread; reloads and the unread dispatch are posted to it,
     * not run inline.
     */
    private Handler mHandler = null;
    private UserAccount currentUserInfo;

    private BroadcastReceiver refreshBroadcastReceiver;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        setContentView(R.layout.mx_conversation_catalog_list);
        title = (TextView) findViewById(R.id.title_name);
        // The title comes straight from the "catalog_name" extra.
        title.setText(getIntent().getStringExtra("catalog_name"));
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mHandler = new Handler();
        list = (ListView) findViewById(R.id.list);
        adapter = new ConversationListAdapter(this, conversationList);
        adapter.setCatalogConversation(true);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row after the last conversation does nothing, because this listener
                // treats that position as outside the data.
                if (position == conversationList.size()) {
                    return;
                }
                Conversation conversation = conversationList.get(position);

                Intent intent = new Intent(ConversationCatalogActivity.this, ConversationActivity.class);
                WBSysUtils.handleUnreadMessage(ConversationCatalogActivity.this, conversation, intent);
                // The row's unread count and unread image are hidden right away. Either view may
                // be missing from the row layout, hence the null checks.
                View smsNumView = view.findViewById(R.id.sms_num);
                if (smsNumView != null) {
                    smsNumView.setVisibility(View.GONE);
                }
                View smsUnReadImageView = view.findViewById(R.id.sms_unread_image);
                if (smsUnReadImageView != null) {
                    smsUnReadImageView.setVisibility(View.GONE);
                }
                intent.putExtra("conversation_object", conversation);

                startActivity(intent);
                // Sets the refresh mark so that onResume reloads the list when the user comes
                // back.
                MXContext.getInstance().saveConversationRefreshMark();
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == conversationList.size()) {
                    return true;
                }
                final Conversation c = conversationList.get(position);
                // A positive display_order marks a default conversation, which gets only the
                // delete option; all others also get top/untop.
                boolean isDefaultConver = c.getDisplay_order() > 0;
                boolean isXYConver = isDefaultConver ? false : true;
                MXDialog.Builder builder = new MXDialog.Builder(ConversationCatalogActivity.this);
                builder.setTitle(getConversationName(c, view));
                if (isXYConver) {
                    // Item 0 is delete; item 1's label depends on the conversation's current isTop
                    // state.
                    builder.setItems(new String[] { getString(R.string.mx_ask_delete_conversation), c.isTop() ? getString(R.string.mx_ask_untop_conversation) : getString(R.string.mx_ask_top_conversation) },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationCatalogActivity.this);
                                    if (which == 0) {
                                        // Deletion goes through ConversationService with a
                                        // progress dialog. The list reloads only on success, and a
                                        // toast reports failure.
                                        new ConversationService().removeLocalConversation(ConversationCatalogActivity.this, c, new WBViewCallBack(ConversationCatalogActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                                getString(R.string.mx_dialog_delete_inprogress_please_wait)) {

                                            @Override
                                            public void success(Object data) {
                                                loadConversationList();
                                            }

                                            @Override
                                            public void failure(MXError error) {

                                                WBSysUtils.toast(mContext, R.string.mx_conversation_delete_disable_alert, Toast.LENGTH_SHORT);
                                            }
                                        });
                                        dialog.dismiss();
                                    } else {
                                        // Top toggling writes straight to the database and reloads
                                        // at once, without a callback.
                                        dbStoreHelper.updateConversationTopAt(c);
                                        loadConversationList();
                                        dialog.dismiss();
                                    }
                                    // Runs for both choices right after the action starts, so for
                                    // delete it is set before the delete result arrives.
                                    MXContext.getInstance().saveConversationRefreshMark();
                                }
                            });
                } else {
                    builder.setItems(new String[] { getString(R.string.mx_ask_delete_conversation) },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    new ConversationService().removeLocalConversation(ConversationCatalogActivity.this, c, new WBViewCallBack(ConversationCatalogActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                            getString(R.string.mx_dialog_delete_inprogress_please_wait)) {

                                        @Override
                                        public void success(Object data) {
                                            loadConversationList();
                                            // In this branch the mark is set only once deletion
                                            // succeeds.
                                            MXContext.getInstance().saveConversationRefreshMark();
                                        }

                                        @Override
                                        public void failure(MXError error) {

                                            WBSysUtils.toast(mContext, R.string.mx_conversation_delete_disable_alert, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });
                }
                builder.show();
                return true;
            }
        });
        refreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.conversationList.refresh".equals(intent.getAction())) {
                    loadConversationList();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.conversationList.refresh");
        // Registered with the app's signature permission, so only senders holding it can trigger a
        // reload; onDestroy unregisters it.
        registerReceiver(refreshBroadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
        loadConversationList();
    }

    /**
     * For a group, the title is its name, or a generic label when unnamed, plus a member count
     * from splitting the comma-separated ids; for example, "12,34,56" gives 3. A single chat
     * reuses the name already shown in the row view.
     */
    private String getConversationName(Conversation conver, View view) {
        if (conver.isMultiUser()) {
            if (conver.getConversation_name() != null) {
                return conver.getConversation_name() + String.format(getString(R.string.mx_conversation_multi_title_detail), conver.getInterlocutor_user_ids().split(",").length);
            }
            return getString(R.string.mx_conversation_multi_title_label) + String.format(getString(R.string.mx_conversation_multi_title_detail), conver.getInterlocutor_user_ids().split(",").length);
        } else {
            return ((TextView) view.findViewById(R.id.conversation_name)).getText().toString();
        }
    }

    private List<Conversation> queryConversationListByCatalog(String catalogID) {
        // The current user is reread on every query. With none signed in, null is returned and the
        // caller clears the list.
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null) {
            return null;
        }
        DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationCatalogActivity.this);
        return dbStoreHelper.queryConversationListByCatalog(currentUserInfo.getCurrentIdentity().getId(), catalogID);
    }

    /**
     * Posts the unread dispatch so it runs as a separate main-thread task after the list refresh.
     */
    private void onLoad() {
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {

                handleTotalUnreadCount();
            }
        });
    }

    private void handleTotalUnreadCount() {

        WBSysUtils.sendDispatchUnseen(ConversationCatalogActivity.this, false);
    }

    private void loadConversationList() {

        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The catalog id is read from the intent on each reload rather than stored.
                String catalogID = getIntent().getStringExtra("catalog_id");
                loadConversationCatalogList(catalogID);
            }
        });
    }

    private void loadConversationCatalogList(String catalogID) {
        List<Conversation> localConver = queryConversationListByCatalog(catalogID);
        // Null and empty results both clear the list and notify the adapter.
        if (localConver == null || localConver.isEmpty()) {
            conversationList.clear();
            adapter.notifyDataSetChanged();
        } else {
            conversationList.clear();
            conversationList.addAll(localConver);
            adapter.notifyDataSetChanged();
        }
        onLoad();
    }

    protected void onResume() {
        super.onResume();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        // Reloads only when the shared refresh mark is set; with no signed-in identity, the method
        // returns before checking the mark.
        if (MXContext.getInstance().checkConversationRefreshMark()) {
            loadConversationList();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(refreshBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back simply finishes; no result is set.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
