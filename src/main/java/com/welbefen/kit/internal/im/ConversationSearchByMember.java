/*
 * Lists the members of a conversation that arrive in the intent, filters them as the user types
 * and opens a member's personal message record on tap. Each text change goes to searchHandler on
 * the main thread. An empty query restores the full list at once, while any other query is matched
 * off the main thread by filterContact and handed back through searchResultHandler. searchSeq tags
 * every query so only the newest result reaches the adapter. orgKeys and orgData are built once
 * from the intent, and prepareViewData refills adapterData, the list the adapter shows, from
 * searchResult.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.adapter.ConversationAtPersonAdapter;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationSearchByMember extends BaseActivity {
	private ListView listView;
	private List<ContactPeople> adapterData = new ArrayList<ContactPeople>();
	private List<ContactPeople> searchResult = new ArrayList<ContactPeople>();
	private List<ContactPeople> orgData = new ArrayList<ContactPeople>();
	private List<String> orgPeopleID = new ArrayList<String>();
	private Map<String, ContactPeople> dataMap = new HashMap<String, ContactPeople>();

	private ImageView nodata = null;

	private ImageView removeIcon = null;
	private Handler searchHandler = null;

	private MXVariableTextView titleName;

	private EditText searchView;

	private ImageButton leftButton = null;

	/**
	 * Runs filterContact jobs, and several can be in flight at once when the user types quickly.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);

	/**
	 * Read and written only on the main thread: searchHandler increments it for each query and
	 * searchResultHandler compares against it.
	 */
	private int searchSeq = 0;

	/**
	 * Search keys kept index-aligned with orgData, so key i belongs to member i.
	 */
	private List<String> orgKeys = new ArrayList<String>();

	private Handler searchResultHandler = null;

	private ConversationAtPersonAdapter adapter = null;

	private int conversationID;

	public static String CONVERSATION_ALL_USERS_KEY = "conversation_all_users_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_at_people);
		this.initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending queries and undelivered results, then shuts the pool down so no new search
		// job starts after the activity ends.
		searchHandler.removeCallbacksAndMessages(null);
		searchResultHandler.removeCallbacksAndMessages(null);
		executorService.shutdownNow();
	}

	private void initView() {
		handleIntentData();
		nodata = (ImageView) this.findViewById(R.id.nodata);
		listView = (ListView) this.findViewById(R.id.contact_list);
		searchView = (EditText) this.findViewById(R.id.searchName);
		removeIcon = (ImageView) this.findViewById(R.id.remove_icon);
		leftButton = (ImageButton) this
				.findViewById(R.id.title_left_button);
		titleName = (MXVariableTextView) this
				.findViewById(R.id.title_name);
		titleName.setText(this.getResources().getString(R.string.mx_conversation_search_by_member));
		adapter = new ConversationAtPersonAdapter(this, adapterData);
		// Shows the members collected by handleIntentData before any query runs.
		prepareViewData();
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.mx_list_divider_footer, null);
		// The footer is not selectable, so clicks reach only real rows and position indexes
		// adapterData directly.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.toString().trim().length() == 0) {
					removeIcon.setVisibility(View.GONE);
				}else {
					removeIcon.setVisibility(View.VISIBLE);
				}
				// The trimmed query is sent as a message, so matching is driven by searchHandler
				// rather than by this callback.
				Message msg = searchHandler.obtainMessage(0, s.toString().trim());
				searchHandler.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editer) {
			}
		});
		removeIcon = (ImageView) this.findViewById(R.id.remove_icon);
		removeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchView.setText("");
			}

		});
		searchHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Cleared on every query so results of the previous query never mix with the next.
				searchResult.clear();
				// Example: typing "a" then "ab" gives seq 1 and 2; if the job for "a" finishes
				// last, its arg1 of 1 no longer equals searchSeq and it is dropped.
				final int seq = ++searchSeq;
				final String condition = (String) msg.obj;
				if(condition == null || condition.trim().length() == 0) {
					// An empty query skips the executor and shows every member again
					// synchronously.
					searchResult.addAll(orgData);
					prepareViewData();
				}else {
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							try {
								List<ContactPeople> peoples = filterContact(condition);
								if(peoples != null) {
									Message rmsg = searchResultHandler.obtainMessage(0, seq, 0, peoples);
									searchResultHandler.sendMessage(rmsg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
			}
		};
		searchResultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A stale result from an older query; a newer query has already cleared
				// searchResult.
				if (msg.arg1 != searchSeq) {
					return;
				}
				final List<ContactPeople> peoples = (List<ContactPeople>)msg.obj;
				searchResult.addAll(peoples);
				prepareViewData();
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(ConversationSearchByMember.this, ConversationPersonalMessageRecordActivity.class);
				// The id is read from the intent on each tap, with -900 if the extra is absent.
				conversationID = getIntent().getIntExtra("Conversation_id", -900);
				intent.putExtra("ConversationID", conversationID);
				intent.putExtra("userId", adapterData.get(position).getPerson_id());
				intent.putExtra("avatar_url", adapterData.get(position).getAvatar_url());
				intent.putExtra("search_personal_name", adapterData.get(position).getPerson_name());
				startActivity(intent);
			}
		});
		handleBack();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll-state change hides the keyboard.
				WBSysUtils.hideSoftInput(ConversationSearchByMember.this, searchView);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void handleIntentData() {
		// The list comes from the launching activity; if it is absent, every list stays empty and
		// the no-data image shows.
		Serializable serselizable = getIntent().getSerializableExtra(CONVERSATION_ALL_USERS_KEY);
		if(serselizable != null) {
			List<ContactPeople> tempPeople = (List<ContactPeople>)serselizable;
			if(tempPeople != null && !tempPeople.isEmpty()) {
				for(ContactPeople p : tempPeople) {
					if(p != null) {
						String name = p.getPerson_name();
						if (p.getShort_pinyin() != null
								&& !"".equals(p.getShort_pinyin())) {
							// The key is name|short pinyin|full pinyin, with null or empty pinyin
							// parts left out; e.g. "Li Lei", "ll", "lilei" gives "Li
							// Lei|ll|lilei".
							name += "|" + p.getShort_pinyin();
						}
						if (p.getPinyin() != null
								&& !"".equals(p.getPinyin())) {
							name += "|" + p.getPinyin();
						}
						// dataMap is keyed by that string, so two members with the same key keep
						// only the later one.
						dataMap.put(name, p);
						orgKeys.add(name);
						orgData.add(p);
						orgPeopleID.add(String.valueOf(p.getPerson_id()));
						// searchResult starts as the full member list.
						searchResult.add(p);
					}
				}
			}
		}
	}

	private void prepareViewData() {
		adapterData.clear();
		// The no-data image shows exactly when searchResult is empty.
		if(!searchResult.isEmpty()) {
			nodata.setVisibility(View.GONE);
			adapterData.addAll(searchResult);
		}else {
			nodata.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Case-sensitive substring match on the whole key, so one query can hit the name, short pinyin
	 * or full pinyin. Results keep the original member order.
	 */
	private List<ContactPeople> filterContact(String key) {
		List<ContactPeople> peoples = new ArrayList<ContactPeople>();
		// 进行字母搜索。也会包含全拼搜索
		for (int i = 0; i < orgKeys.size(); i++) {
			// Example: query "lei" matches "Li Lei|ll|lilei" through the full pinyin, but "LEI"
			// matches nothing.
			if(orgKeys.get(i).contains(key)) {
				peoples.add(orgData.get(i));
			}
		}
		return peoples;

	}

	private void handleBack() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConversationSearchByMember.this.finish();
			}
		});
	}

}
