/*
 * Fetches an app list from the server for the current user's identity, shows it through
 * AppsAddAdapter, and installs the apps the user ticks. The adapter reports whether the selection
 * is empty through OnCheckBoxClickListener, and that shows or hides the confirm button. Confirming
 * sends the selected app ids as one comma-joined string to AppCenterService.AddApp. The response,
 * a single object or an array, is parsed into AppInfo and OCU owner records and merged into
 * allNeedUpdateDBApps, which is handed to AppCenterController.updateAppList before switching to
 * the main screen. Tapping a row opens AppDetailActivity, and an OK result from it closes this
 * screen with RESULT_OK.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加应用列表的Activity
 */
public class AppsAddActivity extends BaseActivity {

	/**
	 * Request code for AppDetailActivity; it is the only request code onActivityResult acts on.
	 */
	private static final int REQUEST_LOAD_PUBLIC_INFO = 1003;
	private ListView listView = null;
	private ImageButton leftbutton = null;
	private TextView system_titleName = null;
	private ImageView nodata = null;
	private ProgressBar loading = null;
	private UserAccount currentUserInfo = null;
	/**
	 * The same list instance is passed to the adapter, so clearing or refilling it changes what
	 * the list view shows.
	 */
	List<AppInfo> appList = new ArrayList<AppInfo>();
	private AppsAddAdapter adapter = null;
	private Button rightButton;
	private AppCenterService appCenterService = null;
	/**
	 * Created once in initView and handed to every adapter that prepareViewData builds.
	 */
	private OnCheckBoxClickListener listener;
	/**
	 * Reported by the back key and the left button; it stays 0 (RESULT_CANCELED) until
	 * sendSuccessIntent sets RESULT_OK.
	 */
	private int resultCode = 0 ;
	/**
	 * Filled by addApps with selected type-0 apps and by handleAppsObject with parsed server apps,
	 * then passed to updateAppList.
	 */
	private List<AppInfo> allNeedUpdateDBApps = new ArrayList<AppInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initView must run before loadData, because the load callbacks use loading and nodata.
		initView();
		appCenterService = new AppCenterService();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes appList directly, since the adapter displays that same
				// list.
				enterAddPersonDetail(appList.get(position));
			}
		});

		loadData();
	}

	/**
	 * 初始化View
	 * 
	 **/
	private void initView() {

		setContentView(R.layout.mx_contact_search_star);
		nodata = (ImageView) findViewById(R.id.nodata);
		loading = (ProgressBar) findViewById(R.id.firstloading);
		listView = (ListView) findViewById(R.id.contact_list);
		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		rightButton = (Button) findViewById(R.id.title_right_save_button);
		leftbutton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.mx_app_add_confirm);
		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(resultCode);
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter exists only after a load has returned non-null data, so a click
				// before then does nothing.
				if (adapter == null) {
					return;
				}
				List<AppInfo> selectedApps = adapter.getSelectedApps();
				addApps(selectedApps);
			}
		});
		system_titleName = (TextView) findViewById(R.id.title_name);
		system_titleName.setText(R.string.mx_str_tittle_add_app);
		// Hides the confirm button until the adapter reports a non-empty selection, overriding the
		// setVisibility(VISIBLE) above.
		refreshAddBtn(true);
		listener = new OnCheckBoxClickListener() {
			@Override
			public void onCheckBoxClick(boolean isEmpty) {
				refreshAddBtn(isEmpty);
			}
		};
	}

	/**
	 * 跳转到应用详情界面
	 * 
	 **/
	private void enterAddPersonDetail(AppInfo appInfo) {
		Intent intent = new Intent(AppsAddActivity.this, AppDetailActivity.class);
		intent.putExtra("INTENT_APPSTORE_APP", appInfo);
		startActivityForResult(intent, REQUEST_LOAD_PUBLIC_INFO);
	}

	/**
	 * 加载数据
	 * 
	 **/
	private void loadData() {

		appList.clear();
		// addApps reuses this cached user for the install call, so it is read once per load.
		currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

		WBViewCallBack callback = new WBViewCallBack(AppsAddActivity.this) {
			@Override
			public void success(Object obj) {
				loading.setVisibility(View.GONE);
				// A null result shows the empty image and builds no adapter.
				if (obj == null) {
					nodata.setVisibility(View.VISIBLE);
				} else {
					List<AppInfo> data = (ArrayList<AppInfo>) obj;
					// Clearing again keeps the list to exactly the latest result, whatever was
					// added since loadData's clear.
					appList.clear();
					appList.addAll(data);
					if (appList.isEmpty()) {
						nodata.setVisibility(View.VISIBLE);
					} else {
						nodata.setVisibility(View.GONE);
					}
					// A new adapter is built on every successful load, so any earlier selection is
					// lost.
					prepareViewData();
				}
			}

			@Override
			public void failure(MXError error) {
				WBSysUtils.toast(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
				// On failure the empty image stays hidden and no adapter is built.
				loading.setVisibility(View.GONE);
			}
		};
		AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_NOT_INSTALLED,
				currentUserInfo.getCurrentIdentity().getId(), -1, callback);
	}

	/**
	 * 设置列表数据
	 * 
	 **/
	private void prepareViewData() {

		adapter = new AppsAddAdapter(AppsAddActivity.this, appList);
		adapter.setListener(listener);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 返回键监听
	 * 
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed so that resultCode, rather than the default result, reaches the caller.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(resultCode);
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);

		}
	}

	public void sendSuccessIntent() {
		resultCode = RESULT_OK ;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the detail screen is acted on; any other result keeps this screen
		// open.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_LOAD_PUBLIC_INFO:
			sendSuccessIntent();
			break;
		}
	}

	/**
	 * 第一步安装应用 第二步获取应用中的ocu和app 第三步将app和ocu信息更新到数据库 第四步更新应用列表
	 * 
	 * @param selectedApps
	 */
	private void addApps(List<AppInfo> selectedApps) {
		// The ids are joined with a trailing comma: apps "x" and "y" give "x,y,".
		StringBuffer buffer = new StringBuffer();
		AppInfo temp ;
		for (AppInfo selectedApp : selectedApps) {
			buffer.append(selectedApp.getApp_id());
			buffer.append(",");
			// For type-0 apps, sub-app ids already stored in the database are appended to the
			// selected app's own list, skipping duplicates: stored ["a","b"] and selected ["b"]
			// give ["b","a"]. This changes the AppInfo instance shared with appList.
			if (selectedApp.getType() == 0) {
				temp = DBStoreHelper.getInstance(this).queryAppById(selectedApp.getCurrent_user_id(), selectedApp.getApp_id());
				if (temp == null) {
					allNeedUpdateDBApps.add(selectedApp);
				} else {
					if (temp.getApps() != null && !temp.getApps().isEmpty()) {
						for (String id : temp.getApps()) {
							if (selectedApp.getApps().contains(id)) {
								continue;
							}
							selectedApp.getApps().add(id);
						}
					}
					allNeedUpdateDBApps.add(selectedApp);
				}
			}
		}
		WBViewCallBack callback = new WBViewCallBack(this) {
			@Override
			public void success(Object obj) {
				super.success(obj);
				// The server response is parsed only after the base callback has handled it.
				parseAddResponseObj(obj);
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}
		};
		appCenterService.AddApp(buffer.toString(), currentUserInfo.getCurrentIdentity().getId(), callback);
	}

	private void parseAddResponseObj(Object obj) {
		// Reads the current user again rather than using the field, and stops without updating
		// anything if there is no user or identity.
		UserAccount currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
		if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
			return;
		}
		int current_user_id = currentUserInfo.getCurrentIdentity().getId();
		// Each entry is handled as app first, then OCU. Any other response type skips parsing but
		// still updates the list and switches screens.
		if (obj instanceof JSONObject) {
			JSONObject app_json = (JSONObject) obj;
			handleAppsObject(app_json, current_user_id);
			handleOcuObject(app_json, current_user_id, this);
		} else if (obj instanceof JSONArray) {
			JSONArray app_json_arr = (JSONArray) obj;
			for (int i = 0; i < app_json_arr.size(); i++) {
				JSONObject app_json = app_json_arr.getJSONObject(i);
				handleAppsObject(app_json, current_user_id);
				handleOcuObject(app_json, current_user_id, this);
			}
		}
		AppCenterController.getInstance().updateAppList(this, allNeedUpdateDBApps);
		MXKit.getInstance().switchToMainScreen(this);
	}

	private void handleAppsObject(JSONObject app_json, int current_user_id) {
		// A negative status skips only the app part; handleOcuObject is still called for the same
		// entry.
		int status = app_json.getIntValue("status");
		if (status >= 0) {
			JSONObject appJson = (JSONObject) app_json.get("app");
			if (appJson != null) {
				AppInfo appInfo = new AppInfo();
				appInfo.setDescription(appJson.getString("description"));
				appInfo.setApp_id(appJson.getString("app_id"));
				appInfo.setType(appJson.getIntValue("type"));
				appInfo.setOid(appJson.getIntValue("id"));
				appInfo.setAvatar_url(appJson.getString("avatar_url"));
				appInfo.setName(appJson.getString("name"));
				appInfo.setNetwork_id(appJson.getIntValue("network_id"));
				appInfo.setAndroid_launcher(appJson.getString("android_launcher"));
				appInfo.setIs_default_install(appJson.getBooleanValue("is_default_install"));
				appInfo.setPackage_name(appJson.getString("package_name"));
				appInfo.setUpgrade_info_url(appJson.getString("upgrade_info_url"));
				appInfo.setUrl(appJson.getString("url"));
				appInfo.setVersion(appJson.getString("version"));
				appInfo.setVersion_code(appJson.getIntValue("version_code"));
				appInfo.setShow_in_flipper(appJson.getIntValue("show_in_flipper"));
				appInfo.setFlipper_avatar_url(appJson.getString("flipper_avatar_url"));
				appInfo.setApp_order(appJson.getIntValue("display_order"));
				Boolean auth_enable = appJson.getBoolean("auth_enable");
				// A missing auth_enable becomes false.
				appInfo.setAuth_enable(auth_enable == null ? false : appJson.getBoolean("auth_enable").booleanValue());
				appInfo.setCurrent_user_id(current_user_id);
				// A missing categories array gives an empty list, not null.
				List<String> appCategoryList = new ArrayList<String>();
				JSONArray categories = appJson.getJSONArray("categories");
				if (categories != null) {
					for (int j = 0; j < categories.size(); j++) {
						String category = categories.getString(j);
						appCategoryList.add(category);
					}
				}
				appInfo.setCategories(appCategoryList);
				appInfo.setMax_version_fingerprint(appJson.getString("max_version_fingerprint"));
				String max_version_size = appJson.getString("max_version_size");
				// The size is parsed only when present; a non-numeric value leaves it unset and
				// logs the exception.
				if (!TextUtils.isEmpty(max_version_size)) {
					try {
						appInfo.setMax_version_size(Long.parseLong(max_version_size));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// An app whose app_id is already collected is moved to the end with the new data:
				// [A,B] plus server A' gives [B,A'].
				int appPos = containApp(allNeedUpdateDBApps, appInfo);
				if (appPos == -1) {
					allNeedUpdateDBApps.add(appInfo);
				} else {
					allNeedUpdateDBApps.remove(appPos);
					allNeedUpdateDBApps.add(appInfo);
				}
				// The listener hears about each app as it is parsed, before updateAppList runs.
				AppCenterManager.OnAppAddListener onAppAddListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppAddListener();
				if (onAppAddListener != null) {
					onAppAddListener.onAdd(appInfo);
				}
			}
		}
	}

	/**
	 * Builds an OCU owner record from the entry's "ocu" object, caches the OCU info when it is
	 * present, and syncs the owner to the database either way.
	 */
	private void handleOcuObject(JSONObject app_json, int current_user_id, Context mContext) {
		JSONObject ocuObj = (JSONObject) app_json.get("ocu");
		if(ocuObj ==null){
			return;
		}
		ConversationOCUOwner ownerInfo = new ConversationOCUOwner();
		ownerInfo.setRole_code(3);
		ownerInfo.setPublic_person_id(ocuObj.getIntValue("id"));
		ownerInfo.setAvatar_url(ocuObj.getString("avatar_url"));
		ownerInfo.setPerson_name(ocuObj.getString("name"));
		ownerInfo.setCurrent_user_id(current_user_id);
		JSONObject ocuInfoJson = ocuObj.getJSONObject("ocu_info");
		if (ocuInfoJson != null) {
			ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
			ocuInfo.construct(ocuInfoJson);
			ocuInfo.setOcuUserID(ownerInfo.getPublic_person_id());
			// The owner's OCU id and type come from ocu_info, so without ocu_info they stay unset
			// in the synced record.
			ownerInfo.setOcuID(String.valueOf(ocuInfo.getId()));
			ownerInfo.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
			MXCacheManager.getInstance().cacheOcu(ocuInfo, current_user_id);
			MXCacheManager.getInstance().cacheOcuinfo(ocuInfo, current_user_id);
		}
		DBStoreHelper.getInstance(mContext).syncConversationOCUOwner(ownerInfo);
	}

	/**
	 * Returns the first index whose app_id equals the given one (two null ids also count as
	 * equal), or -1 if there is none.
	 */
	private int containApp(List<AppInfo> allNeedUpdateDBApps, AppInfo appInfo) {
		int position = -1;
		for (int i = 0; i < allNeedUpdateDBApps.size(); i++) {
			if (TextUtils.equals(allNeedUpdateDBApps.get(i).getApp_id(), appInfo.getApp_id())) {
				return i;
			}
		}
		return position;
	}

	private void refreshAddBtn(boolean isEmpty) {
		// An empty selection hides the button completely, so the disabled colour is only set for
		// when it is shown again.
		if (isEmpty) {
			rightButton.setTextColor(getResources().getColor(R.color.mx_app_add_confirm_disable));
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setTextColor(getResources().getColor(R.color.mx_white));
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter calls this after each checkbox toggle, passing whether the selection is now
	 * empty.
	 */
	public interface OnCheckBoxClickListener {
		void onCheckBoxClick(boolean isEmpty);
	}

}
