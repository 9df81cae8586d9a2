/*
 * Shows details of one app or app category and installs it through AppCenterService. For a
 * category (type 0) it loads the sub-apps from the server, lists each visible one with an add or
 * delete button chosen by whether it is already in the local database, and collects the ids not
 * yet installed in toBeAddAppIds. The main button sends those ids in one AddApp call; on success
 * the apps are written to the database, add and install listeners are notified, any "ocu" data in
 * the response is cached and stored, and the main screen is shown. Per-row buttons add or remove a
 * single app and flip that row's buttons through toBeAddedViewsMap.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.MXButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * add application switch
 * */
public class AppDetailActivity extends BaseActivity {

	/**
	 * the appInfo of the top
	 * */
	public static final String INTENT_APPSTORE_APP = "INTENT_APPSTORE_APP";

	/**
	 * Extra key for the parent category AppInfo when this screen is opened for one of its
	 * sub-apps; its bundled_install flag decides whether the main install button shows, and it is
	 * placed first in list.
	 */
	public static final String INTENT_APPSTORE_CATEGORY_APP = "INTENT_APPSTORE_CATEGORY_APP";

	private AppCenterService appCenterService;

	/**
	 * the top navigation bar in the back button
	 * */
	private ImageButton titleLeftButton = null;

	private TextView titleName = null;

	private TextView app_name;

	private TextView function;

	private ImageView avatar;

	private RelativeLayout toBeAdd_parent;

	private TextView toBeAdd_label;

	private LinearLayout toBeAdd_layoout;

	/**
	 * activity results code
	 * */
	private int resultCode = 0;

	private ProgressBar firstloading;

	private UserAccount currentUserInfo = null;

	/**
	 * App ids the main install button sends: the app's own id for a non-category app, or the ids
	 * of sub-apps not found in the database for a category, kept in step by the per-row add and
	 * delete callbacks.
	 */
	private List<String> toBeAddAppIds = new ArrayList<String>();

	private AppInfo appInfo;

	/**
	 * Apps written to the database after the main install succeeds: with more than one entry the
	 * whole list goes to updateAppList, otherwise only appInfo is inserted. Example: opening a
	 * category with three visible sub-apps gives those three plus the category, four entries.
	 */
	private ArrayList<AppInfo> list = new ArrayList<AppInfo>();

	/**
	 * Copied from appInfo in onCreate; 0 marks a category, for which initScreen loads sub-apps.
	 */
	private int type;

	private boolean bundled_install;

