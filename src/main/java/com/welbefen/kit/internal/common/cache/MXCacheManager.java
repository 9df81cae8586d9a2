/*
 * Keeps a process-wide cache of account data (the logged-in user, groups, ocus, conversation
 * catalogs, tokens, settings, licenses and banners) in static maps. Most of these maps are
 * mirrored to storage through WBSysUtils.saveObj and readObj under fixed keys. Many entries use
 * composite text keys such as "id:name". When a static map is null, getters read its stored copy
 * and fall back to an empty map, so they return null only for a missing entry. Writers lock on the
 * singleton, so getInstance must have run first; it builds the instance and preloads the user,
 * groups, ocu tokens and catalogs. App SSO tokens and app configs live only in memory, while
 * feeds, message lists and banners are read from storage on each call.
 */
package com.welbefen.kit.internal.common.cache;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.LicensedModules;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.circle.FeedPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.MiniApp;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * The private constructor does no work and all state sits in static fields, so every instance
 * method reads and writes the same maps.
 */
public class MXCacheManager {
    private static MXCacheManager uniqueInstance;
    /**
     * Set by cacheUser, reloaded from the stored "user" object by getCurrentUser when null, and
     * nulled by clearCache.
     */
    private static UserAccount currentUser;
    private static HashMap<String, GroupPO> cachedGroups;
    private static HashMap<String, LicensedModules> licensedModules;
    private static HashMap<String, ConversationOcuInfo> cachedOcus;
    private static HashMap<String, ConversationOcuInfo> cachedOcuinfos;
    /**
     * Keys are "uid:ocuID"; after each put the whole map is written under "ocu_ssotoken".
     */
    private static HashMap<String, String> cachedOcuSSOToken;
    /**
     * Held only in memory: no shown method writes it to storage, so its tokens are gone after
     * clearCache or in a new process.
     */
    private static HashMap<String, String> cachedAppSSOToken;
    private static HashMap<String, ConversationCatalog> cachedConvCatalog;
    /**
     * The outer key is the account id as decimal text; the inner map is whatever
     * setLicensedModules received for that account.
     */
    private static HashMap<String, HashMap<String, Boolean>> licenseApps;
    private static HashMap<String, ClientSettings> clientSettings;
    /**
     * Keyed "accountID:appID" and never saved by the shown methods, so it starts empty in each
     * process.
     */
    private static HashMap<String, AppConfig> cachedAppConfigList;
    private static HashMap<String, PCOnlineStatus> pcOnlineStatus;
    private static HashMap<String,WBNetWorkPreferences> wbNetWorkPreferences;
    private static HashMap<String,ExtParam> extParamList;
    private static HashMap<String,LicenseMeta> licenseMetas;
    private static HashMap<String, TunnelWhiteList> tunnelWhiteList;

    private MXCacheManager() {

    }

