/*
 * Searches contacts as the user types. Each text change stores the trimmed input as the single
 * current condition and starts a search, and each reply is shown only if its condition still
 * matches that input. Results fill a shared list that backs a ContactQueryAdapter, which is
 * created on the first non-empty result and refreshed after that. Tapping a row opens that
 * person's profile, and clearing the input returns to the tips view.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.ContactQueryAdapter;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.core.service.SearchCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信录模块-查找联系人
 */

public class ContactQueryByAnyActivity extends BaseActivity {

	private EditText search_input; // 输入框
	private ImageView remove_icon; // 删除输入框icon
	private TextView cancel_btn; // 取消搜索
	private ListView searchListView; // 搜索结果列表
	private LinearLayout nodata; // 无数据视图
	private ProgressBar firstloading; // 搜索进度条
	private LinearLayout default_tips;  // 搜索提示

	private ImageButton title_left_button; // 返回
	private TextView title_name; // 页面名称

	/**
	 * Shared with the adapter, which is given this same list, so results are copied into it in
	 * place rather than replaced.
	 */
	private List<IContact> list = new ArrayList<IContact>(); // 搜索数据结果
	/**
	 * Holds at most one entry, the trimmed text currently in the search box; it is cleared on
	 * every change before the new key is added.
	 */
	private List<String> conditionList = new ArrayList<String>(); // 搜索条件
	private ContactQueryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_query_layout);

		title_left_button = (ImageButton) findViewById(R.id.title_left_button);
		title_name = (TextView) findViewById(R.id.title_name);
		search_input = (EditText) findViewById(R.id.search_input);
		remove_icon = (ImageView) findViewById(R.id.remove_icon);
		cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		searchListView = (ListView) findViewById(R.id.mx_contact_query_add_friend_list);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
		default_tips = (LinearLayout) findViewById(R.id.default_tips);

		title_name.setText(R.string.mx_common_search);

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each result is cast to ContactPeople, so the list is expected to hold only
				// people.
				ContactPeople contactPeople = (ContactPeople) list.get(position);

				WBSysUtils.viewPersonInfo(ContactQueryByAnyActivity.this, contactPeople.getPerson_id());
			}
		});

		title_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed so that input of only spaces is treated as empty and starts no search.
				String key = s.toString().trim();
				// Clearing the condition makes responses still in flight get dropped.
				if(TextUtils.isEmpty(key)){
					conditionList.clear();
					searchListView.setVisibility(View.GONE);
					remove_icon.setVisibility(View.GONE);
					default_tips.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
				}else{
					remove_icon.setVisibility(View.VISIBLE);
					conditionList.clear();
					conditionList.add(key);
					// Runs on every keystroke. For example, typing "z" then "zh" sends two
					// searches, and once conditionList holds only "zh" the reply for "z" is
					// dropped.
					queryPersonsByCondition(key); //添加一个搜索条件搜索
					default_tips.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		remove_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with an empty key, which hides the list
				// and shows the tips.
				search_input.setText("");
			}
		});
	}


	/**
	 * 通过传入搜索条件搜索联系人
	 *
	 * @param key 搜索条件
	 */
	private void queryPersonsByCondition(final String key){
		firstloading.setVisibility(View.VISIBLE);
		ContactsDataHelper.getInstance().searchContact(key, -1, false, new SearchCallBack(this, key) {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				super.success(obj);
				// The spinner is hidden before the staleness check, so it goes away for any reply,
				// current or not.
				firstloading.setVisibility(View.GONE);
				// A response whose condition no longer matches the current input is ignored, empty
				// or not, leaving the list as it was.
				if(!conditionList.contains(getCondition())){ // 输入框内容已改变，后续请求结果不显示
					return;
				}
				if(obj != null){
					List<IContact> result = (List<IContact>) obj;
					if(!result.isEmpty()){
						searchListView.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);

						list.clear();
						list.addAll(result);
						// The adapter is created on the first non-empty result; later results
						// reuse it and only refresh it.
						if(adapter == null){
							adapter = new ContactQueryAdapter(ContactQueryByAnyActivity.this, list);
							searchListView.setAdapter(adapter);
						}else{
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}

					}else{
						// An empty result and a null reply both show the no-data view; list keeps
						// its old entries but is hidden.
						searchListView.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
					}
				}else{
					searchListView.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void failure(MXError mxerror) {
				super.failure(mxerror);
				// On failure only the spinner is hidden; the list and the no-data view keep their
				// last state.
				firstloading.setVisibility(View.GONE);
			}
		});
	}
}
