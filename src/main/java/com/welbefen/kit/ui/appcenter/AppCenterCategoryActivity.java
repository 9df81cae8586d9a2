/*
 * Shows the apps of one app-center category passed in the launching intent, reusing the app-center
 * grid with the category list hidden. The category AppInfo is read once in onCreate, and onResume
 * rebuilds the grid from its app ids each time the screen returns. A CategoryChangeListener links
 * grid editing to the finish button and saves a reordered grid to the database under the category
 * id and current identity. The app-change monitor is enabled in onCreate and disabled in
 * onDestroy, so the two calls stay paired across the activity's life.
 */
package com.welbefen.kit.ui.appcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.CustomPullLayout;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.List;

public class AppCenterCategoryActivity extends BaseActivity {

	/**
	 * Intent extra key under which the caller puts the serializable category AppInfo;
	 * handleIntentData reads it back with the same key.
	 */
	public static final String INTER_CATEGORY_PAGE = "INTER_CATEGORY_PAGE";

	private ImageButton title_left_button;

	private Button finish_edit_btn;

	private MXAppCenterView appView;

	private CustomPullLayout customPullLayout;
	private MXAppCategoryView categoryView;

	private RelativeLayout headerContainer;

	private LinearLayout appCenterHeaderLayout;

	/**
	 * The current network id
	 */
	private int currentNetId = 0;

	/**
	 * The current user
	 */
	private UserAccount currentUserInfo;

	private AppInfo appInfo;

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_tab_app_center);
		currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
		// Reads through getCurrentIdentity without a null check, so a cached user with an identity
		// must exist when the screen opens.
		currentNetId = currentUserInfo.getCurrentIdentity()
				.getNetwork_id();
		initView();
		// Runs after initView, but the refresh listener registered there reads appInfo only when a
		// pull happens, so this later assignment is in time.
		handleIntentData();
		appView.enableAppChangeMonitor();
	}

	private void handleIntentData() {
		appInfo = (AppInfo) getIntent().getSerializableExtra(INTER_CATEGORY_PAGE);

	}

	private void initView() {
		appView = (MXAppCenterView) findViewById(R.id.app_center_view);
		categoryView = (MXAppCategoryView) findViewById(R.id.app_center_category_view);
		headerContainer = (RelativeLayout) findViewById(R.id.view_header);
		title_left_button = (ImageButton) findViewById(R.id.title_left_button);
		finish_edit_btn = (Button) findViewById(R.id.finish_edit_btn);

		customPullLayout = (CustomPullLayout) findViewById(R.id.mx_app_center_content);
		appCenterHeaderLayout = (LinearLayout) findViewById(R.id.app_center_header_layout);
		title = (TextView) findViewById(R.id.title);

		title_left_button.setVisibility(View.VISIBLE);
		appView.setGridViewEditEnable(ResourceUtil.getConfBoolean(this,
				"mx_appcenter_drag_enable", true));

		title_left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppCenterCategoryActivity.this.finish();
			}
		});

		finish_edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appView.endEdit();
			}
		});

		appCenterHeaderLayout.setVisibility(View.GONE);
		// Pulling reloads the grid from the category's app ids and stops the refresh indicator
		// once the grid reports its load complete.
		customPullLayout.setPullRefreshAble(true);
		customPullLayout.setOnRefreshListener(new CustomPullLayout.onRefreshListener() {
			@Override
			public void refresh() {
				appView.loadData(appInfo.getApps(), new MXAppCenterView.OnAppCenterViewLoadCallBack() {
					@Override
					public void loadComplete() {
						customPullLayout.stopRefresh();
					}
				});

			}
		});

		categoryView.setVisibility(View.GONE);
		appView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title, grid contents and listener are refreshed when
		// returning from another screen.
		title.setText(appInfo.getName());
		appView.setIsCategoryPage(true);
		List<AppInfo> appInfoList = HandleAppCenterData.getInstance().getAppInfoByCategoryId(this,appInfo.getApps());
		appView.loadCategoryData(appInfoList);
		appView.setCategoryChangeListener(new CategoryChangeListener() {
			@Override
			public void gridEditStart() {
				finish_edit_btn.setVisibility(View.VISIBLE);
			}

			@Override
			public void gridEditEnd(List<String> currentApps) {
				// Without a cached user there is no identity to key the saved order by, so the
				// edit result is dropped and the finish button stays visible.
				if (currentUserInfo == null) {
					return;
				}
				int currentIdentityID = currentUserInfo
						.getCurrentIdentity().getId();
				DBStoreHelper.getInstance(AppCenterCategoryActivity.this)
						.updateCategoryAppsOrder(appInfo.getApp_id(), currentApps,currentIdentityID);
				finish_edit_btn.setVisibility(View.GONE);
			}

			@Override
			public void gridCategoryReLoadData() {
				List<AppInfo> appInfoList = HandleAppCenterData.getInstance()
						.getAppInfoByCategoryId(AppCenterCategoryActivity.this,appInfo.getApps());
				appView.loadCategoryData(appInfoList);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaves edit mode whenever the screen goes to the background.
		appView.endEdit();
	}

	@Override
	protected void onDestroy() {
		appView.disableAppChangeMonitor();
		super.onDestroy();
	}

	/**
	 * Callbacks the grid uses on a category page: edit start, edit end with the app ids in their
	 * new order, and a request to reload the category data.
	 */
	public interface CategoryChangeListener {
		void gridEditStart();

		void gridEditEnd(List<String> sortedApps);

		void gridCategoryReLoadData();
	}
}