    public static MXCacheManager getInstance() {
        // The whole null check runs under the class lock, so concurrent first calls build one
        // instance and preload only once.
        synchronized (MXCacheManager.class) {
            if (uniqueInstance == null) {
                synchronized (MXCacheManager.class) {
                    // uniqueInstance must be assigned before the loaders run, because cachedUser
                    // synchronizes on it and synchronizing on a null reference throws
                    // NullPointerException.
                    uniqueInstance = new MXCacheManager();
                    currentUser = uniqueInstance.cachedUser();
                    // Each of these three loaders returns an empty map rather than null, so these
                    // fields are non-null after the first call; currentUser may still be null.
                    cachedGroups = uniqueInstance.cachedGroups();
                    cachedOcuSSOToken = uniqueInstance.cachedOcuSSOToken();
                    cachedConvCatalog = uniqueInstance.cachedCatalogs();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Returns the user and also refills whichever of the user, groups, ocus and ocuinfos caches
     * are null, for example after clearCache has nulled the user and the ocus.
     */
    public UserAccount getCurrentUser() {
        if (currentUser == null) {
            // currentUser stays null if the stored "user" object is null.
            currentUser = uniqueInstance.cachedUser();
        }
        if (cachedGroups == null) {
            cachedGroups = uniqueInstance.cachedGroups();
        }
        if (cachedOcus == null) {
            cachedOcus = uniqueInstance.cachedOcus();
        }
        if (cachedOcuinfos == null) {
            cachedOcuinfos = uniqueInstance.cachedOcuinfos();
        }
        return currentUser;
    }

    /**
     * Deletes a fixed set of stored keys and nulls the user, ocu and token fields. The group,
     * catalog, settings, license and preference caches are left as they are. The nulled maps are
     * rebuilt lazily by their loaders on next use.
     */
    public void clearCache(Context context) {
        WBSysUtils.deleteObj("draft_mail");
        WBSysUtils.deleteObj("message_feed");
        WBSysUtils.deleteObj("apps");
        WBSysUtils.deleteObj("user");
        WBSysUtils.deleteObj("message_");
        WBSysUtils.deleteObj("ocu_ssotoken");
        WBSysUtils.deleteObj("app_ssotoken");
        currentUser = null;
        cachedOcus = null;
        cachedOcuSSOToken = null;
        cachedAppSSOToken = null;
        cachedOcuinfos = null;
        // The context is used only here, to reach the engine that drops the stored user token.
        MXPreferenceEngine engine = MXPreferenceEngine.getInstance(context);
        engine.deleteUserToken();
    }

    /**
     * The user is stored first and only then becomes currentUser. The log line uses the user's
     * string form.
     */
    public void cacheUser(UserAccount user) {
        synchronized (uniqueInstance) {
            WBSysUtils.saveObj("user", user);
            MXLog.log("mxdebug", "MXCacheManager save [cacheUser]user:"
                    + user);
            currentUser = user;
        }
    }

    /**
     * Casts whatever is stored under "user"; a stored object of another type throws
     * ClassCastException. Callers assign the result themselves.
     */
    private UserAccount cachedUser() {
        synchronized (uniqueInstance) {
            Object object = WBSysUtils.readObj("user");
            return (UserAccount) object;
        }
    }

    /**
     * Example: uid 7 and appID "mail" give the key "7:mail". A second call with the same pair
     * replaces the token.
     */
    public void cacheAppSSOToken(int uid, String appID, String app_ssotoken) {
        synchronized (uniqueInstance) {
            if (cachedAppSSOToken == null) {
                cachedAppSSOToken = new HashMap<String, String>();
            }
            cachedAppSSOToken.put(String.valueOf(uid) + ":" + appID,
                    app_ssotoken);
        }
    }

    /**
     * Returns null when nothing has been cached since start or since clearCache, when appID is
     * null or empty, or when the key has no token. The uid is not checked.
     */
    public String getCachedAppSSOToken(int uid, String appID) {
        if (cachedAppSSOToken == null) {
            return null;
        }
        if ((appID == null) || ("".equals(appID))) {
            return null;
        }
        return cachedAppSSOToken.get(String.valueOf(uid) + ":" + appID);
    }

    public void cacheOcuSSOToken(String uID, String ocuID, String token) {
        synchronized (uniqueInstance) {
            if (cachedOcuSSOToken == null) {
                cachedOcuSSOToken = new HashMap<String, String>();
            }
            // Ids are not validated here; a null uID gives a key beginning with "null:".
            cachedOcuSSOToken.put(uID + ":" + ocuID, token);
            WBSysUtils.saveObj("ocu_ssotoken", cachedOcuSSOToken);
        }
    }

    /**
     * Lazy loader used by getInstance. It reads storage only when the field is null and never
     * returns null. It returns the live field, so changes made to the result change the cache.
     */
    public HashMap<String, String> cachedOcuSSOToken() {
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = (HashMap<String, String>) WBSysUtils
                    .readObj("ocu_ssotoken");
        }
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = new HashMap<String, String>();
        }
        return cachedOcuSSOToken;
    }

    /**
     * The map is loaded before the id checks, so even a call with empty ids fills the field.
     * Example: uID "12" and ocuID "3" look up "12:3".
     */
    public String cachedOcuSSOToken(String uID, String ocuID) {
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = (HashMap<String, String>) WBSysUtils
                    .readObj("ocu_ssotoken");
        }
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = new HashMap<String, String>();
        }
        if ((uID == null) || ("".equals(uID))) {
            return null;
        }

        if ((ocuID == null) || ("".equals(ocuID))) {
            return null;
        }

        return cachedOcuSSOToken.get(uID + ":" + ocuID);
    }

    /**
     * The key joins userID and the ocu's getId(), e.g. user 5 with ocu id 30 gives "5:30". The
     * stored map is read first, so entries from an earlier run survive the save.
     */
    public void cacheOcu(ConversationOcuInfo ocu, int userID) {
        synchronized (uniqueInstance) {
            if (cachedOcus == null) {
                cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                        .readObj("ocus");
            }
            if (cachedOcus == null) {
                cachedOcus = new HashMap<String, ConversationOcuInfo>();
            }
            cachedOcus.put(String.valueOf(userID) + ":"
                    + String.valueOf(ocu.getId()), ocu);
            WBSysUtils.saveObj("ocus", cachedOcus);
        }
    }

