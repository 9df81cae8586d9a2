/*
 * Searches one account's local mail database for a keyword and lists the hits on two tabs: one for
 * all folders and one for the folder the screen was opened from. Typing, or pressing the search
 * key, posts the text to searchHandler after 500 ms. The handler clears the shared result lists
 * and calls loadMessages, which builds the SQL and hands it to getMessages. getMessages fills
 * resultList and messageRefs from the main query and from matching attachment names, collects
 * results in deleted or trash folders, and refreshes the adapter. switchTab rebuilds what the
 * adapter shows for each tab, and onItemClick opens MessageList with the matching reference list,
 * expecting a uid back so that result can be marked read.
 */
package com.welbefen.kit.mail.k9.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.XListView.OnXScrollListener;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.adapter.MailSearchAdapter;
import com.welbefen.kit.mail.k9.helper.StringUtils;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalFolder;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase.DbCallback;
import com.welbefen.kit.mail.k9.mail.store.LockableDatabase.WrappedException;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.mail.k9.search.SearchSpecification.Attribute;
import com.welbefen.kit.mail.k9.search.SearchSpecification.SearchCondition;
import com.welbefen.kit.mail.k9.search.SearchSpecification.Searchfield;
import com.welbefen.kit.mail.k9.search.SqlQueryBuilder;
import com.welbefen.kit.mail.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 1：进行查询操作
 * 2：进行所有文件夹邮件的查询
 * 3：进行当前文件夹的查询
 */
public class MailSearchActivity extends K9Activity implements OnClickListener, OnItemClickListener {
    private ImageButton leftBtn = null;

    private EditText search_input = null;

    private ImageView nodata;

    /**
     * Holds the current search's results in display order for the all-folders tab; the adapter is
     * built on this list, and the list is cleared, filled and filtered in place.
     */
    private List<SearchResult> resultList = new ArrayList<SearchResult>();

    // 存放检索到的已删除/垃圾文件夹内的结果
    private List<SearchResult> resultDeletedList = new ArrayList<SearchResult>();

    private XListView search_result_list;

    private ProgressBar firstloading = null;

    private ActionBar mActionBar;

    private String condition;

    private Account mAccount;

    private MailSearchAdapter mMailSearchAdapter;

    private String accountUuid;

    public static final String EXTRA_SEARCH_ACCOUNT_UUID = "com.fsck.k9.search_account_uuid";

    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";

    public static final String EXTRA_IS_FROM_SEARCH = "is_from_search";

    public static final String EXTRA_MESSAGE_REFERENCE_LIST = "message_reference_list";

    private LockableDatabase database;

    /**
     * These are positions in GET_MESSAGES_COLS, and messageCols repeats its first fifteen entries
     * in the same order, so one index reads both kinds of cursor; for example uid is the fourth
     * entry, index 3.
     */
    private static final int SUBJECT_COLUMN = 0;

    private static final int SENDER_LIST_COLUMN = 1;

    private static final int DATE_COLUMN = 2;

    private static final int UID_COLUMN = 3;

    private static final int TO_LIST_COLUMN = 6;

    private static final int CC_LIST_COLUMN = 7;

    private static final int ATTACHMENT_COUNT_COLUMN = 10;

    private static final int FOLDER_ID_COLUMN = 13;

    private static final int PREVIEW_COLUMN = 14;

    private static final int ACCOUNT_UUID_COLUMN = 16;

    private static final int FOLDER_NAME_COLUMN = 17;

    private static final int READ_COLUMN = 18;

    private static final int THREAD_COUNT_COLUMN = 21;

    private static final int ANSWERED_COLUMN = 20;

    /**
     * Columns selected by the main search query; the trailing space keeps the last column apart
     * from the FROM clause that loadMessages appends.
     */
    private static String GET_MESSAGES_COLS = "subject, sender_list, date, uid, flags, messages.id, to_list, cc_list, bcc_list, reply_to_list, "
            + "attachment_count, internal_date, messages.message_id, folder_id, preview, threads.id, threads.root, deleted, read, flagged, answered,forwarded ";

    @SuppressWarnings("unused")
    private static String GET_SPECIAL_COLS = "account_uuid, thread_count, name";

    private String mStrFolderName;

    private LinearLayout default_tips;

    /**
     * One reference is appended per cursor row in getMessages; this list goes to MessageList when
     * a result is tapped on the all-folders tab, and onItemClick reads it by list position.
     */
    private ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();