	/**
	 * 待添加的App View Map
	 */
	private HashMap<String, View> toBeAddedViewsMap = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_app_detail);
		appCenterService = new AppCenterService();
		appInfo = (AppInfo) getIntent().getSerializableExtra(INTENT_APPSTORE_APP);
		currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
		AppInfo categorySubApp = (AppInfo) getIntent().getSerializableExtra(INTENT_APPSTORE_CATEGORY_APP);
		if (categorySubApp != null) {
			bundled_install = categorySubApp.isBundled_install();
			list.add(categorySubApp);
		}

		// appInfo must be present in the intent, since getType is called on it without a null
		// check.
		type = appInfo.getType();

		initView();
		initScreen();
	}

	/**
	 * 初始化 UI 阶段
	 */
	private void initView() {
		titleName = (TextView) findViewById(R.id.title_name);
		app_name = (TextView) findViewById(R.id.app_name);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		avatar = (ImageView) findViewById(R.id.avatar);
		function = (TextView) findViewById(R.id.function);

		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppDetailActivity.this.finishWithAnim();
			}
		});

		toBeAdd_parent = (RelativeLayout) findViewById(R.id.toBeAdd_parent);
		toBeAdd_label = (TextView) findViewById(R.id.toBeAdd_label);
		toBeAdd_layoout = (LinearLayout) findViewById(R.id.toBeAdd_layoout);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);

		Button operationBtn = (Button) findViewById(R.id.operation_btn);
		// type 0 is a category app
		if (appInfo.getType() == 0) {
			operationBtn.setText(R.string.mx_app_store_app_install_all);
		} else {
			operationBtn.setText(R.string.mx_app_store_app_install);
		}

		// A sub-app opened from a bundled-install category cannot be installed on its own, so the
		// main button is hidden.
		if(bundled_install) {
			operationBtn.setVisibility(View.GONE);
		} else {
			operationBtn.setVisibility(View.VISIBLE);
		}

		operationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstloading.setVisibility(View.VISIBLE);
				WBViewCallBack wbViewCallBack = new WBViewCallBack(AppDetailActivity.this) {

					@Override
					public void success(Object obj) {
						final UserAccount currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

						if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
							return;
						}

						int currentIdentityId = currentUserInfo.getCurrentIdentity().getId();
						firstloading.setVisibility(View.GONE);
						// list has more than one entry when a category came with its sub-apps or a
						// sub-app was opened with its parent category; both cases are saved
						// together.
						if (list.size() > 1) {
							DBStoreHelper.getInstance(mContext).updateAppList(list);
						} else {
							DBStoreHelper.getInstance(mContext).insertApp(appInfo);
						}
						MXKit.getInstance().switchToMainScreen(AppDetailActivity.this);
						AppCenterManager.OnAppAddListener listener = MXUIEngine.getInstance().getAppCenterManager().getOnAppAddListener();
						if (listener != null) {
							listener.onAdd(appInfo);
						}

						// 触发App Install监听器
						for (AppCenterController.OnAppInstallListener installListener : AppCenterController
								.getInstance().getInstallListenerList()) {
							if (installListener != null) {
								installListener.onInstall(appInfo);
							}
						}

						// The response may be a single object or an array of objects; each one is
						// checked for an "ocu" entry.
						if (obj instanceof JSONObject) {
							JSONObject json = (JSONObject) obj;
							handleOcuObject(json, currentIdentityId, mContext);
						} else if (obj instanceof JSONArray) {
							JSONArray jsonArray = (JSONArray) obj;
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject tempJSON = jsonArray.getJSONObject(i);
								handleOcuObject(tempJSON, currentIdentityId, mContext);
							}
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
						firstloading.setVisibility(View.GONE);
					}
				};
				// Ids are joined with a comma after each one, including the last, so ids "a" and
				// "b" are sent as "a,b,"; an empty toBeAddAppIds sends an empty string.
				StringBuilder upVersionStringBuilder = new StringBuilder();
				for (String addAppIds : toBeAddAppIds) {
					upVersionStringBuilder.append(addAppIds);
					upVersionStringBuilder.append(",");
				}

				upVersionStringBuilder.toString();
				appCenterService.AddApp(upVersionStringBuilder.toString(),
						currentUserInfo.getCurrentIdentity().getId(), wbViewCallBack);
			}
		});
	}

	/**
	 * Builds a conversation owner from the "ocu" object of an install response and stores it,
	 * always with role code 3. When "ocu_info" is present, its parsed info is cached under the
	 * identity and its id and type are copied to the owner as strings. Returns without storing
	 * anything if there is no "ocu" object.
	 */
	private void handleOcuObject(JSONObject json, int currentIdentityId, Context context) {
		JSONObject obj = (JSONObject) json.get("ocu");
		if (obj == null) {
			return;
		}

		ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
		ocuOwner.setRole_code(3);
		ocuOwner.setPublic_person_id(obj.getIntValue("id"));
		ocuOwner.setAvatar_url(obj.getString("avatar_url"));
		ocuOwner.setPerson_name(obj.getString("name"));
		ocuOwner.setCurrent_user_id(currentIdentityId);
		JSONObject ocuInfo = obj.getJSONObject("ocu_info");
		if (ocuInfo != null) {
			ConversationOcuInfo ocu = new ConversationOcuInfo();
			ocu.construct(ocuInfo);
			ocu.setOcuUserID(ocuOwner.getPublic_person_id());
			ocuOwner.setOcuID(String.valueOf(ocu.getId()));
			ocuOwner.setOcuType(String.valueOf(ocu.getOcu_type()));
			MXCacheManager.getInstance().cacheOcu(ocu, currentIdentityId);

			MXCacheManager.getInstance().cacheOcuinfo(ocu, currentIdentityId);

		}

		DBStoreHelper.getInstance(context).syncConversationOCUOwner(ocuOwner);
	}

	private void initScreen() {
		titleName.setText(appInfo.getName());
		app_name.setText(appInfo.getName());
		ImageLoader.getInstance().displayImage(appInfo.getAvatar_url(), avatar,
				MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
		function.setText(appInfo.getDescription());
		if (type == 0) {
			firstloading.setVisibility(View.VISIBLE);
			WBViewCallBack wbViewCallBack = new WBViewCallBack(this) {
				@Override
				public void success(Object obj) {
					super.success(obj);
					firstloading.setVisibility(View.GONE);
					// A null result hides the to-be-added section; otherwise the result is taken
					// as the list of sub-apps and added to list before the rows are built.
					if (obj == null) {
						toBeAdd_parent.setVisibility(View.GONE);
						return;
					}
					toBeAdd_parent.setVisibility(View.VISIBLE);
					ArrayList<AppInfo> appInfoSubList = (ArrayList<AppInfo>) obj;
					list.addAll(appInfoSubList);
					fillToBeAddApps(appInfoSubList);
				}

				@Override
				public void failure(MXError error) {
					super.failure(error);
					firstloading.setVisibility(View.GONE);
				}
			};
			// Calls getCurrentIdentity on the cached user without a check, so a user with an
			// identity must be cached here.
			appCenterService.loadCategoryApps(this, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
					.getId(), appInfo.getOid(), wbViewCallBack);
		} else {
			// A plain app installs only itself, so its own id is the sole entry in toBeAddAppIds
			// and the sub-app section stays hidden.
			list.add(appInfo); // 非分组App
			toBeAddAppIds.add(appInfo.getApp_id());
			toBeAdd_parent.setVisibility(View.GONE);
		}
	}

	/**
	 * fill the list of apps to be added
	 * */
	private void fillToBeAddApps(final ArrayList<AppInfo> appInfoList) {
		// Clears earlier rows so a repeated fill does not duplicate them.
		toBeAdd_layoout.removeAllViews();

		ArrayList<String> toBeAddedAppIds = new ArrayList<String>();
		final UserAccount currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

		// Without a current identity no rows are built, and appInfo is neither given its app list
		// nor added to list.
		if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
			return;
		}

		for (int i = 0; i < appInfoList.size(); i++) {
			// Hidden sub-apps get no row, are not queued for install and are left out of the
			// category's app list.
			if(appInfoList.get(i).isHidden()) {
				continue;
			}

			// The category's app list is built from each visible sub-app's oid, while
			// toBeAddAppIds uses app_id.
			toBeAddedAppIds.add(String.valueOf(appInfoList.get(i).getOid()));
			View toBeAddItemView = View.inflate(this, R.layout.mx_to_be_add_item, null);
			final ImageView avatar = (ImageView) toBeAddItemView.findViewById(R.id.avatar);
			final TextView appName = (TextView) toBeAddItemView.findViewById(R.id.app_name);
			TextView appSize = (TextView) toBeAddItemView.findViewById(R.id.app_size);
			View dividerView = toBeAddItemView.findViewById(R.id.mx_to_be_add_app_item_divider);
			ImageLoader.getInstance().displayImage(appInfoList.get(i).getAvatar_url(), avatar,
					MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
			appName.setText(appInfoList.get(i).getName());
			toBeAddItemView.setTag(appInfoList.get(i));
			MXButton addButton = (MXButton) toBeAddItemView.findViewById(R.id.mx_btn_app_add);
			MXButton deleteButton = (MXButton) toBeAddItemView.findViewById(R.id.mx_btn_app_delete);
			AppInfo installedAppInfo = DBStoreHelper.getInstance(this).queryAppById(
					currentUserInfo.getCurrentIdentity().getId(), appInfoList.get(i).getApp_id());

			// Already installed under this identity: delete is offered. Otherwise the app id is
			// queued for the main install button and add is offered.
			if (installedAppInfo != null) {
				deleteButton.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
			} else {
				toBeAddAppIds.add(appInfoList.get(i).getApp_id());
				deleteButton.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			}
			toBeAddItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfo tempAppInfo = (AppInfo) v.getTag();
					// Opens this activity again for the sub-app with the category as parent extra,
					// so the child screen's list holds both and uses the parent's bundled_install
					// flag.
					Intent intent = new Intent(AppDetailActivity.this, AppDetailActivity.class);
					intent.putExtra(AppDetailActivity.INTENT_APPSTORE_APP, tempAppInfo);
					intent.putExtra(INTENT_APPSTORE_CATEGORY_APP, appInfo);
					startActivityForResult(intent, 1003);
				}
			});

			addButton.setTag(appInfoList.get(i));
			deleteButton.setTag(appInfoList.get(i));
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					firstloading.setVisibility(View.VISIBLE);
					final AppInfo info = (AppInfo) v.getTag();
					WBViewCallBack wbViewCallBack = new WBViewCallBack(AppDetailActivity.this) {

						@Override
						public void success(Object obj) {
							firstloading.setVisibility(View.GONE);
							final UserAccount currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

							if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
								return;
							}

							int currentIdentityId = currentUserInfo.getCurrentIdentity().getId();

							// The category itself is inserted too if it is not yet stored for this
							// identity, so an added sub-app has its parent category in the
							// database.
							DBStoreHelper.getInstance(mContext).insertApp(info);
							if (DBStoreHelper.getInstance(AppDetailActivity.this).queryAppById(
									currentUserInfo.getCurrentIdentity().getId(), appInfo.getApp_id()) == null) {
								DBStoreHelper.getInstance(mContext).insertApp(appInfo);
							}
							AppCenterManager.OnAppAddListener listener = MXUIEngine.getInstance().getAppCenterManager()
									.getOnAppAddListener();
							if (listener != null) {
								listener.onAdd(info);
							}

							// 触发App Install监听器
							for (AppCenterController.OnAppInstallListener installListener : AppCenterController
									.getInstance().getInstallListenerList()) {
								if (installListener != null) {
									installListener.onInstall(info);
								}
							}
							if (obj instanceof JSONObject) {
								JSONObject json = (JSONObject) obj;
								handleOcuObject(json, currentIdentityId, mContext);
							} else if (obj instanceof JSONArray) {
								JSONArray jsonArray = (JSONArray) obj;
								for (int j = 0; j < jsonArray.size(); j++) {
									JSONObject tempJSON = jsonArray.getJSONObject(j);
									handleOcuObject(tempJSON, currentIdentityId, mContext);
								}
							}
							View toBeAddedView = toBeAddedViewsMap.get(info.getApp_id());
							if(toBeAddedView != null) {
								MXButton addButton =(MXButton)toBeAddedView.findViewById(R.id.mx_btn_app_add);
								MXButton deleteButton = (MXButton)toBeAddedView.findViewById(R.id.mx_btn_app_delete);
								deleteButton.setVisibility(View.VISIBLE);
								addButton.setVisibility(View.GONE);
							}
							// Drops the id so a later main install does not send it again; the
							// delete callback adds it back.
							toBeAddAppIds.remove(info.getApp_id());

						}

						@Override
						public void failure(MXError error) {
							firstloading.setVisibility(View.GONE);
						}
					};

					AppDetailActivity.this.currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
					appCenterService.AddApp(info.getApp_id(),
							AppDetailActivity.this.currentUserInfo.getCurrentIdentity().getId(), wbViewCallBack);
				}
			});
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final AppInfo info = (AppInfo) v.getTag();
					firstloading.setVisibility(View.VISIBLE);
					appCenterService.deleteApp(info.getApp_id(), new WBViewCallBack(AppDetailActivity.this) {
						@Override
						public void success(Object obj) {
							firstloading.setVisibility(View.GONE);
							// On delete success the app's unread count is reset to 0, its database
							// row is removed for the identity held in the field, and the app
							// center manager uninstalls it.
							MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(AppDetailActivity.this, info.getApp_id(), 0);
							DBStoreHelper.getInstance(mContext).removeAppById(info.getApp_id(),
									AppDetailActivity.this.currentUserInfo.getCurrentIdentity().getId());
							if (info != null) {
								MXUIEngine.getInstance().getAppCenterManager().unInstallApp(AppDetailActivity.this, info);
							}
							View toBeAddedView = toBeAddedViewsMap.get(info.getApp_id());
							if(toBeAddedView != null) {
								MXButton addButton =(MXButton)toBeAddedView.findViewById(R.id.mx_btn_app_add);
								MXButton deleteButton = (MXButton)toBeAddedView.findViewById(R.id.mx_btn_app_delete);
								deleteButton.setVisibility(View.GONE);
								addButton.setVisibility(View.VISIBLE);
							}
							toBeAddAppIds.add(info.getApp_id());
						}

						@Override
						public void failure(MXError error) {
							firstloading.setVisibility(View.GONE);
							super.failure(error);
						}
					});
				}
			});
			// Uses the index in the full list, hidden entries included, to pick the row whose
			// divider is hidden.
			if (i == appInfoList.size() - 1) {
				dividerView.setVisibility(View.GONE);
			}
			toBeAdd_layoout.addView(toBeAddItemView);
			toBeAddedViewsMap.put(appInfoList.get(i).getApp_id(), toBeAddItemView);
		}
		// Replaces the category's app list with the visible sub-app oids and appends the category
		// to list after its sub-apps.
		appInfo.setApps(toBeAddedAppIds);
		list.add(appInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishWithAnim so the stored result code is set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithAnim();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * setting results code is success result code
	 * */
	public void sendSuccessIntent() {
		// Marks the result as RESULT_OK before finishing.
		resultCode = RESULT_OK;
		finishWithAnim();
	}

	/**
	 * the navigation bar to return to the previous activity
	 * */
	public void finishWithAnim() {
		// resultCode stays 0, Android's RESULT_CANCELED, unless sendSuccessIntent has set
		// RESULT_OK first.
		setResult(resultCode);
		finish();
	}
}
