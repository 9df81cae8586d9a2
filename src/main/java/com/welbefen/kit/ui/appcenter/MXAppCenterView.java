/*
 * Shows the current user's app-center apps in an editable grid. The grid is backed by a stack of
 * AppInfo lists: the top list is what the adapter shows, category pages push further levels, and
 * onBack pops them. loadData rebuilds the top list from the local store through
 * AppCenterController and, when forced, asks the server for the user's apps, merges the answer
 * into the database, then reloads without forcing. prepareViewData filters the top list by network
 * and hidden state and pads it with placeholders before handing it to the adapter. Taps, long
 * presses and the adapter's delete messages drive launching, reordering saved to the database, and
 * server-side uninstall, while the enable methods register broadcast receivers that trigger
 * reloads and must be paired with the disable methods.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.app.DynamicGridAdapter;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.third.grid.DynamicGridView;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MXAppCenterView extends LinearLayout {

  private static final String TAG = MXAppCenterView.class.getName();

  /**
   * Size limit for automatic downloads, reloaded from the kit configuration on each
   * autoInstallOrUpgrade call and zero until the first call.
   */
  private long MAX_AUTO_DOWN_SIZE = 0;

  public static final double SCREEN_SIZE_DIVIDER = 4.92;

  private View content = null;

  private DynamicGridView gridView = null;

  private ImageView nodata = null;

  private ProgressBar loading = null;

  private DynamicGridAdapter adapter = null;

  private Context mContext;

  private AppCenterService appCenterService = null;

  private UserAccount currentUserInfo = null;

  private AppCenterManager appCenterManager = null;

  private AppCenterController appCenterController = null;

  private BroadcastReceiver refreshBroadcastReceiver = null;

  private BroadcastReceiver networkMonitor = null;

  /**
   * Kept in a field so the same listener object can be removed from the controller on detach and
   * added back on attach.
   */
  private AppCenterController.OnAppInstallListener installListener = null;

  private OnAppCenterViewLoadCallBack callBack;

  private long lastTimeClick = 0;

  /**
   * True while the grid shows delete marks; while it is set, taps on cells do nothing.
   */
  private boolean isDeleteStatus = false;

  /**
   * When set, the bottom (main) list ends with an add-button item; clearAppList and addToAppList
   * keep it as the last element.
   */
  private boolean appCenterAddButton = false;

  /**
   * When set, adding an app passes currentCategoryId, and category lists get an add-button item
   * appended.
   */
  private boolean assignCategory = false;

  /**
   * The top entry is the list the grid shows. initAppList pushes the first entry, onBack never
   * pops below one entry, and the main page replaces the top entry in prepareViewData instead of
   * growing the stack.
   */
  private Stack<List<AppInfo>> appCenterDataStack;

  private boolean isCategoryPage = false;

  private AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener;

  private String currentCategoryId;

  AppCenterManager mAppCenterManager = new AppCenterManager(mContext);

  /**
   * Column count from getColumn; it also tells addPlaceHolder how many filler cells are needed to
   * complete the last row.
   */
  private int columnNum = 3;

  /**
   * Both constructors make this layout a vertical container that takes no clicks, long clicks or
   * focus itself, leaving input to the grid inside, and then build the grid.
   */
  public MXAppCenterView(Context context) {
    super(context);
    mContext = context;
    this.setOrientation(LinearLayout.VERTICAL);
    this.setClickable(false);
    this.setLongClickable(false);
    this.setFocusable(false);
    this.setFocusableInTouchMode(false);

    init();
  }

  public MXAppCenterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    this.setOrientation(LinearLayout.VERTICAL);
    this.setClickable(false);
    this.setLongClickable(false);
    this.setFocusable(false);
    this.setFocusableInTouchMode(false);
    init();
  }

  /**
   * Reads the config flags and the current user, inflates the layout and wires the adapter and all
   * grid listeners. initAppList must run before the adapter is created, because the adapter is
   * built from appCenterDataStack.peek().
   */
  private void init() {
    appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
    appCenterAddButton = MXKit.getInstance().getKitConfiguration().isAppCenterAddButton();
    assignCategory = ResourceUtil.getConfBoolean(mContext, "mx_app_center_assign_category", false);
    currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

    content = LayoutInflater.from(mContext).inflate(com.welbefen.kit.R.layout.mx_app_center_view, null);
    gridView = (DynamicGridView) content.findViewById(com.welbefen.kit.R.id.mx_gridview);
    nodata = (ImageView) content.findViewById(com.welbefen.kit.R.id.nodata);
    loading = (ProgressBar) content.findViewById(com.welbefen.kit.R.id.firstloading);
    appCenterDataStack = new Stack<List<AppInfo>>();
    initAppList();
    appCenterService = new AppCenterService();
    columnNum = getColumn(mContext);
    adapter = new DynamicGridAdapter(mContext, appCenterDataStack.peek(), columnNum);
    // Delete requests from the adapter arrive as messages on PublicGridHandler, which asks the
    // user to confirm first.
    adapter.setHandler(new PublicGridHandler());
    gridView.setNumColumns(columnNum);
    gridView.setAdapter(adapter);
    adapter.setOnAppInstallListener(new DynamicGridAdapter.OnAppInstallListener() {
      @Override
      public boolean onInstall(AppInfo app, View view) {
        // The install button on a cell installs or updates the app without launching it and
        // without an alert dialog.
        appInstallOrUpdate(app, view, false, false);
        return false;
      }
    });
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // The position indexes the top stack list, which is the list last given to the adapter.
        AppInfo app = appCenterDataStack.peek().get(position);

        if (isDeleteStatus) {
          return;
        }

        // Taps on apps that AppcenterLaunchHelper currently lists as installing are dropped.
        if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(app.getApp_id())) {
          return;
        }

        // ignore repeated taps within one second
        long now = System.currentTimeMillis();
        if (now - lastTimeClick < 1000) {
          return;
        } else {
          lastTimeClick = now;
        }
        // Placeholder cells only fill the last row and have no action.
        if (app.isPlaceHolder()) {
          return;
        }
        // An app-click listener can veto the default action by returning false; with no listener
        // registered, the default action always runs.
        boolean result = true;
        AppCenterManager.OnAppClickListener listener = appCenterManager.getAppListener();
        if (listener != null) {
          result = listener.onClick(mContext, app.getApp_id());
        }

        if (result) {
          if (app.isAppCenterAddButton()) {
            if (assignCategory) {
              appCenterManager.addApp(mContext, currentCategoryId);
            } else {
              appCenterManager.addApp(mContext);
            }
          } else {
            // Type 0 is handled as a category and opens AppCenterCategoryActivity with the AppInfo
            // as an extra. Every other type goes through appInstallOrUpdate with both launch and
            // the alert dialog turned on.
            if (app.getType() == 0) {
              Intent intent = new Intent(mContext, AppCenterCategoryActivity.class);
              intent.putExtra("INTER_CATEGORY_PAGE", app);
              mContext.startActivity(intent);
            } else {
              try {
                appInstallOrUpdate(app, view, true, true);
              } catch (Exception e) {
                // A failed launch is printed and reported with a short toast, so the exception
                // does not leave the click handler.
                e.printStackTrace();
                WBSysUtils.toast(mContext,
                    mContext.getResources().getString(com.welbefen.kit.R.string.mx_app_store_app_launch_fail),
                    Toast.LENGTH_SHORT);
              }
            }
          }
        }

      }

    });
    AppCenterController controller = AppCenterController.getInstance();
    // init runs from the constructor before setIsCategoryPage can be called, so isCategoryPage is
    // still false here and this install listener is always registered. It is taken off the
    // controller while the view is detached from its window.
    if (!isCategoryPage || ResourceUtil.getConfBoolean(mContext, "mx_appcenter_category_show", false)) {
      controller.addInstallListeners(installListener = new AppCenterController.OnAppInstallListener() {
        @Override
        public boolean onInstall(AppInfo app) {
          // An app that is already available is ignored. Otherwise the adapter marks it installed
          // and the grid reloads from the local store without a server request.
          boolean isAppAvailableAppExist = AppCenterManager.isAppAvaliableAppExist(mContext, app);
          if (!isAppAvailableAppExist) {
            adapter.installApp(app);
            loadData(false);
          }
          return false;
        }
      });
    }

    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so on the main page it can be a placeholder added by
        // addPlaceHolder.
        AppInfo app = (AppInfo) adapter.getItem(position);
        if (app.isPlaceHolder()) {
          return false;
        }
        if (app.isAppCenterAddButton()) {
          return false;
        }
        // Both flags default to true. Edit mode starts if either one is on, and the long press is
        // then consumed.
        if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_delete_enable", true)
            || ResourceUtil.getConfBoolean(mContext, "mx_appcenter_drag_enable", true)) {
          switchViewStateToEdit(position);
        } else {
          return false;
        }
        return true;
      }
    });

    // The drag callbacks only log. The new order is read back from the adapter in endEdit.
    gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
      @Override
      public void onDragStarted(int position) {
        Log.d(TAG, "drag started at position " + position);
      }

      @Override
      public void onDragPositionsChanged(int oldPosition, int newPosition) {
        Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
      }
    });

    addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Hands an app to the AppcenterLaunchHelper singleton. It returns early on a null cell view, on
   * an app the helper is already loading, or when the app's progress text contains "%". Before
   * launching, the helper is given this cell's new and need-install marks, the shared loading bar
   * and the adapter, so it works on the views of the cell that was tapped.
   */
  private void appInstallOrUpdate(AppInfo appInfo, View view, boolean isLauch, boolean showAlertDialog) {
    if (view == null) {
      return;
    }

    if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
      return;
    }

    TextView progress = (TextView) view.findViewById(R.id.app_upgrade_progress);
    String appProgressText = appInfo.getProgressText();
    if (!TextUtils.isEmpty(appProgressText)) {
      if (appProgressText.contains("%")) {
        return;
      }
    }

    loading.setVisibility(View.VISIBLE);
    ImageView newMark = (ImageView) view.findViewById(R.id.app_new_flag);
    ImageView needInstallRedMark = (ImageView) view.findViewById(R.id.app_need_install_flag);
    AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(needInstallRedMark);
    AppcenterLaunchHelper.getInstance().setAppNewMarkView(newMark);
    AppcenterLaunchHelper.getInstance().setLoadingView(loading);
    AppcenterLaunchHelper.getInstance().setAdapter(adapter);
    AppcenterLaunchHelper.getInstance().launch(mContext, appInfo, isLauch, showAlertDialog);
  }

  /**
   * Adds the install listener back after a detach. It checks the list first, so this view never
   * registers the listener twice.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (installListener != null && !AppCenterController.getInstance().getInstallListenerList().contains(installListener)) {
      AppCenterController.getInstance().addInstallListeners(installListener);
    }
  }

  /**
   * Removes the listener before detaching, so installs reported while the view is off screen do
   * not reach this grid.
   */
  @Override
  protected void onDetachedFromWindow() {
    AppCenterController.getInstance().getInstallListenerList().remove(installListener);
    super.onDetachedFromWindow();
  }

  /**
   * Re-filters and redraws the current top list without loading anything; an empty or null top
   * list is left untouched.
   */
  public void refresh() {
    if (appCenterDataStack.peek() != null && !appCenterDataStack.peek().isEmpty()) {
      prepareViewData();
      onLoad();
    }
  }

  /**
   * Reads the current user again and forces a server load only when that user has a current
   * identity; otherwise nothing changes, including the no-data image.
   */
  public void reLoad() {
    currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

    if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
      nodata.setVisibility(View.GONE);
      loadData(true);
    }
  }

  /**
   * Filters the top list in place, which requires a current user with an identity. On the main
   * page the filtered list is replaced on the stack by the HandleAppCenterData result padded with
   * placeholders. On a category page the stored list keeps no placeholders, and only the padded
   * list returned by addPlaceHolder goes to the adapter.
   */
  private void prepareViewData() {
    filterAppByNet(appCenterDataStack.peek());
    filterHideApps(appCenterDataStack.peek());
    if (!isCategoryPage) {
      // Popping and pushing in one step keeps the stack depth the same.
      List<AppInfo> mainListData = HandleAppCenterData.getInstance().handleMainData(mContext,
          appCenterDataStack.pop());
      List<AppInfo> phList = HandleAppCenterData.getInstance().addPlaceHolder(mainListData, mContext, columnNum);
      appCenterDataStack.push(phList);
      onLoad();
      adapter.set(appCenterDataStack.peek());
    } else {

      // containMoreBtn stops repeated calls from appending a second add button to the same
      // category list.
      if (assignCategory && !this.containMoreBtn(appCenterDataStack.peek())) {
        AppInfo moreBtnInfo = new AppInfo();
        moreBtnInfo.setAppCenterAddButton(appCenterAddButton);
        moreBtnInfo.setName(mContext.getResources().getString(com.welbefen.kit.R.string.mx_work_circle_message_item_more));
        appCenterDataStack.peek().add(moreBtnInfo);
      }

      onLoad();
      adapter.set(HandleAppCenterData.getInstance().addPlaceHolder(appCenterDataStack.peek(), mContext, columnNum));
    }
  }

  /**
   * Removes apps the current identity has hidden in preferences, and apps flagged hidden on the
   * AppInfo. Matches are collected first and removed afterwards, because removing during the
   * for-each loop would throw ConcurrentModificationException.
   */
  private void filterHideApps(List<AppInfo> appList) {
    List<AppInfo> hideApps = new ArrayList<AppInfo>();
    for (AppInfo appInfo : appList) {
      boolean isAppHide = MXPreferenceEngine.getInstance(mContext)
          .isAppHide(currentUserInfo.getCurrentIdentity().getId(), appInfo.getApp_id());
      if (isAppHide || appInfo.isHidden()) {
        hideApps.add(appInfo);
      }
    }
    appList.removeAll(hideApps);
  }

  /**
   * When the manager reports that network filtering is needed, every intranet-enabled app is
   * dropped; otherwise the list is untouched.
   */
  private void filterAppByNet(List<AppInfo> appList) {
    boolean isNeedFilterIntranetApp = MXUIEngine.getInstance()
        .getAppCenterManager()
        .isNeedFilterByNet();
    if (!isNeedFilterIntranetApp) {
      return;
    }
    List<AppInfo> hideApps = new ArrayList<AppInfo>();
    for (AppInfo appInfo : appList) {
      if (appInfo.isIntranet_enable()) {
        hideApps.add(appInfo);
      }
    }
    appList.removeAll(hideApps);
  }

  /**
   * Drops apps whose common-use value is exactly "N"; a null value or any other value keeps the
   * app.
   */
  private void filterNoCommonUseApps(List<AppInfo> appList) {
    List<AppInfo> hideApps = new ArrayList<AppInfo>();
    for (AppInfo appInfo : appList) {
      if (TextUtils.equals("N", appInfo.getCommonUse())) {
        hideApps.add(appInfo);
      }
    }
    appList.removeAll(hideApps);
  }

  /**
   * Flips delete status and puts the grid into edit mode at the pressed cell. Delete marks are
   * switched on only when entering and the delete flag is on. The main-frame listener is told only
   * if delete status was off or the grid was not already editing; a category page always calls
   * gridEditStart.
   */
  private void switchViewStateToEdit(int startPostion) {
    boolean beginEdit = !isDeleteStatus;
    boolean isNotifyToMainFrame = false;
    if (beginEdit) {
      isNotifyToMainFrame = true;
      if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_delete_enable", true)) {
        adapter.enableDeleteStatus();
      }
    }

    prepareViewData();

    // Flipped after prepareViewData runs, so a long press made while in delete status turns the
    // flag off again.
    isDeleteStatus = !isDeleteStatus;

    if (!gridView.isEditMode()) {
      isNotifyToMainFrame = true;
      gridView.startEditMode(startPostion);
    }
    // On a category page the listener must already be set through setCategoryChangeListener.
    if (isCategoryPage) {
      categoryChangeListener.gridEditStart();
    } else {
      if (appCenterManager.getEditModeListener() != null && isNotifyToMainFrame) {
        appCenterManager.getEditModeListener().onStartEditMode();
      }
    }
  }

  /**
   * Leaves delete status and edit mode. If the grid was editing, the top list is rebuilt in the
   * adapter's current order, skipping placeholders and the add button, and the app id order is
   * saved for the current identity. Example: adapter items [B, A, add, placeholder] after a drag
   * give the order ["B", "A"] and the top list [B, A].
   */
  public void endEdit() {
    boolean isNotifyToMainFrame = false;
    if (isDeleteStatus) {
      isNotifyToMainFrame = true;
      adapter.disabeDeleteStatus();
      isDeleteStatus = !isDeleteStatus;
    }
    // Collects oids in the new order for the category listener; the list stays empty when the grid
    // was not editing.
    List<String> app_oid = new ArrayList<String>();
    if (gridView.isEditMode()) {
      isNotifyToMainFrame = true;
      gridView.stopEditMode();
      List<AppInfo> apps = appCenterDataStack.peek();
      apps.clear();
      List<Object> itemList = adapter.getItems();
      List<String> order = new ArrayList<String>();
      for (Object o : itemList) {
        AppInfo app = (AppInfo) o;
        if (app.isPlaceHolder()) {
          continue;
        }

        if (app.isAppCenterAddButton()) {
          continue;
        }
        order.add(String.valueOf(app.getApp_id()));
        app_oid.add(String.valueOf(app.getOid()));
        apps.add(app);
      }
      DBStoreHelper.getInstance(mContext).updateAppDisplayOrder(order, currentUserInfo.getCurrentIdentity().getId());
    }

    if (currentUserInfo != null) {
      // Re-filters and re-pads the rebuilt list so the adapter shows it again.
      prepareViewData();
    }

    if (isCategoryPage) {
      categoryChangeListener.gridEditEnd(app_oid);
    } else {
      if (appCenterManager.getEditModeListener() != null && isNotifyToMainFrame) {
        appCenterManager.getEditModeListener().onEndEditMode();
      }
    }
  }

  /**
   * Stores the completion callback. With app ids, it reads the local list and asks the server, and
   * after a success shows only the apps for those ids through loadCategoryData. With null ids it
   * falls back to a forced full load. A current user must exist.
   */
  public synchronized void loadData(List<String> appIds, OnAppCenterViewLoadCallBack callBack) {
    this.callBack = callBack;
    if (appIds != null) {
      int identity_id = currentUserInfo.getCurrentIdentity().getId();
      List<AppInfo> onlineAppList = AppCenterController.getInstance().loadAppList(mContext, identity_id);
      requestUserApps(onlineAppList, appIds);
    } else {
      loadData(true);
    }
  }

  /**
   * Rebuilds the top list from the local store for the current identity, dropping apps that are
   * not in common use. A forced load requests the server, whose callback calls back here unforced;
   * an unforced load filters, shows the list and starts automatic downloads. Nothing happens
   * without a current user.
   */
  public synchronized void loadData(boolean forceLoad) {
    if (currentUserInfo == null) {
      return;
    }
    int identity_id = currentUserInfo.getCurrentIdentity().getId();

    // Clearing first resets the list so that addToAppList finds the add button as its last
    // element.
    clearAppList();

    List<AppInfo> onlineAppList = AppCenterController.getInstance().loadAppList(mContext, identity_id);

    filterNoCommonUseApps(onlineAppList);

    addToAppList(onlineAppList);

    if (forceLoad) {
      requestUserApps(onlineAppList, null);
    } else {
      prepareViewData();
      onLoad();
      autoInstallOrUpgrade();
    }
  }

  /**
   * Fetches the user's apps from the server. On success every server app is written back through
   * updateAppList, and each local match is removed from localList. The local apps still left in
   * localList are then deleted from the database. Example: local [a, b, c] and server [b, d] write
   * [b, d] and delete [a, c].
   */
  private void requestUserApps(final List<AppInfo> localList, final List<String> appIds) {
    WBViewCallBack callBack = new WBViewCallBack(mContext) {

      @Override
      public void success(Object obj) {
        // The completion callback runs before the data is processed, on both success and failure.
        if (MXAppCenterView.this.callBack != null) {
          MXAppCenterView.this.callBack.loadComplete();
        }
        if (MXKit.getInstance().getKitConfiguration() != null
            && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
          MXContext.getInstance().clearAppForceRefreshMark();
        }

        // A null result leaves the store as it is and triggers no reload.
        if (obj == null) {
          return;
        }
        List<AppInfo> serverList = (ArrayList<AppInfo>) obj;

        List<AppInfo> waitToBeUpdated = new ArrayList<AppInfo>();
        for (int i = 0; i < serverList.size(); i++) {

          AppInfo serverApp = serverList.get(i);

          String appId = serverApp.getApp_id();

          if (localList != null && !localList.isEmpty()) {

            for (int j = 0; j < localList.size(); j++) {
              AppInfo localApp = localList.get(j);

              // Local entries with a null or empty id never match a server app.
              if (localApp.getApp_id() != null && !"".equals(localApp.getApp_id())) {
                if (localApp.getApp_id().equals(appId)) {

                  // The loop breaks right after the removal, so iteration never continues over the
                  // shortened list.
                  localList.remove(localApp);
                  break;
                }
              }
            }
          }

          waitToBeUpdated.add(serverApp);
        }
        if (!waitToBeUpdated.isEmpty()) {
          AppCenterController.getInstance().updateAppList(mContext, waitToBeUpdated);
        }

        // When the server returns an empty list, no local app is deleted.
        if (localList != null && !waitToBeUpdated.isEmpty()) {
          DBStoreHelper.getInstance(mContext).removeAppList(localList);
        }
        if (appIds == null) {
          loadData(false);
        } else {
          List<AppInfo> categoryAppList = HandleAppCenterData.getInstance().getAppInfoByCategoryId(mContext, appIds);
          loadCategoryData(categoryAppList);
        }

      }

      @Override
      public void failure(MXError error) {
        if (MXAppCenterView.this.callBack != null) {
          MXAppCenterView.this.callBack.loadComplete();
        }

        loading.setVisibility(View.GONE);

        // On failure only full loads fall back to local data; a category load just hides the
        // loading bar.
        if (appIds == null) {
          loadData(false);
        }
      }
    };
    AppCenterController.getInstance()
        .loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserInfo.getCurrentIdentity().getId(), -1, callBack);
  }

  /**
   * The no-data image is shown only when the top list is null or empty. With the add button on,
   * the main list always holds at least that item.
   */
  private void onLoad() {
    if (appCenterDataStack.peek() != null && appCenterDataStack.peek().size() > 0) {
      nodata.setVisibility(View.GONE);
    } else {
      nodata.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Registers a receiver for the app-store refresh broadcast, replacing any earlier one; delivery
   * is limited to senders holding the kit's signature permission. A true reload extra reloads
   * data, through the category listener on a category page. A false or missing extra only redraws
   * the current list.
   */
  public void enableAppChangeMonitor() {
    if (refreshBroadcastReceiver != null) {
      mContext.unregisterReceiver(refreshBroadcastReceiver);
      refreshBroadcastReceiver = null;
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.welbefen.appstore.refresh");
    refreshBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.welbefen.appstore.refresh")) {

          boolean isNeedReoload = intent.getBooleanExtra("com.welbefen.appstore.refresh.isNeedReoload", false);

          if (isNeedReoload) {
            if (isCategoryPage) {
              categoryChangeListener.gridCategoryReLoadData();
            } else {
              loadData(false);
            }
          } else {
            refresh();
          }
        }
      }
    };

    mContext.registerReceiver(refreshBroadcastReceiver,
        filter,
        MXKit.getInstance().getAppSignaturePermission(),
        null);
  }

  /**
   * Does nothing when no receiver is registered, so calling it again has no effect.
   */
  public void disableAppChangeMonitor() {
    if (refreshBroadcastReceiver != null) {
      mContext.unregisterReceiver(refreshBroadcastReceiver);
      refreshBroadcastReceiver = null;
    }
  }

  /**
   * Registers a receiver for the kit's network status broadcast, replacing any earlier one. When
   * the device is connected, the main page does a forced reload; category pages ignore the
   * broadcast.
   */
  public void enableAppNetworkMonitor() {
    if (networkMonitor != null) {
      mContext.unregisterReceiver(networkMonitor);
      networkMonitor = null;
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.welbefen.action.network.status");
    networkMonitor = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if ("com.welbefen.action.network.status".equals(intent.getAction())) {
          boolean connected = WBSysUtils.isNetworkConnected(mContext);
          if (connected && !isCategoryPage) {
            loadData(true);
          }
        }
      }
    };
    mContext.registerReceiver(networkMonitor,
        filter,
        MXKit.getInstance().getAppSignaturePermission(),
        null);
  }

  /**
   * Does nothing when no network receiver is registered.
   */
  public void disableAppNetworkMonitor() {
    if (networkMonitor != null) {
      mContext.unregisterReceiver(networkMonitor);
      networkMonitor = null;
    }
  }

  /**
   * Called once per server request, on both success and failure, before the result is applied.
   */
  public interface OnAppCenterViewLoadCallBack {
    void loadComplete();
  }

  /**
   * Empties the top list in place and, on the main page with the add button on, leaves only that
   * button. It locks on the list object, as addToAppList does.
   */
  private void clearAppList() {
    synchronized (appCenterDataStack.peek()) {
      List<AppInfo> apps = appCenterDataStack.peek();
      apps.clear();
      if (appCenterAddButton && !isCategoryPage) {
        AppInfo moreBtnInfo = new AppInfo();
        moreBtnInfo.setAppCenterAddButton(appCenterAddButton);
        moreBtnInfo.setName(mContext.getResources().getString(com.welbefen.kit.R.string.mx_work_circle_message_item_more));
        apps.add(moreBtnInfo);
      }
    }
  }

  /**
   * Inserts results ahead of the trailing add button by removing the last element, appending the
   * results and adding a new button. Example: [add] plus [a, b] gives [a, b, add]. The last
   * element is removed without checking it, so clearAppList must run first.
   */
  private void addToAppList(List<AppInfo> result) {
    synchronized (appCenterDataStack.peek()) {
      if (appCenterAddButton && !isCategoryPage) {
        List<AppInfo> apps = appCenterDataStack.peek();
        apps.remove(apps.size() - 1);
        apps.addAll(result);
        AppInfo moreBtnInfo = new AppInfo();
        moreBtnInfo.setAppCenterAddButton(appCenterAddButton);
        moreBtnInfo.setName(mContext.getResources().getString(com.welbefen.kit.R.string.mx_work_circle_message_item_more));
        apps.add(moreBtnInfo);
      } else {
        appCenterDataStack.peek().addAll(result);
      }
    }
  }

  /**
   * Builds the bottom stack entry. It runs from the constructor, when isCategoryPage is still
   * false, so here the add button depends only on the config flag.
   */
  private void initAppList() {
    List<AppInfo> apps = new ArrayList<AppInfo>();
    if (appCenterAddButton && !isCategoryPage) {
      AppInfo moreBtnInfo = new AppInfo();
      moreBtnInfo.setAppCenterAddButton(true);
      moreBtnInfo.setName(mContext.getResources().getString(com.welbefen.kit.R.string.mx_work_circle_message_item_more));
      apps.add(moreBtnInfo);
    }
    appCenterDataStack.push(apps);
  }

  /**
   * Returns the live stack, so pushes or pops by callers change what later redraws show.
   */
  public Stack<List<AppInfo>> getStack() {
    return appCenterDataStack;
  }

  /**
   * Pops one category level and shows the list below it; the bottom entry is never popped.
   */
  public void onBack() {
    if (appCenterDataStack.size() > 1) {
      appCenterDataStack.pop();
      onLoad();
      List<AppInfo> peek = appCenterDataStack.peek();
      adapter.set(peek);
    }

  }

  /**
   * Affects filtering, the add button and how reloads are routed, but not the install listener
   * registered in init.
   */
  public void setIsCategoryPage(boolean isCategoryPage) {
    this.isCategoryPage = isCategoryPage;
  }

  /**
   * Filters the given list in place and appends an add button when assignCategory is on and none
   * is present. The list is then padded to full rows and pushed as a new stack level, so each call
   * adds a level that onBack can remove. Automatic downloads start afterwards.
   */
  public void loadCategoryData(List<AppInfo> categoryAppList) {
    filterAppByNet(categoryAppList);
    filterHideApps(categoryAppList);
    filterNoCommonUseApps(categoryAppList);
    if (assignCategory && !this.containMoreBtn(categoryAppList)) {
      AppInfo moreBtnInfo = new AppInfo();
      moreBtnInfo.setAppCenterAddButton(appCenterAddButton);
      moreBtnInfo.setName(mContext.getResources().getString(com.welbefen.kit.R.string.mx_work_circle_message_item_more));
      categoryAppList.add(moreBtnInfo);
    }

    List<AppInfo> appList = HandleAppCenterData.getInstance().addPlaceHolder(categoryAppList, mContext, columnNum);

    appCenterDataStack.push(appList);

    onLoad();
    adapter.set(appCenterDataStack.peek());
    autoInstallOrUpgrade();
  }

  private boolean containMoreBtn(List<AppInfo> appList) {

    for (AppInfo appInfo : appList) {
      if (appInfo.isAppCenterAddButton()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Must be set before a category page reaches edit mode, deletion or a reload broadcast, because
   * those paths call it directly.
   */
  public void setCategoryChangeListener(AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener) {
    this.categoryChangeListener = categoryChangeListener;
  }

  public boolean isGridEdit() {
    return gridView.isEditMode();
  }

  /**
   * Sends the service a JSON array of {app_id, version_code} entries for candidate apps and starts
   * downloads from the reply. Uninstalled apps (version code 0) are included only when their max
   * version size is nonzero and below the limit; installed apps are always included. Example with
   * limit 1000: an uninstalled app of size 800 is sent, while sizes 0 or 1200 are not.
   */
  public void autoInstallOrUpgrade() {

    final List<AppInfo> downAppList = HandleAppCenterData.getInstance().getAutoUpgradeOrInstallApp(mContext);
    final AppCenterManager appManager = MXUIEngine.getInstance().getAppCenterManager();
    JSONArray jsonArray = new JSONArray();
    MAX_AUTO_DOWN_SIZE = MXKit.getInstance().getKitConfiguration().getAppCenterAutoDownMaxSize();
    for (AppInfo appInfo : downAppList) {
      JSONObject obj = new JSONObject();
      obj.put("app_id", appInfo.getApp_id());
      int versionCode = appManager.getCurrentVersion(mContext, appInfo);
      obj.put("version_code", versionCode);

      if (versionCode == 0) {

        if (appInfo.getMax_version_size() != 0 && appInfo.getMax_version_size() < MAX_AUTO_DOWN_SIZE) {
          jsonArray.add(obj);
        }

      } else {
        jsonArray.add(obj);
      }
    }

    // No request is sent when no app qualifies.
    if (jsonArray.size() != 0)
      appCenterService.getAppAutoUpdateInfo(jsonArray.toJSONString(), new WBViewCallBack(mContext) {

        @Override
        public void success(Object obj) {
          super.success(obj);
          if (obj == null) {
            return;
          }
          List<AppUpgradeInfo> inforList = (List<AppUpgradeInfo>) obj;
          if (inforList != null) {
            for (AppUpgradeInfo upgradeInfo : inforList) {

              // Replies for ids that are not in the candidate list are skipped.
              AppInfo tempApp = getDownAppByAppID(downAppList, upgradeInfo.getApp_id());

              if (tempApp == null) {
                continue;
              }

              int appVsrsionCode = AppcenterUtils.getAPPVsrsionCode(mContext, tempApp.getApp_id());
              String appUnZipPath = AppcenterUtils.getAppPath(tempApp.getApp_id());
              String appVersionCodeZipPath = appUnZipPath + File.separator + appVsrsionCode + ".zip";

              // the smart (incremental) package only applies when the current version's zip is present
              if (upgradeInfo.getSmart_url() != null && upgradeInfo.getSmart_size() != 0) {
                if (new File(appVersionCodeZipPath).exists()) {
                  // The limit is checked against the incremental size when the current version's
                  // zip exists, and against the full size otherwise.
                  if (upgradeInfo.getSmart_size() > MAX_AUTO_DOWN_SIZE) {
                    continue;
                  }
                } else {
                  if (upgradeInfo.getSize() > MAX_AUTO_DOWN_SIZE) {
                    continue;
                  }
                }
              } else {
                if (upgradeInfo.getSize() > MAX_AUTO_DOWN_SIZE) {
                  continue;
                }
              }
              // Android-type apps are never downloaded here; only plugins start a download, after
              // their cell is switched to the download view. Other types are passed over.
              if (tempApp.getType() == MXConstants.APPType.MXKIT_APP_TYPE_ANDROID) {
                continue;
              }
              if (tempApp.getType() == MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN) {

                adapter.updateDownUIByAppId(upgradeInfo.getApp_id());
                AppCenterAutoDownHelper.getInstance().startPluginAutoDown(mContext, upgradeInfo, tempApp);
              }
            }
          }
        }

        @Override
        public void failure(MXError error) {
          super.failure(error);
        }
      });
  }

  /**
   * Linear search that returns the first app with a matching id, or null for a null or empty list,
   * a null id, or no match.
   */
  private AppInfo getDownAppByAppID(List<AppInfo> downAppList, String app_id) {

    if (downAppList == null) {
      return null;
    }
    if (downAppList.size() == 0) {
      return null;
    }
    if (app_id == null) {
      return null;
    }
    for (AppInfo appInfo:downAppList) {
      if (TextUtils.equals(app_id, appInfo.getApp_id())) {
        return appInfo;
      }
    }

    return null;
  }

  /**
   * Counts how many default-width items fit across the screen, clamped to the min and max column
   * strings, which must parse as integers. Example with min 3 and max 4: a width of 1080 and items
   * of 200 give 5, clamped to 4; a width of 600 gives 3, which stays at the min.
   */
  public int getColumn(Context context) {
    int screenWidth = WindowUtils.getScreenWidth(context);
    int itemWidth = (int) context.getResources().getDimension(R.dimen.mx_default_grid_item_width);
    int defaultMinColums = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));
    int defaultMaxColums = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));
    int columnNumTemp = (screenWidth / itemWidth);
    int columns = defaultMinColums;

    if (columnNumTemp > defaultMinColums) {
      if (columnNumTemp >= defaultMaxColums) {
        columns = defaultMaxColums;
      } else {
        columns = columnNumTemp;
      }
    }
    return columns;
  }

  public void setGridViewEditEnable(boolean enable) {
    if (gridView != null) {
      gridView.setEditModeEnabled(enable);
    }
  }

  /**
   * Sets delete status without starting grid edit mode or notifying any listener, unlike
   * switchViewStateToEdit.
   */
  public void enableDeleteStatus() {
    adapter.enableDeleteStatus();
    adapter.notifyDataSetChanged();
    isDeleteStatus = true;
  }

  /**
   * Clears delete status without leaving grid edit mode or notifying any listener.
   */
  public void disableDeleteStatus() {
    adapter.disabeDeleteStatus();
    adapter.notifyDataSetChanged();
    isDeleteStatus = false;
  }

  /**
   * Starts edit mode with no pressed position and redraws the cells.
   */
  public void startEditMode() {
    if (gridView != null) {
      gridView.startEditMode();
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Used as the target category when the add button is tapped and assignCategory is on.
   */
  public void setCurrentCategoryId(String currentCategoryId) {
    this.currentCategoryId = currentCategoryId;
  }

  /**
   * Handles message code 0 from the adapter, where msg.obj holds the app id: it asks for
   * confirmation, then deletes the app on the server and locally. Other codes are ignored. It is
   * created in init, so it runs on the looper of the thread that builds the view.
   */
  private class PublicGridHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          final String appID = (String) msg.obj;
          MXDialog.Builder builder = new MXDialog.Builder(mContext);
          builder.setMessage(com.welbefen.kit.R.string.mx_ask_uninstall_app);
          builder.setPositiveButton(com.welbefen.kit.R.string.mx_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              // The user is read again at confirm time; with no user, the dialog closes and
              // nothing is deleted.
              UserAccount userInfo = MXCacheManager.getInstance().getCurrentUser();
              if (userInfo == null) {
                return;
              }

              final AppInfo appInfo = DBStoreHelper.getInstance(mContext)
                  .queryAppById(userInfo.getCurrentIdentity().getId(), appID);

              // The id string sent to the server is built by HandleAppCenterData from the app's
              // stored record.
              String appIDs = HandleAppCenterData.getInstance().getAppIds(mContext, appInfo);

              appCenterService
                  .deleteApp(appIDs,
                      new WBViewCallBack(mContext,
                          true,
                          mContext.getResources()
                              .getString(com.welbefen.kit.R.string.mx_warning_dialog_title),
                          mContext.getResources()
                              .getString(com.welbefen.kit.R.string.mx_warning_dialog_in_progress))
                                  {

                        @Override
                        public void success(Object obj) {
                          // After the server confirms, the app's unread count is reset, its row is
                          // removed for the identity and, if the app was found locally, it is
                          // uninstalled.
                          MXUIEngine.getInstance()
                              .getAppCenterManager()
                              .setAppUnreadCount(mContext, appID, 0);
                          DBStoreHelper.getInstance(mContext)
                              .removeAppById(appID, currentUserInfo.getCurrentIdentity().getId());
                          if (appInfo != null) {
                            appCenterManager.unInstallApp(mContext, appInfo);
                            // For a type 0 category, the unread counts and rows of its member apps
                            // are cleared too.
                            if (appInfo.getType() == 0) {
                              List<AppInfo> apps = HandleAppCenterData.getInstance()
                                  .getAppInfoByCategoryId(mContext, appInfo.getApps());
                              for (AppInfo appInfo : apps) {
                                MXUIEngine.getInstance()
                                    .getAppCenterManager()
                                    .setAppUnreadCount(mContext, appInfo.getApp_id(), 0);
                                DBStoreHelper.getInstance(mContext)
                                    .removeAppById(appInfo.getApp_id(),
                                        currentUserInfo.getCurrentIdentity().getId());
                              }
                            }
                          }

                          // The grid reloads from local data on the main page, or through the
                          // category listener on a category page.
                          if (isCategoryPage) {
                            categoryChangeListener.gridCategoryReLoadData();
                          } else {
                            loadData(false);
                          }
                        }

                        @Override
                        public void failure(MXError error) {
                          super.failure(error);
                        }

                      });
            }
          });
          builder.setNegativeButton(com.welbefen.kit.R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.create().show();
          break;
        default:
          break;
      }
    }
  }
}
