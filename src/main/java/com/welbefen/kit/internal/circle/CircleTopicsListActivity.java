/*
 * Shows a list of message topics, loads more as the user scrolls to the bottom, and swaps in
 * search results as the user types in the search box. onCreate wires the views and listeners, then
 * initTopics loads the first page; continueLoad appends later pages keyed by the last topic's id;
 * typed text goes through searchHandler, which debounces it and starts a search. Every result path
 * fills topics and then calls prepareData, which copies topics into the adapter's list.
 * searchRefCount, searchEpoch and searchSeq are shared by the search callbacks and the paging code
 * so that stale or overlapping responses do not overwrite the list or hide the spinner too early.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.MessageTopicAdapter;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CircleTopicsListActivity extends BaseActivity {
    private WBMessageService service;

    private ListView list;

    private ImageButton leftButton;

    private TextView titeName;

    private ProgressBar firstloading;

    private ImageView nodata;

    private EditText searchName;

    private ImageView remove_icon;

    private MessageTopicAdapter adapter;

    /**
     * Backing list handed to the adapter; only prepareData refills it, always from topics.
     */
    private List<TopicAttachmentPO> adapterData = new ArrayList<TopicAttachmentPO>();

    /**
     * Working result set: the first page plus appended pages, or the current search's results.
     * Paging uses the id of its last element as the cursor.
     */
    private List<TopicAttachmentPO> topics = new ArrayList<TopicAttachmentPO>();

    /**
     * Assigned near the end of onCreate; the text watcher posts messages with what 0 and the query
     * text as obj.
     */
    private Handler searchHandler = null;
    /**
     * Time of the last non-empty keystroke in milliseconds, used to debounce searches.
     */
    private long searchTimestamp = 0;
    /**
     * Static, so every instance of this activity shares one single-threaded executor and submitted
     * search tasks run one after another.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Number of searches whose responses are still awaited. Static, so shared by every instance of
     * this activity. While it is above zero, paging does not start and paged results are dropped.
     */
    private static int searchRefCount = 0;
    /**
     * Bumped whenever the query is cleared; searches started before that are ignored.
     */
    private int searchEpoch = 0;
    /**
     * Bumped when each search starts; only the latest search's response fills the list.
     */
    private int searchSeq = 0;
    /**
     * True only after a non-empty first or next page. It gates the scroll-to-bottom load and is
     * cleared before each load, so one page triggers at most one load.
     */
    private boolean isNeedContinueLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //阻止系统键盘自行弹出影响界面布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.mx_message_topic_list);
        this.service = new WBMessageService();
        this.leftButton = (ImageButton) findViewById(R.id.title_left_button);
        this.titeName = (TextView) findViewById(R.id.title_name);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.list = (ListView) findViewById(R.id.list);
        this.firstloading = (ProgressBar) findViewById(R.id.firstloading);
        this.nodata = (ImageView) findViewById(R.id.nodata);
        this.searchName = (EditText) findViewById(R.id.searchName);
        this.remove_icon = (ImageView) findViewById(R.id.remove_icon);
        this.searchName.setHint(R.string.mx_hint_search_topic);
        // The cursor stays hidden until the field is tapped.
        this.searchName.setCursorVisible(false);
        this.searchName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchName.setCursorVisible(true);
            }
        });
        adapter = new MessageTopicAdapter(this, adapterData, 0);
        list.setAdapter(adapter);
        this.titeName.setText(R.string.mx_work_circle_message_topics);
        list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false lets the list still
                // scroll and handle clicks.
                if (searchName != null) {
                    InputMethodManager imm = (InputMethodManager) CircleTopicsListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchName.getWindowToken(), 0);
                }
                return false;
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped (state 0 is idle), the last
                // row is visible, a next page is expected and no search is in flight. Clearing
                // isNeedContinueLoad at once keeps later idle events from starting a second load
                // before this one answers.
                if (scrollState == 0
                        && list.getLastVisiblePosition() == list.getCount() - 1
                        && isNeedContinueLoad) {
                    if (searchRefCount == 0) {
                        continueLoad();
                        isNeedContinueLoad = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        this.searchName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchName, int start, int before, int count) {
                // Emptying the query cancels all search state: the count is reset, the epoch bump
                // makes in-flight search callbacks return before touching the count, and the empty
                // query is sent at once so the handler reloads the first page through initTopics.
                if (searchName.toString().trim().length() == 0) {
                    remove_icon.setVisibility(View.GONE);
                    searchRefCount = 0;
                    searchEpoch++;
                    searchHandler.removeMessages(0);
                    Message msg = searchHandler.obtainMessage(0, searchName.toString());
                    searchHandler.sendMessage(msg);
                } else {
                    remove_icon.setVisibility(View.VISIBLE);
                    // Debounce: a keystroke within 500 ms of the previous one drops the pending
                    // search and reschedules it 500 ms later. Example: typing at 0 ms and at 300
                    // ms leaves a single search, fired at 800 ms.
                    long curTimestamp = System.currentTimeMillis();
                    if ((curTimestamp - searchTimestamp) < 500) {
                        searchHandler.removeMessages(0);
                    }
                    searchTimestamp = curTimestamp;
                    Message msg = searchHandler.obtainMessage(0, searchName.toString());
                    searchHandler.sendMessageDelayed(msg, 500);
                }
            }
        });

        remove_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nodata.setVisibility(View.GONE);
                // setText fires onTextChanged with an empty query, which reloads the first page;
                // the counter reset and epoch bump here repeat that branch.
                searchName.setText("");
                searchRefCount = 0;
                searchEpoch++;
            }
        });

        searchHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final String condition = (String) msg.obj;
                // An empty or blank query restores the unfiltered first page.
                if (condition == null || condition.trim().length() == 0) {
                    initTopics();
                } else {
                    // Captures the epoch when the debounced message fires; clearing the query
                    // after this point makes both the UI step and the callbacks below do nothing.
                    final int epoch = searchEpoch;
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The executor task only hops back to the UI thread, so the
                                // counters and views below are changed on the main thread.
                                CircleTopicsListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (epoch != searchEpoch) {
                                            return;
                                        }
                                        // Incremented before the request, and each callback of a
                                        // search not cancelled by clearing the query decrements it
                                        // once. The spinner therefore hides only
                                        // when the last outstanding search answers.
                                        searchRefCount++;
                                        final int seq = ++searchSeq;
                                        firstloading.setVisibility(View.VISIBLE);
                                        // The list is cleared when each search starts, not when it
                                        // answers; only the latest search's response fills it.
                                        topics.clear();
                                        service.searchMessageTopic(condition, new WBViewCallBack(CircleTopicsListActivity.this) {
                                            @Override
                                            public void success(Object respObj) {
                                                if (epoch != searchEpoch) {
                                                    return;
                                                }
                                                // Each answered search releases its count, stale or
                                                // not; the spinner hides once none remain.
                                                searchRefCount--;
                                                if (searchRefCount == 0) {
                                                    firstloading.setVisibility(View.GONE);
                                                }
                                                // An older search that answers after a newer one has
                                                // started stops here, so it cannot fill the list.
                                                if (seq != searchSeq) {
                                                    return;
                                                }
                                                if (respObj != null) {
                                                    List<TopicAttachmentPO> topicPOs = (List<TopicAttachmentPO>) respObj;
                                                    if (topicPOs != null && !topicPOs.isEmpty()) {
                                                        topics.addAll(topicPOs);
                                                    }
                                                }
                                                // Search results are not paged, so scrolling to the
                                                // bottom of them loads nothing more.
                                                isNeedContinueLoad = false;
                                                prepareData();
                                            }

                                            @Override
                                            public void failure(final MXError error) {
                                                // The base failure handling runs even for cancelled
                                                // searches; only the count update is skipped for
                                                // them.
                                                super.failure(error);
                                                if (epoch != searchEpoch) {
                                                    return;
                                                }
                                                searchRefCount--;
                                                if (searchRefCount == 0) {
                                                    firstloading.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        };

        initTopics();
    }

    /**
     * Copies topics into the adapter's list and notifies the adapter. When the result is empty,
     * the no-data image is also shown.
     */
    private void prepareData() {
        adapterData.clear();
        adapterData.addAll(topics);
        if (adapterData.isEmpty()) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the first page with cursor -1 and shows the spinner while waiting. A non-empty page
     * replaces topics and turns paging on; an empty or null page, or a failure, turns paging off.
     * prepareData runs on every success.
     */
    public void initTopics() {
        firstloading.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.GONE);
        this.service.getTopicsList(-1, new WBViewCallBack(CircleTopicsListActivity.this) {

            @Override
            public void success(Object respObj) {
                firstloading.setVisibility(View.GONE);
                if (respObj != null) {
                    List<TopicAttachmentPO> topicPOs = (List<TopicAttachmentPO>) respObj;
                    if (topicPOs != null && !topicPOs.isEmpty()) {
                        topics.clear();
                        topics.addAll(topicPOs);
                        isNeedContinueLoad = true;
                    } else {
                        isNeedContinueLoad = false;
                    }
                } else {
                    isNeedContinueLoad = false;
                }
                prepareData();
            }

            @Override
            public void failure(final MXError error) {
                isNeedContinueLoad = false;
                firstloading.setVisibility(View.GONE);
                super.failure(error);
            }
        });
    }

    private synchronized void continueLoad() {
        // The cursor is the id of the last loaded topic, or -1, the same value initTopics uses,
        // when nothing is loaded.
        int topicId = -1;
        if (!topics.isEmpty()) {
            TopicAttachmentPO po = topics.get(topics.size() - 1);
            if (po != null) {
                topicId = po.getId();
            }
        }
        // A search in flight owns the list, so no page is requested.
        if (searchRefCount > 0) {
            return;
        }
        firstloading.setVisibility(View.VISIBLE);
        this.service.getTopicsList(topicId, new WBViewCallBack(CircleTopicsListActivity.this) {
            @Override
            public void success(Object respObj) {
                firstloading.setVisibility(View.GONE);
                // A page that arrives after a search has started is dropped so it cannot mix into
                // the search results; an empty page ends paging.
                if (respObj != null && searchRefCount == 0) {
                    List<TopicAttachmentPO> topicPOs = (List<TopicAttachmentPO>) respObj;
                    if (!topicPOs.isEmpty()) {
                        topics.addAll(topicPOs);
                        prepareData();
                        isNeedContinueLoad = true;
                    } else {
                        isNeedContinueLoad = false;
                    }
                } else {
                    isNeedContinueLoad = false;
                }
            }

            @Override
            public void failure(MXError error) {
                isNeedContinueLoad = false;
                super.failure(error);
                firstloading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity directly and consumes the key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
