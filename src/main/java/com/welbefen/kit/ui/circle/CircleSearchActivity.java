/*
 * Runs a search over circle messages and shows the matches in a paged list. Pressing the
 * keyboard's search action posts the typed text to searchHandler after 500 ms. The handler stores
 * it in condition, clears the adapter and calls loadMessage(true). loadMessage queries
 * messageService one page of pageSize rows at a time and feeds the rows into
 * CircleSearchResultAdapter. Pulling up at the bottom of the list calls onLoadMore, which requests
 * the next page with the same condition, and onLoad keeps the list's load-more footer and the
 * empty-result view in step with the adapter's row count.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleSearchActivity extends BaseActivity implements
		IXListViewListener {

	private ImageButton leftBtn = null;

	private TextView title = null;

	private TextView cancel_btn = null;

	private EditText search_input = null;

	/**
	 * Receives the query text as msg.obj and starts a new search. It is assigned further down in
	 * onCreate; the editor listener only uses it once the user acts, by which time it is set.
	 */
	private Handler searchHandler = null;

	private WBMessageService messageService;

	/**
	 * 搜索起始时间
	 */
	private long searchTimestamp = 0;

	private ProgressBar firstloading = null;

	/**
	 * nodata is shown when a search returns nothing or fails; default_tips is shown while the
	 * input is blank.
	 */
	private LinearLayout nodata, default_tips;

	private XListView search_result_list;

	private CircleSearchResultAdapter circleSearchResultAdapter;

	/**
	 * 1-based page number sent with the next query. It is reset to 1 for a new search and
	 * incremented after each non-empty page.
	 */
	private int page = 1;

	/**
	 * Text of the current search, reused by onLoadMore to fetch later pages.
	 */
	private String condition;

	/**
	 * Rows requested per page, and also the row count below which onLoad and loadMessage treat the
	 * results as complete.
	 */
	private static int pageSize = 10;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_circle_search);
		// The keyboard stays hidden on entry and is opened by the delayed runnable further down.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		messageService = new WBMessageService();
		leftBtn = (ImageButton) findViewById(R.id.title_left_button);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		nodata = (LinearLayout) findViewById(R.id.nodata);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
		search_input = (EditText) findViewById(R.id.search_input);
		default_tips = (LinearLayout) findViewById(R.id.default_tips);
		search_input.setHint(R.string.mx_circle_search_hint);
		search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					// Blank text starts no search; otherwise the query is queued with a 500 ms
					// delay.
					if (v.getText().toString().trim().length() != 0) {
						default_tips.setVisibility(View.GONE);
						Message message = searchHandler.obtainMessage(0, v.getText().toString());
						searchHandler.sendMessageDelayed(message, 500);
					}
					return true;
				}
				return false;
			}

		});
		search_input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the input empties the results, turns off load-more and brings the tips
				// back.
				if (s.toString().trim().length() == 0) {
					circleSearchResultAdapter.clear();
					search_result_list.setPullLoadEnable(false);
					nodata.setVisibility(View.GONE);
					default_tips.setVisibility(View.VISIBLE);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		searchHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				condition = (String) msg.obj;
				// Ignores messages whose text is null or only whitespace.
				if (condition != null && condition.trim().length() > 0) {
					circleSearchResultAdapter.clear();
					firstloading.setVisibility(View.VISIBLE);
					loadMessage(true);
				}
			}
		};
		// Opens the keyboard on the search field 200 ms after creation rather than at once.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(search_input, InputMethodManager.SHOW_FORCED);
			}
		}, 200);

		search_result_list = (XListView) findViewById(R.id.search_result_list);
		circleSearchResultAdapter = new CircleSearchResultAdapter(this);
		search_result_list.setAdapter(circleSearchResultAdapter);
		search_result_list.setPullRefreshEnable(false);
		search_result_list.setXListViewListener(this);
		// Resets the list to an idle, empty state. With an empty adapter, onLoad(false) shows
		// nodata, so the next statement hides it again.
		search_result_list.stopRefresh();
		search_result_list.stopLoadMore();
		search_result_list.setPullLoadEnable(false);
		onLoad(false);
		nodata.setVisibility(View.GONE);
		AdapterView.OnItemClickListener itemClickListerner = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				CircleSearchResult circleSearchResult = (CircleSearchResult) circleSearchResultAdapter.getItem(position);
				NativeOperation nativeOperation = new NativeOperation();
				String url = "native://showThread?" + circleSearchResult.getMessage_thread_id();
				nativeOperation.construct(url);
				NativeOperationInvoker.getInstance().handleNativeInvoke(CircleSearchActivity.this, nativeOperation, null);
			}
		};
		// The same listener handles row taps and taps on the content text. The adapter passes a
		// null AdapterView and id 0, so only position is used.
		circleSearchResultAdapter.setContentClicklListener(itemClickListerner);
		search_result_list.setOnItemClickListener(itemClickListerner);
	}

	/**
	 * Back finishes the activity; every key returns false, so the event is not marked consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		loadMessage(false);
	}

	/**
	 * When first is false, nothing is fetched if the adapter holds fewer than pageSize rows. For
	 * example, 7 rows means the search is done, but rows accumulate, so 13 rows (10 + 3) still
	 * requests page 3; paging stops only when a page comes back empty.
	 */
	private void loadMessage(boolean first) {
		final long start = System.currentTimeMillis();
		onLoad(first);
		if (!first && circleSearchResultAdapter.getCount() < pageSize)
			return;
		if (first) {
			page = 1;
		}
		messageService.queryMessageList(condition, page, pageSize, new WBViewCallBack(CircleSearchActivity.this) {
			@Override
			public void success(Object data) {
				long end = System.currentTimeMillis();
				HashMap<String, String> event_attributes = new HashMap<>();

				// Reports the query duration under "mx_circles_search" with no attributes.
				MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_search", event_attributes, SystemDateUtils.msecDiffer(end, start));

				default_tips.setVisibility(View.GONE);
				firstloading.setVisibility(View.GONE);
				ArrayList<CircleSearchResult> resultList = (ArrayList<CircleSearchResult>) data;
				// Results are added after the rows already shown. For a new search the adapter was
				// already cleared in handleMessage.
				if (page > 0) {
					circleSearchResultAdapter.append(resultList);
				} else {
					circleSearchResultAdapter.update(resultList);
				}
				// An empty page ends paging: the footer stops and load-more is turned off.
				if (resultList == null || resultList.isEmpty()) {
					search_result_list.stopRefresh();
					search_result_list.stopLoadMore();
					search_result_list.setPullLoadEnable(false);
				} else {
					// Advances to the next page, then refreshes the footer and the hasMore flag on
					// the UI thread.
					page++;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onLoad(false);
						}
					});

				}
				if (circleSearchResultAdapter.getCount() <= 0) {
					nodata.setVisibility(View.VISIBLE);
				} else {
					nodata.setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(MXError error) {
				default_tips.setVisibility(View.GONE);
				firstloading.setVisibility(View.GONE);

				search_result_list.stopLoadMore();
				search_result_list.stopRefresh();
				search_result_list.stopLoadMore();
				search_result_list.setPullLoadEnable(false);
				nodata.setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * Derives the footer state from the adapter count. 0 rows turns load-more off and shows nodata
	 * unless this is the first load; 6 rows sets hasMore false; 10 or more sets hasMore true.
	 */
	private void onLoad(boolean first) {
		search_result_list.stopRefresh();
		search_result_list.stopLoadMore();
		if (circleSearchResultAdapter.getCount() > 0) {
			if (circleSearchResultAdapter.getCount() < pageSize) {
				search_result_list.setHasMore(false);
			} else {
				search_result_list.setHasMore(true);
			}
			search_result_list.setPullLoadEnable(true);
			nodata.setVisibility(View.GONE);
		} else {
			search_result_list.setPullLoadEnable(false);
			if (!first) {
				nodata.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Opens ConversationActivity for the Conversation in msg.obj. When what is 1, the conversation
	 * is flagged as a search result. WBSysUtils.handleUnreadMessage is given the intent before the
	 * conversation is added as "conversation_object".
	 */
	class SearchResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int searchType = msg.what;
			Conversation conversation = (Conversation) msg.obj;
			Intent intent = new Intent(CircleSearchActivity.this,
					ConversationActivity.class);
			WBSysUtils.handleUnreadMessage(CircleSearchActivity.this, conversation, intent);
			if (searchType == 1) {
				conversation.setSearchResult(true);
			}
			intent.putExtra("conversation_object", conversation);
			startActivity(intent);
		}
	}

}