    /**
     * A null or empty list adds nothing but still rewrites the current map to storage. Items with
     * equal keys overwrite each other, so the last one in the list wins.
     */
    public void cacheOcuList(List<ConversationOcuInfo> ocus, int userID) {
        synchronized (uniqueInstance) {
            if (cachedOcus == null) {
                cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                        .readObj("ocus");
            }
            if (cachedOcus == null) {
                cachedOcus = new HashMap<String, ConversationOcuInfo>();
            }

            if ((ocus == null) || (ocus.isEmpty())) {
                WBSysUtils.saveObj("ocus", cachedOcus);
            } else {
                for (ConversationOcuInfo ocu : ocus) {
                    cachedOcus.put(String.valueOf(userID) + ":"
                            + String.valueOf(ocu.getId()), ocu);
                }
                WBSysUtils.saveObj("ocus", cachedOcus);
            }
        }
    }

    /**
     * Never returns null; the caller receives the live map.
     */
    public HashMap<String, ConversationOcuInfo> cachedOcus() {
        if (cachedOcus == null) {
            cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                    .readObj("ocus");
        }
        if (cachedOcus == null) {
            cachedOcus = new HashMap<String, ConversationOcuInfo>();
        }
        return cachedOcus;
    }

    /**
     * The key must match the form cacheOcu builds: userID "5" and ocuID "30" give "5:30", and a
     * null userID becomes "null:30".
     */
    public ConversationOcuInfo cachedOcu(String userID, String ocuID) {
        if (cachedOcus == null) {
            cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                    .readObj("ocus");
        }

        if (cachedOcus == null) {
            cachedOcus = new HashMap<String, ConversationOcuInfo>();
        }
        return cachedOcus.get(userID + ":" + ocuID);
    }

    /**
     * Uses the same value type as cacheOcu but a separate map and storage key, and keys by
     * getOcu_id() instead of getId(), so entries saved here are not found by cachedOcu.
     */
    public void cacheOcuinfo(ConversationOcuInfo ocu, int userID) {
        synchronized (uniqueInstance) {
            if (cachedOcuinfos == null) {
                cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                        .readObj("ocuinfos");
            }
            if (cachedOcuinfos == null) {
                cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
            }
            cachedOcuinfos.put(String.valueOf(userID) + ":" + ocu.getOcu_id(),
                    ocu);
            WBSysUtils.saveObj("ocuinfos", cachedOcuinfos);
        }
    }

    /**
     * Same flow as cacheOcuList: load or create the map, add each item under "userID:ocu_id", then
     * save. A null or empty list only re-saves the map.
     */
    public void cacheOcuInfoList(List<ConversationOcuInfo> ocus, int userID) {
        synchronized (uniqueInstance) {
            if (cachedOcuinfos == null) {
                cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                        .readObj("ocuinfos");
            }
            if (cachedOcuinfos == null) {
                cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
            }

            if ((ocus == null) || (ocus.isEmpty())) {
                WBSysUtils.saveObj("ocuinfos", cachedOcuinfos);
            } else {
                for (ConversationOcuInfo ocu : ocus) {
                    cachedOcuinfos.put(
                            String.valueOf(userID) + ":" + ocu.getOcu_id(), ocu);
                }
                WBSysUtils.saveObj("ocuinfos", cachedOcuinfos);
            }
        }
    }

    /**
     * Also backs getOCUInfoByAppId, so that lookup sees entries saved in earlier runs.
     */
    public HashMap<String, ConversationOcuInfo> cachedOcuinfos() {
        if (cachedOcuinfos == null) {
            cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                    .readObj("ocuinfos");
        }
        if (cachedOcuinfos == null) {
            cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
        }
        return cachedOcuinfos;
    }

    /**
     * Takes userID as an int, while cachedOcu takes a String; both build the same "id:ocuID" text.
     */
    public ConversationOcuInfo cachedOcuinfo(int userID, String ocuID) {
        if (cachedOcuinfos == null) {
            cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                    .readObj("ocuinfos");
        }
        if (cachedOcuinfos == null) {
            cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
        }
        return cachedOcuinfos.get(String.valueOf(userID)
                + ":" + ocuID);
    }

