/*
 * Shows the device's address-book contacts in a list where the user ticks several entries, filters
 * them by name and jumps by letter through a side index bar, then returns the ticked ones to the
 * caller. onCreate builds the views and adapter, then a background thread loads and sorts the
 * contacts into contactsData, and prepareViewData copies them into allData, the list the adapter
 * shows. Typing in the search box posts a delayed message whose handler filters contactsData on a
 * single-thread executor and swaps the matches into allData on the UI thread. Ticks are kept by
 * contact id in selectedIDs and selectedPersons, and the title OK button puts selectedPersons into
 * the result Intent and finishes.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.util.GetPYUntl;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.contact.adapter.LocalContactListAdapter;
import com.welbefen.kit.internal.core.service.LocalContactService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalContactListActivity extends BaseActivity {

	/**
	 * Static, so every instance of this activity shares one worker thread, and filter jobs run one
	 * at a time in the order they were submitted.
	 */
	private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/**
	 * selectedIDs and selectedPersons must change together; handleSelectedView is the only place
	 * either is updated, and the LinkedHashMap keeps tick order for the returned list.
	 */
	private List<String> selectedIDs = new ArrayList<String>();
	private Map<String, LocalContact> selectedPersons = new LinkedHashMap<String, LocalContact>();
	/**
	 * allData is the list object handed to the adapter, so it is only cleared and refilled, never
	 * reassigned; contactsData, by contrast, is replaced by the loader thread.
	 */
	private List<LocalContact> allData = new ArrayList<LocalContact>();
	private List<LocalContact> contactsData = new ArrayList<LocalContact>();

	private EditText search_input = null;
	private ImageView remove_icon = null;

	private ListView listView = null;
	private ImageButton leftbutton = null;
	private Button rightButton = null;

	private ProgressBar firstloading = null;
	private LinearLayout indexBar = null;
	/**
	 * Stays 0 (RESULT_CANCELED) until the OK button sets RESULT_OK.
	 */
	private int resultCode = 0;
	private Intent resultIntent = new Intent();

	private LocalContactListAdapter adapter = null;

	private Handler searchHandler = null;
	private long searchTimestamp = 0;

	private String[] indexData = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private int indexHeight = 0;
	/**
	 * Maps an index letter to the position of its first row in the full list, for example "A" to 0
	 * and "B" to 3 when rows 0 to 2 start with A.
	 */
	private Map<String, Integer> indexSelector = new HashMap<String, Integer>();
	private LinearLayout indexContainer = null;
	private TextView show_head_toast_text = null;
	private TextView contacts_empty_warnning = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
		adapter = new LocalContactListAdapter(this, allData, selectedPersons);
		View footerView = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
		this.listView.addFooterView(footerView);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The footer view sits one past the last row, so with 5 contacts a tap at position
				// 5 is the footer and is ignored.
				if (position == allData.size()) {
					return;
				}
				LocalContact lunarContact = allData.get(position);
				ImageView selectIcon = (ImageView) view.findViewById(R.id.selectIcon);

				// Membership in selectedIDs decides whether this tap ticks or unticks the row.
				if (selectedIDs.contains(lunarContact.getId())) {
					handleSelectedView(false, lunarContact, selectIcon);
				} else {
					handleSelectedView(true, lunarContact, selectIcon);
				}
			}
		});
		// Loading starts only after the adapter is set, because the loader's UI callback calls
		// prepareViewData, which notifies the adapter.
		initData();
	}

	private void initView() {
		setContentView(R.layout.mx_local_contact_list);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
		listView = (ListView) findViewById(R.id.contact_list);
		indexBar = (LinearLayout) findViewById(R.id.index_bar);
		indexContainer = (LinearLayout) findViewById(R.id.index);
		show_head_toast_text = (TextView) findViewById(R.id.show_head_toast_text);
		contacts_empty_warnning = (TextView) findViewById(R.id.contacts_empty_warnning);
		initSystemTitle();
		search_input = (EditText) findViewById(R.id.search_input);
		search_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence value, int start, int before, int count) {
				// Clearing the text cancels any pending filter and restores the full list at once.
				if (value.toString().trim().length() == 0) {
					remove_icon.setVisibility(View.GONE);
					searchHandler.removeMessages(0);
					prepareViewData();
				} else {
					remove_icon.setVisibility(View.VISIBLE);
					long timestamp = System.currentTimeMillis();
					// Debounce: a key pressed less than 500 ms after the previous one drops the
					// pending filter, so with keys at 0 ms and 300 ms only the second text is
					// searched, at 800 ms.
					if ((timestamp - searchTimestamp) < 500) {
						searchHandler.removeMessages(0);
					}
					searchTimestamp = timestamp;
					Message message = searchHandler.obtainMessage(0, value.toString());
					searchHandler.sendMessageDelayed(message, 500);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence value, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editer) {
			}
		});
		// The watcher above uses remove_icon only when text changes, so assigning it here is early
		// enough.
		remove_icon = (ImageView) findViewById(R.id.remove_icon);
		remove_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text runs the watcher's empty branch, which resets the list.
				search_input.setText("");
			}
		});
		// Created on the UI thread in onCreate, so handleMessage runs there and only the filtering
		// itself is moved to the executor.
		searchHandler = new Handler() {
			public void handleMessage(final Message msg) {
				final String condition = (String) msg.obj;
				if (condition == null || condition.trim().length() <= 0) {
					return;
				}
				mExecutor.submit(new Runnable() {

					@Override
					public void run() {
						final List<LocalContact> filterContactList = new ArrayList<LocalContact>();
						// Case-sensitive substring match on the name; contacts with no name never
						// match.
						for (LocalContact contact : contactsData) {
							if (!TextUtils.isEmpty(contact.getName()) && contact.getName().contains(condition)) {
								filterContactList.add(contact);
							}
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The index bar is hidden for results because indexSelector
								// positions refer to the full list, not the filtered one.
								allData.clear();
								allData.addAll(filterContactList);
								adapter.setSearchResult(true);
								adapter.notifyDataSetChanged();
								indexBar.setVisibility(View.GONE);
							}
						});
					}
				});
			};
		};
	}

	private void initSystemTitle() {
		TextView titleName = (TextView) findViewById(R.id.title_name);
		// The title comes from the caller's "page_title" extra.
		String pageTitle = getIntent().getStringExtra("page_title");
		titleName.setText(pageTitle);
		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBackKey();
			}
		});
		rightButton = (Button) findViewById(R.id.title_right_button);
		rightButton.setText(R.string.mx_ok);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing OK with nothing ticked does nothing and the screen stays open.
				if (!selectedPersons.isEmpty()) {
					resultCode = RESULT_OK;
					sendMultiResult(selectedPersons);
				}
			}
		});
	}

	private void handleSelectedView(boolean isAdd, final LocalContact item, final ImageView view) {
		if (isAdd) {
			view.setImageResource(R.drawable.mx_icon_checkbox_selected);
			selectedIDs.add(item.getId());
			selectedPersons.put(item.getId(), item);
		} else {
			view.setImageResource(R.drawable.mx_icon_checkbox_normal);
			selectedIDs.remove(item.getId());
			selectedPersons.remove(item.getId());
		}
	}

	private void initData() {
		loadMainPeopleData();
	}

	private void loadMainPeopleData() {
		loadDataFromMobile();
	}

	private void loadDataFromMobile() {
		firstloading.setVisibility(View.VISIBLE);
		Thread loadDataThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// contactsData is then replaced by the service's list and sorted by
					// LocalContact's natural ordering.
					contactsData.clear();
					Log.i("LocalContactService", "loadLocalSimpleMBContactsList start!!!!");
					contactsData = LocalContactService.getInstance().loadLocalSimpleMBContactsList(
							LocalContactListActivity.this);
					Log.i("LocalContactService", "loadLocalSimpleMBContactsList end!!!!");

					Collections.sort(contactsData);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							firstloading.setVisibility(View.GONE);
							prepareViewData();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// Runs whether loading succeeded or threw, so the empty warning appears when
					// contactsData ended up empty; the format string receives the app name three
					// times.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (contactsData.isEmpty()) {
								String appName = getString(R.string.mx_app_name);
								String content = String.format(getString(R.string.contacts_empty_warnning_msg), appName,
										appName, appName);
								contacts_empty_warnning.setText(content);
								contacts_empty_warnning.setVisibility(View.VISIBLE);
								indexBar.setVisibility(View.GONE);
							} else {
								contacts_empty_warnning.setVisibility(View.GONE);
								indexBar.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});
		loadDataThread.start();
	}

	/**
	 * Switches back to the full, unfiltered list and rebuilds the letter index for it.
	 */
	private void prepareViewData() {
		allData.clear();
		allData.addAll(contactsData);
		adapter.setSearchResult(false);
		adapter.notifyDataSetChanged();
		if (!allData.isEmpty()) {
			initIndexSelector(allData);
			showIndexBar();
		}
	}

	/**
	 * Only the first row per letter is recorded, so with the sorted list each letter maps to the
	 * top of its group.
	 */
	private void initIndexSelector(List<LocalContact> displayData) {
		for (int i = 0; i < displayData.size(); i++) {
			LocalContact lunarPerson = displayData.get(i);
			String letter = GetPYUntl.getFristWord(lunarPerson.getName());
			letter = StringUtils.getFirstLetterForContact(letter);
			if (!indexSelector.keySet().contains(letter)) {
				indexSelector.put(letter, i);
			}
		}
	}

	private void showIndexBar() {
		// INVISIBLE keeps the bar in layout so it gets a height; before layout the height is 0, so
		// this retries every second. A 540 px bar over 27 entries gives 20 px rows.
		indexBar.setVisibility(View.INVISIBLE);
		indexHeight = indexBar.getHeight() / indexData.length;
		if (indexHeight > 0) {
			indexBar.setVisibility(View.VISIBLE);
			buildIndexView();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showIndexBar();
				}
			}, 1000);
		}

	}

	/**
	 * 回调选中的人员
	 */
	private void sendMultiResult(Map<String, LocalContact> selectedPersons) {
		// Values are copied in the map's insertion order, which is the order the user ticked them.
		List<LocalContact> selectedLocalContacts = new ArrayList<LocalContact>();
		for (Map.Entry<String, LocalContact> entry : selectedPersons.entrySet()) {
			selectedLocalContacts.add(entry.getValue());
		}
		resultIntent.putExtra("selected_local_contacts", (Serializable) selectedLocalContacts);
		// callbackIndex is echoed back only when the caller supplied a non-empty one.
		String callbackIndex = getIntent().getStringExtra("callbackIndex");
		if (callbackIndex != null && !"".equals(callbackIndex)) {
			resultIntent.putExtra("callbackIndex", callbackIndex);
		}

		setResult(resultCode, resultIntent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes without calling setResult, so the caller receives no selection.
			return handleBackKey();
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean handleBackKey() {
		finish();
		return true;
	}

	private void buildIndexView() {
		if (indexData == null) {
			return;
		}

		indexBar.removeAllViews();
		// Every letter row gets the same height, indexHeight, so a touch y coordinate maps
		// straight to a row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				indexHeight);
		for (int i = 0; i < indexData.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(lp);
			tv.setPadding(0, 0, 0, 0);
			int fontSize = getResources().getDimensionPixelSize(R.dimen.mx_contact_sidebar_font_size);
			tv.setTextSize(fontSize);
			tv.setText(indexData[i]);
			indexBar.addView(tv);

		}
		indexBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				// For example, y = 45 with 20 px rows gives index 2, "B"; a letter without
				// contacts leaves the list where it is, except "#", which scrolls to the top.
				int index = (int) (y / indexHeight);
				if (index > -1 && index < indexData.length) {
					String key = indexData[index];
					if (indexSelector.containsKey(key)) {
						int pos = indexSelector.get(key);
						if (listView.getHeaderViewsCount() > 0) {
							listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
						} else {
							listView.setSelectionFromTop(pos, 0);
						}
					} else {
						if (key.equals("#")) {
							listView.setSelectionFromTop(0, 0);
						}
					}
					indexContainer.setVisibility(View.VISIBLE);
					show_head_toast_text.setText(indexData[index]);
				}
				// Touch-down highlights the bar and touch-up clears it and hides the letter
				// bubble; returning true keeps the move events coming to this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					indexBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_contact_sidebar));
					break;
				case MotionEvent.ACTION_UP:
					indexBar.setBackgroundResource(0);
					indexContainer.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
}
