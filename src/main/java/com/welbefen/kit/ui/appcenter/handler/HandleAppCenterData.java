/*
 * Filters and reshapes the current user's app-center list into the data for each view: the home
 * grid, the category sections, the grouped all-apps grid and the list of native apps to install or
 * upgrade. Items of type 0 are categories, and their getApps list holds child oids. Child apps are
 * looked up in DBStoreHelper by the identity id and child oid, or in the AllAppInfo list when one
 * is given. The shared filter keeps apps marked common use "Y" that are not hidden, and drops
 * intranet-enabled apps when the app-center manager asks for network filtering. Grid methods pad
 * each group with placeholder items up to a full row of columns.
 */
package com.welbefen.kit.ui.appcenter.handler;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class HandleAppCenterData {

    /**
     * Created lazily by getInstance; the private constructor stops other instances from being
     * made.
     */
    private static HandleAppCenterData instance;


    private HandleAppCenterData() {

    }

    public static HandleAppCenterData getInstance() {
        if (instance == null) {
            instance = new HandleAppCenterData();
        }
        return instance;
    }

    /**
     * 处理 首页的数据显示
     *
     * @param context
     * @param list 原始的App数据
     * @return
     */
    public List<AppInfo> handleMainData(Context context, List<AppInfo> list) {
        // Returns an empty list when there is no current user or identity, and the input list is
        // then never read.
        List<AppInfo> appList = new ArrayList<>();
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int oid = currentUser.getCurrentIdentity().getId();
            for (AppInfo item : list) {
                //add加号
                if (item.isAppCenterAddButton()) {
                    appList.add(item);
                    continue;
                }
                //分类APP中没有分类，是否直接现在所有APP 且 所有APP都是不带分类的
                if (ResourceUtil.getConfBoolean(context, "mx_appcenter_no_category_show_all", false)) {
                    // 这种情况下只显示非分类app（类型0为分类）
                    if (item.getType() != 0) {
                        if (!item.isHidden() && TextUtils.equals("Y", item.getCommonUse())) {
                            appList.add(item);
                        }
                    }
                    continue;
                }

                // A category appears once if at least one child passes the filter; break stops at
                // the first match. Example: children [a, b], a is hidden and b is a visible
                // common-use app, so the category is added when b is checked.
                if (item.getType() == 0) {
                    List<String> childApps = item.getApps();
                    if (childApps != null && !childApps.isEmpty()) {
                        // 过滤分类下的非常用app
                        for (String childAppOid : childApps) {
                            AppInfo app = DBStoreHelper.getInstance(context).queryAppByOid(oid, childAppOid);
                            if (app != null && !app.isHidden()
                                    && TextUtils.equals("Y", app.getCommonUse())
                                    && (!MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet() || !app.isIntranet_enable())) {
                                appList.add(item);
                                break;
                            }
                        }
                    }
                } else {
                    //非分类类型的 处理
                    if (item.getCategories() == null || item.getCategories().isEmpty()) {
                        //非分类下
                        if (TextUtils.equals("Y", item.getCommonUse())) {
                            appList.add(item);
                        }
                    }
                }
            }

        }
        return appList;
    }

    /**
     * 根据分类下的app id获取分类下的应用
     * 在分类下的 只有 内外网隐藏 和常用下的 app 才需要处理
     * @param mContext
     * @param appids
     * @return
     */
    public List<AppInfo> getAppInfoByCategoryId(Context mContext, List<String> appids) {
        // Returns null, not an empty list, when appids is null or empty, so callers must check for
        // null.
        List<AppInfo> list = null;
        if (appids != null && !appids.isEmpty()) {
            list = new ArrayList<>();
            // Needs a current user with an identity; unlike handleMainData, this method has no
            // null check first.
            int oid = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            for (String childAppOid : appids) {
                AppInfo app = DBStoreHelper.getInstance(mContext).queryAppByOid(oid, childAppOid);
                // An app that is not found passes this check and is then rejected below by the
                // null test.
                if (app != null && MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet() && app.isIntranet_enable()) {
                    //需要过滤外网并且app在外网隐藏
                    continue;
                }
                if (app != null && TextUtils.equals("Y", app.getCommonUse()) && !app.isHidden())
                    list.add(app);
            }
        }
        return list;
    }

    /**
     * 添加占位符
     *
     * @param list
     */
    public List<AppInfo> addPlaceHolder(List<AppInfo> list, Context context, int appCOunt) {
        // Pads the list in place to a multiple of appCOunt. Example: 10 apps and 4 columns give a
        // remainder of 2, so 2 placeholders are added for 12 in all. With a remainder of 0 nothing
        // is added.
        int remainder = list.size() % appCOunt;
        int addCount = 0;
        if (remainder > 0) {
            //需要添加占位符
            addCount = appCOunt - remainder;
        }
        for (int i = 0; i < addCount; i++) {
            AppInfo info = new AppInfo();
            info.setPlaceHolder(true);
            list.add(info);
        }
        return list;
    }

    /**
     * Returns an empty string for null input. A category returns the app ids of its filtered
     * children joined by commas, such as "a,b", or an empty string when none pass. Any other app
     * returns its own app id.
     */
    public String getAppIds(Context mContext, AppInfo appInfo) {
        if (appInfo == null) {
            return "";
        }
        if (appInfo.getType() == 0) {
            //分类类型，拼接分类下的appid
            List<AppInfo> childs = getAppInfoByCategoryId(mContext, appInfo.getApps());
            StringBuilder builder = new StringBuilder();
            if (childs != null) {
                for (int i = 0; i < childs.size(); i++) {
                    if (i == 0) {
                        builder.append(childs.get(i).getApp_id());
                    } else {
                        builder.append(",");
                        builder.append(childs.get(i).getApp_id());
                    }
                }
            }
            return builder.toString();
        } else {
            return appInfo.getApp_id();
        }
    }

    /**
     * 返回需要自动更新和安装的APP列表（如果当前用户有应用，但是没有安装的情况下 也会在这儿自动下载）
     *
     * @param mContext
     * @return
     */
    public List<AppInfo> getAutoUpgradeOrInstallApp(Context mContext) {

        List<AppInfo> list = new ArrayList<>();
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int userId = currentUser.getCurrentIdentity().getId();
            List<AppInfo> apps = new AppCenterService().loadAppList(mContext, userId);
            for (AppInfo app : apps) {
                //不常用的过滤
                if (TextUtils.equals(app.getCommonUse(), "N")) {
                    continue;
                }
                int appType = app.getType();
                if (appType == 0) {
                    //如果是分类的app 就不做处理
                    continue;
                } else if (appType == 3) {
                    //native 的app
                    int versionCode = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(mContext, app);
                    int maxVersionCode = app.getVersion_code();
                    // A current version of 0 means the app is not installed, so it is added.
                    // Otherwise it is added only when the server version is newer: installed 5 and
                    // server 7 gives an upgrade.
                    if (versionCode == 0) {
                        //没有安装
                        list.add(app);
                    } else if (maxVersionCode > versionCode) {
                        list.add(app);
                    }
                }
            }
        }
        return list;

    }

    public List<AppCategoryInfo> getCategoryApps(Context mContext) {
        List<AppCategoryInfo> list = new ArrayList<>();
        //额外的处理 创建一个其他类的APP
        AppCategoryInfo other = new AppCategoryInfo();
        if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_other_position_first")) {
            other.setDisPlayOrder(Integer.MAX_VALUE);
        } else {
            other.setDisPlayOrder(-1);
        }

        other.setCategoryName(mContext.getString(R.string.mx_app_category_others));
        other.setCategoryAppId(mContext.getString(R.string.mx_app_category_others_app_id));
        other.setOid(Integer.valueOf(mContext.getString(R.string.mx_app_category_others_app_oid)));
        other.setChildApps(new ArrayList<>());

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int oid = currentUser.getCurrentIdentity().getId();
            List<AppInfo> appInfos = new AppCenterService().loadAppList(mContext, oid);

            for (AppInfo item : appInfos) {
                // A common-use category becomes a section only when getAppInfoByCategoryId returns
                // at least one child that passes the filter.
                if (item.getType() == 0) {
                    //需要添加的是常用下的APP
                    if (!TextUtils.equals("Y", item.getCommonUse())) {
                        continue;
                    }
                    //扩展APP中添加--所有分类APP（常用）
                    AppCategoryInfo categoryInfo = new AppCategoryInfo();
                    categoryInfo.setCategoryName(item.getName());
                    categoryInfo.setDisPlayOrder(item.getApp_order());
                    categoryInfo.setCategoryAppId(item.getApp_id());
                    categoryInfo.setNetWorkId(item.getNetwork_id());
                    categoryInfo.setOid(item.getOid());

                    List<AppInfo> childApps = getAppInfoByCategoryId(mContext, item.getApps());
                    if (childApps != null && !childApps.isEmpty()) {
                        categoryInfo.setChildApps(childApps);
                        list.add(categoryInfo);
                    }
                } else {
                    //处理其它的app
                    if (item.getCategories() == null && TextUtils.equals("Y", item.getCommonUse()) && !item.isHidden()) {
                        //既不在分类下 在常用下 且没有隐藏
                        other.getChildApps().add(item);
                    }
                }
            }
            // The "other" group is added only when it has apps, and goes first or last depending
            // on the same flag.
            if (!other.getChildApps().isEmpty()) {
                if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_other_position_first")) {
                    list.add(0, other);
                } else {
                    list.add(other);
                }
            }
        }
        return list;
    }

    /**
     * 处理扩展APP 所有分类APP的情况
     *
     * @param mContext
     * @param appEntityList
     * @param numColumns
     * @return
     */
    public List<GroupApp> handleGroupApps(Context mContext, AllAppInfo appEntityList, int numColumns) {
        // Returns an empty list for null input or an empty all-app list.
        List<GroupApp> resultApps = new ArrayList<>();
        if (appEntityList == null) {
            return resultApps;
        }
        //分类中的app
        if (appEntityList.getAllAppList() != null && !appEntityList.getAllAppList().isEmpty()) {
            //查出 不在分类下的app
            List<GroupApp> others = new ArrayList<>();
            for (AppInfo item : appEntityList.getAllAppList()) {
                GroupApp app = parseGroupApp(item);
                //查出不在类型下的app
                if (item.getCategories() == null || appEntityList.getAllAppList().isEmpty()) {
                    //其它类型
                    app.setCategoryOid(Integer.valueOf(mContext.getString(R.string.mx_app_category_others_app_oid)));
                    app.setCategoryName(mContext.getString(R.string.mx_app_category_others));
                    if (!app.isHidden())
                        others.add(app);
                }
            }

            //分类中的app列表
            List<List<GroupApp>> list = new ArrayList<>();
            if (appEntityList.getAllCategoryList() != null && !appEntityList.getAllCategoryList().isEmpty()) {
                for (AppInfo item : appEntityList.getAllCategoryList()) {
                    List<GroupApp> childApps = new ArrayList<>();
                    if (item.getApps() != null && !item.getApps().isEmpty()) {
                        List<String> ids = item.getApps();
                        for (String id : ids) {
                            // Children are resolved from the given all-app list by oid, not from
                            // the database; missing or hidden children are skipped.
                            AppInfo pp = getAppInfoByOid(id, appEntityList.getAllAppList());
                            if (pp == null || pp.isHidden()) {
                                continue;
                            }
                            GroupApp app = parseGroupApp(pp);
                            app.setCategoryOid(item.getOid());
                            app.setCategoryName(item.getName());
                            childApps.add(app);
                        }
                        // The list is added even when every child was skipped; addGroupPlaceHolder
                        // returns an empty group unchanged, so such a category adds nothing.
                        list.add(childApps);
                    }
                }
            }

            // Each category is padded on its own so that the next one starts on a new row.
            // Example: 4 columns and 5 apps gives 3 placeholders, for 8 items.
            for (List<GroupApp> apps : list) {
                resultApps.addAll(addGroupPlaceHolder(apps, mContext, numColumns));
            }

            //根据配置将其它类放在最前面或最后面
            if (ResourceUtil.getConfBoolean(mContext, "mx_appcenter_other_position_first")) {
                // The "other" group is padded first, then put at index 0 or at the end.
                resultApps.addAll(0, addGroupPlaceHolder(others, mContext, numColumns));
            } else {
                resultApps.addAll(addGroupPlaceHolder(others, mContext, numColumns));
            }
        }
        return resultApps;
    }

    /**
     * 将AppInfo转成groupApp
     *
     * @param item
     * @return
     */
    private GroupApp parseGroupApp(AppInfo item) {
        // Copies only the AppInfo fields; category oid, category name and the placeholder flag are
        // left for the callers to set.
        GroupApp app = new GroupApp();
        app.setAndroid_launcher(item.getAndroid_launcher());
        app.setApp_id(item.getApp_id());
        app.setType(item.getType());
        app.setDescription(item.getDescription());
        app.setId(item.getId());
        app.setOid(item.getOid());
        app.setAvatar_url(item.getAvatar_url());
        app.setIs_default_install(item.isIs_default_install());
        app.setName(item.getName());
        app.setNetwork_id(item.getNetwork_id());
        app.setPackage_name(item.getPackage_name());
        app.setUpgrade_info_url(item.getUpgrade_info_url());
        app.setUrl(item.getUrl());
        app.setCurrent_user_id(item.getCurrent_user_id());
        app.setApp_order(item.getApp_order());
        app.setShow_in_flipper(item.getShow_in_flipper());
        app.setVersion(item.getVersion());
        app.setVersion_code(item.getVersion_code());
        app.setMax_version_fingerprint(item.getMax_version_fingerprint());
        app.setMax_version_size(item.getMax_version_size());
        app.setAuth_enable(item.isAuth_enable());
        app.setApps(item.getApps());
        app.setBundled_install(item.isBundled_install());
        app.setCategories(item.getCategories());
        app.setFlipper_avatar_url(item.getFlipper_avatar_url());
        app.setProgressText(item.getProgressText());
        app.setHidden(item.isHidden());
        app.setInternet_enable(item.isInternet_enable());
        app.setIntranet_enable(item.isIntranet_enable());
        app.setCommonUse(item.getCommonUse());
        return app;
    }

    /**
     * Results follow the order of getAddAppOids, with hidden apps dropped. Every matching app is
     * added, so a repeated oid adds the same app again.
     */
    public List<AppInfo> getAddedApps(AllAppInfo infos) {
        List<AppInfo> list = new ArrayList<>();
        if (infos == null || infos.getAllAppList() == null || infos.getAllAppList().isEmpty()) {
            return list;
        }
        List<String> oids = infos.getAddAppOids();
        if (oids != null && !oids.isEmpty()) {
            for (String oid : oids) {
                for (AppInfo app : infos.getAllAppList()) {
                    // The int oid is compared in its string form, because the added oids are
                    // strings.
                    if (TextUtils.equals(oid, String.valueOf(app.getOid()))) {
                        if (!app.isHidden()) {
                            list.add(app);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the first app whose oid in string form equals the given one, or null when there is
     * none.
     */
    private AppInfo getAppInfoByOid(String oid, List<AppInfo> list) {
        for (AppInfo app : list) {
            if (TextUtils.equals(oid, String.valueOf(app.getOid()))) {
                return app;
            }
        }
        return null;
    }

    /**
     * 健group app 补齐占位符 需要根据app所在的分类进行补齐
     *
     * @param groupApps
     * @param mContext
     * @param columNum
     * @return
     */
    private List<GroupApp> addGroupPlaceHolder(List<GroupApp> groupApps, Context mContext, int columNum) {
        // The early return is needed because the placeholders below copy their category from
        // get(0), which would fail on an empty list.
        if (groupApps.isEmpty()) {
            return groupApps;
        }
        int remainder = groupApps.size() % columNum;
        int addcount = 0;
        if (remainder > 0) {
            addcount = columNum - remainder;
        }
        for (int i = 0; i < addcount; i++) {
            GroupApp app = new GroupApp();
            // Placeholders take the first app's category oid and name so that they stay inside
            // that category's group.
            app.setCategoryOid(groupApps.get(0).getCategoryOid());
            app.setCategoryName(groupApps.get(0).getCategoryName());
            app.setPlaceHolder(true);
            groupApps.add(app);
        }
        return groupApps;
    }


}