    /**
     * Catalogs are keyed by their id alone, with no user part. A catalog whose id is already
     * present replaces the old entry.
     */
    public void cacheCatalog(ConversationCatalog catalog) {
        synchronized (uniqueInstance) {
            if (cachedConvCatalog == null) {
                cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
                        .readObj("catalogs");
            }
            if (cachedConvCatalog == null) {
                cachedConvCatalog = new HashMap<String, ConversationCatalog>();
            }
            cachedConvCatalog.put(String.valueOf(catalog.getId()), catalog);
            WBSysUtils.saveObj("catalogs", cachedConvCatalog);
        }
    }

    /**
     * Null or empty input adds nothing but still saves the current map.
     */
    public void cacheCatalogList(List<ConversationCatalog> catalogs) {
        synchronized (uniqueInstance) {
            if (cachedConvCatalog == null) {
                cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
                        .readObj("catalogs");
            }
            if (cachedConvCatalog == null) {
                cachedConvCatalog = new HashMap<String, ConversationCatalog>();
            }
            if ((catalogs == null) || (catalogs.isEmpty())) {
                WBSysUtils.saveObj("catalogs", cachedConvCatalog);
            } else {
                for (ConversationCatalog catalog : catalogs) {
                    cachedConvCatalog.put(String.valueOf(catalog.getId()),
                            catalog);
                }
                WBSysUtils.saveObj("catalogs", cachedConvCatalog);
            }
        }
    }

    /**
     * Preloaded by getInstance; never returns null.
     */
    public HashMap<String, ConversationCatalog> cachedCatalogs() {
        if (cachedConvCatalog == null) {
            cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
                    .readObj("catalogs");
        }
        if (cachedConvCatalog == null) {
            cachedConvCatalog = new HashMap<String, ConversationCatalog>();
        }
        return cachedConvCatalog;
    }

    /**
     * catalogID must be the decimal text of getId(), e.g. "9" for id 9.
     */
    public ConversationCatalog cachedCatalog(String catalogID) {
        if (cachedConvCatalog == null) {
            cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
                    .readObj("catalogs");
        }

        if (cachedConvCatalog == null) {
            cachedConvCatalog = new HashMap<String, ConversationCatalog>();
        }
        return cachedConvCatalog.get(catalogID);
    }

    /**
     * Keyed by the decimal group id. getInstance has already set cachedGroups to a non-null map,
     * and no shown method sets it back to null.
     */
    public void cacheGroup(GroupPO group) {
        synchronized (uniqueInstance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            cachedGroups.put(String.valueOf(group.getId()), group);
            WBSysUtils.saveObj("groups", cachedGroups);
        }
    }

    /**
     * Merges with putAll, so matching keys are overwritten and others are kept. A null argument
     * leaves both memory and storage unchanged.
     */
    public void cacheGroups(HashMap<String, GroupPO> groups) {
        synchronized (uniqueInstance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            if (groups != null) {
                cachedGroups.putAll(groups);
                WBSysUtils.saveObj("groups", cachedGroups);
            }
        }
    }

    /**
     * Unlike cacheGroups, a null or empty list still triggers a save of the current map.
     */
    public void cacheGroupList(List<GroupPO> groupList) {
        synchronized (uniqueInstance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            if ((groupList == null) || (groupList.isEmpty())) {

            } else {
                for (GroupPO group : groupList) {
                    cachedGroups.put(String.valueOf(group.getId()), group);
                }
            }

            WBSysUtils.saveObj("groups", cachedGroups);
        }
    }

