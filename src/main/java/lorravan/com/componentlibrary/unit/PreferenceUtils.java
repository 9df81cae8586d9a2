/*
 * Keeps the app's settings, login session, tokens and server addresses in several named preference
 * stores, through static helpers that each open a fresh store wrapper on every call and keep
 * nothing cached but the static mContext. User identity and per-user switches live in
 * PREFERENCE_SYSTEM; server addresses, sync timestamps and start-up flags live in
 * PREFERENCE_SYSTEM_2; tokens, tenant and SIM data live in PREFERENCE_TOKEN; an account list and
 * some sub-form and update data use their own stores. Many methods open their store through
 * mContext even when they take a context argument, so mContext must be assigned before any of them
 * run. Per-user keys are built by appending the login name to a fixed prefix. Several getters fall
 * back to a configuration resource or a database lookup when no value is stored, and the org
 * lookups write their result back.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.mireto.qimofang.LorravanApplication;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

import lorravan.com.componentlibrary.dao.SYS_OrgUserDAO;
import lorravan.com.componentlibrary.entity.SYS_OrgUser;
import lorravan.com.qike.QKWebSocketService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * All members are static, and the class is used without creating instances; the constants are
 * either store names passed to the wrapper constructor or keys inside those stores.
 */
public class PreferenceUtils {
    /**
     * 门户总数
     */
    public static final String AllPortal_NUM = "all_portal_num";
    /**
     * Shared context for every method that opens its store with mContext rather than with its own
     * argument; those calls depend on this field being assigned first, for example at application
     * start-up.
     */
    public static Context mContext;
    /**
     * Int key in PREFERENCE_SYSTEM_2 read by getUploadBigFileNet, which returns 3 when nothing has
     * been saved.
     */
    private static final String PREFERENCE_BIG_FILE = "saveBigFile";
    /**
     * 公用
     */
    public static final String PREFERENCE_SYSTEM = "system_preference";
    /**
     * Second store name, holding server addresses, timestamps and home-page and start-up flags;
     * clearAllPreference wipes it together with PREFERENCE_SYSTEM.
     */
    public static final String PREFERENCE_SYSTEM_2 = "system_preference2"; //系统偏好设置
    private static final String PREFERENCE_THIRD_DEPARTMENT_Id = "ThirdDepartmentId"; //第三方系统部门Id
    private static final String PREFERENCE_THIRD_DEPARTMENT_NAME = "ThirdDepartmentName"; //第三方系统部门名称
    /**
     * Public key shared by saveUserInfo, getEMPUserID and resetUserInfo; the org lookups also
     * query the database with the value stored here.
     */
    public static final String PREFERENCE_ITEM_EMP_USERID = "UserID"; //用户Id
    public static final String PREFERENCE_ITEM_OA_USERID = "OA_UserId"; //第三方系统用户Id
    /**
     * Same string as PREFERENCE_login_name, so saveLoginName, saveUserInfo, getLoginName and
     * getLogin_name all read and write one entry in PREFERENCE_SYSTEM.
     */
    private static final String PREFERENCE_ITEM_LOGIN_NAME = "login_name"; //用户名
    private static final String PREFERENCE_ITEM_EMP_USERNAME = "UserName"; //用户名

    private static final String PREFERENCE_ITEM_EPM_ORG_ID = "UserDefaultOrgId"; //默认部门
    private static final String PREFERENCE_ISSETHOMEPAGE = "sethomepage";
    private static final String PREFERENCE_ITEM_EPM_ORG_NAME = "UserDefaultOrgName"; //默认部门
    private static final String PREFERENCE_ITEM_EPM_ORG_SHORTNAME = "UserDefaultOrgShortName"; //默认部门
    private static final String PREFERENCE_ITEM_OA_USERNAME = "OA_UserName"; //第三方系统用户名
     private static final String TEXTSIZE = "text_size"; //字大小
     private static final String PREFERENCE_CURRENT_HOMEPAGE = "homepage";
    private static final String PREFERENCE_ITEM_OA_USERUNITID = "OA_UnitId"; //第三方系统用户所在组织
    /**
     * Flag key in PREFERENCE_SYSTEM_2 behind isFristStartApp and saveFristStartApp.
     */
    private static final String PREFERENCE_ITEM_IS_APP_FRIATSTART = "isAPPFRISTSTART";
    /**
     * The isAPPFTT methods use the literal "isAPPFTT", which equals this constant, so renaming it
     * here would not change what they read.
     */
    private static final String PREFERENCE_ITEM_IS_FTT = "isAPPFTT";
    private static final String PREFERENCE_ATTRIBUTE1 = "Attribute1";
    public static final String NEW_TABLE = "system_new_table";
    private static final String PREFERENCE_group_corp_id = "group_corp_id";

