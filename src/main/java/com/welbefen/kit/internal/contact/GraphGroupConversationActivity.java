/*
 * Lists the conversations for the graph ID passed in the intent. On each resume the list is
 * cleared and the server is asked for that graph's conversations. When the request succeeds or
 * fails, onLoad appends the current identity's conversations from the local database and then
 * switches between the no-data text and the footer count. conversationList is filled in place and
 * backs the adapter, so every change must be followed by notifyDataSetChanged. Tapping a row
 * records the conversation in the database and opens it in ConversationActivity.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.GroupGraphConversationAdapter;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.List;

public class GraphGroupConversationActivity extends BaseActivity {
    /**
     * Intent key for the graph ID; when the extra is absent the ID is -1, which skips the server
     * request.
     */
    public static final String INTENT_GRAPH_ID = "intent_graph_id";
    private List<Conversation> conversationList = new ArrayList<Conversation>();
    private GroupGraphConversationAdapter adapter;

    private ListView list = null;
    private TextView nodata = null;
    private ImageButton leftButton = null;

    private View listFooter = null;

    private TextView contact_count = null;

    private int graphID;

    /**
     * -999 means no identity has been resolved yet; queryConversationList retries the lookup while
     * it holds this value.
     */
    private int currentUserID = -999;

    private ProgressBar firstloading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_graph_group_conversation);

        this.graphID = getIntent().getIntExtra(INTENT_GRAPH_ID, -1);

        // The current user or identity may not be available yet, in which case the sentinel stays.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            this.currentUserID = userAccount.getCurrentIdentity().getId();
        }

        list = (ListView) this.findViewById(R.id.list);

        listFooter = LayoutInflater.from(this).inflate(R.layout.mx_group_contact_footer, null);

        contact_count = (TextView) listFooter.findViewById(R.id.contact_count);

        firstloading = (ProgressBar) this.findViewById(R.id.firstloading);

        nodata = (TextView) this.findViewById(R.id.nodata);

        adapter = new GroupGraphConversationAdapter(this, conversationList);

        // The footer is added before setAdapter, which older ListView versions require.
        list.addFooterView(listFooter);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row has no conversation behind it
                if (position >= conversationList.size()) {
                    return;
                }
                // Row positions map straight to conversationList because the list has no header
                // view.
                Conversation conversation = conversationList.get(position);

                // Writes the tapped conversation to the database and sets the refresh mark before
                // the chat screen opens.
                DBStoreHelper.getInstance(GraphGroupConversationActivity.this).updateConversation(conversation, false);
                MXContext.getInstance().saveConversationRefreshMark();

                Intent intent = new Intent(GraphGroupConversationActivity.this, ConversationActivity.class);
                WBSysUtils.handleUnreadMessage(GraphGroupConversationActivity.this, conversation, intent);
                intent.putExtra("conversation_object", conversation);
                // If ConversationActivity is already in the task, the activities above it are
                // cleared and that instance is brought forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handleBackKey();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, so changes made in the chat
        // screen show up.
        loadConversationList();
    }

    private void loadConversationList() {
        // Both the server and database results are appended, so the list must be emptied first or
        // rows would pile up across resumes.
        conversationList.clear();
        adapter.notifyDataSetChanged();
        requestMultiConversationData();

    }

    private void onLoad() {

        List<Conversation> conversationDBList = queryConversationList();

        // Database rows are added after the server rows. For example, 3 from the server plus 2
        // from the database gives a footer count of 5.
        if (conversationDBList != null && !conversationDBList.isEmpty()) {
            conversationList.addAll(conversationDBList);
            contact_count.setText(getString(R.string.mx_group_contact_count, conversationList.size()));
        }

        if ((conversationList != null) && (conversationList.size() > 0)) {

            nodata.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            listFooter.setVisibility(View.VISIBLE);
            contact_count.setText(getString(R.string.mx_group_contact_count, conversationList.size()));
        } else {

            nodata.setVisibility(View.VISIBLE);
            listFooter.setVisibility(View.GONE);
        }

    }

    private void requestMultiConversationData() {
        // Without a graph ID no request is sent and onLoad never runs, so database rows are not
        // shown either.
        if (graphID == -1) return;
        firstloading.setVisibility(View.VISIBLE);

        ConversationService mConversationService = new ConversationService();
        WBViewCallBack callback = new WBViewCallBack(this) {
            @Override
            public void success(Object resultData) {

                firstloading.setVisibility(View.GONE);
                // The service is expected to deliver a List of Conversation here; the cast is
                // unchecked.
                List<Conversation> convs = (List<Conversation>) resultData;
                conversationList.addAll(convs);

                onLoad();
            }

            @Override
            public void failure(MXError error) {
                firstloading.setVisibility(View.GONE);
                // After the base failure handling, onLoad still runs so that local database
                // conversations appear even when the server request fails.
                super.failure(error);

                firstloading.setVisibility(View.GONE);
                onLoad();
            }

        };

        mConversationService.syncGraphConversationFromServer(callback, graphID);
    }

    private List<Conversation> queryConversationList() {
        // Retries the identity lookup in case it was unavailable in onCreate; if it is still
        // missing, the query runs with -999.
        if (this.currentUserID == -999) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                this.currentUserID = userAccount.getCurrentIdentity().getId();
            }
        }
        return DBStoreHelper.getInstance(this).queryContactConversationList(currentUserID);
    }


    /**
     * Closes the screen; the click listener ignores the returned true.
     */
    private boolean handleBackKey() {
        finish();
        return true;
    }
}