    public static final String MESSAGE_UID = "message_uid";

    /**
     * Created in initLayout on the thread running onCreate; it receives the query text posted by
     * getSearchResult.
     */
    private Handler searchHandler = null;

    private final static String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Columns for the per-message lookup behind attachment matches, read with the same index
     * constants as the main query.
     */
    private String[] messageCols = {"subject", "sender_list", "date", "uid", "flags", "messages.id", "to_list",
            "cc_list", "bcc_list", "reply_to_list", "attachment_count", "internal_date", "messages.message_id",
            "folder_id", "preview", "messages.id", "messages.id", "deleted", "read", "flagged", "answered", "forwarded"};

    // 指示当前所处于的邮件归档tab
    private int mCurrentFolder = 0;

    private static final String EXTRA_SEARCH_FOLDER = "com.fsck.k9.search_folder";

    private static final String EXTRA_SEARCH_THREAD = "com.fsck.k9.search_thread";

    private boolean mThreadedList;

    /**
     * Extras that tell MessageList the tapped position and whether it is the first or last entry
     * of the list passed along.
     */
    public static final String EXTRA_SEARCH_INDEX = "search_index";

    public static final String EXTRA_SEARCH_FIRST = "isFirsst";

    public static final String EXTRA_SEARCH_LAST = "isLast";

    /**
     * 打开MessageList时使用的请求码 值为1
     */
    public static final int EXTRA_TURN_BACK_FROM_MESSAGE_LIST = 1;

    private RelativeLayout mRlFolderAll;

    private RelativeLayout mRlFolderPresent;

    private TextView mTvFolderAll;

    private TextView mTvFolderPresent;

    private View mViewFolderAll;

    private View mViewFolderPresent;

    private LinearLayout mLlFolderSwitch;

    /**
     * References for the results shown on the current-folder tab. switchTab(1) rebuilds them in
     * the same order as the list it gives the adapter, so a tapped position indexes both.
     */
    private ArrayList<MessageReference> messagePresentRefs = new ArrayList<MessageReference>();

