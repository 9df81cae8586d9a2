/*
 * Lists the current identity's VIP contacts sorted by pinyin, with a debounced search box and an
 * alphabet side bar for jumping through the list. loadData reads the local list, and until one
 * server sync has finished it hands off to requestVipData, whose callback sets isInitLoaded and
 * reloads. Search text goes through searchHandler, runs on a single-thread executor and is applied
 * back on the UI thread. onLoad maps each first letter to the first row that has it, and
 * showIndexBar with buildIndexView draws the letter bar once the bar has a height. A long press
 * removes a VIP on the server first and only then from local storage.
 */
package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.PinyinComparator;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.ContactVipAdapter;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VipContactActivity extends BaseActivity {
    /**
     * Static, so one background thread serves all instances; search queries run one at a time in
     * the order they were submitted.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Read once in onCreate; later calls dereference getCurrentIdentity() on it without a null
     * check.
     */
    private UserAccount currentUserInfo = null;

    /**
     * The same list object is given to the adapter, so it is only changed in place (clear/addAll)
     * and then followed by notifyDataSetChanged.
     */
    private List<ContactPeople> vipData = new ArrayList<ContactPeople>();

    private ListView listView = null;

    // searchTextView
    private EditText searchView = null;

    private ImageButton leftbutton = null;

    private ImageView removeIcon = null;

    private ProgressBar firstloading = null;

    private TextView nodata = null;

    private LinearLayout indexBar = null;

    private Handler searchHandler = null;

    /**
     * Time of the last non-blank text change, compared with the next change to debounce searches.
     */
    private long searchTimestamp = 0;

    private ContactService service = null;

    private ContactVipAdapter adapter = null;

    /**
     * Stays false until a server sync finishes, whether it succeeds or fails; while false,
     * loadData routes to requestVipData.
     */
    private boolean isInitLoaded = false;

    /**
     * 27 entries; the bar's height is split evenly among them.
     */
    private String[] indexData = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Pixel height of one letter row, equal to the bar height divided by 27; it is 0 until the bar
     * has been laid out.
     */
    private int indexHeight = 0;

    /**
     * First letter mapped to the position of the first contact with that letter in the sorted
     * vipData; rebuilt by onLoad.
     */
    private Map<String, Integer> indexSelector = new HashMap<String, Integer>();

    private LinearLayout indexContainer = null;

    private TextView show_head_toast_text = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before initView calls setContentView, since a window
        // feature has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        initView();
        service = new ContactService();
        adapter = new ContactVipAdapter(this, vipData);
        listView.setAdapter(adapter);
        addListClickListener();
    }

    private void addListClickListener() {
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A position equal to vipData.size() lies past the last contact, so it is ignored
                // instead of being passed to get(), which would throw.
                if (position == vipData.size()) {
                    return true;
                }
                MXDialog.Builder builder = new MXDialog.Builder(VipContactActivity.this);
                final ContactPeople people = vipData.get(position);
                builder.setMessage(R.string.mx_ask_delete_vip);
                builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // false asks the server to drop the VIP; the local copy is removed and the
                        // list reloaded only in success, so a failed call leaves the list
                        // unchanged.
                        service.syncVipContactToServer(false, people.getPerson_id(), new WBViewCallBack(VipContactActivity.this) {

                            @Override
                            public void success(Object obj) {
                                service.removeVipContactInfo(VipContactActivity.this, currentUserInfo.getCurrentIdentity().getId(), people.getPerson_id());
                                loadData();
                            }
                        });

                        // The dialog closes right away, without waiting for the server reply.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();

                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                if (arg2 == vipData.size()) {
                    return;
                }
                ContactPeople data = vipData.get(arg2);

                loadPersonDetail(data.getPerson_id());

            }
        });
    }

    private void initView() {
        setContentView(R.layout.mx_vip_contacts);

        nodata = (TextView) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.contact_list);
        indexBar = (LinearLayout) findViewById(R.id.index_bar);
        indexContainer = (LinearLayout) findViewById(R.id.index);
        show_head_toast_text = (TextView) findViewById(R.id.show_head_toast_text);

        searchView = (EditText) findViewById(R.id.searchName);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Returning true consumes Next and Done, so those keys do nothing further;
                // searching is driven by the text watcher.
                if (arg1 == EditorInfo.IME_ACTION_NEXT || arg1 == EditorInfo.IME_ACTION_DONE) {

                    return true;
                } else {

                    return false;
                }
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence value, int arg1, int arg2, int arg3) {
                // Blank text cancels any pending search and sends the empty key at once, which
                // makes the handler reload the full list.
                if (value.toString().trim().length() == 0) {
                    removeIcon.setVisibility(View.GONE);
                    searchHandler.removeMessages(0);
                    Message msg = searchHandler.obtainMessage(0, value.toString());
                    searchHandler.sendMessage(msg);
                } else {
                    removeIcon.setVisibility(View.VISIBLE);
                    long now = System.currentTimeMillis();
                    // A change within 500 ms of the previous one cancels the pending search, and
                    // each change schedules a new one 500 ms ahead; typing at 0, 200 and 400 ms
                    // runs only the search for the text at 400 ms, firing at 900 ms, while changes
                    // 600 ms apart both run.
                    if (now - searchTimestamp < 500) {
                        searchHandler.removeMessages(0);
                    }
                    searchTimestamp = now;
                    Message msg = searchHandler.obtainMessage(0, value.toString());
                    searchHandler.sendMessageDelayed(msg, 500);
                }
            }
        });

        // removeIcon and searchHandler are assigned after the watcher is attached; the watcher
        // needs both to be set before the first text change.
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        removeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                nodata.setVisibility(View.GONE);
                searchView.setText("");
            }
        });
        // Created on the UI thread without an explicit looper, so messages are handled on the main
        // thread; each message with what 0 carries the search text.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final String key = (String) msg.obj;
                if (key == null || key.trim().length() == 0) {
                    loadData();
                } else {
                    mExecutor.submit(new Runnable() {
                        public void run() {
                            try {
                                // The query runs on the executor thread, and the adapter's list is
                                // changed only inside runOnUiThread, because the ListView reads it
                                // on the main thread.
                                final List<ContactPeople> found = service.queryVipListWithCondition(VipContactActivity.this,
                                        currentUserInfo.getCurrentIdentity().getId(), key.trim());
                                VipContactActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        firstloading.setVisibility(View.VISIBLE);
                                        vipData.clear();
                                        vipData.addAll(found);
                                        prepareViewData();
                                        firstloading.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {
                                // A failed query is only logged, and the list keeps its previous
                                // contents.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        initSystemTitle();
    }

    private void initSystemTitle() {
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleBackKey();
            }
        });

        TextView name_text = (TextView) findViewById(R.id.title_name);
        name_text.setText(R.string.mx_vip_contact);
    }

    /**
     * Each resume reloads from the local store, so the list shows whatever changed while the
     * screen was in the background.
     */
    @Override
    protected void onResume() {
        // 重新加载
        loadData();
        super.onResume();
        // 异步执行显示 IndexBar，以便待布局完成
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showIndexBar();
            }

        }, 250);
    }

    /**
     * Local data is shown first. On the first pass the method then returns into requestVipData,
     * whose success sets isInitLoaded and calls loadData again; after that, an empty local result
     * clears the list, and every completed pass ends in onLoad.
     */
    private void loadData() {
        List<ContactPeople> data = service.loadVipList(this, currentUserInfo.getCurrentIdentity().getId());
        if (data != null && !data.isEmpty()) {
            vipData.clear();
            vipData.addAll(data);
            prepareViewData();
            if (!isInitLoaded) {
                // The return skips onLoad here; requestVipData calls onLoad itself when offline,
                // and its success reloads.
                requestVipData(data);
                return;
            }
        } else {
            if (!isInitLoaded) {
                requestVipData(null);
                return;
            } else {
                vipData.clear();
                prepareViewData();
            }
        }

        onLoad();
    }

    private void onLoad() {

        // An empty list shows the no-data view, hides the letter bar and skips building the index.
        if (vipData != null && vipData.size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.GONE);
            return;
        }
        indexSelector.clear();
        // vipData is already sorted, so the first row seen for each letter is where that letter
        // starts; first letters A, B, B give {A:0, B:1}.
        for (int index = 0; index < vipData.size(); index++) {
            String letter = StringUtils.getFirstLetterForContact(vipData.get(index).getShort_pinyin());
            if (!indexSelector.keySet().contains(letter)) {
                indexSelector.put(letter, index);
            }
        }
        showIndexBar();
    }

    private void requestVipData(List<ContactPeople> localContact) {
        // When offline, whatever was loaded locally is shown and isInitLoaded stays false, so the
        // next loadData tries the sync again.
        if (!WBSysUtils.isNetworkConnected(this)) {
            onLoad();
            return;
        }

        firstloading.setVisibility(View.VISIBLE);
        // The server receives the person ids of the local contacts as strings, or an empty list
        // when there are none.
        List<String> localID = new ArrayList<String>();
        if (localContact != null && !localContact.isEmpty()) {
            for (ContactPeople localItem : localContact) {
                localID.add(String.valueOf(localItem.getPerson_id()));
            }

        }
        service.syncVipContactFromServer(currentUserInfo.getCurrentIdentity().getId(), localID, new WBViewCallBack(this) {

            @Override
            public void success(Object obj) {
                firstloading.setVisibility(View.GONE);
                // Set before the reload so that loadData does not route back into requestVipData.
                isInitLoaded = true;
                loadData();
            }

            @Override
            public void failure(MXError error) {
                // Also set on failure, so later loads do not retry the sync; the base callback's
                // failure handling still runs.
                isInitLoaded = true;
                super.failure(error);
                firstloading.setVisibility(View.GONE);
            }
        });
    }

    private void prepareViewData() {
        if (vipData != null && !vipData.isEmpty()) {
            // Sorted in place. The adapter is notified even when the list is empty, so a cleared
            // list is redrawn.
            Collections.sort(vipData, new PinyinComparator());
        }
        adapter.notifyDataSetChanged();
    }

    private void showIndexBar() {
        // INVISIBLE, unlike GONE, keeps the bar in the layout, so a bar that onLoad hid gets a
        // height again after the next layout pass.
        indexBar.setVisibility(View.INVISIBLE);
        // A 540 px bar gives 540 / 27 = 20 px per letter; a bar shorter than 27 px gives 0, and
        // the check runs again 1 s later.
        indexHeight = indexBar.getHeight() / indexData.length;
        if (indexHeight > 0) {
            indexBar.setVisibility(View.VISIBLE);
            buildIndexView();
        } else {
            // not found height
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Retries every second with no limit until the bar has a usable height.
                    showIndexBar();
                }
            }, 1000);
        }
    }

    private void loadPersonDetail(int user_id) {
        WBSysUtils.viewPersonInfo(this, user_id);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleBackKey() {
        // Back with a blank search box closes the screen; otherwise it clears the text, which
        // makes the watcher reload the full list. The method always reports the key as handled.
        if (searchView.getText().toString() == null || "".equals(searchView.getText().toString().trim())) {
            finish();
        } else {
            searchView.setText("");
        }
        return true;
    }

    private void buildIndexView() {
        if (indexData == null) {
            return;
        }

        indexBar.removeAllViews();
        // Every letter row gets the same height, and its text is 3/4 of that height, so 20 px rows
        // use 15 px text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, indexHeight);
        for (int i = 0; i < indexData.length; i++) {
            TextView localView = new TextView(this);
            localView.setLayoutParams(params);
            localView.setPadding(0, 0, 0, 0);
            localView.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexHeight * 3 / 4);
            localView.setText(indexData[i]);
            indexBar.addView(localView);
        }
        indexBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touch Y divided by the row height gives the letter index, so y = 95 with 20 px
                // rows gives 4, which is "D"; the int cast truncates toward zero, so a touch up to
                // one row above the bar still maps to 0.
                int selectedIndex = (int) (event.getY() / indexHeight);
                if (selectedIndex > -1 && selectedIndex < indexData.length) {
                    String key = indexData[selectedIndex];
                    if (indexSelector.containsKey(key)) {
                        int pos = indexSelector.get(key);
                        // Header views come before the data rows in ListView positions, so their
                        // count is added to the adapter index.
                        if (listView.getHeaderViewsCount() > 0) {
                            listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
                        } else {
                            listView.setSelectionFromTop(pos, 0);
                        }
                    } else {
                        // "#" with no contacts under it jumps to the top; any other letter without
                        // contacts leaves the list where it is but still shows the letter.
                        if (key.equals("#")) {
                            listView.setSelectionFromTop(0, 0);
                        }
                    }
                    // 显示当前字母
                    indexContainer.setVisibility(View.VISIBLE);
                    show_head_toast_text.setText(indexData[selectedIndex]);
                }
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The bar background shows only while the finger is down; ACTION_UP
                        // removes it and hides the letter popup.
                        indexBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_contact_sidebar));
                        break;
                    case MotionEvent.ACTION_UP:
                        indexBar.setBackgroundResource(0);
                        // 取消显示当前字母
                        indexContainer.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Returning true keeps the bar receiving the move and up events of the same
                // gesture.
                return true;

            }
        });
    }

    /**
     * 处理屏幕切换等事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 异步执行显示 IndexBar，以便待布局完成
        Handler handler = new Handler(getMainLooper());
        // The 250 ms delay gives the new layout time to settle, and showIndexBar keeps retrying on
        // its own if the height is still 0.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showIndexBar();
            }

        }, 250);

    }
}