    private static final String PREFERENCE_IsEMIUser = "IsEMIUser";
    private static final String PREFERENCE_IM_URL = "ImUrl";
    /**
     * Int key kept in the plain CHILDTABLEOBJECT store, not in a wrapper store, so
     * clearAllPreference does not touch it.
     */
    public static final String MUSTUPDATE = "mustupdate";
    private static final String PREFERENCE_DZ_URL = "DZUrl";
    private static final String PREFERENCE_APP_ID = "APPID";
    private static final String PREFERENCE_API_URL = "ApiDir";
    private static final String PREFERENCE_SERVER_IP = "ServerIp";
    private static final String PREFERENCE_OALOG_URL = "OaLoginUrl";
    private static final String PREFERENCE_OADEBUG_URL = "OaDebugUrl";
    private static final String PREFERENCE_ITEM_OA_NETWORk = "YNSCZ";
    private static final String PREFERENCE_ITEM_AUTOLOGIN = "isAutoLogin";
    private static final String PREFERENCE_ITEM_SYSTEM_NOTIFICATION = "preference_notification";
    private static final String PREFERENCE_ITEM_NOTIFICATION_SOUND = "preference_notification_sound";
    private static final String PREFERENCE_ITEM_NOTIFICATION_SHAKE = "preference_notification_shake";
    private static final String PREFERENCE_ITEM_MAIL_NOTIFICATION = "preference_mail_notification";
    /**
     * Gesture keys are prefixes; the methods append the login name, so each user gets a separate
     * entry.
     */
    private static final String PREFERENCE_ITEM_GESTURE_PWD = "gesture_pwd";
    private static final String PREFERENCE_ITEM_GESTURE_ZW_PWD = "gesture_ZW_pwd";
    private static final String PREFERENCE_ITEM_GESTURE_PWD_ENABLE = "gesture_pwd_enable";
    private static final String PREFERENCE_ITEM_DISTURB = "preference_disturb";
    private static final String PREFERENCE_QKUID = "qikeUid";
    private static final String PREFERENCE_QK = "qike_data";
    private static final String PREFERENCE_SOLUTION_APP_CODE = "solutionAppCode";
    private static final String PREFERENCE_SOLUTION_CODE = "solutionCode";
    private static final String PREFERENCE_WX_PAY_ORDER = "wxPayOrder";
    private static final String PREFERENCE_ACCESS_TOKEN = "accessToken"; //accesstoken
    /**
     * Name of a plain SharedPreferences file shared by the sub-form cache and the update mark;
     * setEditSubForm clears the whole file before each write.
     */
    private static final String CHILDTABLEOBJECT = "childtableobject";
    private static final String PREFERENCE_REFRESH_TOKEN = "refreshToken"; //refreshtoken
    /**
     * Despite the name, this is a store name, not a key: the access, refresh and sso tokens,
     * tenant data, SIM numbers and text size all live in this store.
     */
    private static final String PREFERENCE_TOKEN = "system_preference_token"; //token
    private static final String CURRENT_PORTAL = "current_portal";
    private static final String DEFAULT_SETTING = "default_setting";
    private static final String JWIFI_UPDATE = "j_wifi_update";
    public static final String PDFSIGNSAVE = "pdf_sign_save";
    public static final String SONFORMSDATAID = "SonFormsDataId";
    /**
     * The first-login methods below use string literals equal to these five constants rather than
     * the constants themselves.
     */
    private static final String PREFERENCE_FIRST_LOGIN_CALL = "firstLoginCall";
    private static final String PREFERENCE_FIRST_LOGIN_CENTER = "firstLoginCenter";
    private static final String PREFERENCE_FIRST_LOGIN_CIRCLE = "firstLoginCircle";
    private static final String PREFERENCE_FIRST_LOGIN_DAIYIBAN = "firstLoginDaiYiban";
    private static final String PREFERENCE_FIRST_LOGIN_FORM = "firstLoginForm";
    public static final String PREFERENCE_login_name = "login_name";
    /**
     * ssoToken is written to PREFERENCE_SYSTEM by saveUserInfo and to PREFERENCE_TOKEN by
     * savessoToken; getssoToken reads only the PREFERENCE_TOKEN copy.
     */
    public static final String PREFERENCE_ssoToken = "ssoToken";


    //更新标识
    private static final String PREFERENCE_ITEM_UPGRADE_MARK = "client_upgrade";