    /**
     * The read and the cast sit in a try block: any exception, such as a stored object that is not
     * a HashMap, is printed, and the method falls back to an empty map.
     */
    public HashMap<String, GroupPO> cachedGroups() {
        if (cachedGroups == null) {
            try {
                cachedGroups = (HashMap<String, GroupPO>) WBSysUtils
                        .readObj("groups");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cachedGroups == null) {
            cachedGroups = new HashMap<String, GroupPO>();
        }

        return cachedGroups;
    }

    /**
     * The feed and the message lists are not held in memory; each call goes to storage.
     */
    public FeedPO cachedMessageFeed() {
        return (FeedPO) WBSysUtils.readObj("message_feed");
    }

    public void cacheMessageFeed(FeedPO feed) {
        WBSysUtils.saveObj("message_feed", feed);
    }

    /**
     * Example: cacheKey "inbox" is stored as "message_inbox". The cast throws ClassCastException
     * if the list's class is not Serializable; ArrayList is.
     */
    public void cacheMessageList(String cacheKey, List<MessagePO> messageList) {
        WBSysUtils.saveObj("message_" + cacheKey, (Serializable) messageList);
    }

    public List<MessagePO> cachedMessageList(String cacheKey) {
        return (List<MessagePO>) WBSysUtils.readObj("message_" + cacheKey);
    }

    /**
     * Removes the list that cacheMessageList saved for the same cacheKey.
     */
    public void removeCachedMessageList(String cacheKey) {
        WBSysUtils.deleteObj("message_" + cacheKey);
    }

    /**
     * Answers at once from the stored "apps" list when it has entries. Otherwise it fetches the
     * list asynchronously and answers from the request's callbacks.
     */
    public void cachedMiniApps(final WBViewCallBack viewCallBack) {
        List<MiniApp> apps = (List<MiniApp>) WBSysUtils.readObj("apps");
        if ((apps == null) || (apps.size() == 0)) {

            // An empty parameter list, so the request carries no extra values.
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            RequestParams requestParams = new RequestParams();
            requestParams.setRequestType(MXMethod.GET);
            requestParams
                    .setWbinterface(MXInterface.GET_MINI_APPS);

            requestParams.setHeaders(null);
            requestParams.setFiles(null);
            requestParams.setParams(params);
            MXHttpCallBack httpCallBack = new MXHttpCallBack() {

                @Override
                public void success(Object result) {
                    // result must be a JSONArray. fastjson's getIntValue and getBooleanValue give
                    // 0 and false for missing fields.
                    JSONArray jarray = (JSONArray) result;
                    List<MiniApp> apps = new ArrayList<MiniApp>();
                    for (int index = 0; index < jarray.size(); index++) {
                        JSONObject jobj = (JSONObject) jarray.get(index);
                        MiniApp app = new MiniApp();
                        app.setId(jobj.getIntValue("id"));
                        app.setName(jobj.getString("name"));
                        app.setText(jobj.getString("text"));
                        app.setPlugin(jobj.getBooleanValue("plugin"));
                        apps.add(app);
                    }
                    // The list is stored before it is reported, so the next call is served from
                    // storage. An empty server list is stored as well, but its size of 0 makes the
                    // next call fetch again.
                    WBSysUtils.saveObj("apps", (Serializable) apps);
                    this.mCallBack.success(apps);
                }

                @Override
                public void failure(MXError error) {
                    // A failure stores nothing, so the next call tries the network again.
                    this.mCallBack.failure(error);

                }

            };
            httpCallBack.setViewCallBack(viewCallBack);
            MXHttpClientAsync proxy = new MXHttpClientAsync(
                    httpCallBack);
            proxy.execute(requestParams);
        } else {
            viewCallBack.success(apps);
        }
    }

    /**
     * Scans every cached ocuinfo, across all keys, and returns the first whose launch_app_id
     * equals appID; HashMap order decides which one wins when several match. userID does not take
     * part. A null appID throws NullPointerException once any entry exists.
     */
    public ConversationOcuInfo getOCUInfoByAppId(String appID, int userID) {
        ConversationOcuInfo ocuInfo = null;
        HashMap<String, ConversationOcuInfo> ocuInfos = cachedOcuinfos();
        for (Map.Entry<String, ConversationOcuInfo> entry : ocuInfos.entrySet()) {
            ConversationOcuInfo temp = entry.getValue();
            if (appID.equals(temp.getLaunch_app_id()))
                return temp;
        }
        // Reached only when nothing matched; ocuInfo is still null here.
        return ocuInfo;
    }

    /**
     * The key is the account id plus ":client_settings", e.g. 42 gives "42:client_settings". The
     * map for all accounts is stored together under "client_settings".
     */
    public void setClientSettings(ClientSettings cs, int accountId) {
        synchronized (uniqueInstance) {
            if (clientSettings == null) {
                clientSettings = (HashMap<String, ClientSettings>) WBSysUtils
                        .readObj("client_settings");
            }
            if (clientSettings == null) {
                clientSettings = new HashMap<String, ClientSettings>();
            }
            clientSettings.put(String.valueOf(accountId) + ":"
                    + "client_settings", cs);
            WBSysUtils.saveObj("client_settings", clientSettings);
        }
    }

    /**
     * Returns null when no settings were saved for the account.
     */
    public ClientSettings getClientSettings(int accountId) {
        if (clientSettings == null) {
            clientSettings = (HashMap<String, ClientSettings>) WBSysUtils
                    .readObj("client_settings");
        }

        if (clientSettings == null) {
            clientSettings = new HashMap<String, ClientSettings>();
        }
        return clientSettings.get(String.valueOf(accountId)
                + ":" + "client_settings");
    }

    /**
     * Same pattern as setClientSettings, using the suffix and storage key "online_status".
     */
    public void setPCOnlineStatus(PCOnlineStatus pconlinestatus, int accountId) {
        synchronized (uniqueInstance) {
            if (pcOnlineStatus == null) {
                pcOnlineStatus = (HashMap<String, PCOnlineStatus>) WBSysUtils
                        .readObj("online_status");
            }
            if (pcOnlineStatus == null) {
                pcOnlineStatus = new HashMap<String, PCOnlineStatus>();
            }
            pcOnlineStatus.put(String.valueOf(accountId) + ":"
                    + "online_status", pconlinestatus);
            WBSysUtils.saveObj("online_status", pcOnlineStatus);
        }
    }

    public PCOnlineStatus getPCOnlineStatus(int accountId) {
        if (pcOnlineStatus == null) {
            pcOnlineStatus = (HashMap<String, PCOnlineStatus>) WBSysUtils
                    .readObj("online_status");
        }

        if (pcOnlineStatus == null) {
            pcOnlineStatus = new HashMap<String, PCOnlineStatus>();
        }
        return pcOnlineStatus.get(String.valueOf(accountId)
                + ":" + "online_status");
    }


    /**
     * Storage is split per account ("licenseModules42" for account 42), while memory keeps one map
     * for all accounts. When this account has no entry in memory, the field is replaced by the map
     * stored for this account. The new entry is then put, and the whole map is saved under this
     * account's key.
     */
    public void setLicensedModules(HashMap<String, Boolean> licensedmodule,
                                   int accountId) {
        synchronized (uniqueInstance) {
            if (licenseApps == null
                    || licenseApps.get(String.valueOf(accountId)) == null) {
                licenseApps = (HashMap<String, HashMap<String, Boolean>>) WBSysUtils
                        .readObj("licenseModules" + String.valueOf(accountId));
            }

            if (licenseApps == null) {
                licenseApps = new HashMap<String, HashMap<String, Boolean>>();
            }
            licenseApps.put(String.valueOf(accountId), licensedmodule);
            WBSysUtils.saveObj("licenseModules"
                    + String.valueOf(accountId), licenseApps);
        }
    }

    /**
     * Reloads from this account's stored key whenever its entry is missing, so an account saved in
     * an earlier run is found on first use. The reload replaces the whole field.
     */
    public HashMap<String, Boolean> getLicensedModules(int accountId) {
        if (licenseApps == null
                || licenseApps.get(String.valueOf(accountId)) == null) {
            licenseApps = (HashMap<String, HashMap<String, Boolean>>) WBSysUtils
                    .readObj("licenseModules" + String.valueOf(accountId));
        }

        // Reached when nothing usable was stored; the empty map makes the final get return null.
        if (licenseApps == null) {
            licenseApps = new HashMap<String, HashMap<String, Boolean>>();
        }
        return licenseApps.get(String.valueOf(accountId));
    }

    /**
     * Null configs are ignored. Example: account 3 with app id "mail" gives the key "3:mail".
     */
    public void saveAppConfig(AppConfig app, int accountID) {
        if (app == null) {
            return;
        }
        synchronized (uniqueInstance) {
            if (cachedAppConfigList == null) {
                cachedAppConfigList = new HashMap<String, AppConfig>();
            }
            cachedAppConfigList.put(accountID + ":" + app.getAppID(), app);
        }
    }

    /**
     * Creates the empty map on first use instead of returning early, and then returns null for the
     * missing key.
     */
    public AppConfig getAppConfig(String appID, int accountID) {


        if (this.cachedAppConfigList == null) {
            this.cachedAppConfigList = new HashMap<String, AppConfig>();
        }
        return this.cachedAppConfigList.get(accountID + ":" + appID);
    }

    /**
     * Does nothing when no config has been saved in this process.
     */
    public void removeAppConfig(String appID, int accountID) {
        if (this.cachedAppConfigList == null) {
            return;
        }
        this.cachedAppConfigList.remove(accountID + ":" + appID);
    }

    /**
     * Matches on the scheme alone, ignoring case, over every cached config; accountID does not
     * take part. Returns the first match in HashMap order, or null.
     */
    public AppConfig getAppConfigByScheme(String scheme, int accountID) {

        if (scheme == null) {
            return null;
        }
        if (this.cachedAppConfigList == null
                || this.cachedAppConfigList.isEmpty()) {
            return null;
        }
        Iterator it = this.cachedAppConfigList.values().iterator();
        while (it.hasNext()) {
            AppConfig appConfig = (AppConfig) it.next();
            if (scheme.equalsIgnoreCase(appConfig.getScheme_url())) {
                return appConfig;
            }
        }
        return null;
    }

    /**
     * Filters on the key text: only entries whose key contains the decimal accountID are compared,
     * e.g. account 3 checks "3:mail". The scheme comparison ignores case.
     */
    public AppConfig getNetworkAppConfigByScheme(String scheme, int accountID) {

        if (scheme == null) {
            return null;
        }
        if (this.cachedAppConfigList == null
                || this.cachedAppConfigList.isEmpty()) {
            return null;
        }
        Iterator it = this.cachedAppConfigList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            if (key.toString().contains(accountID + "")) {
                AppConfig appConfig = (AppConfig) val;
                if (scheme.equalsIgnoreCase(appConfig.getScheme_url())) {
                    return appConfig;
                }
            }
        }
        return null;
    }

