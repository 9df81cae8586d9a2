/*
 * Hosts the app center screen, showing either the flat MXAppCenterView or the grouped
 * MXAppCategoryView as chosen by the mx_appcenter_category_show setting read in onCreate. onCreate
 * registers the activity with the AppCenterManager and builds the layout: the manager's header and
 * extension views, an optional banner and a pull-to-refresh that reloads whichever view is active.
 * The lifecycle and key handlers branch on categoryShow to make the same calls on the active view.
 * onResume registers the active view and a network switch listener, then reloads from the server
 * or from the local store depending on a network change, the force-refresh mark and whether local
 * apps exist; onPause reverses the registration, stops the monitors and ends editing.
 */
package com.welbefen.kit.ui.appcenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.MXBannerViewPaper;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.CustomPullLayout;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MXAppCenterActivity extends BaseActivity {

    private AppCenterManager appCenterManager;

    private MXAppCenterView appView = null;

    private MXAppCategoryView categoryView = null;

    private MXBannerViewPaper mxBannerViewPaper;

    private RelativeLayout headerContainer;

    private LinearLayout mAppCenterExtensionLayout;

    private LinearLayout appCenterHeaderLayout;

    private CustomPullLayout customPullLayout;

    /**
     * Network id recorded in onCreate and after each switch; onResume compares it with the current
     * identity to detect a switch made while the screen was away.
     */
    private int currentNetId = 0;

    private boolean appRefreshComplete = false;

    // 用于互斥的工具
    private Object uniqueInstance = new Object();

    /**
     * Time of the last configuration change that rebuilt the banner, used for the one-second
     * debounce.
     */
    private long lastTimeClick = 0L;

    private OcuImageInfo ocuImageInfo;

    private UserAccount currentUserInfo;

    private PermissionRequest permissionRequest;
    /**
     * 是否显示应用分类视图变量
     */
    private boolean categoryShow = false;

    /**
     * Back is handled only when the manager has a back listener; otherwise false is returned
     * without calling super. In flat mode with more than one level on the view's stack, back pops
     * a level and is consumed; at the top level or in category mode the listener decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppCenterManager.HomeScreenBackListener listener = appCenterManager.getBackListener();
                if (listener != null) {
                    if (!categoryShow) {
                        if (appView.getStack().size() == 1) {
                            return listener.onBack(this);
                        } else {
                            appView.onBack();
                            return true;
                        }
                    } else {
                        return listener.onBack(this);
                    }
                }
                return false;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        // Kept so onResume can tell whether the network changed while the activity was not in
        // front.
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        //默认是否显示应用分类的视图处理(默认不显示)
        categoryShow = ResourceUtil.getConfBoolean(MXAppCenterActivity.this, "mx_appcenter_category_show", false);
        this.appCenterManager.setAppCenterActivity(this);
        permissionRequest = new PermissionRequest(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {

        setContentView(R.layout.mx_tab_app_center);

        customPullLayout = (CustomPullLayout) findViewById(R.id.mx_app_center_content);

        appView = (MXAppCenterView) findViewById(R.id.app_center_view);
        categoryView = (MXAppCategoryView) findViewById(R.id.app_center_category_view);
        // Only the active view is visible; the drag setting is applied here for the flat view,
        // while the category view applies it to each of its rows itself.
        if (!categoryShow) {
            appView.setVisibility(View.VISIBLE);
            categoryView.setVisibility(View.GONE);
            //根据配置设置是否允许拖动编辑
            appView.setGridViewEditEnable(ResourceUtil.getConfBoolean(MXAppCenterActivity.this, "mx_appcenter_drag_enable", true));
        } else {
            appView.setVisibility(View.GONE);
            categoryView.setVisibility(View.VISIBLE);
        }

        headerContainer = (RelativeLayout) findViewById(R.id.view_header);
        appCenterHeaderLayout = (LinearLayout) findViewById(R.id.app_center_header_layout);
        mAppCenterExtensionLayout = (LinearLayout) findViewById(R.id.app_center_extension_layout);
        // The header view is detached from any previous parent before being added, because a view
        // can have only one parent.
        View headerView = appCenterManager.getHeaderView();
        if (headerView != null) {
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams getLinearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (headerView.getParent() != null)
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            headerContainer.addView(headerView, getLinearLayoutParams);
        }
        initBannerShow();

        View extensionView = appCenterManager.getExtensionView();
        if (extensionView != null) {
            mAppCenterExtensionLayout.setVisibility(View.VISIBLE);
            mAppCenterExtensionLayout.removeAllViews();
            if (extensionView.getParent() != null)
                ((ViewGroup) extensionView.getParent()).removeView(extensionView);
            mAppCenterExtensionLayout.addView(extensionView);
        }

        customPullLayout.setPullRefreshAble(true);
        // Each refresh reloads the active view from the server, and its loadComplete stops the
        // spinner while holding the uniqueInstance lock.
        customPullLayout.setOnRefreshListener(new CustomPullLayout.onRefreshListener() {
            @Override
            public void refresh() {
                if (!categoryShow) {
                    appView.loadData(null, new MXAppCenterView.OnAppCenterViewLoadCallBack() {

                        @Override
                        public void loadComplete() {
                            synchronized (uniqueInstance) {
                                customPullLayout.stopRefresh();
                            }
                        }

                    });
                } else {
                    categoryView.loadData(new MXAppCenterView.OnAppCenterViewLoadCallBack() {
                        @Override
                        public void loadComplete() {
                            synchronized (uniqueInstance) {
                                customPullLayout.stopRefresh();
                            }
                        }
                    });
                }
                // The banner and the extension are refreshed right away, without waiting for the
                // app load to finish.
                initBannerShow();
                if (appCenterManager.getRefreshExtensionListener() != null) {
                    appCenterManager.getRefreshExtensionListener().onExtensionRefresh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (appCenterManager != null) {
            // The manager is pointed at whichever view is shown, and cleared again in onPause.
            if (!categoryShow) {
                appCenterManager.setAppView(appView);
            } else {
                appCenterManager.setAppView(categoryView);
            }
            // A network switch reported through the manager reloads the screen for the new
            // network.
            appCenterManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int netId) {
                    netWorkChange(netId);
                }
            });
        }
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null)
            return;
        // A differing id means the network changed while the screen was away; netWorkChange reads
        // the new id from the cache itself and does not use the value passed in.
        if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()) {
            netWorkChange(currentNetId);
        } else {
            //判断是否标记了强制刷新
            if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                // With the force-refresh mark set, the active view reloads from the server; the
                // category view clears the mark when its server load succeeds.
                if (MXContext.getInstance().checkAppForceRefreshMark()) {
                    if (!categoryShow)
                        appView.loadData(true);
                    else
                        categoryView.loadData(true);
                } else {
                    // The thread only posts a task with runOnUiThread, so the local list read and
                    // the load both run on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //根据DB中是否有缓存,决定是否从服务器刷新
                                    List<AppInfo> list = AppCenterController.getInstance().loadAppList(MXAppCenterActivity.this, currentUserInfo.getCurrentIdentity().getId());
                                    // An empty or null local list counts as a first install and
                                    // triggers a server load; otherwise the view rebuilds from
                                    // local data. Example: zero stored apps give loadData(true),
                                    // five stored apps give loadData(false).
                                    boolean firstInstall = false;
                                    if (list == null || list.isEmpty()) {
                                        firstInstall = true;
                                    }
                                    if (!categoryShow)
                                        appView.loadData(firstInstall);
                                    else {
                                        if (list == null || list.isEmpty())
                                            categoryView.loadData(true);
                                        else
                                            categoryView.loadData(false);
                                    }
                                }
                            });
                        }

                    }.start();
                }
            } else {
                // Same local-store check as above, used when force refresh is not configured.
                new Thread() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //根据DB中是否有缓存,决定是否从服务器刷新
                                List<AppInfo> list = AppCenterController.getInstance().loadAppList(MXAppCenterActivity.this, currentUserInfo.getCurrentIdentity().getId());
                                boolean firstInstall = false;
                                if (list == null || list.isEmpty()) {
                                    firstInstall = true;
                                }
                                if (!categoryShow)
                                    appView.loadData(firstInstall);
                                else {
                                    if (list == null || list.isEmpty())
                                        categoryView.loadData(true);
                                    else
                                        categoryView.loadData(false);
                                }
                            }
                        });
                    }

                }.start();
            }
        }

        // On both paths the monitors that onPause turned off are turned on again.
        if (!categoryShow) {
            appView.enableAppChangeMonitor();
            appView.enableAppNetworkMonitor();
        } else {
            categoryView.enableAppChangeMonitor();
            categoryView.enableAppNetworkMonitor();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters the view so the manager stops reaching it while paused, then stops both
        // monitors and closes any edit before super.onPause runs.
        if (appCenterManager != null) {
            appCenterManager.clearAppView();
        }
        if (!categoryShow) {
            appView.disableAppNetworkMonitor();
            appView.disableAppChangeMonitor();
            appView.endEdit();
        } else {
            categoryView.disableAppNetworkMonitor();
            categoryView.disableAppChangeMonitor();
            categoryView.endEdit();
        }
        super.onPause();
    }

    /**
     * Updates currentNetId before reloading, so the next onResume does not detect the same switch
     * again; new_netID is not read.
     */
    protected void netWorkChange(final int new_netID) {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null)
            return;
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        if (!categoryShow)
            appView.reLoad();
        else
            categoryView.reLoad();
        initBannerShow();
    }

    /**
     * Each call builds a new banner and replaces the old one, or hides the header area when
     * banners are turned off.
     */
    private void initBannerShow() {
        if (MXKit.getInstance().getKitConfiguration().isBannerShow()) {
            appCenterHeaderLayout.setVisibility(View.VISIBLE);
            mxBannerViewPaper = new MXBannerViewPaper(MXAppCenterActivity.this);
            appCenterHeaderLayout.removeAllViews();
            appCenterHeaderLayout.addView(mxBannerViewPaper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            appCenterHeaderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes within 1000 ms of the last accepted one are ignored. Example: accepted at t = 0,
        // skipped at 600, accepted at 1200; a skipped change does not move lastTimeClick.
        long nowTimeClick = System.currentTimeMillis();
        if (nowTimeClick - lastTimeClick < 1000) {
            return;
        }
        lastTimeClick = nowTimeClick;
        initBannerShow();
    }

    @Override
    protected void onStart() {

        super.onStart();

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};

        // Collects only the permissions not yet granted.
        List<String> listPermissionsNeeded = new ArrayList<String>();

        for (int i = 0; i < perms.length; i++) {
            if (ContextCompat.checkSelfPermission(this, perms[i]) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(perms[i]);
            }
        }

        // The request goes through the parent activity, and only on API 23 or later, where runtime
        // permissions exist; without a parent nothing is requested here, and 2001 is the request
        // code handed back to the parent's onRequestPermissionsResult.
        if (!listPermissionsNeeded.isEmpty() && getParent() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getParent().requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2001);
        }
    }
}
