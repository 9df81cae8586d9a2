/*
 * Talks to the app-store and upgrade endpoints and turns their JSON replies into AppInfo,
 * AppUpgradeInfo, OcuImageInfo and AllAppInfo objects. Each request method fills a RequestParams
 * object and wraps the parsing in an anonymous MXHttpCallBack. That callback reports through its
 * mCallBack field, while the caller's WBViewCallBack is attached with setViewCallBack before
 * MXHttpClientAsync.execute runs the request. loadCurrentNetworkApps and loadAllApps also
 * reconcile the server's app list with the apps stored through DBStoreHelper, using the identity
 * id of the current MXCacheManager session. deleteApp and getAppSSOToken update local state on
 * success.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no fields, so each call is independent and its state lives only in the request objects and
 * callbacks it creates.
 */
public class AppCenterService {

    /**
     * Asks upgradeUrl whether a build newer than versionCode exists and delivers an
     * AppUpgradeInfo, which is filled in only when an upgrade is found.
     */
    public void getAppUpgradeInfo(String upgradeUrl, final int versionCode, WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setHeaders(null);
        params.setRequestType(MXMethod.GET);
        List<NameValuePair> param = new ArrayList<>();
        // Sent as a query parameter so the server knows the caller's build number; the comparison
        // itself still happens locally in success.
        param.add(new BasicNameValuePair("version_code", String.valueOf(versionCode)));
        params.setParams(param);
        // The caller's upgradeUrl is inserted into the generic server-request interface, so this
        // check can point at any upgrade server.
        params.setWbinterface(MXInterface.COMMON_SERVER_REQUEST.insertParam(upgradeUrl));

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();
                // A null reply still produces a success carrying an empty AppUpgradeInfo, whose
                // needUpgrade flag was never set to true.
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    int newVersionCode = jsonObject.getIntValue("version_code");
                    // fastjson getIntValue gives 0 for a missing key, so a reply without
                    // version_code never counts as newer than a non-negative versionCode. For
                    // example, current 5 and server 6 fill the object, while server 5 leaves it
                    // empty.
                    if (newVersionCode > versionCode) {//大于当前版本才升级
                        appUpgradeInfo.setNeedUpgrade(true);
                        appUpgradeInfo.setApp_name(jsonObject.getString("app_name"));
                        String date = jsonObject.getString("created_at");
                        // The ISO 8601 timestamp is reformatted into a short year-month-day form
                        // without zero padding, for display.
                        date = SystemDateUtils.iso8601ToCustomerDate(date, "yyyy-M-d");
                        appUpgradeInfo.setUpdateTime(date);
                        appUpgradeInfo.setSize(jsonObject.getLongValue("size"));
                        appUpgradeInfo.setFingerprint(jsonObject.getString("fingerprint"));
                        appUpgradeInfo.setVersion(jsonObject.getString("version"));
                        appUpgradeInfo.setVersion_code(newVersionCode);
                        appUpgradeInfo.setDescription(jsonObject.getString("description"));
                        appUpgradeInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));
                        appUpgradeInfo.setApp_id(jsonObject.getString("app_id"));
                        appUpgradeInfo.setMandatoryUpgrade(jsonObject.getBooleanValue("mandatory_upgrade"));
                        // The smart (incremental) fields and flag are set only when smart_url is
                        // present and non-empty; otherwise the full upgrade_url is the only
                        // download source.
                        if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                            appUpgradeInfo.setSmart_url(jsonObject.getString("smart_url"));
                            appUpgradeInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                            appUpgradeInfo.setSmartUpgrade(true);
                        }
                    }
                }
                // Success is reported in both outcomes, so callers must check the needUpgrade flag
                // rather than rely on failure to mean "no upgrade".
                mCallBack.success(appUpgradeInfo);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        // The view callback has to be attached before execute, because the request runs
        // asynchronously and may report at any time after that call.
        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);
        httpClientAsync.execute(params);


    }

    /**
     * Fetches the app list from the given interface and parses each entry into an AppInfo. Type 0
     * entries become category records and every other type becomes an installable app.
     */
    public void loadApps(MXInterface inter, final int current_user_id, int requestNetworkID, WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setHeaders(null);
        params.setRequestType(MXMethod.GET);
        params.setWbinterface(inter);
        // A value of -1 means "no explicit network", so the request keeps whatever network id
        // RequestParams uses by default.
        if (requestNetworkID != -1) {
            params.setRequestNetWorkID(requestNetworkID);
        }
        List<NameValuePair> param = new ArrayList<>();
        // Asks the server to include category entries and hidden apps; both are handled in the
        // parsing loop below.
        param.add(new BasicNameValuePair("include_category", String.valueOf(true)));
        param.add(new BasicNameValuePair("include_hidden_apps", String.valueOf(true)));
        params.setParams(param);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONArray jsonArray = (JSONArray) obj;
                // A null reply is passed on as null, while an empty array produces an empty list;
                // callers can therefore tell "no data" apart from "no apps".
                if (jsonArray == null) {
                    mCallBack.success(null);
                    return;
                }

                List<AppInfo> infos = new ArrayList<>();
                if (jsonArray == null || jsonArray.size() == 0) {
                    mCallBack.success(infos);
                    return;
                }

                for (Object object : jsonArray) {
                    JSONObject json = (JSONObject) object;
                    AppInfo info = new AppInfo();
                    // The type read here decides the branch below; 0 is parsed as a category
                    // holding app ids, and anything else as an installable app.
                    int type = json.getIntValue("type");
                    info.setType(json.getIntValue("type"));
                    info.setApp_id(json.getString("app_id"));
                    info.setOid(json.getIntValue("id"));
                    info.setName(json.getString("name"));
                    info.setDescription(json.getString("description"));
                    info.setNetwork_id(json.getIntValue("network_id"));
                    info.setAvatar_url(json.getString("avatar_url"));
                    info.setApp_order(json.getIntValue("display_order"));
                    info.setCurrent_user_id(current_user_id);
                    // getBoolean returns null for a missing key, so absent auth_enable becomes
                    // false instead of failing on unboxing.
                    Boolean auth = json.getBoolean("auth_enable");
                    info.setAuth_enable(auth != null ? json.getBoolean("auth_enable") : false);
                    info.setApp_order(json.getIntValue("display_order"));

                    // Category entries carry only the bundled_install flag and the list of member
                    // app ids taken from "apps"; they get none of the package or version fields.
                    if (type == 0) {
                        info.setBundled_install(json.getBooleanValue("bundled_install"));
                        List<String> apps = new ArrayList<String>();
                        JSONArray categories = json.getJSONArray("apps");
                        for (int i = 0; i < categories.size(); i++) {
                            String category = categories.getString(i);
                            apps.add(category);
                        }
                        info.setApps(apps);

                    } else {

                        // Both native-launcher fields (android_launcher, package_name) and web
                        // fields (url) are copied, so one AppInfo can describe either kind of app.
                        info.setAndroid_launcher(json.getString("android_launcher"));
                        info.setIs_default_install(json.getBooleanValue("is_default_install"));
                        info.setPackage_name(json.getString("package_name"));
                        info.setUpgrade_info_url(json.getString("upgrade_info_url"));
                        info.setUrl(json.getString("url"));
                        info.setCurrent_user_id(current_user_id);
                        info.setVersion(json.getString("version"));
                        info.setVersion_code(json.getIntValue("version_code"));
                        info.setShow_in_flipper(json.getIntValue("show_in_flipper"));
                        info.setFlipper_avatar_url(json.getString("flipper_avatar_url"));

                        // Assigning getBoolean's Boolean to a primitive throws when "hidden" is
                        // absent; the catch keeps AppInfo's default hidden value in that case.
                        try {
                            boolean hidden = json.getBoolean("hidden");
                            info.setHidden(hidden);
                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        List<String> cates = new ArrayList<String>();
                        JSONArray categories = json.getJSONArray("categories");
                        // Categories are set only when the array exists; otherwise the AppInfo
                        // keeps whatever default categories it had.
                        if (categories != null) {
                            for (int i = 0; i < categories.size(); i++) {
                                String category = categories.getString(i);
                                cates.add(category);
                            }
                            info.setCategories(cates);
                        }
                        info.setMax_version_fingerprint(json.getString("max_version_fingerprint"));
                        // The size arrives as a string; a blank value is skipped, and a
                        // non-numeric one is caught so the size stays at its default. For example,
                        // "1048576" becomes 1048576L.
                        String maxVersionSize = json.getString("max_version_size");
                        if (!TextUtils.isEmpty(maxVersionSize)) {
                            try {
                                long length = Long.parseLong(maxVersionSize);
                                info.setMax_version_size(length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Both network flags default to true, so when the server omits
                        // intranet_enable or internet_enable the app stays reachable on that
                        // network.
                        boolean intranetEnable = true;
                        boolean internetEnable = true;
                        try {
                            intranetEnable = json.getBoolean("intranet_enable");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            internetEnable = json.getBoolean("internet_enable");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.setIntranet_enable(intranetEnable);
                        info.setInternet_enable(internetEnable);
                    }

                    infos.add(info);
                }

                // The list keeps the server's order; sorting by display_order is left to
                // consumers, which can use app_order.
                mCallBack.success(infos);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);
        httpClientAsync.execute(params);
    }

    /**
     * Reads the stored app list for the given user id synchronously from the local database, with
     * no network call.
     */
    public List<AppInfo> loadAppList(Context context, int current_user_id) {
        DBStoreHelper helper = DBStoreHelper.getInstance(context);

        return helper.queryAppList(current_user_id);
    }

    /**
     * Convenience overload that subscribes without the full flag, sending full=false.
     */
    public void AddApp(String app_id, int current_user_id, WBViewCallBack viewCallBack) {
        AddApp(app_id, current_user_id, false, viewCallBack);
    }

    /**
     * POSTs app_id to the "my apps" add interface, and the full flag is forwarded as the string
     * "true" or "false".
     */
    public void AddApp(String app_id, int current_user_id, boolean full, WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setHeaders(null);
        params.setFiles(null);
        params.setRequestType(MXMethod.POST);

        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("app_id", app_id));
        param.add(new BasicNameValuePair("full", String.valueOf(full)));

        params.setParams(param);
        params.setWbinterface(MXInterface.APPSTORE_APPS_MINE_ADD);
        MXHttpCallBack callBack = new MXHttpCallBack() {

            @Override
            public void success(Object obj) {
                // Both branches forward the raw reply unchanged, so a null body still counts as
                // success.
                if (obj != null) {
                    mCallBack.success(obj);
                } else {
                    mCallBack.success(obj);
                }

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);
        httpClientAsync.execute(params);
    }

    /**
     * Removes an app from the user's list on the server; app_id is placed in the request path
     * rather than sent as a parameter.
     */
    public void deleteApp(final String app_id, WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.DELETE);
        params.setParams(null);
        params.setWbinterface(MXInterface.APPSTORE_APPS_MINE_DELETE.insertParam(app_id));
        params.setHeaders(null);
        params.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // The local app config is removed only after the server confirms and only when a
                // session with a current identity exists. The identity id used is the session's,
                // not a value the caller supplied.
                if (MXCacheManager.getInstance().getCurrentUser() != null && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
                    int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                    AppCenterController.getInstance().removeAppconfig(app_id, currentUserId);
                }
                // The caller is notified even when no session was found and nothing local was
                // removed.
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);
        httpClientAsync.execute(params);
    }

    /**
     * Refreshes the user's apps from the server, replaces the stored list with the server's,
     * deletes stored apps the server no longer returns, and then tells the UI to reload.
     */
    public void loadCurrentNetworkApps(final Context context, final int current_user_id, int requestNetworkID,
                                       final WBViewCallBack viewCallBack) {

        // The stored list is read before the request is sent. The callback below mutates it,
        // removing matches, so afterwards it holds only apps missing from the server.
        final List<AppInfo> localApps = loadAppList(context, current_user_id);

        WBViewCallBack callBack = new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                // A null list ends processing here without calling viewCallBack, so the caller
                // gets neither success nor failure in that case.
                if (obj == null) {
                    return;
                }
                ArrayList<AppInfo> remoteApps = (ArrayList<AppInfo>) obj;
                List<AppInfo> newApps = new ArrayList<>();
                // Each remote app removes at most one stored app with the same app_id. For
                // example, stored {A,B,C} and remote {A,C,D} leave stored {B}, while newApps
                // becomes {A,C,D}.
                for (int i = 0; i < remoteApps.size(); i++) {
                    AppInfo remoteApp = remoteApps.get(i);
                    String remote_app_id = remoteApp.getApp_id();
                    if (localApps != null && !localApps.isEmpty()) {
                        for (int j = 0; j < localApps.size(); j++) {
                            AppInfo localApp = localApps.get(j);
                            // Stored entries with a null or empty app_id never match, so they stay
                            // in localApps and are removed below along with the other leftovers.
                            if (localApp.getApp_id() != null && !"".equals(localApp.getApp_id())) {
                                if (localApp.getApp_id().equals(remote_app_id)) {
                                    localApps.remove(localApp);
                                    break;
                                }
                            }
                        }
                    }
                    // Every remote app is kept whether or not it matched, so newApps is always the
                    // full server list, not only the additions.
                    newApps.add(remoteApp);
                }
                // An empty server list skips both the update and the removal below, so an empty
                // reply cannot wipe the stored apps.
                if (!newApps.isEmpty()) {
                    AppCenterController.getInstance().updateAppList(mContext, newApps);
                }
                //剩下的localApps已不在服务器列表中，从本地删除
                if (localApps != null && !newApps.isEmpty()) {
                    DBStoreHelper.getInstance(mContext).removeAppList(localApps);
                }
                // The refresh broadcast goes out only when the list was loaded for the identity
                // that is currently active, so a background load for another identity does not
                // reload the visible screen.
                UserAccount session = MXCacheManager.getInstance().getCurrentUser();
                if (session != null && session.getCurrentIdentity() != null && current_user_id == session.getCurrentIdentity().getId()) {
                    Intent intent = new Intent("com.welbefen.appstore.refresh");
                    intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
                    // The broadcast is limited by the kit's signature permission, so only
                    // receivers holding that permission get the reload request.
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }
                // viewCallBack is optional here; the unmodified server list is handed on only
                // after storage and broadcast are done.
                if (viewCallBack != null) {
                    viewCallBack.success(obj);
                }
            }

            @Override
            public void failure(MXError error) {
                Log.i("[AppCenterService]", "[loadCurrentNetworkApps]init load apps error!");
                if (viewCallBack != null) {
                    viewCallBack.failure(error);
                }
            }
        };

        // loadApps delivers its parsed list to the wrapper above, which performs the merge before
        // the caller hears anything.
        loadApps(MXInterface.APPSTORE_APPS_MINE, current_user_id, requestNetworkID, callBack);
    }

    /**
     * Requests a single sign-on token for app_id. A non-empty token is cached per identity and app
     * and then delivered as a String.
     */
    public void getAppSSOToken(final String app_id, WBViewCallBack viewCallBack) {

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONObject json = (JSONObject) obj;
                if (json != null) {
                    String sso_token = json.getString("sso_token");
                    if (sso_token != null && !"".equals(sso_token)) {
                        UserAccount session = MXCacheManager.getInstance().getCurrentUser();
                        // Without a session the method returns without notifying the caller, so
                        // neither success nor failure fires.
                        if (session == null) { //为空本地不缓存
                            return;
                        }
                        int currentUserId = session.getCurrentIdentity().getId();
                        // The cache is keyed by identity id and app_id, so each identity keeps a
                        // separate token for the same app.
                        MXCacheManager.getInstance().cacheAppSSOToken(currentUserId, app_id, sso_token);
                        mCallBack.success(sso_token);
                        return;
                    }
                }
                // A null reply or a missing or empty token is reported as success with null
                // instead of failure.
                mCallBack.success(null);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }
        };


        RequestParams params = new RequestParams();
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("app_id", app_id));
        params.setHeaders(null);
        params.setFiles(null);
        params.setParams(param);
        params.setRequestType(MXMethod.POST);
        params.setWbinterface(MXInterface.APP_SSO_TOKEN);
        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);
        httpClientAsync.execute(params);
    }

    /**
     * Records a launch of the app with the given numeric id through the analysis interface, as a
     * fire-and-forget GET.
     */
    public void logAppLaunch(Context context, final int app_id) {
        RequestParams params = new RequestParams();
        params.setHeaders(null);
        params.setRequestType(MXMethod.GET);
        // The request is marked silent, and the callback below neither forwards results nor
        // handles errors.
        params.setSilent(true);
        params.setWbinterface(MXInterface.ANALYSIS.insertParam("1", String.valueOf(app_id)));

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                LOG.i("AppCenterService", "analysys app success id is:" + app_id);
            }

            @Override
            public void failure(MXError error) {
                //静默不管错误

            }
        };
        // A fresh WBViewCallBack on the given context stands in as the view callback, because the
        // caller provides none.
        callBack.setViewCallBack(new WBViewCallBack(context));
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);
        httpClientAsync.execute(params);
    }

    /**
     * Loads the apps of one category; every entry is parsed as an app, with no type 0 category
     * branch.
     */
    public void loadCategoryApps(Context context, final int current_user_id, int category_id, WBViewCallBack viewCallBack) {

        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setParams(null);
        params.setWbinterface(MXInterface.APPSTORE_APPS_CATEGORY_APPS.insertParam(category_id));
        params.setHeaders(null);
        params.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONArray jsonArray = (JSONArray) obj;

                // Unlike loadApps, both a null reply and an empty array yield null here, so
                // callers cannot tell them apart.
                if (jsonArray == null) {
                    mCallBack.success(null);
                    return;
                }

                if (jsonArray == null || jsonArray.size() == 0) {
                    mCallBack.success(null);
                    return;
                }

                List<AppInfo> infos = new ArrayList<>();
                for (Object object : jsonArray) {
                    JSONObject json = (JSONObject) object;
                    AppInfo info = new AppInfo();
                    info.setOid(json.getIntValue("id"));
                    info.setApp_id(json.getString("app_id"));
                    info.setName(json.getString("name"));
                    info.setDescription(json.getString("description"));
                    info.setType(json.getIntValue("type"));
                    info.setIs_default_install(json.getBooleanValue("is_default_install"));
                    info.setShow_in_flipper(json.getIntValue("show_in_flipper"));
                    info.setFlipper_avatar_url(json.getString("flipper_avatar_url"));
                    info.setNetwork_id(json.getIntValue("network_id"));
                    info.setVersion(json.getString("version"));
                    info.setVersion_code(json.getIntValue("version_code"));
                    info.setAvatar_url(json.getString("avatar_url"));
                    info.setUpgrade_info_url(json.getString("upgrade_info_url"));
                    info.setUrl(json.getString("url"));

                    // As in loadApps, a missing "hidden" key throws on unboxing and is caught,
                    // leaving the default.
                    try {
                        boolean hidden = json.getBoolean("hidden");
                        info.setHidden(hidden);
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                    info.setAndroid_launcher(json.getString("android_launcher"));
                    info.setPackage_name(json.getString("package_name"));
                    info.setCurrent_user_id(current_user_id);
                    // A missing auth_enable turns into false, because getBoolean returns null for
                    // an absent key.
                    Boolean authEnable = json.getBoolean("auth_enable");
                    info.setAuth_enable(authEnable != null ? json.getBoolean("auth_enable") : false);
                    List<String> cates = new ArrayList<String>();
                    JSONArray categories = json.getJSONArray("categories");
                    if (categories != null) {
                        for (int i = 0; i < categories.size(); i++) {
                            String category = categories.getString(i);
                            cates.add(category);
                        }
                        info.setCategories(cates);
                    }
                    // No network-flag or max-version fields are read here, so these AppInfo
                    // objects keep their defaults for those properties.
                    info.setApp_order(json.getIntValue("display_order"));

                    infos.add(info);
                }

                mCallBack.success(infos);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);

        httpClientAsync.execute(params);
    }

    /**
     * Fetches the app-center banner images and delivers an OcuImageInfo holding the server
     * timestamp and a list of picture, title and link items.
     */
    public void getOcusImages(WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setParams(null);
        params.setWbinterface(MXInterface.APPCENTER_OCU_BANNER);
        params.setHeaders(null);
        params.setFiles(null);

        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // A null reply triggers no callback at all, so callers waiting on this request get
                // no answer in that case.
                if (obj != null) {
                    JSONObject jsonObject = (JSONObject) obj;
                    String lastTime = jsonObject.getString("last_timestamps");
                    OcuImageInfo ocuImgInfo = new OcuImageInfo();
                    ocuImgInfo.setLast_timestamps(lastTime);
                    List<OcuImgItemInfo> ocuInfos = new ArrayList<OcuImgItemInfo>();
                    // A missing or empty data array still yields an OcuImageInfo, with an empty
                    // item list.
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray != null && dataArray.size() != 0) {
                        for (int i = 0; i < dataArray.size(); i++) {
                            OcuImgItemInfo itemInfo = new OcuImgItemInfo();
                            JSONObject itemJosn = dataArray.getJSONObject(i);
                            itemInfo.setPic_url(itemJosn.getString("pic_url"));
                            itemInfo.setTitle(itemJosn.getString("title"));
                            itemInfo.setUrl(itemJosn.getString("url"));
                            ocuInfos.add(itemInfo);
                        }
                    }
                    ocuImgInfo.setData(ocuInfos);
                    mCallBack.success(ocuImgInfo);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);

        httpClientAsync.execute(params);
    }

    /**
     * Asks the server for upgrade details of the apps described by updateInfo and delivers a list
     * of AppUpgradeInfo.
     */
    public void getAppAutoUpdateInfo(String updateInfo, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            // updateInfo goes into the URL path, so it is URL-encoded first; if encoding throws,
            // the raw string is used.
            updateInfo = URLEncoder.encode(updateInfo, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setRequestType(MXMethod.GET);
        params.setParams(null);
        params.setWbinterface(MXInterface.APPSTORE_UPDATE_INFO_LIST.insertParam(updateInfo));
        params.setHeaders(null);
        params.setFiles(null);
        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // A null reply is forwarded as success with null, not as an empty list.
                if (obj == null) {
                    mCallBack.success(obj);
                    return;
                }

                JSONArray array = (JSONArray) obj;
                List<AppUpgradeInfo> appUpgradeInfos = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();
                    // No version comparison is done here; every returned entry is marked as
                    // needing an upgrade, on the basis that the server lists only apps with
                    // updates.
                    appUpgradeInfo.setNeedUpgrade(true);
                    appUpgradeInfo.setApp_name(jsonObject.getString("app_name"));
                    String date = jsonObject.getString("created_at");
                    date = SystemDateUtils.iso8601ToCustomerDate(date, "yyyy-M-d");
                    appUpgradeInfo.setUpdateTime(date);
                    appUpgradeInfo.setSize(jsonObject.getLongValue("size"));
                    appUpgradeInfo.setFingerprint(jsonObject.getString("fingerprint"));
                    appUpgradeInfo.setVersion(jsonObject.getString("version"));
                    appUpgradeInfo.setVersion_code(jsonObject.getIntValue("version_code"));
                    appUpgradeInfo.setDescription(jsonObject.getString("description"));
                    appUpgradeInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));
                    appUpgradeInfo.setApp_id(jsonObject.getString("app_id"));
                    appUpgradeInfo.setMandatoryUpgrade(jsonObject.getBooleanValue("mandatory_upgrade"));
                    // As in getAppUpgradeInfo, the smart fields are set only for a non-empty
                    // smart_url.
                    if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                        appUpgradeInfo.setSmart_url(jsonObject.getString("smart_url"));
                        appUpgradeInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                        appUpgradeInfo.setSmartUpgrade(true);
                    }
                    appUpgradeInfos.add(appUpgradeInfo);
                }
                mCallBack.success(appUpgradeInfos);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        httpCallBack.setViewCallBack(callBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(httpCallBack);
        httpClientAsync.execute(params);
    }

    /**
     * Same upgrade lookup as getAppAutoUpdateInfo, but against the no-auth interface, identified
     * by the kit's client id instead of a user session.
     */
    public void getNoauthAppUpdateInfos(String updateInfo, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            updateInfo = URLEncoder.encode(updateInfo, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setRequestType(MXMethod.GET);
        // This null is replaced a few lines later by the list carrying client_id.
        params.setParams(null);

        params.setWbinterface(MXInterface.APPSTORE_NOAUTH_UPDATE_INFO_LIST.insertParam(updateInfo));

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        // The client id comes from the kit configuration, which has to be set up before this call.
        paramsList.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
        params.setParams(paramsList);

        params.setHeaders(null);
        params.setFiles(null);


        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(obj);
                    return;
                }

                // Each element is parsed exactly as in getAppAutoUpdateInfo and always marked as
                // needing an upgrade.
                JSONArray array = (JSONArray) obj;
                List<AppUpgradeInfo> appUpgradeInfos = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    AppUpgradeInfo appUpgradeInfo = new AppUpgradeInfo();
                    appUpgradeInfo.setNeedUpgrade(true);
                    appUpgradeInfo.setApp_name(jsonObject.getString("app_name"));
                    String date = jsonObject.getString("created_at");
                    date = SystemDateUtils.iso8601ToCustomerDate(date, "yyyy-M-d");
                    appUpgradeInfo.setUpdateTime(date);
                    appUpgradeInfo.setSize(jsonObject.getLongValue("size"));
                    appUpgradeInfo.setFingerprint(jsonObject.getString("fingerprint"));
                    appUpgradeInfo.setVersion(jsonObject.getString("version"));
                    appUpgradeInfo.setVersion_code(jsonObject.getIntValue("version_code"));
                    appUpgradeInfo.setDescription(jsonObject.getString("description"));
                    appUpgradeInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));
                    appUpgradeInfo.setApp_id(jsonObject.getString("app_id"));
                    appUpgradeInfo.setMandatoryUpgrade(jsonObject.getBooleanValue("mandatory_upgrade"));
                    if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                        appUpgradeInfo.setSmart_url(jsonObject.getString("smart_url"));
                        appUpgradeInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                        appUpgradeInfo.setSmartUpgrade(true);
                    }
                    appUpgradeInfos.add(appUpgradeInfo);
                }
                mCallBack.success(appUpgradeInfos);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        httpCallBack.setViewCallBack(callBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(httpCallBack);
        httpClientAsync.execute(params);


    }

    /**
     * Loads the whole store: ids of apps the user has added, all categories and all apps. It
     * reconciles the stored app list with the server's, stores the categories, and delivers an
     * AllAppInfo.
     */
    public void loadAllApps(WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setWbinterface(MXInterface.APPSTORE_ALL_APPS);
        params.setParams(null);
        params.setHeaders(null);
        params.setFiles(null);
        List<NameValuePair> param = new ArrayList<>();
        // Only the hidden-apps flag is sent; the earlier setParams(null) is overwritten by this
        // list.
        param.add(new BasicNameValuePair("include_hidden_apps", String.valueOf(true)));
        params.setParams(param);
        MXHttpCallBack callBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {

                if (obj != null) {
                    UserAccount session = MXCacheManager.getInstance().getCurrentUser();

                    // The identity id stamps every parsed record and selects the stored list, so
                    // without a session the reply is discarded and null is delivered.
                    if (session == null || session.getCurrentIdentity() == null) {
                        mCallBack.success(null);
                        return;
                    }

                    JSONObject json = (JSONObject) obj;
                    // The reply is an object with three arrays: added ids, app entries and
                    // category entries. Each is iterated without a null check, so all three are
                    // expected to be present.
                    JSONArray added = json.getJSONArray("added");
                    JSONArray apps = json.getJSONArray("apps");
                    JSONArray categories = json.getJSONArray("categories");

                    List<String> addAppIds = new ArrayList<String>();
                    // The added entries are kept as strings, so the membership test below compares
                    // them against the numeric app oid converted to a string.
                    for (int i = 0; i < added.size(); i++) {
                        String ids = added.getString(i);
                        addAppIds.add(ids);
                    }

                    List<AppInfo> cacheCategleList = new ArrayList<AppInfo>();

                    // Categories are parsed into AppInfo records holding their member app ids, as
                    // loadApps does for type 0 entries.
                    for (int i = 0; i < categories.size(); i++) {
                        AppInfo categleInfo = new AppInfo();
                        JSONObject categoryJson = categories.getJSONObject(i);
                        categleInfo.setApp_id(categoryJson.getString("app_id"));
                        categleInfo.setOid(categoryJson.getIntValue("id"));
                        categleInfo.setName(categoryJson.getString("name"));
                        categleInfo.setDescription(categoryJson.getString("description"));
                        categleInfo.setNetwork_id(categoryJson.getIntValue("network_id"));
                        categleInfo.setAvatar_url(categoryJson.getString("avatar_url"));
                        categleInfo.setApp_order(categoryJson.getIntValue("display_order"));
                        categleInfo.setCurrent_user_id(session.getCurrentIdentity().getId());
                        categleInfo.setBundled_install(categoryJson.getBooleanValue("bundled_install"));
                        List<String> sonApps = new ArrayList<String>();
                        JSONArray sonAppsArray = categoryJson.getJSONArray("apps");
                        for (int j = 0; j < sonAppsArray.size(); j++) {
                            sonApps.add(sonAppsArray.getString(j));
                        }
                        categleInfo.setApps(sonApps);
                        cacheCategleList.add(categleInfo);
                    }

                    List<AppInfo> newApps = new ArrayList<AppInfo>();
                    for (int i = 0; i < apps.size(); i++) {
                        AppInfo info = new AppInfo();
                        JSONObject appObject = apps.getJSONObject(i);
                        info.setType(appObject.getIntValue("type"));
                        info.setApp_id(appObject.getString("app_id"));
                        info.setOid(appObject.getIntValue("id"));
                        // An app whose oid is not listed in added is marked "N" for common use.
                        // For example, added ["12"] leaves app 12 untouched and marks app 13 as
                        // "N".
                        boolean hasAdd = addAppIds.contains(String.valueOf(info.getOid()));
                        if (!hasAdd) {
                            info.setCommonUse("N");
                        }
                        info.setName(appObject.getString("name"));
                        info.setDescription(appObject.getString("description"));
                        info.setNetwork_id(appObject.getIntValue("network_id"));
                        info.setAvatar_url(appObject.getString("avatar_url"));
                        info.setApp_order(appObject.getIntValue("display_order"));
                        info.setCurrent_user_id(session.getCurrentIdentity().getId());
                        Boolean auth = appObject.getBoolean("auth_enable");
                        info.setAuth_enable(auth != null ? appObject.getBoolean("auth_enable") : false);
                        info.setAndroid_launcher(appObject.getString("android_launcher"));
                        info.setIs_default_install(appObject.getBooleanValue("is_default_install"));
                        info.setPackage_name(appObject.getString("package_name"));
                        info.setUpgrade_info_url(appObject.getString("upgrade_info_url"));
                        info.setUrl(appObject.getString("url"));
                        info.setVersion(appObject.getString("version"));
                        info.setVersion_code(appObject.getIntValue("version_code"));
                        info.setShow_in_flipper(appObject.getIntValue("show_in_flipper"));
                        info.setFlipper_avatar_url(appObject.getString("flipper_avatar_url"));
                        // A missing "hidden" key throws on unboxing and is caught, so the AppInfo
                        // keeps its default.
                        try {
                            boolean hidden = appObject.getBoolean("hidden");
                            info.setHidden(hidden);
                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                        List<String> cates = new ArrayList<String>();
                        JSONArray appCates = appObject.getJSONArray("categories");
                        if (appCates != null) {
                            for (int j = 0; j < appCates.size(); j++) {
                                String category = appCates.getString(j);
                                cates.add(category);
                            }
                            info.setCategories(cates);
                        }
                        info.setMax_version_fingerprint(appObject.getString("max_version_fingerprint"));
                        String maxVersionSize = appObject.getString("max_version_size");
                        if (!TextUtils.isEmpty(maxVersionSize)) {
                            try {
                                long length = Long.parseLong(maxVersionSize);
                                info.setMax_version_size(length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Both network flags default to true when the server omits them, as in
                        // loadApps.
                        boolean intranetEnable = true;
                        boolean internetEnable = true;
                        try {
                            intranetEnable = appObject.getBoolean("intranet_enable");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            internetEnable = appObject.getBoolean("internet_enable");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.setIntranet_enable(intranetEnable);
                        info.setInternet_enable(internetEnable);
                        newApps.add(info);
                    }
                    // The stored list is read inside the callback, so it reflects the database at
                    // response time rather than at request time.
                    List<AppInfo> localApps = DBStoreHelper.getInstance(mContext).queryAppList(session.getCurrentIdentity().getId());
                    List<AppInfo> newCollectedApps = new ArrayList<AppInfo>();
                    // Same matching as loadCurrentNetworkApps: each server app removes one stored
                    // app with an equal non-empty app_id, and every server app is kept.
                    for (int i = 0; i < newApps.size(); i++) {
                        AppInfo remoteApp = newApps.get(i);
                        String remote_app_id = remoteApp.getApp_id();
                        if (localApps != null && !localApps.isEmpty()) {
                            for (int j = 0; j < localApps.size(); j++) {
                                AppInfo localApp = localApps.get(j);
                                if (localApp.getApp_id() != null && !"".equals(localApp.getApp_id())) {
                                    if (localApp.getApp_id().equals(remote_app_id)) {
                                        localApps.remove(localApp);
                                        break;
                                    }
                                }
                            }
                        }

                        newCollectedApps.add(remoteApp);
                    }
                    // The stored list is updated only when the server returned at least one app,
                    // so an empty list cannot clear local data.
                    if (!newCollectedApps.isEmpty()) {
                        AppCenterController.getInstance().updateAppList(mContext, newCollectedApps);
                    }
                    // The leftover stored apps are those the server no longer lists. Deletion here
                    // goes through deleteAppList, whereas loadCurrentNetworkApps uses
                    // removeAppList.
                    if (localApps != null && !newCollectedApps.isEmpty()) {
                        DBStoreHelper.getInstance(mContext).deleteAppList(localApps);
                    }


                    // Categories are written every time, even when the app list was empty and the
                    // reconciliation above was skipped.
                    DBStoreHelper.getInstance(mContext).updateAppList(cacheCategleList);
                    // The result holds the added ids, the categories and the full parsed app list,
                    // not only the apps that changed.
                    AllAppInfo allapp = new AllAppInfo();
                    allapp.setAddAppOids(addAppIds);
                    allapp.setAllCategoryList(cacheCategleList);
                    allapp.setAllAppList(newApps);

                    mCallBack.success(allapp);


                } else {

                    // A null reply is delivered as success with null, matching the no-session case
                    // above.
                    mCallBack.success(null);


                }


            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        callBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(callBack);
        httpClientAsync.execute(params);
    }


}
