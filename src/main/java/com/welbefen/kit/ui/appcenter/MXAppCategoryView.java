/*
 * Shows the app center grouped by category, stacking one title row and one MXAppCenterView grid
 * per category. A load with cache reload reads the locally stored app list, asks the server for
 * the user's apps, merges the answer into the local store and then rebuilds from local category
 * data. A load without reload only rebuilds from local data. Rebuilding sorts the categories, then
 * on the main thread reuses or inflates one row per category, keyed by category app id in
 * categoryAppViewMap. Edit, delete and monitor switches fan out over every cached row, and each
 * row's callbacks call back here to reload, start editing in all rows, or save a new order.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MXAppCategoryView extends LinearLayout {

    private Context mContext;
    /**
     * Pull-to-refresh callback, set only by loadData(callBack) and kept afterwards, so later
     * server answers also end editing and call loadComplete.
     */
    private MXAppCenterView.OnAppCenterViewLoadCallBack callBack;
    /**
     * Read in every constructor and again in reLoad; while it is null, loadData does nothing and a
     * finished drag saves no order.
     */
    private UserAccount currentUserInfo = null;
    /**
     * 应用分类总对象列表
     */
    private List<AppCategoryInfo> categoryInfoList = new ArrayList<>();
    /**
     * 应用分类列表视图缓存Map
     */
    private Map<String, View> categoryAppViewMap = new HashMap<>();

    public MXAppCategoryView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    public MXAppCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    public MXAppCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    /**
     * Pull-to-refresh entry: remembers the callback, then always takes the server path.
     */
    public void loadData(MXAppCenterView.OnAppCenterViewLoadCallBack callBack) {
        this.callBack = callBack;
        loadData(true);
    }

    /**
     * With true the result arrives asynchronously through requestUserApps, which ends by calling
     * this method again with false; with false the rows are rebuilt from local data only.
     */
    public void loadData(boolean isNeedReloadCache) {
        if (currentUserInfo == null)
            return;
        // The identity id, not the network id, keys the local app list, the saved order and the
        // server request.
        final int currentLoginUserNetId = currentUserInfo.getCurrentIdentity().getId();
        if (isNeedReloadCache) {
            // The local list is handed to requestUserApps so the server answer can be compared
            // against it.
            List<AppInfo> apps = AppCenterController.getInstance().loadAppList(mContext, currentLoginUserNetId);
            requestUserApps(apps);
        } else {
            List<AppCategoryInfo> appHomeCategories = HandleAppCenterData.getInstance().getCategoryApps(mContext);
            //应用分类列表为空时,终止编辑模式
            if (appHomeCategories.isEmpty() && MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null) {
                MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
            }
            // Cleared and refilled rather than replaced, so notifyDataSetChanged always reads the
            // same list object.
            this.categoryInfoList.clear();
            this.categoryInfoList.addAll(appHomeCategories);
            //按显示顺序降序排列,相同时按网络ID,再按分类ID升序排列
            Collections.sort(this.categoryInfoList, new Comparator<AppCategoryInfo>() {
                @Override
                public int compare(AppCategoryInfo categoryInfo1, AppCategoryInfo categoryInfo2) {
                    // Example: display orders 5 and 3 give 3 - 5 = -2, so order 5 comes first;
                    // equal orders with network ids 2 and 7 put 2 first; equal network ids fall
                    // back to comparing oid.
                    if (categoryInfo2.getDisPlayOrder() == categoryInfo1.getDisPlayOrder()) {
                        int c_id1;
                        int c_id2;
                        if (categoryInfo2.getNetWorkId() == categoryInfo1.getNetWorkId()) {
                            c_id1 = categoryInfo1.getOid();
                            c_id2 = categoryInfo2.getOid();
                        } else {
                            c_id1 = categoryInfo1.getNetWorkId();
                            c_id2 = categoryInfo2.getNetWorkId();
                        }
                        return c_id1 - c_id2;
                    } else {
                        return categoryInfo2.getDisPlayOrder() - categoryInfo1.getDisPlayOrder();
                    }

                }
            });
            //主线程
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The rebuild runs as a task posted to the main looper, so it happens after
                    // this call returns and on the main thread, where views must be changed.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Rebuilds the rows in sorted order: a category whose app id is in the cache reuses its row,
     * any other inflates a new one, and every row is then rebound to the category's current name,
     * apps and id.
     */
    private void notifyDataSetChanged() {
        //移除所有应用分类列布
        this.removeAllViews();
        // Collects only the rows used in this pass; swapping it in at the end drops rows of
        // categories that have disappeared.
        Map<String, View> tmpCategoryAppViewMap = new HashMap<String, View>();
        //遍历生成
        for (AppCategoryInfo categoryInfo : categoryInfoList) {
            View categoryAppView;
            ViewHolder holder;
            if (!this.categoryAppViewMap.containsKey(categoryInfo.getCategoryAppId())) {
                //没有找到缓存
                holder = new ViewHolder();
                // The holder is stored as the row's tag, so later passes and the fan-out methods
                // reach the title and grid without findViewById.
                categoryAppView = View.inflate(mContext, R.layout.mx_app_category_list_item, null);
                holder.title = (TextView) categoryAppView.findViewById(R.id.mx_app_category_list_item_title);
                holder.appCenterView = (MXAppCenterView) categoryAppView.findViewById(R.id.app_center_view);
                categoryAppView.setTag(holder);
                tmpCategoryAppViewMap.put(categoryInfo.getCategoryAppId(), categoryAppView);
                this.addView(categoryAppView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                //从缓存获取
                categoryAppView = this.categoryAppViewMap.get(categoryInfo.getCategoryAppId());
                if (categoryAppView != null) {
                    holder = (ViewHolder) categoryAppView.getTag();
                } else {
                    holder = null;
                }
                // Registered again under the same id so the reused row survives the cache swap; it
                // is detached from any parent before being added, because ViewGroup.addView
                // rejects a child that still has a parent.
                tmpCategoryAppViewMap.put(categoryInfo.getCategoryAppId(), categoryAppView);
                //先移除
                if (categoryAppView.getParent() != null)
                    ((ViewGroup) categoryAppView.getParent()).removeView(categoryAppView);
                //再添加进布局
                this.addView(categoryAppView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Captured as final so the drag-end callback saves the order for this row's category.
            final String caAppId = categoryInfo.getCategoryAppId();

            //分类内拖动
            if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_drag_enable", true))
                holder.appCenterView.setGridViewEditEnable(true);
            else
                holder.appCenterView.setGridViewEditEnable(false);
            // Reused rows are rebound too, so changed names or app lists appear without inflating
            // new views.
            holder.title.setText(categoryInfo.getCategoryName());
            holder.appCenterView.setIsCategoryPage(true);//设置为分类内具体应用的ListView类型
            holder.appCenterView.loadCategoryData(categoryInfo.getChildApps());//加载对应分类应用列表
            // The grid gets the numeric oid as a string, while the cache and the saved order use
            // the category app id.
            holder.appCenterView.setCurrentCategoryId(String.valueOf(categoryInfo.getOid()));//设置对应分类ID
            // A fresh listener is set on each rebuild, replacing the one from the previous pass.
            holder.appCenterView.setCategoryChangeListener(new AppCenterCategoryActivity.CategoryChangeListener() {
                @Override
                public void gridCategoryReLoadData() {
                    //重新加载分类和分类内应用
                    loadData(false);
                }

                @Override
                public void gridEditStart() {
                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null)
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onStartEditMode();
                    // Starting a drag in one grid puts the grids of every category into edit and
                    // delete mode.
                    handleEditStatus();
                }

                @Override
                public void gridEditEnd(List<String> newApps) {
                    if (currentUserInfo == null)
                        return;
                    //重新更新顺序存到DB中
                    final int currentLoginUserNetId = currentUserInfo.getCurrentIdentity().getId();
                    // newApps is the grid's new order, written for this category under the current
                    // identity id.
                    DBStoreHelper.getInstance(mContext).updateCategoryAppsOrder(caAppId, newApps, currentLoginUserNetId);
                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null)
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                }
            });
        }
        //替换新的缓存对象Map
        this.categoryAppViewMap.clear();
        this.categoryAppViewMap.putAll(tmpCategoryAppViewMap);
    }


    /**
     * 请求app列表的数据
     */
    private void requestUserApps(final List<AppInfo> list) {

        // This local variable shadows the callBack field, which is why the field is reached
        // through MXAppCategoryView.this inside.
        WBViewCallBack callBack = new WBViewCallBack(MXAppCategoryView.this.mContext) {
            @Override
            public void success(Object obj) {
                // When no pull-to-refresh callback has been stored, editing is not ended here.
                if (MXAppCategoryView.this.callBack != null) {
                    endEdit();
                    MXAppCategoryView.this.callBack.loadComplete();
                }
                //清除标志位 表示已经刷新
                if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh())
                    MXContext.getInstance().clearAppForceRefreshMark();
                // A null answer returns before loadData(false), so the rows are not rebuilt on
                // this path.
                if (obj == null) {
                    return;
                }
                List<AppInfo> apps = (ArrayList<AppInfo>) obj;
                List<AppInfo> updateAppList = new ArrayList<>();
                // Each server app goes into the update list, and a local app with the same
                // non-empty app id is removed from list, so afterwards list holds only local apps
                // the server no longer returned. Example: local A, B, C and server A, C, D leave
                // list = [B] and updateAppList = [A, C, D].
                for (int i = 0; i < apps.size(); i++) {
                    AppInfo serialR = apps.get(i);
                    String appId = serialR.getApp_id();
                    if (list != null && !list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {
                            AppInfo appInfo = list.get(j);
                            if (appInfo.getApp_id() != null && !"".equals(appInfo.getApp_id()) && appInfo.getApp_id().equals(appId)) {
                                //剔除重复的应用,让其更新
                                list.remove(appInfo);
                                break;
                            }
                        }
                    }

                    updateAppList.add(serialR);
                }
                //更新入库
                if (!updateAppList.isEmpty()) {
                    AppCenterController.getInstance().updateAppList(mContext, updateAppList);
                }
                //移除服务器未返回的本地应用
                if (list != null && !updateAppList.isEmpty()) {
                    DBStoreHelper.getInstance(mContext).removeAppList(list);
                }
                // Rebuilds the rows from the merged local data.
                loadData(false);
            }

            @Override
            public void failure(MXError error) {
                if (MXAppCategoryView.this.callBack != null) {
                    endEdit();
                    MXAppCategoryView.this.callBack.loadComplete();
                }
                // On failure the rows are still rebuilt from whatever local data exists.
                loadData(false);
            }
        };

        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserInfo.getCurrentIdentity().getId(), -1, callBack);
    }

    /**
     * Re-reads the current user, whose identity may have changed, and returns when the user or
     * identity is missing; otherwise reloads through the server.
     */
    public void reLoad() {
        this.currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (this.currentUserInfo == null || this.currentUserInfo.getCurrentIdentity() == null)
            return;
        loadData(true);
    }

    /**
     * Like the other fan-out methods, walks the cached rows and skips a null view or a view
     * without a holder.
     */
    public void enableAppChangeMonitor() {
        Iterator iter = this.categoryAppViewMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            View categoryAppView = this.categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                ViewHolder viewHolder = (ViewHolder) categoryAppView.getTag();
                if (viewHolder != null)
                    viewHolder.appCenterView.enableAppChangeMonitor();
            }
        }
    }

    public void disableAppChangeMonitor() {
        Iterator iter = this.categoryAppViewMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            View categoryAppView = this.categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                ViewHolder viewHolder = (ViewHolder) categoryAppView.getTag();
                if (viewHolder != null)
                    viewHolder.appCenterView.disableAppChangeMonitor();
            }
        }
    }

    /**
     * Called before loadComplete and from the activity's onPause; turns off edit mode and the
     * delete marks in every row.
     */
    public void endEdit() {
        Iterator iter = this.categoryAppViewMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            View categoryAppView = this.categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                ViewHolder viewHolder = (ViewHolder) categoryAppView.getTag();
                if (viewHolder != null) {
                    viewHolder.appCenterView.endEdit();
                    viewHolder.appCenterView.disableDeleteStatus();
                }
            }
        }
    }

    public void disableAppNetworkMonitor() {
        Iterator iter = this.categoryAppViewMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            View categoryAppView = this.categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                ViewHolder viewHolder = (ViewHolder) categoryAppView.getTag();
                if (viewHolder != null)
                    viewHolder.appCenterView.disableAppNetworkMonitor();
            }
        }
    }

    public void enableAppNetworkMonitor() {
        Iterator iter = this.categoryAppViewMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            View categoryAppView = this.categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                ViewHolder viewHolder = (ViewHolder) categoryAppView.getTag();
                if (viewHolder != null)
                    viewHolder.appCenterView.enableAppNetworkMonitor();
            }
        }
    }

    /**
     * Counterpart of endEdit: enables the delete marks, then starts edit mode in every row.
     */
    private void handleEditStatus() {
        Iterator iter = this.categoryAppViewMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            View categoryAppView = this.categoryAppViewMap.get(key);
            if (categoryAppView != null) {
                ViewHolder viewHolder = (ViewHolder) categoryAppView.getTag();
                if (viewHolder != null) {
                    viewHolder.appCenterView.enableDeleteStatus();
                    viewHolder.appCenterView.startEditMode();
                }
            }
        }
    }

    /**
     * Holds the title and grid found in an inflated category row.
     */
    class ViewHolder {
        TextView title;
        MXAppCenterView appCenterView;

        public ViewHolder() {
        }
    }
}
