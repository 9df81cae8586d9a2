/*
 * Lets the current user search their apps by name as they type and open a result. Each non-empty
 * text change starts a new thread that runs one shared SearchRunnabel, whose condition is
 * overwritten before each start. If DBStoreHelper.isStoreAllApps reports false for the current
 * identity, the first run loads all apps through AppCenterService instead, and the callback reruns
 * the search. The database query runs off the main thread and is posted back to the main looper.
 * handleSearchResult then refills searchResult, the same list AppSearchAdapter renders.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;

import java.util.ArrayList;
import java.util.List;

public class AppSearchActivity extends BaseActivity {

	private Thread searchThread;
	private SearchRunnabel searchRunnabel;
	private ImageButton leftBtn = null;
	/**
	 * Readiness of the local app data: NO_READY makes a run start loading, READYING makes a run do
	 * nothing, and READY makes a run query the database.
	 */
	private static final int ALL_APP_NO_READY = 100;
	private static final int ALL_APP_READYING = 101;
	private static final int ALL_APP_READY = 102;
	private EditText search_input = null;
	private ListView searchResultListView = null;
	private LinearLayout nodata = null;
	private LinearLayout default_tips = null;
	private ProgressBar loadingView = null;
	private List<AppInfo> searchResult = new ArrayList<AppInfo>();
	private int currentUseId;
	private AppSearchAdapter adapter;
	private long lastTimeClick = 0;
	private int allAppReadyStatus = ALL_APP_NO_READY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_app_search_layout);
		UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
		// Without a current identity, onCreate stops right after setting the layout, so no views
		// are bound and no listeners are attached.
		if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
			return;
		}
		currentUseId = currentAccount.getCurrentIdentity().getId();
		boolean isStoreAll = DBStoreHelper.getInstance(AppSearchActivity.this).isStoreAllApps(currentUseId);
		if (!isStoreAll) {
			allAppReadyStatus = ALL_APP_NO_READY;
		} else {
			allAppReadyStatus = ALL_APP_READY;
		}
		// Built without a condition; search() sets one before any thread runs it.
		searchRunnabel = new SearchRunnabel(this);
		leftBtn = (ImageButton) findViewById(R.id.title_left_button);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingView = (ProgressBar) findViewById(R.id.mx_loading);
		search_input = (EditText) findViewById(R.id.search_input);
		searchResultListView = (ListView) findViewById(R.id.mx_app_search_result_view);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		default_tips = (LinearLayout) findViewById(R.id.default_tips);
		search_input.setHint(R.string.mx_app_search_hint);
		search_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty and restores the tips panel instead of
				// searching.
				String query = s.toString().trim();
				if (TextUtils.isEmpty(query)) {
					searchResultListView.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					default_tips.setVisibility(View.VISIBLE);
				} else {
					search(query);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		adapter = new AppSearchAdapter(this, searchResult);
		searchResultListView.setAdapter(adapter);
		searchResultListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes searchResult, the same list instance the adapter displays.
				final AppInfo appInfo = searchResult.get(position);
				if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())) { return; }
				long now = System.currentTimeMillis();
				// Debounce: with an accepted tap at 5000 ms, a tap at 5600 ms is ignored and one
				// at 6100 ms is accepted.
				if ((now - lastTimeClick) < 1000) { return; }
				lastTimeClick = now;
				// A host listener returning false cancels the launch; with no listener the app is
				// launched.
				boolean isContinueLaunch = true;
				AppCenterManager.OnAppClickListener oAppClickListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
				if (oAppClickListener != null) {
					isContinueLaunch = oAppClickListener.onClick(AppSearchActivity.this, appInfo.getApp_id());
				}
				if (isContinueLaunch) {
					appInstallOrUpdate(appInfo, view, true, true);
				}

			}
		});

		searchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int i) {
				// Any scroll state change hides the keyboard so it does not cover the results.
				if (search_input != null) {
					WBSysUtils.hideSoftInput(AppSearchActivity.this, search_input);
				}
			}

			@Override
			public void onScroll(AbsListView view, int i, int i1, int i2) {

			}
		});
	}

	/**
	 * Returns early when the row view is missing, when the launch helper already lists the app as
	 * loading, or when its progress text contains "%". Otherwise it shows the spinner and hands
	 * both spinner and adapter to the launch helper singleton before launching, so the helper can
	 * update them.
	 */
	private void appInstallOrUpdate(final AppInfo appInfo, View view, boolean isLaunch, boolean showAlertDialog) {

		if (view == null) return;
		if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) return;
		TextView progresg = (TextView) view.findViewById(R.id.app_upgrade_progress);
		String progress = appInfo.getProgressText();
		if (!TextUtils.isEmpty(progress) && progress.contains("%")) { return; }
		loadingView.setVisibility(View.VISIBLE);
		AppcenterLaunchHelper.getInstance().setLoadingView(loadingView);
		AppcenterLaunchHelper.getInstance().setAdapter(adapter);
		AppcenterLaunchHelper.getInstance().launch(this, appInfo, isLaunch, showAlertDialog);

	}

	/**
	 * The same runnable is reused, so a thread that starts late reads the newest condition. The
	 * spinner shown here is hidden in handleSearchResult.
	 */
	private void search(String condition) {
		if (searchRunnabel == null) {
			searchRunnabel = new SearchRunnabel(this, condition);
		} else {
			searchRunnabel.setCondition(condition);
		}
		loadingView.setVisibility(View.VISIBLE);
		searchThread = new Thread(searchRunnabel);
		searchThread.start();
	}

	/**
	 * Runs on the main thread; the shared list is cleared first, so a null or empty result leaves
	 * it empty while the no-data panel replaces the hidden list.
	 */
	private void handleSearchResult(List<AppInfo> appInfos) {
		loadingView.setVisibility(View.GONE);
		searchResult.clear();
		if (appInfos == null || appInfos.size() == 0) {
			searchResultListView.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			searchResult.addAll(appInfos);
			searchResultListView.setVisibility(View.VISIBLE);
			default_tips.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}

	}

	class SearchRunnabel implements Runnable {

		String condition;
		Context context;

		public SearchRunnabel(Context context, String condition) {
			this.condition = condition;
			this.context = context;
		}

		public SearchRunnabel(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// ALL_APP_READYING has no case, so a search typed while loading is dropped; the load
			// callback reruns the runnable with its latest condition.
			switch (allAppReadyStatus) {

				case ALL_APP_NO_READY:
					startReadyAllApps();
					break;
				case ALL_APP_READY:
					// ready to search
					UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
					if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
						return;
					}
					// The database query runs on this background thread, and only the result
					// handling is posted to the main looper, where the views can be changed.
					final List<AppInfo> appInfos = DBStoreHelper.getInstance(context).searchAppList(currentAccount.getCurrentIdentity().getId(), condition);
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							handleSearchResult(appInfos);
						}
					});

					break;

			}
		}

		public void setCondition(String condition) {
			this.condition = condition;
		}
	}

	/**
	 * The status is set to READYING before the request so runs started meanwhile skip. Success and
	 * failure both mark READY and restart the search, so after a failed load the search runs on
	 * whatever the database already holds.
	 */
	private void startReadyAllApps() {
		allAppReadyStatus = ALL_APP_READYING;
		AppCenterService appCenterService = new AppCenterService();
		appCenterService.loadAllApps(new WBViewCallBack(this) {
			@Override
			public void success(Object obj) {
				super.success(obj);
				allAppReadyStatus = ALL_APP_READY;

				searchThread = new Thread(searchRunnabel);
				searchThread.start();
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
				allAppReadyStatus = ALL_APP_READY;

				searchThread = new Thread(searchRunnabel);
				searchThread.start();
			}
		});

	}
}
