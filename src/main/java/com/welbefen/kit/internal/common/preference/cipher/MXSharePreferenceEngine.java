/*
 * Stores global flags and per-login settings as key/value pairs through static getter/setter
 * pairs, and each call looks up its preference file afresh. Most values before PREFERENCE_SYSTEM
 * share one file opened with MODE_MULTI_PROCESS, while the recent image and the failed screenshot
 * message each have their own private file. Per-login settings go in the private
 * "system_preference" file under a key with the login name appended. The gesture password itself
 * is kept through MXAPI's key/value store, and a copy left in the preference file is moved there
 * by saveGesturePwd or checkGesturePwd. Every write uses commit(), so it is written before the
 * call returns.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;

public class MXSharePreferenceEngine {

    /**
     * Name of the preference file shared by the multi-process getters and setters. These constants
     * are public and not final, so any code can reassign them, and later reads and writes would
     * then use the new file or key.
     */
    public static String MX_SHARED_PREFRENCE = "MX_SHARED_PREFRENCE";
    public static String MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS = "MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS";
    public static String MX_SHARED_PREFRENCE_POPUP_URL = "MX_SHARED_PREFRENCE_POPUP_URL";
    /**
     * The stored key string is not the constant's name (it lacks "POPUP"). Data on disk is found
     * by this string, so changing it leaves existing values unreachable; the same holds for the
     * next key and for the screenshot, image and Shadowsocks keys.
     */
    public static String MX_SHARED_PREFRENCE_POPUP_INVALID_TIME = "MX_SHARED_PREFRENCE_INVALID_TIME";
    public static String MX_SHARED_PREFRENCE_POPUP_SHOWED = "MX_SHARED_PREFRENCE_SHOWED";
    public static String MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID = "MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID";
    public static String MX_SHARED_PREFRENCE_POPUP_IS_HAS_LASTSEEN_MESSAGE = "MX_SHARED_PREFRENCE_POPUP_IS_HAS_LASTSEEN_MESSAGE";
    public static String MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED = "MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED";
    public static String MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH = "MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH";
    public static String MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH = "MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH";
    /**
     * Used as a file name, not a key: the failed screenshot message gets its own private
     * preference file, with the _ELE constant as its only key.
     */
    public static String MX_SHARED_PREFRENCE_SCREENSHOT_MSG = "MX_SCREENSHOT_MESSAGE";
    public static String MX_SHARED_PREFRENCE_SCREENSHOT_MSG_ELE = "MX_SCREENSHOT_MESSAGE_ELE";
    /**
     * Also a file name, for the private file that holds the recent image path under the IMAGEPATH
     * key.
     */
    public static String MX_SHARED_PREFRENCE_RECENT_IMAGE = "MX_RECENT_IMAGE";
    public static String MX_SHARED_PREFRENCE_RECENT_IMAGE_IMAGEPATH = "MX_RECENT_IMAGE_IMAGEPATH";

    public static String MX_SHARED_PREFRENCE_SHADOWSOCKS_ENABLE = "SHARED_PREFRENCE_SHADOWSOCKS_ENABLE";
    public static String MX_SHARED_PREFRENCE_DEBUG_ENABLE = "SHARED_PREFRENCE_DEBUG_ENABLE";
    public static String MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED = "MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED";

    public static void setDebugEnable(Context context, boolean isEnable) {
        // commit() writes synchronously and returns only after the value is on disk, so another
        // process that reloads the multi-process file sees it right away.
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putBoolean(MX_SHARED_PREFRENCE_DEBUG_ENABLE, isEnable).commit();
    }

    public static boolean isDebugEnable(Context context) {
        // Returns false when the key was never written.
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getBoolean(MX_SHARED_PREFRENCE_DEBUG_ENABLE, false);
    }

    public static void setMailChatDataFixed(Context context, boolean isEnable) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putBoolean(MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED, isEnable).commit();
    }

    public static boolean isMailChatDataFixed(Context context) {
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getBoolean(MX_SHARED_PREFRENCE_MAIL_CHAT_DATA_FIXED, false);
    }

    public static void setMqttConnectStatus(Context context, int status) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putInt(MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS, status).commit();
    }

    public static int getMqttConnectStatus(Context context) {
        // Returns -1 when no status has been stored, so a stored -1 cannot be told apart from
        // "never set".
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getInt(MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS, -1);
    }

    public static String getPopupUrl(Context context) {
        // Defaults to an empty string, not null, so callers can use the result without a null
        // check.
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getString(MX_SHARED_PREFRENCE_POPUP_URL, "");
    }

    public static void setPopupUrl(Context context, String url) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putString(MX_SHARED_PREFRENCE_POPUP_URL, url).commit();
    }


    public static String getPopupInvalidTime(Context context) {
        // The time is kept as an opaque String and is neither parsed nor checked here; it is empty
        // when unset.
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getString(MX_SHARED_PREFRENCE_POPUP_INVALID_TIME, "");
    }

    public static void setPopupInvalidTime(Context context, String invalidTime) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putString(MX_SHARED_PREFRENCE_POPUP_INVALID_TIME, invalidTime).commit();
    }

    public static void setPopupShowed(Context context, boolean isShow) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putBoolean(MX_SHARED_PREFRENCE_POPUP_SHOWED, isShow).commit();
    }

    public static boolean isPopupShowed(Context context) {
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getBoolean(MX_SHARED_PREFRENCE_POPUP_SHOWED, false);
    }

    public static void setPopupConversationId(Context context, int conversationId) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putInt(MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID, conversationId).commit();
    }

    public static int getPopupConversationId(Context context) {
        // Returns -1 when no conversation id has been saved.
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getInt(MX_SHARED_PREFRENCE_POPUP_CONVERSATION_ID, -1);
    }

    public static void setIsHasLastSeenMsg(Context context, boolean hasLastSeenMsg) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putBoolean(MX_SHARED_PREFRENCE_POPUP_IS_HAS_LASTSEEN_MESSAGE, hasLastSeenMsg).commit();
    }

    public static boolean hasLastSeenMsg(Context context) {
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getBoolean(MX_SHARED_PREFRENCE_POPUP_IS_HAS_LASTSEEN_MESSAGE, false);
    }

    public static void setFromLastSeenFinished(Context context, boolean isFinished) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putBoolean(MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED, isFinished).commit();
    }

    public static boolean isFromLastSeenFinished(Context context) {
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getBoolean(MX_SHARED_PREFRENCE_FROMLASTSEEN_FINISHED, false);
    }

    /**
     * Unlike the keys above this constant is final, but it lives in the same multi-process file.
     */
    public static final String PREFERENCE_WEBVIEW_CACHE_INITED = "PREFERENCE_WEBVIEW_CACHE_INITED";

    public static boolean isWebviewCacheUsed(Context context) {
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getBoolean(PREFERENCE_WEBVIEW_CACHE_INITED, false);
    }

    public static void setWebviewCacheUsed(Context context, boolean isUsed) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putBoolean(PREFERENCE_WEBVIEW_CACHE_INITED, isUsed).commit();
    }

    public static void setMqttClientHash(Context context, int hashcode) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putInt(MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH, hashcode).commit();
    }

    public static int getMqttClientHash(Context context) {
        // Returns -1 when nothing is stored. A client whose hash really is -1 would read as unset.
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getInt(MX_SHARED_PREFRENCE_MUTI_MQTT_SERVICE_HASH, -1);
    }

    public static void setMqttDetectorHash(Context context, int hashcode) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putInt(MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH, hashcode).commit();
    }

    public static int getMqttDetectorHash(Context context) {
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getInt(MX_SHARED_PREFRENCE_MUTI_MQTT_PUSHERRORDETECTOR_HASH, -1);
    }


    public static void setRecentImage(Context context, String imgPath) {
        // MODE_PRIVATE and a separate file, so this value is kept apart from the multi-process
        // file above.
        context.getSharedPreferences(MX_SHARED_PREFRENCE_RECENT_IMAGE, Context.MODE_PRIVATE).edit().putString(MX_SHARED_PREFRENCE_RECENT_IMAGE_IMAGEPATH, imgPath).commit();
    }

    public static String getRecentImage(Context context) {
        // Returns null when no path is stored, unlike the popup getters, which return "".
        return context.getSharedPreferences(MX_SHARED_PREFRENCE_RECENT_IMAGE, Context.MODE_PRIVATE).getString(MX_SHARED_PREFRENCE_RECENT_IMAGE_IMAGEPATH, null);
    }

    public static void setFailScreenShotMsg(Context context, String screenele) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE_SCREENSHOT_MSG, Context.MODE_PRIVATE).edit().putString(MX_SHARED_PREFRENCE_SCREENSHOT_MSG_ELE, screenele).commit();
    }

    public static String getFailScreenShotMsg(Context context) {
        // Returns null when no message has been saved.
        return context.getSharedPreferences(MX_SHARED_PREFRENCE_SCREENSHOT_MSG, Context.MODE_PRIVATE).getString(MX_SHARED_PREFRENCE_SCREENSHOT_MSG_ELE, null);
    }

    public static void setShadowSocksEnable(Context context, boolean enable) {
        context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).edit().putBoolean(MX_SHARED_PREFRENCE_SHADOWSOCKS_ENABLE, enable).commit();
    }

    public static boolean isShadowSocksEnable(Context context) {
        return context.getSharedPreferences(MX_SHARED_PREFRENCE, Context.MODE_MULTI_PROCESS).getBoolean(MX_SHARED_PREFRENCE_SHADOWSOCKS_ENABLE, false);
    }


    /**
     * Private file for per-login settings. Most keys below have loginName appended with no
     * separator, e.g. "gesture_pwd" + "user1" gives "gesture_pwduser1", and a null login becomes
     * "gesture_pwdnull".
     */
    private final static String PREFERENCE_SYSTEM = "system_preference";
    private final static String PREFERENCE_ITEM_GESTURE_PWD = "gesture_pwd";//存储手势密码
    private final static String PREFERENCE_ITEM_GESTURE_PWD_ENABLE = "gesture_pwd_enable";//是否打开了手势密码
    /**
     * This key gets no login name appended, so the setting is shared by every login.
     */
    private final static String PREFERENCE_ITEM_GESTURE_PWD_VIEW = "preference_gesture_pwd_view_enable";
    private final static String PREFERENCE_ITEM_GESTURE_TRACK_SHOW = "gesture_track_show";//显示手势轨迹
    private final static String PREFERENCE_ITEM_FIRST_TIME_SHOW_CLOSE_GESTURE_TRACK_DIALOG = "first_time_show_gesture_track_dialog";//是否是首次关闭手势轨迹
    private final static String PREFERENCE_FINGER_PRINT = "fingerprint";//是否初始化指纹识别
    private final static String PREFERENCE_OPEN_APK_VERIFY = "open_apk_verify";
    private final static String PREFERENCE_OPEN_SECRET_CONVERSATION = "open_secret_conversation";

    /**
     * Writes to MXAPI first and then removes any copy under the same key from the preference file.
     * Afterwards MXAPI holds the only value, and isInitGesturePwd and checkGesturePwd read the new
     * password first.
     */
    public static void saveGesturePwd(Context context, String loginName, String pwd) {
        MXAPI.getInstance(context).saveKeyValue(context, PREFERENCE_ITEM_GESTURE_PWD + loginName, pwd);
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().remove(PREFERENCE_ITEM_GESTURE_PWD + loginName).commit();
    }

    ;

    /**
     * Counts a password as set if MXAPI holds a non-empty value, or else if the preference file
     * still has one that has not been moved yet.
     */
    public static boolean isInitGesturePwd(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        String oldInitPassword = sp.getString(PREFERENCE_ITEM_GESTURE_PWD + loginName, "");
        String item = MXAPI.getInstance(context).getValue(context, PREFERENCE_ITEM_GESTURE_PWD + loginName);
        // "".equals(item) is false for null, so the null check that follows is what makes a null
        // item fall through.
        if (!"".equals(item) && item != null) {
            return true;
        } else {
            // 检查是否存在老的密码
            return !"".equals(oldInitPassword);
        }
    }

    ;

    /**
     * A null or empty pwd always fails. If MXAPI holds a value, the password is compared directly.
     * Otherwise a value found in the preference file is moved into MXAPI before the comparison, so
     * that move happens even when the comparison fails.
     */
    public static boolean checkGesturePwd(Context context, String loginName, String pwd) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        String item = MXAPI.getInstance(context).getValue(context, PREFERENCE_ITEM_GESTURE_PWD + loginName);

        if (pwd != null && !"".equals(pwd)) {
            if (!"".equals(item) && item != null) {
                return pwd.equals(item);
            } else {
                String oldpwd = sp.getString(PREFERENCE_ITEM_GESTURE_PWD + loginName, "");
                if (!oldpwd.equals("")) {
                    MXAPI.getInstance(context).saveKeyValue(context, PREFERENCE_ITEM_GESTURE_PWD + loginName, oldpwd);
                    sp.edit().remove(PREFERENCE_ITEM_GESTURE_PWD + loginName).commit();
                    // Re-reads from MXAPI instead of comparing against oldpwd, so the result
                    // reflects what MXAPI actually stored.
                    item = MXAPI.getInstance(context).getValue(context, PREFERENCE_ITEM_GESTURE_PWD + loginName);
                    return pwd.equals(item);
                } else {
                    // Neither store holds a password for this login.
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    ;

    /**
     * 清空手势密码
     *
     * @param loginName
     */
    public static void resetGesturePwd(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().remove(PREFERENCE_ITEM_GESTURE_PWD + loginName).commit();
        // Writes "" rather than removing the MXAPI entry. isInitGesturePwd and checkGesturePwd
        // both treat "" as no password, so the login reads as having none.
        MXAPI.getInstance(context).saveKeyValue(context, PREFERENCE_ITEM_GESTURE_PWD + loginName, "");
    }

    ;

    /**
     * 显示手势键盘轨迹
     *
     * @param loginName
     */
    public static void showGestureTrack(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_TRACK_SHOW + loginName, true).commit();
    }

    ;

    /**
     * 隐藏手势键盘轨迹
     *
     * @param loginName
     */
    public static void hideGestureTrack(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_TRACK_SHOW + loginName, false).commit();
    }

    ;

    /**
     * 是否显示手势键盘轨迹
     *
     * @param loginName
     * @return
     */
    public static boolean isGestureTrackShow(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // Defaults to true: the track is shown until hideGestureTrack stores false.
        return sp.getBoolean(PREFERENCE_ITEM_GESTURE_TRACK_SHOW + loginName, true);
    }

    ;

    /**
     * 关闭手势轨迹时的提示dialog已展示
     *
     * @param loginName
     * @return void
     */
    public static void closeGestureTrackDialogShowed(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_FIRST_TIME_SHOW_CLOSE_GESTURE_TRACK_DIALOG + loginName, true).commit();
    }

    ;

    /**
     * 关闭手势轨迹时是否展示过dialog
     *
     * @param loginName
     * @return
     */
    public static boolean isCloseGestureTrackDialogShowed(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // Stays false until closeGestureTrackDialogShowed stores true. No method here sets it back
        // to false.
        return sp.getBoolean(PREFERENCE_ITEM_FIRST_TIME_SHOW_CLOSE_GESTURE_TRACK_DIALOG + loginName, false);
    }

    ;

    /**
     * 启用手势密码
     *
     * @param loginName
     * @return void
     */
    public static void enableGesturePwd(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // This flag is separate from whether a password exists, which isInitGesturePwd checks.
        // Enabling it does not store a password.
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + loginName, true).commit();
    }

    ;

    /**
     * 禁用手势密码
     *
     * @param loginName
     * @return void
     */
    public static void disableGesturePwd(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + loginName, false).commit();
    }

    ;

    /**
     * 是否启用了手势密码
     *
     * @param loginName
     * @return
     */
    public static boolean isGesturePwdEnable(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_ITEM_GESTURE_PWD_ENABLE + loginName, false);
    }

    ;

    public static void setGesturePwdViewEnable(Context context, boolean isOpen) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // Not tied to a login: one flag covers every account.
        sp.edit().putBoolean(PREFERENCE_ITEM_GESTURE_PWD_VIEW, isOpen).commit();
    }

    public static boolean isGesturePwdViewEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_ITEM_GESTURE_PWD_VIEW, false);
    }

    public static boolean isInitFingerPrintIdentify(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // False until reSetFingerPrintIdentify stores true for this login.
        return sp.getBoolean(PREFERENCE_FINGER_PRINT + loginName, false);
    }

    public static void reSetFingerPrintIdentify(Context context, String loginName, boolean isSet) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_FINGER_PRINT + loginName, isSet).commit();
    }


    /**
     * 是否开启apk验证
     */
    public static void setApkVerity(Context context, String loginName, String isVerity) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // Stored as a String so that an empty value means "never set" to getApkVerity.
        sp.edit().putString(PREFERENCE_OPEN_APK_VERIFY + loginName, isVerity).commit();
    }

    /**
     * On the first read for a login, seeds the value from isGesturePwdEnable and then parses it.
     * E.g. gesture enabled and nothing stored gives "true" and a result of true. Once seeded,
     * later changes to the gesture flag no longer affect it.
     */
    public static boolean getApkVerity(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(sp.getString(PREFERENCE_OPEN_APK_VERIFY + loginName, ""))) {
            setApkVerity(context, loginName, String.valueOf(isGesturePwdEnable(context, loginName)));
        }
        // Boolean.valueOf is true only for "true" (any case). Any other stored string gives false.
        return Boolean.valueOf(sp.getString(PREFERENCE_OPEN_APK_VERIFY + loginName, "false"));
    }

    /**
     * 设置是否打开了私密会话保护
     *
     * @param context
     * @param open
     */
    public static void turnOnSecretPasswordProtection(Context context, String loginName, boolean open) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREFERENCE_OPEN_SECRET_CONVERSATION + loginName, open).commit();
    }

    /**
     * 检查是否打开了私密会话保护
     *
     * @param context
     */
    public static boolean isOpenSecretPasswordProtection(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // False until turnOnSecretPasswordProtection stores true for this login.
        return sp.getBoolean(PREFERENCE_OPEN_SECRET_CONVERSATION + loginName, false);
    }

    private static final String PREFERENCE_CONTACT_SELECT_DEPT_CONTAIN_CHILD_TIP = "contact_select_dept_contain_child_tip";//联系人选择包含子部门不给提示

    /**
     * 设置include child tip 是否提示
     * 默认为true,即关闭提示
     *
     * @param context
     * @param loginName
     * @param tip
     */
    public static void setContactSelectDeptContainChildTip(Context context, String loginName, boolean tip) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // The loginName parameter is not used: the key has no login appended, so one flag is
        // shared by all logins.
        sp.edit().putBoolean(PREFERENCE_CONTACT_SELECT_DEPT_CONTAIN_CHILD_TIP, tip).commit();
    }

    /**
     * 获取include child tip 是否提示
     * 默认为true即关闭
     *
     * @param context
     * @param loginName
     */
    public static boolean getContactSelectDeptContainChildTip(Context context, String loginName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
        // Defaults to true when nothing has been stored.
        return sp.getBoolean(PREFERENCE_CONTACT_SELECT_DEPT_CONTAIN_CHILD_TIP, true);
    }

}