    /**
     * Each user has its own storage key: user 7 uses "ocuBannerInfo : 7", which holds a one-entry
     * map keyed "7". A null image deletes that key instead of saving.
     */
    public void cacheAppCenterBannerInfo(int currentUseId, OcuImageInfo ocuImgUrl) {
        synchronized (uniqueInstance) {
            if (null != ocuImgUrl) {
                HashMap<String, OcuImageInfo> ocuBannerInfoMap = new HashMap<String, OcuImageInfo>();
                ocuBannerInfoMap.put(currentUseId + "", ocuImgUrl);
                WBSysUtils.saveObj("ocuBannerInfo : "+currentUseId,ocuBannerInfoMap);
            } else {
                WBSysUtils.deleteObj("ocuBannerInfo : "+currentUseId);
            }
        }
    }

    /**
     * Same scheme as cacheAppCenterBannerInfo, with the prefix "newsBannerInfo : "; a null banner
     * removes the stored one.
     */
    public void cacheNewsBannerInfo(int currentUserId, NewsData newsBanner) {
        synchronized (uniqueInstance) {
            if (null != newsBanner) {
                HashMap<String, NewsData> newsBannerInfoMap = new HashMap<String, NewsData>();
                newsBannerInfoMap.put(currentUserId + "", newsBanner);
                WBSysUtils.saveObj("newsBannerInfo : "+currentUserId,newsBannerInfoMap);
            } else {
                WBSysUtils.deleteObj("newsBannerInfo : "+currentUserId);
            }
        }

    }

