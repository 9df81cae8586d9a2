/*
 * Shows every app-center app in a grid loaded from the server and lets the user edit which apps
 * are added, in a paged panel that sits above the grid. requestAllApps fills the grid list and
 * three added-app lists: the committed originalAddedApps, plus the working editAddedApps and
 * editAddedAppOids. The handler given to both adapters applies ALL_APPS_ADD and ALLED_APPS_DELETE
 * messages to the working lists and rebuilds the panel. Completing an edit copies the working
 * lists into the committed state, sends them to the server and syncs the local app cache, while
 * cancelling restores the working lists. An optional category id from the intent narrows both the
 * grid and the panel.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class AllAppsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GridView allAppsGridView;
	/**
	 * Backing list of the grid adapter; it is cleared and refilled in place so the adapter keeps
	 * seeing the same list object.
	 */
	private List<GroupApp> allAppList = new ArrayList<GroupApp>();
	/**
	 * Set only by a successful load in requestAllApps; the cancel button and editComplete read it.
	 */
	private AllAppInfo allAppInfo;
	private ImageButton leftBtn, searchBtn;
	private Button cancelBtn, rightBtn;
	private ProgressBar loading;
	private AllAppAdapter<GroupApp> allAppAdapter;
	private AllAppsHandler allAppsHandler;
	/**
	 * Replaced in onCreate by getColumn; it sets the grid width, and twice its value is the number
	 * of slots on one panel page (two rows).
	 */
	private int columnNum = 3;
	/**
	 * Message codes handled by AllAppsHandler; msg.obj must be the AppInfo being added or removed.
	 */
	public final static int ALL_APPS_ADD = 101;
	public final static int ALLED_APPS_DELETE = 102;
	private boolean editing = false;

	private TextView titleName;

	/**
	 * Time of the last accepted grid click, used to drop clicks less than one second apart.
	 */
	private long lastTimeClick = 0;

	/**
	 * Committed added apps; the working lists below are reset from it on cancel and copied into it
	 * on completion.
	 */
	private List<AppInfo> originalAddedApps = new ArrayList<AppInfo>();
	private List<AppInfo> editAddedApps = new ArrayList<AppInfo>();
	/**
	 * Oids of the working added apps as strings; this same list object is handed to the grid
	 * adapter through setAddedOid and is only ever cleared and refilled, never reassigned.
	 */
	private List<String> editAddedAppOids = new ArrayList<String>();
	private LinearLayout addedAppPanelDot, addedAppPanelLayout;
	private WrapContentHeightViewPager addedAppPanelFlipper;

	/**
	 * Index of the panel page currently shown, kept by the page listener so a rebuild after a
	 * delete can stay on that page.
	 */
	private int pageCount = 0;
	private String showCategoryId;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_all_app_layout);
		// Must run before requestAllApps, because both category filters read showCategoryId.
		handleIntent();

		allAppsGridView = (GridView) findViewById(R.id.mx_all_apps);
		// Computed before any data arrives, because handleGroupApps and the panel paging both
		// depend on columnNum.
		columnNum = getColumn(AllAppsActivity.this);
		allAppsGridView.setNumColumns(columnNum);
		leftBtn = (ImageButton) findViewById(R.id.title_left_button);
		cancelBtn = (Button) findViewById(R.id.btn_mx_system_title_cancel);

		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(R.string.mx_to_be_add_apps);

		rightBtn = (Button) findViewById(R.id.title_right_cancel_button);
		rightBtn.setVisibility(View.VISIBLE);
		loading = (ProgressBar) findViewById(R.id.mx_loading);
		searchBtn = (ImageButton) findViewById(R.id.mx_search_btn);
		addedAppPanelDot = (LinearLayout) findViewById(R.id.app_panel_dot);
		addedAppPanelFlipper = (WrapContentHeightViewPager) findViewById(R.id.app_panel_flipper);
		addedAppPanelLayout = (LinearLayout) findViewById(R.id.mx_added_app_panel);

		allAppsHandler = new AllAppsHandler();
		allAppAdapter = new AllAppAdapter<GroupApp>(this, allAppList);
		allAppAdapter.setEditHandler(allAppsHandler);

		if (ResourceUtil.getConfBoolean(AllAppsActivity.this,
				"mx_all_app_search_show", false)) {
			searchBtn.setVisibility(View.VISIBLE);
		} else {
			searchBtn.setVisibility(View.GONE);
		}

		allAppsGridView.setAdapter(allAppAdapter);
		allAppsGridView.setOnItemClickListener(this);

		initHeader();

		requestAllApps();

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllAppsActivity.this, AppSearchActivity.class);
				startActivity(intent);
			}

		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllAppsActivity.this.finish();
			}

		});

		// Outside edit mode this switches to edit mode and shows the panel from its first page; in
		// edit mode it commits the edits.
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editing) {
					editComplete();
				} else {
					editing = !editing;
					initHeader();
					addedAppPanelFlipper.setCurrentItem(0);
					showEditUI();
					allAppAdapter.setEditing(editing);
					allAppAdapter.notifyDataSetChanged();
				}
			}

		});

		// Discards the edits by refilling the working lists from the committed state, then redraws
		// the panel from the committed apps.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				editing = false;
				initHeader();
				hideEditUI();

				editAddedAppOids.clear();
				editAddedAppOids.addAll(allAppInfo.getAddAppOids());

				editAddedApps.clear();
				editAddedApps.addAll(originalAddedApps);

				prepareAddedAppPanel(filterCategoryAppByOid(originalAddedApps), true);
				allAppAdapter.setEditing(editing);
				allAppAdapter.notifyDataSetChanged();
			}
		});

	}

	private void handleIntent() {
		Intent intent = getIntent();
		showCategoryId = intent.getStringExtra("assign_category_id");
	}

	/**
	 * With no category id the input list is returned as is; otherwise only groups whose category
	 * oid, as a string, equals the id are kept.
	 */
	private List<GroupApp> filterCategoryByOid(List<GroupApp> groupApps) {
		if (TextUtils.isEmpty(showCategoryId)) return groupApps;

		List<GroupApp> resultData = new ArrayList<>();
		for (GroupApp groupApp : groupApps) {
			if (TextUtils.equals(showCategoryId, String.valueOf(groupApp.getCategoryOid()))) {
				resultData.add(groupApp);
			}
		}

		return resultData;
	}

	/**
	 * Keeps apps whose category list contains showCategoryId; the resource-defined "others" id
	 * instead keeps only apps with a null or empty category list, so an app in categories ["5"]
	 * matches id "5" but not the others id.
	 */
	private List<AppInfo> filterCategoryAppByOid(List<AppInfo> appInfos) {
		if (TextUtils.isEmpty(showCategoryId)) return appInfos;

		List<AppInfo> resultData = new ArrayList<>();
		for (AppInfo appInfo : appInfos) {
			List<String> appCategories = appInfo.getCategories();
			String othersCategoryOid = getString(R.string.mx_app_category_others_app_oid);

			// the "others" category holds apps without any category
			if (TextUtils.equals(showCategoryId, othersCategoryOid)) {
				if (appCategories == null || appCategories.isEmpty()) {
					resultData.add(appInfo);
				}
				continue;
			}

			// Outside the "others" case, apps with no categories never match.
			if (appCategories == null || appCategories.isEmpty()) continue;

			if (appCategories.contains(showCategoryId)) {
				resultData.add(appInfo);
			}
		}

		return resultData;
	}

	private void initHeader() {
		// edit status,no edit status
		if (!editing) {// no edit status
			leftBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.GONE);
			rightBtn.setText(R.string.mx_common_edit);
		} else {// edit status
			leftBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(R.string.complete);
		}
	}

	/**
	 * Shows the spinner and loads all apps; both callbacks hide it again.
	 */
	private void requestAllApps() {
		loading.setVisibility(View.VISIBLE);
		AppCenterController.getInstance().loadAllAppsFromServer(
				new WBViewCallBack(AllAppsActivity.this) {

					@Override
					public void success(Object object) {
						super.success(object);
						if (object == null) {
							loading.setVisibility(View.GONE);
						} else {
							allAppInfo = (AllAppInfo) object;
							List<GroupApp> result = HandleAppCenterData.getInstance().handleGroupApps(
									AllAppsActivity.this, allAppInfo, columnNum);

							// Replaces the committed list with a new one and resets both working
							// lists to match it.
							originalAddedApps = HandleAppCenterData.getInstance().getAddedApps(
									allAppInfo);
							editAddedApps.clear();
							editAddedApps.addAll(originalAddedApps);
							editAddedAppOids.clear();
							editAddedAppOids.addAll(allAppInfo.getAddAppOids());

							allAppAdapter.setAddedOid(editAddedAppOids);

							loading.setVisibility(View.GONE);

							// On an empty result the grid and the panel are left as they were, but
							// the added-app lists and the adapter's oid list are already updated.
							if (result.isEmpty()) {
								return;
							}
							allAppList.clear();

							allAppList.addAll(filterCategoryByOid(result));

							allAppAdapter.notifyDataSetChanged();

							prepareAddedAppPanel(filterCategoryAppByOid(originalAddedApps), true);
						}

					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
						loading.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Splits apps into pages of columnNum * 2 slots. For example, with 3 columns and 8 apps this
	 * gives pages of 6 and 2, and each page is passed to addPlaceHolder with a size of 6. An empty
	 * list gives one page of 6 placeholder AppInfo objects. The add flag selects the first page;
	 * otherwise the page in pageCount is kept.
	 */
	private void prepareAddedAppPanel(List<AppInfo> apps, boolean add) {

		List<List<AppInfo>> appGroups = new ArrayList<List<AppInfo>>();
		List<List<AppInfo>> lastGroups = new ArrayList<List<AppInfo>>();

		// split the apps into pages of two rows each
		int in = 0;
		List<AppInfo> temp = null;
		for (int m = 0; m < apps.size(); m++) {
			if (in == 0) {
				temp = new ArrayList<AppInfo>();
			}

			if (in < columnNum * 2) {
				if (temp != null) {
					temp.add(apps.get(m));
					in++;
				}
			}

			// A page closes when it is full or when the last app has been placed, so a short final
			// page is still added.
			if (in == columnNum * 2 || (m == apps.size() - 1 && !temp.isEmpty())) {
				appGroups.add(temp);
				in = 0;
			}

		}

		if (appGroups.isEmpty()) {
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			for (int h = 0; h < columnNum * 2; h++) {
				AppInfo appInfo = new AppInfo();
				appInfo.setPlaceHolder(true);
				appInfos.add(appInfo);
			}
			lastGroups.add(appInfos);
		} else {
			for (List<AppInfo> gs : appGroups) {
				List<AppInfo> result = HandleAppCenterData.getInstance().addPlaceHolder(gs, AllAppsActivity.this, columnNum * 2);
				lastGroups.add(result);
			}
		}

		final List<ImageView> appPointViews = new ArrayList<ImageView>();

		List<View> views = new ArrayList<View>();
		for (int j = 0; j < lastGroups.size(); j++) {
			NoScrollGridView gridView = new NoScrollGridView(this);
			AddedAppPanelAdapter addedAppPanelAdapter = new AddedAppPanelAdapter(AllAppsActivity.this, lastGroups.get(j));
			addedAppPanelAdapter.setEditHandler(allAppsHandler);
			gridView.setAdapter(addedAppPanelAdapter);
			gridView.setNumColumns(columnNum);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			gridView.setLayoutParams(new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);
			views.add(gridView);
		}

		// One dot per page is rebuilt each time, 14 by 14 pixels with 10-pixel side margins.
		addedAppPanelDot.removeAllViews();
		for (int m = 0; m < views.size(); m++) {
			ImageView image = new ImageView(this);

			image.setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = 14;
			params.height = 14;
			addedAppPanelDot.addView(image, params);

			// After an add the first dot is selected; after a delete the dot matching the
			// remembered pageCount is selected instead.
			if (add) {
				pageCount = 0;
				if (m == 0) {// initial first
					image.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
				}
			} else {
				if (m == pageCount) {
					image.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
				}
			}

			appPointViews.add(image);
		}

		// A new pager adapter is set on each rebuild, so the old pages are dropped.
		addedAppPanelFlipper.setAdapter(new ConversationSmileyViewPagerAdapter(
				views));

		if (add) {
			pageCount = 0;
			addedAppPanelFlipper.setCurrentItem(0);
		} else {
			addedAppPanelFlipper.setCurrentItem(pageCount);
		}

		// Keeps pageCount and the highlighted dot in step with the page the user swipes to.
		addedAppPanelFlipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageCount = position;
				for (int i = 0; i < appPointViews.size(); i++) {
					if (position == i) {
						appPointViews.get(i)
								.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
					} else {
						appPointViews.get(i)
								.setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

	}

	/**
	 * Divides the screen width by the item width and clamps the result between the integer bounds
	 * read from string resources. For example, 1080 / 240 gives 4, which stays 4 with bounds 3 and
	 * 5. parseInt throws if either string is not an integer.
	 */
	public int getColumn(Context context) {
		int screenWidth = WindowUtils.getScreenWidth(context);
		int itemWidth = (int) context.getResources().getDimension(
				R.dimen.mx_default_grid_item_width);
		int column;

		int minColumn = Integer.parseInt(context
				.getString(R.string.app_center_gridview_minColum));
		int maxColumn = Integer.parseInt(context
				.getString(R.string.app_center_gridview_maxColum));

		int temp = screenWidth / itemWidth;

		if (temp <= minColumn) {
			column = minColumn;
		} else if (temp >= maxColumn) {
			column = maxColumn;
		} else {
			column = temp;
		}

		return column;

	}

	/**
	 * Clicks are ignored in edit mode, on placeholders, on apps already installing, and on repeats
	 * within one second; only then is the app launched.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		final GroupApp groupApp = allAppList.get(position);

		// edit status
		if (editing) {
			return;
		}

		if (groupApp.isPlaceHolder()) {
			return;
		}

		// the app is currently being installed
		if (AppcenterLaunchHelper.getInstance().getInstallingApps()
				.contains(groupApp.getApp_id())) {
			return;
		}

		long nowTime = System.currentTimeMillis();
		// For example, a click at t = 0 is accepted and one at t = 600 ms is dropped, because
		// lastTimeClick only advances on accepted clicks.
		if (nowTime - lastTimeClick < 1000) {
			// ignore repeated clicks
			return;
		} else {
			lastTimeClick = nowTime;
		}

		// An app listener registered on the engine can take over the click; it returns false when
		// the default launch should not follow.
		boolean appLocalClickListener = true;
		// Control opening process
		AppCenterManager.OnAppClickListener onAppClickListener = MXUIEngine.getInstance().getAppCenterManager()
				.getAppListener();
		if (onAppClickListener != null) {
			appLocalClickListener = onAppClickListener.onClick(
					AllAppsActivity.this, groupApp.getApp_id());
		}

		if (appLocalClickListener) {
			// Any exception from the launch path is logged and reported to the user as a launch
			// failure toast.
			try {
				appInstallOrUpdate(groupApp, view, true, true);
			} catch (Exception e) {
				e.printStackTrace();
				WBSysUtils.toast(AllAppsActivity.this, getResources()
						.getString(R.string.mx_app_store_app_launch_fail),
						Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * Returns early when there is no view, when the helper already has the app in its loading set,
	 * or when the progress text contains "%", which marks a download in progress. Otherwise it
	 * hands this cell's flag views, the spinner and the adapter to the shared launch helper before
	 * calling launch.
	 */
	private void appInstallOrUpdate(final AppInfo groupApp, View view,
			boolean open, final boolean downClick) {

		if (view == null) {
			return;
		}

		if (AppcenterLaunchHelper.getInstance().loadingAppContain(
				groupApp.getApp_id())) {
			return;
		}

		String text = groupApp.getProgressText();
		// Being downloaded
		if (!TextUtils.isEmpty(text) && text.contains("%")) {
			return;
		}

		loading.setVisibility(View.VISIBLE);

		ImageView newMarkImage = (ImageView) view.findViewById(R.id.app_new_flag);
		ImageView needInstallMarkImage = (ImageView) view
				.findViewById(R.id.app_need_install_flag);

		AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(
				needInstallMarkImage);
		AppcenterLaunchHelper.getInstance().setAppNewMarkView(newMarkImage);
		AppcenterLaunchHelper.getInstance().setLoadingView(loading);
		AppcenterLaunchHelper.getInstance().setAdapter(allAppAdapter);
		AppcenterLaunchHelper.getInstance().launch(this, groupApp, open,
				downClick);
	}

	/**
	 * Copies the working list into the committed one and gives allAppInfo the working oid list. It
	 * then sends a comma-joined string in which each app id is followed by its category ids, for
	 * example app A in category c1 gives "A,c1,". Each category id is also resolved to its AppInfo
	 * in allCategoryList and added to the list written to the cache.
	 */
	private void editComplete() {
		loading.setVisibility(View.VISIBLE);

		originalAddedApps.clear();
		originalAddedApps.addAll(editAddedApps);

		allAppInfo.setAddAppOids(editAddedAppOids);

		StringBuilder sb = new StringBuilder();
		final List<AppInfo> updateAppInfos = new ArrayList<>();

		for (AppInfo appInfo : originalAddedApps) {
			sb.append(appInfo.getApp_id()).append(",");
			updateAppInfos.add(appInfo);
			if (appInfo.getCategories() == null || appInfo.getCategories().isEmpty()) continue;

			for (String category : appInfo.getCategories()) {
				sb.append(category).append(",");
				updateAppInfos.add(queryAppInfoByOId(allAppInfo.getAllCategoryList(), category));
			}
		}

		AppCenterService appCenterService = new AppCenterService();
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser == null || currentUser.getCurrentIdentity() == null)
			return;
		final int currentUserId = currentUser.getCurrentIdentity().getId();
		appCenterService.AddApp(sb.toString(), currentUserId, true,
				new WBViewCallBack(AllAppsActivity.this) {
					@Override
					public void success(Object object) {
						super.success(object);
						// Reconciles the cached list with the submitted apps: for each submitted
						// app, the first cached entry with the same non-empty app_id is removed
						// from the cached list, and every submitted app is written back through
						// updateAppList.
						List<AppInfo> originAppList = AppCenterController.getInstance().loadAppList(mContext,
								currentUserId);
						List<AppInfo> adds = new ArrayList<>();
						for (int i = 0; i < updateAppInfos.size(); i++) {
							AppInfo updateApp = updateAppInfos.get(i);
							String updateId = updateApp.getApp_id();

							if (originAppList != null && !originAppList.isEmpty()) {
								for (int cacheId = 0; cacheId < originAppList.size(); cacheId++) {
									AppInfo cacheApp = originAppList.get(cacheId);
									if (cacheApp.getApp_id() != null
											&& !"".equals(cacheApp.getApp_id()) && cacheApp.getApp_id().equals(updateId)) {
										originAppList.remove(cacheApp);
										break;
									}
								}
							}
							adds.add(updateApp);
						}

						if (!adds.isEmpty()) {
							AppCenterController.getInstance().updateAppList(mContext, adds);
						}

						// cached apps that are no longer added get removed
						if (originAppList != null && !adds.isEmpty()) {
							DBStoreHelper.getInstance(mContext).removeAppList(originAppList);
						}


						loading.setVisibility(View.GONE);
						// editing is true here, so this toggle returns to view mode.
						editing = !editing;
						initHeader();

						hideEditUI();
						allAppAdapter.setEditing(editing);
						allAppAdapter.notifyDataSetChanged();
						WBSysUtils.toast(AllAppsActivity.this,
								R.string.mx_all_app_edit_complete,
								Toast.LENGTH_SHORT);
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
						loading.setVisibility(View.GONE);
					}
				});

	}

	private void showEditUI() {
		titleName.setText(R.string.mx_all_app_edit);
		addedAppPanelLayout.setVisibility(View.VISIBLE);
	}

	private void hideEditUI() {
		titleName.setText(R.string.mx_to_be_add_apps);
		addedAppPanelLayout.setVisibility(View.GONE);
	}

	/**
	 * Created in onCreate with no looper argument, so messages run on the UI thread and can
	 * rebuild views directly. An add marks the app as in common use, puts it first so it lands on
	 * page one, and records its oid. A delete looks up the working entry by app_id, removes it
	 * along with its oid, and rebuilds the panel while keeping the current page.
	 */
	@SuppressLint("HandlerLeak")
	class AllAppsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ALL_APPS_ADD:

					AppInfo appInfo = (AppInfo) msg.obj;
					appInfo.setCommonUse("Y");

					editAddedApps.add(0, appInfo);

					prepareAddedAppPanel(filterCategoryAppByOid(editAddedApps), true);

					editAddedAppOids.add(String.valueOf(appInfo.getOid()));

					allAppAdapter.notifyDataSetChanged();
					break;
				case ALLED_APPS_DELETE:

					AppInfo deleteAppInfo = (AppInfo) msg.obj;
					deleteAppInfo.setCommonUse("N");
					AppInfo deletedAppInfo = queryAppInfoByAppId(editAddedApps, deleteAppInfo.getApp_id());

					editAddedApps.remove(deletedAppInfo);

					prepareAddedAppPanel(filterCategoryAppByOid(editAddedApps), false);

					editAddedAppOids.remove(String.valueOf(deleteAppInfo.getOid()));

					allAppAdapter.notifyDataSetChanged();
					break;
			}
		}

	}

	/**
	 * Linear search by app_id that returns null when nothing matches; TextUtils.equals also
	 * accepts a null id.
	 */
	private AppInfo queryAppInfoByAppId(List<AppInfo> appInfos, String appId) {
		for (AppInfo appInfo : appInfos) {
			if (TextUtils.equals(appId, appInfo.getApp_id())) {
				return appInfo;
			}
		}

		return null;
	}

	/**
	 * Matches on the oid converted to a string, returning the first match or null.
	 */
	private AppInfo queryAppInfoByOId(List<AppInfo> appInfos, String oid) {
		for (AppInfo appInfo : appInfos) {
			if (TextUtils.equals(oid, String.valueOf(appInfo.getOid()))) {
				return appInfo;
			}
		}

		return null;
	}

}
