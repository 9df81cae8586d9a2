/*
 * Lets the user pick one contact from a list passed in by the caller and returns it as the
 * activity result, with a confirm dialog first when choosing a new group admin. The incoming list
 * is split into a start list, which leaves out the current user, and a search map keyed by name
 * plus pinyin strings. Each keystroke goes to a main-thread handler, is filtered on a thread pool,
 * and comes back to a second handler tagged with a sequence number. Only the newest query's result
 * reaches searchResult and then adapterData, which the adapter displays.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.adapter.ConversationAtPersonAdapter;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationAtPersonActivity extends BaseActivity {

    public static final String CONTACT_DATA_KEY = "contact_peoples";
    public static final String CONTACT_DATA_TITLE_KEY = "contact_peoples_title";
    public static final String SELECT_RESULT_KEY = "conversation_at_result";
    public static final String SELECT_PEOPLE_RESULT_KEY = "conversation_people_result";
    public static final String SELECT_NEW_ADMIN = "new_admin";

    /**
     * Backing list the adapter was built with; prepareViewData refills it in place rather than
     * replacing it, so the adapter keeps seeing the same list object.
     */
    private List<ContactPeople> adapterData = new ArrayList<ContactPeople>();
    /**
     * Rows currently shown; click positions index into it, and prepareViewData keeps adapterData
     * equal to it whenever the list is redrawn.
     */
    private List<ContactPeople> searchResult = new ArrayList<ContactPeople>();

    /**
     * Every incoming contact except the current user; copied back into searchResult when the query
     * becomes empty.
     */
    private List<ContactPeople> orgData = new ArrayList<ContactPeople>();
    /**
     * Search index: each key is the name joined with short and full pinyin by "|", and a contact
     * matches when the query is a substring of its key. Two contacts with the same key leave only
     * the last one in the map.
     */
    private Map<String, ContactPeople> dataMap = new HashMap<String, ContactPeople>();
    private ListView listView = null;
    private EditText searchView = null;
    private ImageButton leftbutton = null;
    private ImageView removeIcon = null;
    private ImageView nodata = null;
    /**
     * Starts at 0, the value of Activity.RESULT_CANCELED, and becomes RESULT_OK only just before a
     * selection is returned.
     */
    private int resultCode = 0;
    private Intent resultIntent = new Intent();
    private Handler searchHandler = null;
    private Handler searchResultHandler = null;
    private ConversationAtPersonAdapter adapter = null;
    /**
     * Runs filterContact off the main thread; shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Bumped by searchHandler on the main thread for each query; a background result is applied
     * only if it still carries the current value.
     */
    private int searchSeq = 0;
    /**
     * When true, a tap asks for confirmation before the contact is returned as the new admin.
     */
    private boolean isSelectNewAdmin;

    public final static String CONTACT_USER_ID = "contact_user_id";
    public final static String CONTACT_AT_INDEX_KEY = "contact_at_index";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Contacts are read before the views are built, and prepareViewData below needs both the
        // adapter and the views from initView, so it runs only after both to show the start list.
        handleIntentData();
        initView();

        adapter = new ConversationAtPersonAdapter(this, adapterData);

        // Adds a divider footer below the contacts; it occupies the position just after the last
        // contact.
        View view = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
        listView.addFooterView(view);
        listView.setAdapter(adapter);
        prepareViewData();
        addListClickListener();
    }

    @Override
    protected void onDestroy() {
        // Drops queued search messages before the pool stops, since handling one afterward would
        // submit work to a shut-down executor; shutdownNow also interrupts running filter tasks.
        searchHandler.removeCallbacksAndMessages(null);
        executorService.shutdownNow();
        super.onDestroy();
    }

    private void addListClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the divider footer added in onCreate, not a
                // contact.
                if (position == searchResult.size()) {
                    return;
                }

                // In admin mode the choice waits for the dialog; otherwise it is returned and the
                // activity finishes at once.
                if (isSelectNewAdmin) {
                    String person_name = searchResult.get(position).getPerson_name();
                    showChangeNewAdminDialog(position, person_name);
                } else {
                    ContactPeople contact = searchResult.get(position);
                    resultCode = Activity.RESULT_OK;
                    sendSingleResult(contact);
                }
            }

        });
    }

    private void handleIntentData() {
        // Without the extra, the screen runs in plain selection mode.
        isSelectNewAdmin = getIntent().getBooleanExtra(SELECT_NEW_ADMIN, false);
        Serializable data = getIntent().getSerializableExtra(CONTACT_DATA_KEY);

        // With no signed-in identity nothing is loaded, so the list stays empty and the no-data
        // image is shown.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null)
            return;

        int currentUserId = userAccount.getCurrentIdentity().getId();
        if (data == null) {
            return;
        }
        // This local name shadows the field, so the field is written through this.orgData below.
        List<ContactPeople> orgData = (List<ContactPeople>) data;
        if (orgData == null || orgData.isEmpty()) {
            return;
        }
        for (ContactPeople people : orgData) {
            if (people != null) {
                // Key example: name "Li Lei", short pinyin "ll" and full pinyin "lilei" give "Li
                // Lei|ll|lilei", which matches queries such as "Lei", "ll" or "ilei".
                String pinyin = people.getPerson_name();
                // 根据简拼搜索
                if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin())) {
                    pinyin = pinyin + "|" + people.getShort_pinyin();
                }
                // 根据全拼搜索
                if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
                    pinyin = pinyin + "|" + people.getPinyin();
                }
                // Every non-null contact goes into the search map, the current user included,
                // while only the others enter the start list.
                dataMap.put(pinyin, people);
                if (people.getPerson_id() != currentUserId) {
                    this.orgData.add(people);
                    searchResult.add(people);
                }
            }
        }
    }

    private void initView() {
        setContentView(R.layout.mx_conversation_at_people);

        nodata = (ImageView) findViewById(R.id.nodata);
        listView = (ListView) findViewById(R.id.contact_list);

        searchView = (EditText) findViewById(R.id.searchName);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon shows only when the trimmed text is non-empty; whitespace-only
                // input counts as empty.
                if (s.toString().trim().length() == 0) {
                    removeIcon.setVisibility(View.GONE);
                } else {
                    removeIcon.setVisibility(View.VISIBLE);
                }
                // The trimmed text is handed to searchHandler as msg.obj, and the search happens
                // there. searchHandler is assigned further down in initView; the watcher fires
                // only once the text changes.
                Message msg = searchHandler.obtainMessage(0, s.toString().trim());
                searchHandler.sendMessage(msg);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        removeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full start list.
                searchView.setText("");
            }
        });

        searchHandler = new Handler() {

            public void handleMessage(final Message msg) {

                // Only the latest query's result is shown; searchResultHandler replaces the
                // list when it arrives.
                final int seq = ++searchSeq;
                final String condition = (String) msg.obj;
                // An empty query is handled synchronously. Because seq was already bumped, any
                // filter result still in flight for an older query is ignored when it arrives.
                if (condition == null || condition.trim().length() == 0) {
                    searchResult.clear();
                    searchResult.addAll(orgData);
                    prepareViewData();
                    return;
                }
                // seq travels in arg1 of the result message so searchResultHandler can tell stale
                // results apart.
                executorService.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            List<ContactPeople> result = filterContact(condition);
                            if (result != null) {
                                Message searchMsg = searchResultHandler.obtainMessage(0, seq, 0, result);
                                searchResultHandler.sendMessage(searchMsg);
                            }
                        } catch (Exception e) {
                            // A failed filter only logs, so the list keeps showing the previous
                            // result.
                            e.printStackTrace();
                        }
                    }
                });

            }
        };
        searchResultHandler = new Handler() {

            public void handleMessage(final Message msg) {

                // Results from any query other than the latest are dropped. For example, typing
                // "l" then "li" gives seq 1 and 2, and a late result tagged 1 is discarded.
                if (msg.arg1 != searchSeq) {
                    return;
                }
                List<ContactPeople> result = (List<ContactPeople>) msg.obj;
                // Replaces the list with the result of the latest query.
                searchResult.clear();
                searchResult.addAll(result);
                prepareViewData();
            }
        };
        initSystemTitle();
    }

    /**
     * Scans every map entry with a case-sensitive substring test; HashMap iteration means the
     * results do not follow the incoming list order. It runs on a pool thread, and dataMap is
     * written only in handleIntentData during onCreate.
     */
    private List<ContactPeople> filterContact(String condition) {

        List<ContactPeople> result = new ArrayList<ContactPeople>();

        for (Map.Entry<String, ContactPeople> entry : dataMap.entrySet()) {
            if (entry.getKey().contains(condition)) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    private void initSystemTitle() {

        // A non-empty title extra replaces the default string resource.
        String myTitle = getIntent().getStringExtra(CONTACT_DATA_TITLE_KEY);
        if (myTitle != null && !"".equals(myTitle)) {
            ((TextView) findViewById(R.id.title_name)).setText(myTitle);
        } else {
            ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_conversation_at_person);
        }
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
    }

    /**
     * Copies searchResult into the adapter's list and shows the no-data image when there is
     * nothing to list.
     */
    private void prepareViewData() {
        adapterData.clear();
        if (!searchResult.isEmpty()) {
            nodata.setVisibility(View.GONE);
            adapterData.addAll(searchResult);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            nodata.setVisibility(View.VISIBLE);
        }
    }

    private void sendSingleResult(ContactPeople contact) {

        // Returns the id, the name and the whole contact object.
        resultIntent.putExtra(CONTACT_USER_ID, contact.getPerson_id());
        resultIntent.putExtra(SELECT_RESULT_KEY, contact.getPerson_name());
        resultIntent.putExtra(SELECT_PEOPLE_RESULT_KEY, contact);
        // The caller's index is echoed back unchanged, or -1 when the caller sent none.
        resultIntent.putExtra(CONTACT_AT_INDEX_KEY, getIntent().getIntExtra(CONTACT_AT_INDEX_KEY, -1));
        setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {

        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBackKey();
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Back finishes without setResult, so the caller gets the default canceled result with no
     * data.
     */
    private boolean handleBackKey() {

        finish();
        return true;
    }

    /**
     * The tapped position is captured here and looked up in searchResult only when OK is pressed.
     * The person's name is filled into a format string resource.
     */
    private void showChangeNewAdminDialog(final int position, String personName) {

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(String.format(getResources().getString(R.string.mx_label_group_select_new_admin_detail),
                personName));
        builder.setPositiveButton(getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ContactPeople contact = searchResult.get(position);
                resultCode = Activity.RESULT_OK;
                sendSingleResult(contact);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.mx_cancel),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builder.show();
    }

}