    /**
     * Reads storage on every call. Returns null when nothing is stored or the map is empty;
     * otherwise returns the entry under the user id text.
     */
    public NewsData getTabNewsBannerInfo(int currentUseId) {
        HashMap<String, NewsData> newsBannerInfoMap = (HashMap<String, NewsData>) WBSysUtils
                .readObj("newsBannerInfo : "+currentUseId);
        if (null != newsBannerInfoMap && !newsBannerInfoMap.isEmpty()) {
            NewsData cachedNewsBannerInfo = newsBannerInfoMap.get(currentUseId
                    + "");
            return cachedNewsBannerInfo;
        } else {
            return null;
        }
    }

    /**
     * Counterpart of cacheAppCenterBannerInfo, with the same null rules as getTabNewsBannerInfo.
     */
    public OcuImageInfo getAppCenterBannerInfo(int currentUseId) {
        HashMap<String, OcuImageInfo> ocuBannerInfoMap = (HashMap<String, OcuImageInfo>) WBSysUtils
                .readObj("ocuBannerInfo : "+currentUseId);
        if (null != ocuBannerInfoMap && !ocuBannerInfoMap.isEmpty()) {
            return ocuBannerInfoMap.get(currentUseId + "");
        } else {
            return null;
        }
    }

    /**
     * Example: user 7 gives the key "7:tunnel_white_list". The map for all users is saved together
     * under "tunnel_white_list".
     */
    public void setTunnelWhiteList(TunnelWhiteList WhiteList, int userID)
    {
        synchronized (uniqueInstance) {
            if (tunnelWhiteList == null) {
                tunnelWhiteList = (HashMap<String, TunnelWhiteList>) WBSysUtils
                        .readObj("tunnel_white_list");
            }
            if (tunnelWhiteList == null) {
                tunnelWhiteList = new HashMap<String, TunnelWhiteList>();
            }
            tunnelWhiteList.put(String.valueOf(userID) + ":"
                    + "tunnel_white_list", WhiteList);
            WBSysUtils.saveObj("tunnel_white_list", tunnelWhiteList);
        }
    }