    /**
     * Stores the first-login flag for the form screen in PREFERENCE_SYSTEM, opened through
     * mContext; isLoginForm reads it back.
     */
    public static void setLoginForm(Context context, Boolean isFirstLogin) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("firstLoginForm", isFirstLogin).apply();
    }

    /**
     * Defaults to true, so the flag reads as a first visit until setLoginForm stores false;
     * clearUser or clearAllPreference bring back that default.
     */
    public static boolean isLoginForm(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean("firstLoginForm", true);
    }

    /**
     * Same pattern as the form flag, under "firstLoginDaiYiban"; isLoginDaiYiBan defaults to true.
     */
    public static void setLoginDaiYiBan(Context context, Boolean isFirstLogin) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("firstLoginDaiYiban", isFirstLogin).apply();
    }

    public static boolean isLoginDaiYiBan(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean("firstLoginDaiYiban", true);
    }

    /**
     * Same pattern under "firstLoginCall"; isLoginCall defaults to true until false is stored.
     */
    public static void setLoginCall(Context context, Boolean isFirstLogin) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("firstLoginCall", isFirstLogin).apply();
    }

    public static boolean isLoginCall(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean("firstLoginCall", true);
    }

    /**
     * Same pattern under "firstLoginCircle"; isLoginCircle defaults to true.
     */
    public static void setLoginCircle(Context context, Boolean isFirstLogin) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("firstLoginCircle", isFirstLogin).apply();
    }

    public static boolean isLoginCircle(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean("firstLoginCircle", true);
    }

    /**
     * Same pattern under "firstLoginCenter"; isLoginCenter defaults to true.
     */
    public static void setLoginCenter(Context context, Boolean isFirstLogin) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("firstLoginCenter", isFirstLogin).apply();
    }

    public static boolean isLoginCenter(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean("firstLoginCenter", true);
    }

    /**
     * 保存大数据获取方案最新时间
     */
    public static final String PREFERENCE_BIGDATA_LAST_TIME = "bigdata_lastTime";

    /**
     * Stored in PREFERENCE_SYSTEM_2 as an opaque string; getBigDataLastTime returns "" when
     * nothing has been saved, so callers must treat an empty result as "never fetched".
     */
    public static void saveBigDataLastTime(String lastTime) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_BIGDATA_LAST_TIME, lastTime).apply();
    }

    public static String getBigDataLastTime() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_BIGDATA_LAST_TIME, "");
    }

    /**
     * 根据是否完成Sharepreference写入情况来判断是否是APP第一次启动
     */
    public static void setFirstInstall(Context context, Boolean isFirstInstall) {
        // Writes "firstInstallRun" in PREFERENCE_SYSTEM; isFirstInstall returns true until false
        // is stored, and clearing PREFERENCE_SYSTEM brings true back.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("firstInstallRun", isFirstInstall).apply();
    }

    public static boolean isFirstInstall(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean("firstInstallRun", true);
    }

    /**
     * (公用) 上次更新表结构的最新时间
     */
    public static final String PREFERENCE_LAST_TIME = "lastTime";

    /**
     * Saves the table-structure timestamp in PREFERENCE_SYSTEM_2; getLastTime reads it back.
     */
    public static void saveLastTime(String lastTime) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_LAST_TIME, lastTime).apply();
    }

    /**
     * Reads the same key twice, once to log it and once to return it; with nothing saved both
     * reads yield "1999-01-01 00:00:00", so a first sync starts from that fixed timestamp.
     */
    public static String getLastTime() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        Log.e("Tag", preferences.getString(PREFERENCE_LAST_TIME, "1999-01-01 00:00:00") + "");
        return preferences.getString(PREFERENCE_LAST_TIME, "1999-01-01 00:00:00");
    }

    /**
     * Returns true until setUrlConfig has run; clearAllPreference removes the flag and so brings
     * true back.
     */
    public static boolean isUrlConfig() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_URL_CONFIG, true);
    }

    /**
     * (登录) url配置地址设置完成标识，默认为true
     */
    private static final String PREFERENCE_URL_CONFIG = "UrlConfig";

    /**
     * Stores false with commit rather than apply, so the write completes before returning and the
     * caller receives the commit's boolean result.
     */
    public static boolean setUrlConfig() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean(PREFERENCE_URL_CONFIG,
            false).commit();
    }

    /**
     * 保存网络调试地址
     *
     * @param debugUrl
     */
    public static void saveDebugUrl(String debugUrl) {
        // Saved address overrides the configured one in getDebugUrlFromSP and, through it, in
        // getServerIp.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_OADEBUG_URL, debugUrl).apply();
    }

    /**
     * Returns the saved debug address or, when none is saved, the configured host from
     * getDebugUrl; the fallback is evaluated on every call because it is an argument.
     */
    public static String getDebugUrlFromSP() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_OADEBUG_URL, getDebugUrl());
    }

    public static String getScrmUrl() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        // A saved gateway address wins; otherwise the configured "client_scrm_gateway_host" value is used.
        return preferences.getString(PREFERENCE_SCRM_URL, ResourceUtil.getConfString(mContext, "client_scrm_gateway_host"));
    }

    private static final String PREFERENCE_SCRM_URL = "ScrmUrl";

    /**
     * 保存推送地址
     */
    public static void savePushUrl(String push) {
        // Saved value takes precedence over the configured push host in getPushUrl.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_PUSH_URL, push).apply();
    }

    /**
     * Declared after its first use, which Java allows for a static final String constant.
     */
    private static final String PREFERENCE_PUSH_URL = "PushUrl";

    /**
     * 保存IM地址
     */
    public static void saveImUrl(String push) {
        // Overrides the "client_conf_http_host" fallback that getImUrl uses.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_IM_URL, push).apply();
    }

    /**
     * 保存DZurl
     */
    public static void saveDZUrl(String push) {
        // Overrides the "client_conf_dz_ip" fallback that getDzUrl uses.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_DZ_URL, push).apply();
    }

    /**
     * 保存应用ID
     */
    public static void saveSoftWareCode(String push) {
        // Stored under the "APPID" key; getSoftWareCode falls back to "client_conf_http_emmappid"
        // when nothing is saved.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_APP_ID, push).apply();
    }

    /**
     * 保存服务器IP
     */
    public static void saveServerIp(String push) {
        // Writes "ServerIp" in PREFERENCE_SYSTEM_2; getServerIp computes its result from
        // getDebugUrlFromSP instead of reading this entry.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_SERVER_IP, push).apply();
    }

    /**
     * 获取服务器地址
     */
    public static String getDebugUrl() {
        // Returns only the configured "client_conf_http_empapi_host" value and never a saved one;
        // a saved override is honoured only through getDebugUrlFromSP.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return ResourceUtil.getConfString(mContext, "client_conf_http_empapi_host");
    }

    /**
     * 获取推送地址
     */
    public static String getPushUrl() {
        // Saved push address if present, otherwise the configured "client_conf_push_host" value.
        return new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE)
            .getString(PREFERENCE_PUSH_URL, ResourceUtil.getConfString(mContext, "client_conf_push_host"));
    }

    public static String getImUrl() {
        return new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE)
            .getString(PREFERENCE_IM_URL, ResourceUtil.getConfString(mContext, "client_conf_http_host"));
    }

    public static String getDzUrl() {
        return new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE)
            .getString(PREFERENCE_DZ_URL, ResourceUtil.getConfString(mContext, "client_conf_dz_ip"));
    }

    /**
     * The configured fallback is looked up each call, even when a saved code exists.
     */
    public static String getSoftWareCode() {
        return new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE)
            .getString(PREFERENCE_APP_ID, ResourceUtil.getConfString(mContext, "client_conf_http_emmappid"));
    }

    public static String getServerIp() {
        String server_url = getDebugUrlFromSP();
        if (server_url.startsWith("https")) {
            return server_url.substring(8);
        }
        return server_url.substring(7);
    }

    /**
     * 退出/重置用户信息
     */
    public static void clearAllPreference(Context context) {
        // Wipes both PREFERENCE_SYSTEM_2 and PREFERENCE_SYSTEM with apply, so flags such as first
        // start and URL config return to their defaults; PREFERENCE_TOKEN, the account-list store
        // and the CHILDTABLEOBJECT file are left as they are.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
        SecuritySharedPreference mPreferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        mPreferences.edit().clear().apply();
    }

    /**
     * 保存用户信息。在登陆界面保存用户登录名、用户id、用户名
     */
    public static void saveUserInfo(Context context,String mEMP_UserName, String mEMP_UserID,
                                    String mOA_UserID, String mOA_UserName,
                                    String mThirdDepartmentId, String mThirdDepartmentName,
                                    int isemiUser, String gruopCorpId, String loginName, String ssoToken) {
        // Uses the passed context, unlike many methods here, and writes every field through one
        // editor with a single apply. The default org id, name and short name are not written
        // here; they come from setUserDefaultEMPMOrgId or from the lazy database lookup in the org
        // getters.
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putString(PREFERENCE_ITEM_EMP_USERID, mEMP_UserID);
        editor.putString(PREFERENCE_ITEM_OA_USERID, mOA_UserID);
        editor.putString(PREFERENCE_ITEM_EMP_USERNAME, mEMP_UserName);
        editor.putString(PREFERENCE_ITEM_OA_USERNAME, mOA_UserName);
        editor.putString(PREFERENCE_THIRD_DEPARTMENT_Id, mThirdDepartmentId);
        editor.putString(PREFERENCE_THIRD_DEPARTMENT_NAME, mThirdDepartmentName);
        editor.putString(PREFERENCE_THIRD_DEPARTMENT_NAME, mThirdDepartmentName);
        // Stored as an int; getIsEMIUser returns 0 when absent.
        editor.putInt(PREFERENCE_IsEMIUser, isemiUser);
        editor.putString(PREFERENCE_group_corp_id, gruopCorpId);
        editor.putString(PREFERENCE_login_name, loginName);
        editor.putString(PREFERENCE_ssoToken, ssoToken);
        editor.apply();
    }

    /**
     * 退出/重置用户信息
     */
    public static void resetUserInfo(Context context) {
        // Removes the identity and org keys from PREFERENCE_SYSTEM but keeps login_name, ssoToken,
        // last-login values and the per-user gesture and notification keys, so a later login can
        // still prefill the name and restore per-user switches.
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.remove(PREFERENCE_ITEM_EMP_USERID).apply();
        editor.remove(PREFERENCE_ITEM_EMP_USERNAME).apply();
        editor.remove(PREFERENCE_ITEM_EPM_ORG_ID).apply();
        editor.remove(PREFERENCE_ITEM_EPM_ORG_NAME).apply();
        editor.remove(PREFERENCE_ITEM_EPM_ORG_SHORTNAME).apply();
        editor.remove(PREFERENCE_ITEM_OA_USERID).apply();
        editor.remove(PREFERENCE_ITEM_OA_USERNAME).apply();
        editor.remove(PREFERENCE_ITEM_OA_USERUNITID).apply();
        editor.remove(PREFERENCE_THIRD_DEPARTMENT_Id).apply();
        editor.remove(PREFERENCE_THIRD_DEPARTMENT_NAME).apply();
        editor.remove(PREFERENCE_ATTRIBUTE1).apply();
        editor.remove(PREFERENCE_IsEMIUser).apply();
        editor.remove(PREFERENCE_group_corp_id).apply();
        editor.remove("password").apply();
        // Also clears the password, tenant choice, user, tenant id, corp id and access-token
        // entries in PREFERENCE_TOKEN; this part opens the store through mContext, not through the
        // argument.
        SecuritySharedPreference tokenprefernece = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        tokenprefernece.edit().remove("password").apply();
        tokenprefernece.edit().remove("isselecttennat").apply();
        tokenprefernece.edit().remove("qkUser").apply();
        tokenprefernece.edit().remove("tenanId").apply();
        tokenprefernece.edit().remove("corpId").apply();
        tokenprefernece.edit().remove("qkaccesstoken").apply();
    }

    /**
     * Returns the string "0" when no user is stored, and the org getters pass that value to the
     * database lookup.
     */
    public static String getEMPUserID(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ITEM_EMP_USERID, "0");
    }

    public static String getEMPUserName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ITEM_EMP_USERNAME, null);
    }

    /**
     * A stored "0", or the "0" default when nothing is stored, triggers a database lookup for the
     * current user's default org; all three org fields are then cached via
     * setUserDefaultEMPMOrgId. Example: with no org saved, the DAO result's id is returned and
     * saved. A stored empty string fails isNotEmpty and is returned as is, without a lookup.
     */
    public static String getUserDefaultEMPMOrgId(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        String orgId = preferences.getString(PREFERENCE_ITEM_EPM_ORG_ID, "0");
        if (StringUtils.isNotEmpty(orgId) && orgId.equals("0")) {
            SYS_OrgUserDAO orgUserDAO = new SYS_OrgUserDAO(context);
            SYS_OrgUser selectOrgUserBean = orgUserDAO.getDefaultOrgInfo(getEMPUserID(context));
            orgId = selectOrgUserBean.getDefaultOrgId();
            setUserDefaultEMPMOrgId(context, selectOrgUserBean.getDefaultOrgId(), selectOrgUserBean.getDefaultOrgName(), selectOrgUserBean.getDefaultOrgShortName());
        }
        return orgId;
    }

    /**
     * Writes id, name and short name together in one apply, so the three getters see a consistent
     * set after a lookup or an explicit change.
     */
    public static void setUserDefaultEMPMOrgId(Context context, String orgId, String orgName, String orgShortName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putString(PREFERENCE_ITEM_EPM_ORG_ID, orgId);
        editor.putString(PREFERENCE_ITEM_EPM_ORG_NAME, orgName);
        editor.putString(PREFERENCE_ITEM_EPM_ORG_SHORTNAME, orgShortName);
        editor.apply();
    }

    /**
     * Triggers the database lookup only when the name is missing (null), unlike the id getter,
     * which reacts to "0"; a successful lookup also overwrites the stored id and short name.
     */
    public static String getUserDefaultEMPMOrgName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        String orgName = preferences.getString(PREFERENCE_ITEM_EPM_ORG_NAME, null);
        if (null == orgName) {
            SYS_OrgUserDAO orgUserDAO = new SYS_OrgUserDAO(context);
            SYS_OrgUser selectOrgUserBean = orgUserDAO.getDefaultOrgInfo(getEMPUserID(context));
            orgName = selectOrgUserBean.getDefaultOrgName();
            setUserDefaultEMPMOrgId(context, selectOrgUserBean.getDefaultOrgId(), selectOrgUserBean.getDefaultOrgName(), selectOrgUserBean.getDefaultOrgShortName());
        }
        return orgName;
    }

    /**
     * Same lazy lookup as the name getter, but with no context parameter; the store, the DAO and
     * getEMPUserID all use mContext.
     */
    public static String getUserDefaultEMPMOrgShortName() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        String orgShortName = preferences.getString(PREFERENCE_ITEM_EPM_ORG_SHORTNAME, null);
        if (null == orgShortName) {
            SYS_OrgUserDAO orgUserDAO = new SYS_OrgUserDAO(mContext);
            SYS_OrgUser selectOrgUserBean = orgUserDAO.getDefaultOrgInfo(getEMPUserID(mContext));
            orgShortName = selectOrgUserBean.getDefaultOrgShortName();
            setUserDefaultEMPMOrgId(mContext, selectOrgUserBean.getDefaultOrgId(), selectOrgUserBean.getDefaultOrgName(), selectOrgUserBean.getDefaultOrgShortName());
        }
        return orgShortName;
    }

    /**
     * These getters return null when the entry is absent, so callers must null-check the OA and
     * third-party values.
     */
    public static String getOAUserID(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ITEM_OA_USERID, null);
    }

    public static String getOAUserName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ITEM_OA_USERNAME, null);
    }

    public static String getThirdDepartmentId(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_THIRD_DEPARTMENT_Id, null);
    }

    /**
     * Reads "OA_UnitId", which saveUserInfo does not write; resetUserInfo removes it.
     */
    public static String getOAUnitId(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ITEM_OA_USERUNITID, null);
    }

    /**
     * 获取第三方登录参数
     *
     * @param context
     */
    public static String getAttribute1(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ATTRIBUTE1, null);
    }

    public static String getThirdDepartmentName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_THIRD_DEPARTMENT_NAME, null);
    }

    /**
     * Returns 0 when saveUserInfo has not run or resetUserInfo removed the value.
     */
    public static int getIsEMIUser(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getInt(PREFERENCE_IsEMIUser, 0);
    }

    /**
     * Reads the same "login_name" entry as getLoginName, defaulting to "".
     */
    public static String getLogin_name(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_login_name, "");
    }

    public static String getGroup_corp_id(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_group_corp_id, null);
    }

    public static void setIsAutoLogin(Context context, Boolean isAutoLogin) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_AUTOLOGIN, isAutoLogin).apply();
    }

    /**
     * Auto-login is on by default until setIsAutoLogin stores false.
     */
    public static boolean isAutoLogin(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ITEM_AUTOLOGIN, true);
    }

    /**
     * Stores false under the literal "isAPPFTT"; isAPPFTT returns true only until this has been
     * called once.
     */
    public static void saveAPPFTTStatus(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isAPPFTT", false).apply();
    }

    public static boolean isAPPFTT(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean("isAPPFTT", true);
    }

    public static void saveLoginName(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_ITEM_LOGIN_NAME, loginName).apply();
    }

    /**
     * Only the login name is removed; last_login_success keeps its own value until
     * resetLastSuccessName.
     */
    public static void resetLoginName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().remove(PREFERENCE_ITEM_LOGIN_NAME).apply();
    }

    public static String getLoginName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ITEM_LOGIN_NAME, "");
    }

    /**
     * 记录最近一次成功登陆的用户名
     */
    public static void saveLastSuccessName(Context context, String loginName) {
        // Kept in PREFERENCE_SYSTEM, so resetUserInfo leaves it while clearUser and
        // clearAllPreference remove it.
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putString("last_login_success", loginName).apply();
    }

    public static String getLastSuccessName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString("last_login_success", "");
    }

    public static void resetLastSuccessName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().remove("last_login_success").apply();
    }

    /**
     * Returns null when the "YNSCZ" entry is absent.
     */
    public static String getNetworkName(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ITEM_OA_NETWORk, null);
    }

    /**
     * Key is the prefix plus the login name, e.g. loginName "user1" gives "gesture_pwduser1", so
     * each account stores its own pattern.
     */
    public static void saveGesturePwd(Context context, String loginName, String gesture) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_ITEM_GESTURE_PWD + loginName, gesture).apply();
    }

    /**
     * Separate per-user entry under the "gesture_ZW_pwd" prefix, checked by isInitZWGesturePwd.
     */
    public static void saveZWGesturePwd(Context context, String loginName, String gesture) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_ITEM_GESTURE_ZW_PWD + loginName, gesture).apply();
    }

    public static boolean isInitZWGesturePwd(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // A stored empty string counts as not set, the same as a missing entry.
        return !"".equals(preferences.getString(PREFERENCE_ITEM_GESTURE_ZW_PWD + loginName, ""));
    }

    public static boolean isInitGesturePwd(Context context, String loginName) {
        // 手势密码由组件的设置页(SystemSettingGesturePasswordActivity)存在组件的存储里
        return MXSharePreferenceEngine.isInitGesturePwd(context, loginName);
    }

    /**
     * 校验手势密码是否与之前设置的一致
     *
     * @param context
     * @param loginName
     * @param input
     */
    public static boolean checkGesturePwd(Context context, String loginName, String input) {
        // Null or empty input is rejected before the store is compared, so an account with no
        // stored pattern, whose default is "", can never match; the match is exact String
        // equality.
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        if (null == input || "".equals(input)) {
            return false;
        }
        return input.equals(preferences.getString(PREFERENCE_ITEM_GESTURE_PWD + loginName, ""));
    }

    /**
     * Removes only the stored pattern; the per-user enable flag written by enableGesturePwd stays.
     */
    public static void resetGesturePwd(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().remove(PREFERENCE_ITEM_GESTURE_PWD + loginName).apply();
    }

    /**
     * Writes the enable flag to PREFERENCE_SYSTEM under the prefix plus login name;
     * isGesturePwdEnable delegates to the kit engine and does not open this store itself.
     */
    public static void enableGesturePwd(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + loginName, true).apply();
    }

    public static void disableGesturePwd(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + loginName, false).apply();
    }

    public static boolean isGesturePwdEnable(Context context, String loginName) {
        // The gesture lock is off until enabled in the kit's store, while the notification switches
        // below default to on.
        return MXSharePreferenceEngine.isGesturePwdEnable(context, loginName);
    }

    /**
     * 保存系统消息通知参数
     */
    public static void enableMessageNotification(Context context, String loginName) {
        // Per-user switch under the notification prefix plus login name; isMessageNotification
        // reads true until disable stores false.
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_SYSTEM_NOTIFICATION + loginName, true).apply();
    }

    public static void disableMessageNotification(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_SYSTEM_NOTIFICATION + loginName, false).apply();
    }

    public static boolean isMessageNotification(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ITEM_SYSTEM_NOTIFICATION + loginName, true);
    }

    /**
     * Sound switch per user; reads as true until disableNotificationSound stores false.
     */
    public static void enableNotificationSound(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_NOTIFICATION_SOUND + loginName, true).apply();
    }

    public static void disableNotificationSound(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_NOTIFICATION_SOUND + loginName, false).apply();
    }

    public static boolean isNotificationSound(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ITEM_NOTIFICATION_SOUND + loginName, true);
    }

    /**
     * Vibration switch per user; reads as true until disableNotificationShake stores false.
     */
    public static void enableNotificationShake(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_NOTIFICATION_SHAKE + loginName, true).apply();
    }

    public static void disableNotificationShake(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_NOTIFICATION_SHAKE + loginName, false).apply();
    }

    public static boolean isNotificationShake(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ITEM_NOTIFICATION_SHAKE + loginName, true);
    }

    /**
     * Mail notification switch per user; reads as true until disableMailNotification stores false.
     */
    public static void enableMailNotification(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_MAIL_NOTIFICATION + loginName, true).apply();
    }

    public static void disableMailNotification(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_MAIL_NOTIFICATION + loginName, false).apply();
    }

    public static boolean isMailNotification(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ITEM_MAIL_NOTIFICATION + loginName, true);
    }

    /**
     * Stores the do-not-disturb type as an int per user; getCurrentDisturbType returns 0 when none
     * is saved.
     */
    public static void saveCurrentDisturbType(Context context, String loginName, int type) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putInt(PREFERENCE_ITEM_DISTURB + loginName, type).apply();
    }

    public static int getCurrentDisturbType(Context context, String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getInt(PREFERENCE_ITEM_DISTURB + loginName, 0);
    }

    /**
     * Stores true; clearUpgradeMark removes the entry instead of storing false, and
     * checkUpgradeMark treats a missing entry as false, so both states read the same.
     */
    public static void saveUpgradeMark(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_UPGRADE_MARK, true).apply();
    }

    public static void clearUpgradeMark(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().remove(PREFERENCE_ITEM_UPGRADE_MARK).apply();
    }

    public static boolean checkUpgradeMark(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ITEM_UPGRADE_MARK, false);
    }

    /**
     * Written to PREFERENCE_TOKEN, but getQKSoltionCode returns a fixed literal and does not read
     * this entry.
     */
    public static void saveQKSoltionCode(String code) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_SOLUTION_CODE, code).apply();
    }

    /**
     * getQKUid returns "" until this has stored a value.
     */
    public static void saveQKUid(String Uid) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_QKUID, Uid).apply();
    }

    /**
     * Stored as one opaque string; getPayOrderInfo returns "" when nothing is saved.
     */
    public static void savePayOrderInfo(String payInfo) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_WX_PAY_ORDER, payInfo).apply();
    }

    public static String getPayOrderInfo() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_WX_PAY_ORDER, "");
    }

    public static String getQKUid() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_QKUID, "");
    }


    /**
     * Stores under "solutionAppCode", while getQKAppCode returns a fixed literal without reading
     * it.
     */
    public static void saveQKAppCode(String Uid) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_SOLUTION_APP_CODE, Uid).apply();
    }
    /**
     * Only saveAccessToken changes the access token here; clearToken blanks the sso and refresh
     * tokens but not this one.
     */
    public static void saveAccessToken(String data) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_ACCESS_TOKEN, data).apply();
    }

    public static void saveRefreshToken(String data) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_REFRESH_TOKEN, data).apply();
    }

    /**
     * Returns "" when no token is stored, the same as after a blank value was saved.
     */
    public static String getAccessToken() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ACCESS_TOKEN, "");
    }

    public static String getRefreshToken() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_REFRESH_TOKEN, "");
    }

    /**
     * Writes the PREFERENCE_TOKEN copy that getssoToken reads, independent of the copy
     * saveUserInfo keeps in PREFERENCE_SYSTEM.
     */
    public static void savessoToken(String ssoToken) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_ssoToken, ssoToken).apply();
    }

    public static String getssoToken() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_ssoToken, "");
    }

    /**
     * Stores "" rather than removing the keys, so the getters return "" either way. Then, only
     * when a websocket service instance exists, it stops that service through the application
     * instance and unregisters the instance from the default EventBus, in that order.
     */
    public static void clearToken() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_ssoToken, "").apply();
        preferences.edit().putString(PREFERENCE_REFRESH_TOKEN, "").apply();
        if (QKWebSocketService.getInstance() != null) {
            Intent intent = new Intent(mContext, QKWebSocketService.class);
            LorravanApplication.instance().stopService(intent);
            EventBus.getDefault().unregister(QKWebSocketService.getInstance());
        }

    }

    /**
     * Kept in PREFERENCE_TOKEN, so clearAllPreference does not reset it.
     */
    public static void saveTextSize(float textsize) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putFloat(TEXTSIZE, textsize).apply();
    }

    public static float getTextSize() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        // -1 is returned when no size was ever saved, letting callers tell that apart from any
        // real size.
        return preferences.getFloat(TEXTSIZE, -1);
    }

    public static String getCurrentPortal() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        // Returns the string "-1" when no portal has been saved.
        return preferences.getString(CURRENT_PORTAL, "-1");
    }

    /**
     * Returns a constant and ignores the value saved by saveQKAppCode.
     */
    public static String getQKAppCode() {
        return "zhibo_1";
    }

    /**
     * Returns a constant and ignores the value saved by saveQKSoltionCode.
     */
    public static String getQKSoltionCode() {
        return "third_oem_1";
    }

    public static void saveCurrentPortal(String currentPortal) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString(CURRENT_PORTAL, currentPortal).apply();
    }


    /**
     * Stored in PREFERENCE_SYSTEM_2; getCurrentPage returns "" until set.
     */
    public static void saveCurrentPage(String currentPage){
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_CURRENT_HOMEPAGE, currentPage).apply();
    }

    public static String getCurrentPage(){
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_CURRENT_HOMEPAGE, "");
    }
    /**
     * getIsSetHomePage reads false until this stores true; clearAllPreference brings back false.
     */
    public static void setIsSetHomePage(boolean isSetHomePage){
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ISSETHOMEPAGE, isSetHomePage).apply();

    }

    /**
     * Clears all of PREFERENCE_SYSTEM through mContext, including per-user gesture and
     * notification keys and last-login values; PREFERENCE_SYSTEM_2 and PREFERENCE_TOKEN are
     * untouched.
     */
    public static void clearUser(Context context){
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    public static boolean getIsSetHomePage(){
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ISSETHOMEPAGE, false);
    }
    /**
     * Returns true until saveFristStartApp stores false; because the flag lives in
     * PREFERENCE_SYSTEM_2, clearAllPreference makes the app look freshly started again.
     */
    public static boolean isFristStartApp(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_ITEM_IS_APP_FRIATSTART, true);
    }

    public static void saveFristStartApp(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREFERENCE_ITEM_IS_APP_FRIATSTART, false).apply();
    }

    /**
     * Uses the passed context; the stored int is read back by getUploadBigFileNet.
     */
    public static void saveUploadBigFileNet(Context context, int netState) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putInt(PREFERENCE_BIG_FILE, netState).apply();
    }

    public static int getUploadBigFileNet(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        //保存状态，默认为3
        return preferences.getInt(PREFERENCE_BIG_FILE, 3);
    }

    /**
     * 保存 子表 在SharedPreferences
     *
     * @param context
     * @param tag
     * @param datalist
     */
    public static void setEditSubForm(Context context, String tag, Object datalist) {
        // Uses a plain SharedPreferences file, not the wrapper. A null datalist returns before
        // anything changes. Otherwise the value is serialised with Gson, the whole file is
        // cleared, the JSON is stored under tag and committed synchronously, so only the latest
        // tag survives and the MUSTUPDATE value in the same file is lost, after which
        // getMustUpdate returns 2.
        SharedPreferences preferences = context.getSharedPreferences(CHILDTABLEOBJECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (datalist == null) {
            return;
        }
        String allJson = new Gson().toJson(datalist);
        editor.clear();
        editor.putString(tag, allJson);
        editor.commit();
    }

    /**
     * Throws NullPointerException when tag has no stored JSON, for example after another tag's
     * save cleared the file. The Gson-written text is parsed with fastjson into Object, so callers
     * receive fastjson's generic JSON structures rather than the original class.
     */
    public static Object getEditSubForm(Context context, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(CHILDTABLEOBJECT, Context.MODE_PRIVATE);
        String str = preferences.getString(tag, null);
        Objects.requireNonNull(str, "By SpiderLine The dataList is null");
        return JSON.parseObject(str, Object.class);

    }
    /**
     * Stored through mContext in PREFERENCE_SYSTEM_2, while getUpdateSelect reads with its
     * argument; getUpdateSelect returns false when nothing is saved.
     */
    public static void saveUpdateSelect(boolean isGo){
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isUpdate", isGo).apply();
    }

    public static boolean getUpdateSelect(Context context){
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getBoolean("isUpdate", false);
    }

    /**
     * Reads any caller-chosen key in PREFERENCE_SYSTEM_2, returning "" when absent; it pairs with
     * saveInfo.
     */
    public static String getInfo(String key) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        return preferences.getString(key,"");
    }

    /**
     * A null or empty mark writes nothing and returns the error text; otherwise info is stored
     * under mark in PREFERENCE_SYSTEM_2 and a status string is returned. Because mark is a free
     * key, a name equal to a fixed key such as "ServerIp" overwrites that setting.
     */
    public static String saveInfo(String mark, String info) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM_2, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(mark)) {
            if (mark.compareTo(mark) == 0) {
                preferences.edit().putString(mark, info).apply();
                return "updated";
            } else {
                preferences.edit().putString(mark, info).apply();
                return "saved";
            }
        } else {
            return "其他字符串内容错误信息";
        }
    }
    /**
     * app主动更新与被动更新的标记
     */
    public static void saveMustUpdate(int is) {
        // Writes to the CHILDTABLEOBJECT file through mContext; setEditSubForm clears that whole
        // file, so this value must be saved again after a sub-form save.
        SharedPreferences preferences = mContext.getSharedPreferences(CHILDTABLEOBJECT, Context.MODE_PRIVATE);
        preferences.edit().putInt(MUSTUPDATE, is).apply();
    }

    public static int getMustUpdate(Context context) {
        // Returns 2 when the mark is absent, including after setEditSubForm has cleared the file.
        return context.getSharedPreferences(CHILDTABLEOBJECT, Context.MODE_PRIVATE).getInt(MUSTUPDATE, 2);
    }

    /**
     * 记录最近一次成功登陆的手机
     */
    public static String getLastSuccessMobile(Context context) {
        // Returns null, not "", when no mobile number has been saved.
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString("last_login_success_mobile", null);
    }

    public static void saveLastSuccessMobile(Context context, String pUserMobile) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putString("last_login_success_mobile", pUserMobile).apply();
    }

    public static void resetLastSuccessMobile(Context context) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().remove("last_login_success_mobile").apply();
    }

    private static final String PREFERENCE_CIS_ACCOUNT = "cis_account";
    private static final String PREFERENCE_CIS_ACCOUNT_LIST = "cis_account_list";

    /**
     * Kept in a separate "cis_account" store that none of the clear or reset methods touch, so the
     * list survives logout.
     */
    public static String getCisAccountList() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_CIS_ACCOUNT, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_CIS_ACCOUNT_LIST, "");
    }

    /**
     * Stores the whole list as one string, replacing any previous value; nothing is merged.
     */
    public static void saveCisAccountList(String loginName) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_CIS_ACCOUNT, Context.MODE_PRIVATE);
        preferences.edit().putString(PREFERENCE_CIS_ACCOUNT_LIST, loginName).apply();
    }

    /**
     * Uses name as a free key in PREFERENCE_SYSTEM, so drafts are wiped by clearUser and
     * clearAllPreference, and a name equal to a fixed key would overwrite that setting.
     */
    public static void saveRiBaoCaoGao(String name, String mgs) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        preferences.edit().putString(name, mgs).apply();
    }

    public static String getRiBaoCaoGao(String name) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return preferences.getString(name, "");
    }


    /**
     * resetUserInfo removes this entry, while clearToken leaves it.
     */
    public static void saveQKAccessToken(String data) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString("qkaccesstoken", data).apply();
    }

    public static String getQKAccessToken() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("qkaccesstoken", "");
    }

    /**
     * Stored under "qkTennat"; resetUserInfo does not remove it, unlike the tenant id and
     * selection flag.
     */
    public static void saveQKTenantList(String data) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString("qkTennat", data).apply();
    }

    public static String getQKTenantList() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("qkTennat", "");
    }

    /**
     * Returns false until saveSelectQKTennat stores true, and again after resetUserInfo removes
     * "isselecttennat".
     */
    public static boolean isSelectQKTennat() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getBoolean("isselecttennat", false);
    }

    public static void saveSelectQKTennat(boolean b) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isselecttennat", b).apply();
    }

    /**
     * 记录录音提示
     */
    public static boolean isHasCheckedLuyin() {
        // Returns false until saveHasCheckedLuyin runs; this class offers no method that sets it
        // back.
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getBoolean("Luyin", false);
    }

    public static void saveHasCheckedLuyin() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("Luyin", true).apply();
    }

    /**
     * resetUserInfo removes "qkUser", so getQKUser returns "" afterwards.
     */
    public static void saveQKUser(String qkUser) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString("qkUser", qkUser).apply();
    }

    public static String getQKUser() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("qkUser", "");
    }


    /**
     * Stored under "tenanId", the same key resetUserInfo removes.
     */
    public static void saveQKTenantId(String qkUser) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString("tenanId", qkUser).apply();
    }

    public static String getQKTenantId() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("tenanId", "");
    }

    /**
     * Copies the list into a HashSet before storing, so duplicates collapse and order is lost:
     * ["a", "b", "a"] is stored as {a, b}. A null list makes addAll throw NullPointerException
     * before anything is written.
     */
    public static void saveMobileUacApps(List<String> mobileUacApp) {
        Set<String> tempMobileUacAppSet = new HashSet<>();
        tempMobileUacAppSet.addAll(mobileUacApp);
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putStringSet("mobileUacApps", tempMobileUacAppSet).apply();
    }

    /**
     * Returns a new ArrayList built from the stored set, empty when nothing was saved; element
     * order follows the set's iteration, not the order that was saved.
     */
    public static List<String> getMobileUacApps() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        List<String> result = new ArrayList<>();
        Set<String> resultSet = preferences.getStringSet("mobileUacApps", new HashSet<>());
        result.addAll(resultSet);
        return result;
    }


    /**
     * Stored under "corpId", which resetUserInfo removes.
     */
    public static void saveQKCorpId(String corpId) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString("corpId", corpId).apply();
    }

    public static String getQKCorpId() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("corpId", "");
    }

    /**
     * getUsingSIM returns "" when no choice has been saved.
     */
    public static void saveUsingSIM(String data) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString("UsingSIM", data).apply();
    }

    public static String getUsingSIM() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("UsingSIM", "");
    }

    /**
     * A number that fails DeviceUtils.checkMobilePhoneNumber is replaced by "", so a rejected
     * input also erases any earlier valid SIM1 number.
     */
    public static void setSIM1PhoneNo(String phoneNo) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        if (!DeviceUtils.checkMobilePhoneNumber(phoneNo)) {
            preferences.edit().putString("sim1No", "").apply();
            return;
        }
        preferences.edit().putString("sim1No", phoneNo).apply();
    }

    /**
     * Same rule for SIM2: a number that fails the check stores "" and replaces the previous value.
     */
    public static void setSIM2PhoneNo(String phoneNo) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        if (!DeviceUtils.checkMobilePhoneNumber(phoneNo)) {
            preferences.edit().putString("sim2No", "").apply();
            return;
        }
        preferences.edit().putString("sim2No", phoneNo).apply();
    }

    /**
     * Both SIM getters return "" when the number is unset or was rejected.
     */
    public static String getSIM1PhonNo() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("sim1No", "");
    }

    public static String getSIM2PhonNo() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("sim2No", "");
    }

    /**
     * Only sets the flag to true; isHasSetSIMPhone returns false until then.
     */
    public static void saveSetSIMPhone() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("SetSIMPhone", true).apply();
    }

    public static boolean isHasSetSIMPhone() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getBoolean("SetSIMPhone", false);
    }

    public static void saveCallType(String data) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        preferences.edit().putString("callType", data).apply();
    }

    /**
     * Returns "app" when no call type has been saved.
     */
    public static String getCallType() {
        SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, PREFERENCE_TOKEN, Context.MODE_PRIVATE);
        return preferences.getString("callType", "app");
    }
}