    /**
     * @param context
     * @param accountUuid 账号uuid
     * @param folderServerId 文件夹名称
     * @param threadedList 分组是否开启
     */
    public static void startToMailSearchActivity(Context context, String accountUuid, String folderServerId,
            boolean threadedList) {
        // NEW_TASK lets callers start this screen from a non-activity context; SINGLE_TOP reuses
        // an instance already on top instead of stacking a second one.
        Intent intent = new Intent(context, MailSearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_ACCOUNT_UUID, accountUuid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_SEARCH_FOLDER, folderServerId);
        intent.putExtra(EXTRA_SEARCH_THREAD, threadedList);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_mail_search);
        initLayout();
    }

    private void initLayout() {
        // The keyboard starts hidden and is forced open 200 ms later by the delayed runnable
        // below; ADJUST_NOTHING keeps the layout from resizing when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        leftBtn = (ImageButton) this.findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        initActionBar();
        nodata = (ImageView) this.findViewById(R.id.nodata);
        firstloading = (ProgressBar) this.findViewById(R.id.firstloading);
        search_input = (EditText) this.findViewById(R.id.search_input);
        search_input.setHint(R.string.mx_mail_search_hint_text);
        default_tips = (LinearLayout) findViewById(R.id.default_tips);
        mLlFolderSwitch = (LinearLayout) findViewById(R.id.ll_mx_activity_mail_search_tab);
        mRlFolderAll = (RelativeLayout) findViewById(R.id.rl_mx_activity_mail_search_tab_folder_all);
        mRlFolderPresent = (RelativeLayout) findViewById(R.id.rl_mx_activity_mail_search_tab_folder_present);
        mViewFolderAll = findViewById(R.id.view_scroll_bar_bottom_all);
        mViewFolderPresent = findViewById(R.id.view_scroll_bar_bottom_present);
        mTvFolderAll = (TextView) findViewById(R.id.tv_folder_all);
        mTvFolderPresent = (TextView) findViewById(R.id.tv_folder_present);
        search_result_list = (XListView) this.findViewById(R.id.search_result_list);
        mRlFolderAll.setOnClickListener(this);
        mRlFolderPresent.setOnClickListener(this);

        // The account and folder come only from the launch intent; switchTab(1) compares each
        // result's folder name against mStrFolderName.
        accountUuid = getIntent().getStringExtra(EXTRA_SEARCH_ACCOUNT_UUID);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        mStrFolderName = getIntent().getStringExtra(EXTRA_SEARCH_FOLDER);
        mThreadedList = getIntent().getBooleanExtra(EXTRA_SEARCH_THREAD, false);

        // Opens the account's database handle that getMessages queries; a MessagingException here
        // is only printed.
        try {
            LocalStore localStore = new LocalStore(mAccount, getApplication());
            database = new LockableDatabase(getApplication(), mAccount.getUuid(), localStore.new StoreSchemaDefinition());
            database.setStorageProviderId(mAccount.getLocalStorageProviderId());
            database.open();
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        search_input.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key hides the keyboard, posts the current text and returns
                // true to consume the action; other actions return false and fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索按键动作
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                    getSearchResult(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text resets the screen to the tips view and empties the
                // adapter without searching. Any other change posts a new search, so each
                // keystroke schedules its own delayed query.
                if (s.toString().trim().length() == 0) {
                    search_result_list.setPullLoadEnable(false);
                    nodata.setVisibility(View.GONE);
                    default_tips.setVisibility(View.VISIBLE);
                    mLlFolderSwitch.setVisibility(View.GONE);
                    if (resultDeletedList != null) {
                        resultDeletedList.clear();
                    }
                    mMailSearchAdapter.clear();
                    mMailSearchAdapter.notifyDataSetChanged();
                } else {
                    if (resultDeletedList != null) {
                        resultDeletedList.clear();
                    }
                    getSearchResult(s.toString());
                    default_tips.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Runs queued searches after their delay. Earlier pending messages are not removed, so a
        // query runs once for each posted text; the emptiness check drops any that arrive after
        // the field was cleared.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (TextUtils.isEmpty(search_input.getText().toString())) {
                    return;
                }
                condition = (String) msg.obj;
                // pass the keywords to the adapter
                mMailSearchAdapter.setmStrQueryWords(condition);
                if (condition != null && condition.trim().length() > 0) {
                    try {
                        firstloading.setVisibility(View.GONE);
                        mLlFolderSwitch.setVisibility(View.VISIBLE);
                        // Only recolours the tab headers to the all-folders state; the result
                        // lists are then cleared so the reload starts from nothing.
                        switchToAllFolder();
                        if ((resultList != null) && (resultList.size() > 0)) {
                            resultList.clear();
                        }
                        if ((messageRefs != null) && (messageRefs.size() > 0)) {
                            messageRefs.clear();
                        }
                        if (resultDeletedList != null && resultDeletedList.size() > 0) {
                            resultDeletedList.clear();
                        }
                        loadMessages(condition);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // 延迟弹出软键盘
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // The forced show overrides the always-hidden soft input mode set at the start of
                // initLayout.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(search_input, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
        // The adapter wraps resultList itself and is given the account and folder; it starts on
        // tab 0, all folders.
        mMailSearchAdapter = new MailSearchAdapter(this, resultList, accountUuid, mStrFolderName);

        // Pull to refresh is never enabled here, and getMessages turns load-more on only after a
        // non-empty result.
        search_result_list.setPullRefreshEnable(false);
        search_result_list.setPullLoadEnable(false);
        search_result_list.setAdapter(mMailSearchAdapter);
        search_result_list.setOnItemClickListener(this);
        mMailSearchAdapter.setmThreadedList(mThreadedList);
        mMailSearchAdapter.setmTab(0);
        search_result_list.setOnScrollListener(new OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Any scroll state change hides the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        nodata.setVisibility(View.GONE);
    }

    @Override
    protected void initActionBar() {
        // Sets a custom action bar view and then hides the bar; the layout's own title area with
        // leftBtn handles going back.
        mActionBar = getActionBar();
        // request to use custom view for action bar
        mActionBar.setDisplayShowCustomEnabled(true);
        // home icon
        mActionBar.setIcon(R.drawable.mx_icon_title_bar_folder);
        // custom view
        mActionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        // disable show_home_as_up
        mActionBar.setDisplayHomeAsUpEnabled(false);
        // enable home button
        mActionBar.setHomeButtonEnabled(true);
        // hide the action bar
        mActionBar.hide();
    }

    /**
     * 邮件归档切换tab：到所有文件夹
     */
    private void switchToAllFolder() {
        // The all tab's underline and label take the title bar colour, and the other tab goes gray
        // and black; switchToPresentFolder is the exact mirror.
        mViewFolderAll.setBackgroundColor(getResources().getColor(R.color.mx_title_bar_color));
        mViewFolderPresent.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        mTvFolderPresent.setTextColor(getResources().getColor(R.color.mx_black));
        mTvFolderAll.setTextColor(getResources().getColor(R.color.mx_title_bar_color));
    }

    /**
     * 邮件归档切换tab：到当前文件夹
     */
    private void switchToPresentFolder() {
        mViewFolderAll.setBackgroundColor(getResources().getColor(R.color.mx_mail_search_tab_bottom_gray));
        mViewFolderPresent.setBackgroundColor(getResources().getColor(R.color.mx_title_bar_color));
        mTvFolderPresent.setTextColor(getResources().getColor(R.color.mx_title_bar_color));
        mTvFolderAll.setTextColor(getResources().getColor(R.color.mx_black));
    }

    /**
     * 切换tab并显示相应文件夹的搜索结果
     * 
     * @param folderIndex 0：所有文件夹，1：当前文件夹
     */
    private void switchTab(int folderIndex) {
        // Both tabs share resultList. Tab 0 strips the deleted/trash results out of it, while tab
        // 1 puts them back before filtering by folder name, so results can still show when the
        // launch folder is itself that folder.
        switch (folderIndex) {
        case 0: // 所有文件夹
            mCurrentFolder = 0;
            switchToAllFolder();

            // Removes by object, so the same SearchResult instances that getMessages recorded in
            // resultDeletedList are taken out.
            if (resultDeletedList != null && resultDeletedList.size() > 0) { // 移除已删除/垃圾文件夹内的结果
                for (int i = 0; i < resultDeletedList.size(); i++) {
                    resultList.remove(resultDeletedList.get(i));
                }
            }

            // nodata shows only when the remaining list is empty.
            if (resultList != null) {
                if (resultList.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
            } else {
                nodata.setVisibility(View.GONE);
            }
            mMailSearchAdapter.setmTab(0);
            mMailSearchAdapter.setmSearchResult(resultList);
            mMailSearchAdapter.notifyDataSetChanged();
            break;
        case 1: // 当前文件夹
            mCurrentFolder = 1;
            switchToPresentFolder();
            // The present-tab references are rebuilt from scratch each time this tab is opened.
            if (messagePresentRefs != null && messagePresentRefs.size() > 0) {
                messagePresentRefs.clear();
            }
            List<SearchResult> mFolderPresentSearchResult = new ArrayList<SearchResult>();
            if (resultDeletedList != null && resultDeletedList.size() > 0) {
                for (int j = 0; j < resultDeletedList.size(); j++) { // 重新添加进去
                    // The contains check keeps a second visit to this tab from adding the same
                    // result twice; re-added results go to the end of resultList.
                    if (!resultList.contains(resultDeletedList.get(j))) {
                        resultList.add(resultDeletedList.get(j));
                    }
                }
            }
            // Each result's folder is opened through a new LocalStore to learn its name. A result
            // is kept when that name equals mStrFolderName, and it is added to the display list
            // and to messagePresentRefs at the same index. If the folder open or its name lookup
            // throws, the error is printed and that result is skipped.
            for (int i = 0; i < resultList.size(); i++) {
                long folderId = resultList.get(i).getFolder_id();
                LocalFolder persistentFolder = null;
                try {
                    LocalStore localStore = new LocalStore(mAccount, getApplication());
                    persistentFolder = localStore.new LocalFolder(folderId);
                    persistentFolder.open(LocalFolder.OPEN_MODE_RW);
                    String name = persistentFolder.getName();
                    if (!TextUtils.isEmpty(name) && name.equals(mStrFolderName)) {
                        mFolderPresentSearchResult.add(resultList.get(i));
                        MessageReference messageReference = new MessageReference();
                        messageReference.folderName = persistentFolder.getName();
                        messageReference.accountUuid = persistentFolder.getAccount().getUuid();
                        messageReference.uid = resultList.get(i).getUid();
                        messagePresentRefs.add(messageReference);
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
            if (mFolderPresentSearchResult.size() == 0) {
                nodata.setVisibility(View.VISIBLE);
            } else {
                nodata.setVisibility(View.GONE);
            }
            mMailSearchAdapter.setmTab(1);
            mMailSearchAdapter.setmSearchResult(mFolderPresentSearchResult);
            mMailSearchAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the two tab headers switch between all-folders (0) and current-folder (1)
        // results.
        if (v.getId() == R.id.rl_mx_activity_mail_search_tab_folder_all) {
            switchTab(0);
        } else if (v.getId() == R.id.rl_mx_activity_mail_search_tab_folder_present) {
            switchTab(1);
        }
    }

    /**
     * Posts the text as message 0 with a 500 ms delay; the handler re-reads the field, so a text
     * cleared in the meantime is ignored.
     */
    private void getSearchResult(String s) {
        Message msg = searchHandler.obtainMessage(0, s);
        searchHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Builds one OR-combined search: a message matches if the words are contained in its sender,
     * subject, To, Cc, Bcc, body or preview.
     */
    private void loadMessages(String queryWrods) throws MessagingException {
        LocalSearch search = new LocalSearch(getString(R.string.mx_mail_search_results));
        search.setManualSearch(true);
        search.or(new SearchCondition(Searchfield.SENDER, Attribute.CONTAINS, queryWrods));
        search.or(new SearchCondition(Searchfield.SUBJECT, Attribute.CONTAINS, queryWrods));
        search.or(new SearchCondition(Searchfield.TO, Attribute.CONTAINS, queryWrods));
        search.or(new SearchCondition(Searchfield.CC, Attribute.CONTAINS, queryWrods));
        search.or(new SearchCondition(Searchfield.BCC, Attribute.CONTAINS, queryWrods));
        search.or(new SearchCondition(Searchfield.MESSAGE_CONTENTS, Attribute.CONTAINS, queryWrods));
        search.or(new SearchCondition(Searchfield.PREVIEW, Attribute.CONTAINS, queryWrods));

        search.addAccountUuid("allAccounts");

        // Build the SQL query.
        StringBuilder query = new StringBuilder();
        List<String> queryArgs = new ArrayList<String>();

        // buildWhereClause fills query and queryArgs, which are used below as the selection text
        // and as the rawQuery arguments.
        SqlQueryBuilder.buildWhereClause(mAccount, search.getConditions(), query, queryArgs);
        // id is prefixed with messages. because the joined threads and folders tables also have an
        // id column, as the join below shows.
        String selection = SqlQueryBuilder.addPrefixToSelection(new String[] {"id"}, "messages.", query.toString());

        String sortOrder = "date DESC";

        String fromSavd = "FROM messages LEFT JOIN threads ON (threads.message_id = messages.id) LEFT JOIN folders ON (folders.id = messages.folder_id)" + " WHERE (";
        // Example: with a non-empty selection S the SQL reads SELECT columns FROM messages LEFT
        // JOIN threads ... LEFT JOIN folders ... WHERE ((empty IS NULL OR empty != 1) AND deleted
        // = 0) AND (S) ORDER BY date DESC, newest first. With an empty selection the AND part is
        // left out.
        String sql = "SELECT " + GET_MESSAGES_COLS + fromSavd + "(empty IS NULL OR empty != 1) AND deleted = 0)" + ((!StringUtils.isNullOrEmpty(selection)) ? " AND (" + selection + ")" : "") + " ORDER BY " + sortOrder;

        if (MXMail.DEBUG) {
            Log.d("MXMail", "Query = " + sql);
        }

        // The raw words are passed along separately so that attachment names can be matched
        // against them in code.
        getMessages(null, queryWrods, sql, queryArgs.toArray(EMPTY_STRING_ARRAY));
    }

    private void getMessages(final LocalFolder folder, final String queryWords, final String queryString,
            final String[] placeHolders) throws MessagingException {
        // All work runs inside one database callback, which always returns 0. Any exception is
        // logged, and the lists stay as far as they had been filled.
        database.execute(false, new DbCallback<Integer>() {

            @Override
            public Integer doDbWork(final SQLiteDatabase db) throws WrappedException {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(queryString, placeHolders);
                    // Each row of the main query adds one SearchResult and one MessageReference,
                    // in date-descending order.
                    while (cursor.moveToNext()) {
                        setSearchResult(cursor, null, false);
                        getMessageReferences(cursor);
                    }
                    cursor.close();
                    // 判断附件名是否包含查询关键词
                    List<Long> id = new ArrayList<Long>();
                    List<String> names = new ArrayList<String>();
                    // Every attachment row is read, and its name is unfolded and decoded before a
                    // case-insensitive contains test; for example, query PDF matches the name
                    // report.pdf. The id and names lists stay parallel.
                    cursor = db.query("attachments", new String[] {"message_id", "name"}, null, null, null, null,
                            null);
                    while (cursor.moveToNext()) {

                        String name = MimeUtility.unfoldAndDecode(cursor.getString(1));
                        if (name != null && name.toLowerCase().contains(queryWords.toLowerCase())) {
                            names.add(name);
                            id.add(cursor.getLong(0));
                        }
                    }
                    cursor.close();
                    // Each matching attachment's message is fetched by id. setSearchResult with
                    // rightAway true either merges the name into an existing result with the same
                    // uid or appends a new result.
                    for (int i = 0; i < id.size(); i++) {
                        cursor = db.query("messages", MailSearchActivity.this.messageCols, "id = ?",
                                new String[] {Long.toString(id.get(i))}, null, null, null);
                        while (cursor.moveToNext()) {
                            String name = names.get(i);
                            setSearchResult(cursor, name, true);
                            getMessageReferences(cursor);
                        }
                    }
                    // The adapter gets resultList first so that getMessageAtPosition can resolve
                    // each position to a message and its folder name.
                    mMailSearchAdapter.setmSearchResult(resultList);
                    for (int i = 0; i < resultList.size(); i++) {
                        com.welbefen.kit.mail.k9.mail.Message message = mMailSearchAdapter.getMessageAtPosition(i);
                        if (message != null) {
                            String trashFolder = MailSearchActivity.this
                                    .getString(R.string.mx_mail_special_mailbox_name_trash);
                            String folderName = message.getFolder().getName();
                            // Results in a folder named Deleted Messages, or in the localized
                            // trash folder, are collected into resultDeletedList; the contains
                            // checks keep each one at most once.
                            if (folderName.equals("Deleted Messages") || folderName.equals(trashFolder)) {
                            	if (MailSearchActivity.this.mStrFolderName.equals("Deleted Messages")
                            	        && MailSearchActivity.this.mStrFolderName.equals(trashFolder)) {
                            		if (MailSearchActivity.this.mCurrentFolder == 0
                                            && !resultDeletedList.contains(resultList.get(i))) {
                                        resultDeletedList.add(resultList.get(i));
                                    }
                            	}else{//已删除 / 垃圾 文件夹内的不应出现在结果中
                            		if (!resultDeletedList.contains(resultList.get(i))) {
                                        resultDeletedList.add(resultList.get(i));
                                    }
                            	}
                            }
                           
                        }
                    }
                    // 把已删除/垃圾文件夹在所有文件夹内的都删除
                    if ((resultDeletedList != null) && (resultDeletedList.size() > 0)) {
                        // Every result whose uid equals a collected uid is removed from
                        // resultList, and the entry at the same index is removed from messageRefs.
                        for (int i = 0; i < resultDeletedList.size(); i++) {
                            String deleteId = resultDeletedList.get(i).getUid();
                            for (int j = 0; j < resultList.size(); j++) {
                                if (!TextUtils.isEmpty(deleteId)
                                        && deleteId.equals(resultList.get(j).getUid())) {
                                    resultList.remove(j);
                                    messageRefs.remove(j);
                                }
                            }
                        }
                    }

                    // The adapter then shows the filtered list. When something was found,
                    // load-more is enabled with hasMore false; otherwise nodata appears.
                    mMailSearchAdapter.setmSearchResult(resultList);
                    mMailSearchAdapter.notifyDataSetChanged();
                    search_result_list.stopRefresh();
                    search_result_list.stopLoadMore();
                    if (mMailSearchAdapter.getCount() > 0) {
                        search_result_list.setHasMore(false);
                        search_result_list.setPullLoadEnable(true);
                        nodata.setVisibility(View.GONE);
                    } else {
                        search_result_list.setPullLoadEnable(false);
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.d("MXMail", "Got an exception", e);
                } finally {
                    Utility.closeQuietly(cursor);
                }

                return 0;
            }
        });
    }

    /**
     * rightAway marks a row that comes from an attachment match. Example: uid 42 was already found
     * by subject and its attachment also matches, so entry 42 just gains the attachment name and
     * nothing is added. If uid 42 matched only by attachment, a new entry is built from the row
     * with attachName set.
     */
    private void setSearchResult(Cursor cursor, String attachName, boolean rightAway) {
        boolean flag = false;
        if (rightAway) {
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getUid().equals(cursor.getString(UID_COLUMN))) {
                    resultList.get(i).setAttachment_name(attachName);
                    flag = true;
                }
            }
        }
        if (flag) {
            return;
        }
        SearchResult searchResult = new SearchResult();
        // Fields are read by position, so the cursor's columns must follow the GET_MESSAGES_COLS
        // order.
        searchResult.setAccount_uuid(cursor.getString(ACCOUNT_UUID_COLUMN));
        searchResult.setThread_count(cursor.getInt(THREAD_COUNT_COLUMN));
        searchResult.setPreview(cursor.getString(PREVIEW_COLUMN));
        searchResult.setFolder_id(cursor.getLong(FOLDER_ID_COLUMN));
        searchResult.setAttachment_count(cursor.getInt(ATTACHMENT_COUNT_COLUMN));
        searchResult.setAnswer(cursor.getInt(ANSWERED_COLUMN));
        searchResult.setRead(cursor.getInt(READ_COLUMN));
        searchResult.setCc_list(cursor.getString(CC_LIST_COLUMN));
        searchResult.setTo_list(cursor.getString(TO_LIST_COLUMN));
        searchResult.setSender_list(cursor.getString(SENDER_LIST_COLUMN));
        searchResult.setData(cursor.getLong(DATE_COLUMN));
        searchResult.setSubject(cursor.getString(SUBJECT_COLUMN));
        searchResult.setUid(cursor.getString(UID_COLUMN));
        searchResult.setAttachment_name(attachName);
        resultList.add(searchResult);
    }

    /**
     * Resolves the row's folder through a new LocalStore to fill in the account uuid and folder
     * name; if that throws, the reference keeps only its uid. Appends to messageRefs and returns
     * that same shared list.
     */
    public ArrayList<MessageReference> getMessageReferences(Cursor cursor) {
        MessageReference ref = new MessageReference();
        int folderId = cursor.getInt(FOLDER_ID_COLUMN);
        LocalFolder persistentFolder = null;
        try {
            LocalStore localStore = new LocalStore(mAccount, getApplication());
            persistentFolder = localStore.new LocalFolder(folderId);
            persistentFolder.open(LocalFolder.OPEN_MODE_RW);
            ref.accountUuid = persistentFolder.getAccount().getUuid();
            ref.folderName = persistentFolder.getName();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        String uid = cursor.getString(UID_COLUMN);
        ref.uid = uid;
        messageRefs.add(ref);
        return messageRefs;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // 切换账号文件夹，是否被回退的标记
        PreferenceUtils.resetBackFromDraftFlag(this);
        // position indexes the reference list of the visible tab: messageRefs for all folders,
        // messagePresentRefs for the current folder. The whole list and the index go along with
        // the tapped reference, and first/last flags mark the ends; for example, position 0 of 5
        // sets the first flag and position 4 sets the last.
        Intent intent = new Intent(this, MessageList.class);
        intent.putExtra(EXTRA_IS_FROM_SEARCH, true);
        if (position == 0) {
            intent.putExtra(EXTRA_SEARCH_FIRST, true);
        }
        if (mCurrentFolder == 0) {
            if (position == messageRefs.size() - 1) {
                intent.putExtra(EXTRA_SEARCH_LAST, true);
            }
            intent.putExtra(EXTRA_MESSAGE_REFERENCE, messageRefs.get(position));
            intent.putExtra(EXTRA_MESSAGE_REFERENCE_LIST, messageRefs);
        } else {
            if (position == messagePresentRefs.size() - 1) {
                intent.putExtra(EXTRA_SEARCH_LAST, true);
            }
            intent.putExtra(EXTRA_MESSAGE_REFERENCE, messagePresentRefs.get(position));
            intent.putExtra(EXTRA_MESSAGE_REFERENCE_LIST, messagePresentRefs);
        }
        intent.putExtra(EXTRA_SEARCH_INDEX, position);
        startActivityForResult(intent, EXTRA_TURN_BACK_FROM_MESSAGE_LIST);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(MailSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from MessageList is handled. It must carry the viewed message's uid
        // under MESSAGE_UID, and every result with that uid is marked read and redrawn.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == EXTRA_TURN_BACK_FROM_MESSAGE_LIST) {
            String uid = data.getStringExtra(MESSAGE_UID);
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getUid().equals(uid)) {
                    // 标记为已读
                    resultList.get(i).setRead(1);
                    mMailSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false without calling the superclass; only back has an effect, which
        // is to finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }
}