    /**
     * Returns null when no list was set for the user.
     */
    public TunnelWhiteList getTunnelWhiteList(int userId)
    {
        if (tunnelWhiteList == null) {
            tunnelWhiteList = (HashMap<String, TunnelWhiteList>) WBSysUtils
                    .readObj("tunnel_white_list");
        }

        if (tunnelWhiteList == null) {
            tunnelWhiteList = new HashMap<String, TunnelWhiteList>();
        }
        return tunnelWhiteList.get(String.valueOf(userId)
                + ":" + "tunnel_white_list");
    }
    /**
     * The key joins account and network id with no separator: account 5 with network 12 gives
     * "512". When the map is null it is first loaded from "network_preferences".
     */
    public void cacheNetWorkPreferenceList(List<WBNetWorkPreferences> wbNetWorkPreferencesList,int accountID) {
        synchronized (uniqueInstance) {
            if (wbNetWorkPreferences == null) {
                wbNetWorkPreferences = getNetWorkPreferences();
            }
            // Null or empty input adds nothing, but the map is still saved below.
            if ((wbNetWorkPreferencesList == null) || (wbNetWorkPreferencesList.isEmpty())) {

            } else {
                for (WBNetWorkPreferences item : wbNetWorkPreferencesList) {
                    wbNetWorkPreferences.put(String.valueOf(accountID) + item.getNetwork_id(), item);
                }
            }

            WBSysUtils.saveObj("network_preferences", wbNetWorkPreferences);
        }
    }
    /**
     * Uses the same guarded load as cachedGroups: any exception from reading or casting is printed
     * and an empty map is used. The result is never null and is the live map.
     */
    public HashMap<String,WBNetWorkPreferences> getNetWorkPreferences()
    {
        if (wbNetWorkPreferences == null) {
            try {
                wbNetWorkPreferences = (HashMap<String, WBNetWorkPreferences>) WBSysUtils
                        .readObj("network_preferences");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (wbNetWorkPreferences == null) {
            wbNetWorkPreferences = new HashMap<String, WBNetWorkPreferences>();
        }

        return wbNetWorkPreferences;
    }

    /**
     * The key is accountID plus ":ext_param_list"; the whole map is stored under "ext_param_list"
     * after each put.
     */
    public void saveExtParams(ExtParam extParam,int accountID)
    {
        synchronized (uniqueInstance) {
            if (extParamList == null) {
                extParamList = (HashMap<String, ExtParam>) WBSysUtils
                        .readObj("ext_param_list");
            }
            if (extParamList == null) {
                extParamList = new HashMap<String, ExtParam>();
            }
            extParamList.put(String.valueOf(accountID)+":"+"ext_param_list",extParam);
            WBSysUtils.saveObj("ext_param_list", extParamList);
        }
    }

    /**
     * Returns null when nothing was saved for the account.
     */
    public ExtParam getExtParams(int accountID)
    {
        if (extParamList == null) {
            extParamList = (HashMap<String, ExtParam>) WBSysUtils
                    .readObj("ext_param_list");
        }

        if (extParamList == null) {
            extParamList = new HashMap<String, ExtParam>();
        }
        return extParamList.get(String.valueOf(accountID)+":"+"ext_param_list");

    }


    /**
     * Same pattern as the other per-account settings, keyed "accountId:license_meta" and stored
     * under "license_meta".
     */
    public void setLicenseMeta(LicenseMeta licenseMeta, int accountId) {
        synchronized (uniqueInstance) {
            if (licenseMetas == null) {
                licenseMetas = (HashMap<String, LicenseMeta>) WBSysUtils
                        .readObj("license_meta");
            }
            if (licenseMetas == null) {
                licenseMetas = new HashMap<String, LicenseMeta>();
            }
            licenseMetas.put(String.valueOf(accountId) + ":"
                    + "license_meta", licenseMeta);
            WBSysUtils.saveObj("license_meta", licenseMetas);
        }
    }

    /**
     * Returns null when the account has no entry.
     */
    public LicenseMeta getLicenseMeta(int accountId) {
        if (licenseMetas == null) {
            licenseMetas = (HashMap<String, LicenseMeta>) WBSysUtils
                    .readObj("license_meta");
        }
        if (licenseMetas == null) {
            licenseMetas = new HashMap<String, LicenseMeta>();
        }
        return (LicenseMeta) licenseMetas.get(String.valueOf(accountId)
                + ":" + "license_meta");
    }

}
