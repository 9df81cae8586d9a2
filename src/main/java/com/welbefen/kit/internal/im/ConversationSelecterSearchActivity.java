/*
 * Lets the user search the current identity's recent conversations by text and returns the chosen
 * one to the caller. onCreate loads the recent conversation list from the database once into
 * allConversations. Each text change filters that cached list and refills resultList, which the
 * adapter displays. Tapping a row returns that conversation under the "search_result" extra with
 * RESULT_OK and finishes. The soft keyboard is requested shortly after creation and hidden on
 * scroll and on pause.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.GroupContactAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConversationSelecterSearchActivity extends BaseActivity {
	private EditText searchInput;
	private ImageButton leftBackBtn;
	private ListView searchResultView;
	private LinearLayout nodata;
	private GroupContactAdapter adapter;
	/**
	 * This is the same list instance handed to the adapter, so it is cleared and refilled in
	 * place. Assigning a new list would leave the adapter showing the old one.
	 */
	private List<Conversation> resultList = new ArrayList<>();
	/**
	 * Stays null when there is no current user or identity; searches then leave the views
	 * unchanged.
	 */
	private List<Conversation> allConversations;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_selector_conversation_search);
		leftBackBtn = (ImageButton) findViewById(R.id.title_left_button);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchResultView = (ListView) findViewById(R.id.search_result_list);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		searchInput.setHint(R.string.mx_conversation_share_search_hint);
		leftBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		adapter = new GroupContactAdapter(this, resultList);
		searchResultView.setAdapter(adapter);
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null && userAccount.getCurrentIdentity() != null)
			allConversations = DBStoreHelper.getInstance(this).queryRecentConversationList(userAccount.getCurrentIdentity().getId());

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchKey = s.toString().trim();
				// Blank or whitespace-only input hides both the list and the no-data view. It does
				// not clear resultList.
				if (TextUtils.isEmpty(searchKey)) {
					searchResultView.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					return;
				}
				searchConversation(searchKey);
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});

		searchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes resultList directly, because that list is the adapter's data.
				Conversation conversation = resultList.get(position);
				Intent intent = new Intent();
				intent.putExtra("search_result", conversation);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		searchResultView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				WBSysUtils.hideSoftInput(ConversationSelecterSearchActivity.this, searchInput);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		Handler mHandler = new Handler(getMainLooper());
		// Requests the soft keyboard for the search field 200 ms after onCreate, on the main
		// looper.
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, 2);
			}
		}, 200);
	}

	/**
	 * 搜索和搜索条件匹配的会话并更新结果列表
	 * @param condition 搜索条件
	 */
	private void searchConversation(String condition) {
		// With no loaded conversations, neither the list nor the no-data view is touched.
		if (allConversations != null) {
			List<Conversation> result = filterConversationByCondition(condition);
			// A null result, returned when allConversations is empty, is handled like no match.
			// The list is emptied and the no-data view is shown.
			if (result != null && !result.isEmpty()) {
				searchResultView.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				resultList.clear();
				resultList.addAll(result);
				adapter.notifyDataSetChanged();
			} else {
				resultList.clear();
				adapter.notifyDataSetChanged();
				searchResultView.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 根据搜索关键字去匹配所有会话列表，找出匹配的会话
	 * @param condition 搜索关键字
	 * @return 返回和搜索关键字匹配的会话列表
	 */
	private List<Conversation> filterConversationByCondition(String condition) {
		if (allConversations != null && !allConversations.isEmpty()) {
			List<Conversation> matchs = new ArrayList<>();
			for (Conversation conversation : allConversations) {
				// Matching is a case-sensitive substring test. The interlocutor user name is
				// checked only when the conversation name is empty. For example, with key "Alpha",
				// a name of "Team Alpha" matches, but "team alpha" does not. A conversation named
				// "Ops" with interlocutor "Alpha" does not match either, since its name is
				// non-empty.
				if (!TextUtils.isEmpty(conversation.getConversation_name())) {
					if (conversation.getConversation_name().contains(condition)) {
						matchs.add(conversation);
					}
				} else {
					if (!TextUtils.isEmpty(conversation.getInterlocutor_user_name()) && conversation.getInterlocutor_user_name().contains(condition)) {
						matchs.add(conversation);
					}
				}

			}
			return matchs;
		}
		return null;
	}

	@Override protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the activity leaves the foreground, including after a result
		// is chosen.
		WBSysUtils.hideSoftInput(this, searchInput);
	}
}
