/*
 * Stores app and per-account settings as string key/value rows in one SQLCipher table, behind a
 * process-wide singleton. getInstance opens the database through PreferenceDbAccess and keeps the
 * handle in static fields that every caller shares; close releases both and clears the singleton,
 * so the next getInstance opens them again. Each typed getter and setter builds a key from a fixed
 * prefix plus an account, user, app or circle id, turns its value into a string and goes through
 * savePreferenceValue, readPreferenceValue or removePreferenceValue, which lock on the current
 * instance. migratePreferenceValue copies older SharedPreferences entries and a stored token
 * object into this table under the newer key format.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.FontStyle;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Iterator;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every value is kept as text, so each typed getter parses the string it reads back and picks a
 * default when the row is absent or empty. Callers must reach the class through getInstance,
 * because the static database handle is only set there.
 */
public class MXPreferenceEngine {
    /**
     * The one table that all reads, writes and deletes in this class go to, with a key column and
     * a value column.
     */
    public static final String TABLE_PREFERENCE_LIST = "preference_list";

    /**
     * Holds whichever context was assigned last: the application context at the start of each
     * getInstance call, or the caller's own context right after a fresh open.
     * migratePreferenceValue reads SharedPreferences through it.
     */
    private static Context mContext = null;
    /**
     * Open SQLCipher handle that every query uses. close sets it to null, and a null value makes
     * getInstance build a new instance and reopen it.
     */
    private static SQLiteDatabase mDatabase = null;
    /**
     * Helper that owns opening the encrypted file; it is kept so close can release it along with
     * the handle.
     */
    private static PreferenceDbAccess db;
    /**
     * Class-wide lock used only by getInstance, so that two threads cannot both create an instance
     * at the same time.
     */
    private static Object obj = new Object();

    /**
     * Current singleton. It is also the monitor that the data methods lock on, so a rebuilt
     * instance means a new lock object.
     */
    private static MXPreferenceEngine uniqueInstance;

    private MXPreferenceEngine() {

    }

    /**
     * Rebuilds the instance whenever either the instance or the database handle is null, for
     * example on the first call or after close. Otherwise it returns the existing instance and
     * only refreshes the stored context to the application context.
     */
    public static MXPreferenceEngine getInstance(Context context) {
        mContext = context.getApplicationContext();
        synchronized (obj) {
            if (uniqueInstance == null || mDatabase == null) {
                uniqueInstance = new MXPreferenceEngine();
                synchronized (uniqueInstance) {
                    db = new PreferenceDbAccess(mContext);
                    mDatabase = db.getDatabase(mContext);
                    // After the database has been opened with the application context, the stored
                    // context is replaced by the context the caller passed in.
                    mContext = context;
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Is DataBase Ready
     */
    public boolean isReday() {
        // Reports ready only when two checks pass: the encrypted database file exists on disk, and
        // the static handle is open. A file that exists with a null handle still counts as not
        // ready.
        synchronized (uniqueInstance) {
            //if DB is not exist, need to init something.
            if (isDBNotExist()) {
                return false;
            }
            //if mDatabase is null, the DB can not be created.
            else if (mDatabase == null) {
                return false;
            }
            return true;
        }

    }

    /**
     * close Database
     */
    public void close() {
        // Releases the helper before the handle, then clears the instance and the context, which
        // forces the next getInstance to do a full reopen.
        synchronized (uniqueInstance) {
            if (db != null) {
                db.close();
                db = null;
            }
            if (mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
            uniqueInstance = null;
            mContext = null;
        }
    }

    /**
     * save a preference to DB
     */
    public void savePreferenceValue(String key, String value) {
        synchronized (uniqueInstance) {
            try {
                Log.e("MXPreferenceEngine", "[savePreferenceValue]mDatabase:" + mDatabase);
                // Key and value go in as bound parameters, so quotes or other SQL characters in
                // them do not change the statement. INSERT OR REPLACE lets a later save overwrite
                // an earlier row when it conflicts on a unique key.
                mDatabase.execSQL("INSERT OR REPLACE INTO " + TABLE_PREFERENCE_LIST + " (" + "key, " + "value)"
                        + " VALUES (?, ?)", new String[]{key, value});
            } catch (Exception e) {
                // A failed write is only printed, so the caller never learns that the value was
                // not stored.
                e.printStackTrace();
            }
        }
    }

    /**
     * read a preference from DB
     *
     * @return the value of key
     */
    public String readPreferenceValue(String key) {
        // Returns null in four cases: the database file is missing, the cursor is null, no row
        // matches, or the query throws. Every getter below treats null as "use the default".
        synchronized (uniqueInstance) {
            //if DB is not exist, need to init something.
            //so return null directly
            if (isDBNotExist()) {
                return null;
            }

            String result = null;
            try {
                // Only the first matching row is read, through moveToFirst.
                Cursor cursor = mDatabase.rawQuery("SELECT value FROM " + TABLE_PREFERENCE_LIST + " where key = ?", new String[]{key});
                if (cursor == null) {
                    MXLog.log("mxdebug", "MXKit [readPreferenceValue]");
                    return null;
                }
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * remove a preference from DB
     */
    private int removePreferenceValue(String key) {
        // Returns the number of rows deleted, or 0 when the delete throws. The clear, reset and
        // enable methods that call it ignore this count.
        synchronized (uniqueInstance) {
            try {
                return mDatabase.delete(TABLE_PREFERENCE_LIST, "key = ?", new String[]{key});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public void saveCallRemindEnable(int userId, boolean remind) {
        savePreferenceValue("call_remind_enable_" + userId, String.valueOf(remind));
    }

    public boolean isCallRemindEnable(int userId) {
        // Every getter of this kind follows the same pattern: null or an empty string yields a
        // default, and anything else is parsed. Here the default comes from the kit configuration
        // rather than a constant.
        String result = readPreferenceValue("call_remind_enable_" + userId);
        if (result == null || "".equals(result)) {
            return MXKit.getInstance().getKitConfiguration().isCallShowDefalut();
        }
        // Boolean.parseBoolean returns true only for "true" in any letter case; any other stored
        // text reads as false.
        return Boolean.parseBoolean(result);
    }

    public void saveCircleTotalUnreadMark(String accountId) {
        // The mark is stored as "true", and clearing it deletes the row. An absent row therefore
        // reads back as false in checkCircleTotalUnreadMark.
        savePreferenceValue("circle_unread_" + accountId, "true");
    }

    public void clearCircleTotalUnreadMark(String accountId) {
        removePreferenceValue("circle_unread_" + accountId);
    }

    public boolean checkCircleTotalUnreadMark(String accountId) {
        String result = readPreferenceValue("circle_unread_" + accountId);
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public void saveContactsDataVersion(String dataVersion, int accountid) {
        // The key has the form prefix plus id, for example account 42 gives
        // "contacts_data_version_42". Each account gets its own row.
        savePreferenceValue("contacts_data_version_" + accountid, dataVersion);
    }

    public String getContactsDataVersion(int accountid) {
        return readPreferenceValue("contacts_data_version_" + accountid);
    }

    public void saveContactsDataDate(String dataDate, int accountid) {
        savePreferenceValue("contacts_data_date_" + accountid, dataDate);
    }

    public String getContactsDataDate(int accountid) {
        return readPreferenceValue("contacts_data_date_" + accountid);
    }

    public void saveContactsDataSize(long dataSize, int accountId) {
        savePreferenceValue("contacts_data_size_" + accountId, String.valueOf(dataSize));
    }

    public long getContactsDataSize(int accountId) {
        // Returns 0 when nothing is stored. Text that is not a valid long makes Long.parseLong
        // throw NumberFormatException, and that exception goes back to the caller.
        String result = readPreferenceValue("contacts_data_size_" + accountId);
        if (result == null || "".equals(result)) {
            return 0;
        }
        return Long.parseLong(result);
    }

    public void saveCustomConversationDisplayOrder(int displayOrder, String appId) {
        savePreferenceValue("custom_conversation_displayorder_" + appId, String.valueOf(displayOrder));
    }

    public int getCustomConversationDisplayOrder(String appId) {
        // Returns 0 when no order has been saved for this app id.
        String result = readPreferenceValue("custom_conversation_displayorder_" + appId);
        if (result == null || "".equals(result)) {
            return 0;
        }
        return Integer.parseInt(result);
    }


    public String getAppInfoAvatar(String appId) {
        return readPreferenceValue("app_info_avatar_" + appId);
    }

    public void saveAppInfoAvatar(String avatar, String appId) {
        savePreferenceValue("app_info_avatar_" + appId, avatar);
    }

    public void saveDialWaitCallEnable(boolean enable) {
        savePreferenceValue("dial_wait_call", String.valueOf(enable));
    }

    public boolean isDialWaitCallEnable() {
        String result = readPreferenceValue("dial_wait_call");
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public void saveCrossDomainEnable(boolean enable) {
        savePreferenceValue("cross_domain_enable", String.valueOf(enable));
    }

    public boolean isCrossDomainEnable() {
        String result = readPreferenceValue("cross_domain_enable");
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public void saveWebContentDebugEnable(boolean enable) {
        savePreferenceValue("web_content_debug_enable", String.valueOf(enable));
    }

    public boolean isWebContentDebugEnable() {
        String result = readPreferenceValue("web_content_debug_enable");
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public long getMQTTPingCheckTimestamp() {
        String result = readPreferenceValue("push_mqtt_ping_timestamp");
        if (result == null || "".equals(result)) {
            return 0;
        }
        return Long.parseLong(result);
    }

    public void setMQTTPingCheckTimestamp(long timestamp) {
        savePreferenceValue("push_mqtt_ping_timestamp", String.valueOf(timestamp));
    }

    public void saveUserSelectedGroup(int userId, int groupId) {
        savePreferenceValue("seleced_group_" + userId, String.valueOf(groupId));
    }

    public void refreshMQTTPingCheckTimestamp() {
        // Writes the current wall-clock time in milliseconds to the same key that
        // setMQTTPingCheckTimestamp writes and getMQTTPingCheckTimestamp reads.
        savePreferenceValue("push_mqtt_ping_timestamp", String.valueOf(System.currentTimeMillis()));
    }

    public int getUserSelectedGroup(int userId) {
        // Returns -1 when no group has been selected. The key prefix is used exactly as spelled in
        // saveUserSelectedGroup.
        String result = readPreferenceValue("seleced_group_" + userId);
        if (result == null || "".equals(result)) {
            return -1;
        }
        return Integer.parseInt(result);
    }


    public String getCircleMessageDraft(int circleId) {
        return readPreferenceValue("circle_message_draft_" + circleId);
    }

    public void saveCircleMessageDraft(String draft, int circleId) {
        savePreferenceValue("circle_message_draft_" + circleId, draft);
    }

    public void clearCircleMessageDraft(int circleId) {
        removePreferenceValue("circle_message_draft_" + circleId);
    }

    public String getCircleReplyDraft(int circleId) {
        return readPreferenceValue("circle_reply_draft_" + circleId);
    }

    public void saveCircleReplyDraft(String draft, int circleId) {
        savePreferenceValue("circle_reply_draft_" + circleId, draft);
    }

    public void clearCircleReplyDraft(int circleId) {
        removePreferenceValue("circle_reply_draft_" + circleId);
    }

    public String getCircleShareDraft(int circleId) {
        return readPreferenceValue("circle_share_draft_" + circleId);
    }

    public void saveCircleShareDraft(String draft, int circleId) {
        savePreferenceValue("circle_share_draft_" + circleId, draft);
    }

    public void clearCircleShareDraft(int circleId) {
        removePreferenceValue("circle_share_draft_" + circleId);
    }

    /**
     * Removes all three circle draft kinds for the user's current identity. Nothing happens when
     * the user or the identity is null.
     */
    public void clearCircleDrafts(UserAccount user) {
        if (user != null && user.getCurrentIdentity() != null) {
            clearCircleMessageDraft(user.getCurrentIdentity().getId());
            clearCircleReplyDraft(user.getCurrentIdentity().getId());
            clearCircleShareDraft(user.getCurrentIdentity().getId());
        }
    }

    public boolean isMainGroupAlert(int userId) {
        // The default is inverted here: an absent row means the alert is on. Only the value
        // "false" is ever written, by disableMainGroupAlert.
        String result = readPreferenceValue("main_group_alert_" + userId);
        if (result == null || "".equals(result)) {
            return true;
        }
        return Boolean.parseBoolean(result);
    }

    public void disableMainGroupAlert(int userId) {
        savePreferenceValue("main_group_alert_" + userId, "false");
    }

    public void enableMainGroupAlert(int userId) {
        // Enabling deletes the row instead of writing "true", so the getter falls back to its
        // default of true.
        removePreferenceValue("main_group_alert_" + userId);
    }

    public String getCircleOrder(int userId) {
        return readPreferenceValue("circle_order_" + userId);
    }

    public void saveCircleOrder(String order, int userId) {
        savePreferenceValue("circle_order_" + userId, order);
    }

    public int getAppUnreadCount(String appId, int userId) {
        // The key joins user and app ids, for example user 7 and app "abc" give
        // "app_unread_count_7_appIDabc". The same layout is used by the hide keys below.
        String result = readPreferenceValue("app_unread_count_" + userId + "_appID" + appId);
        if (result == null || "".equals(result)) {
            return 0;
        }
        return Integer.parseInt(result);
    }

    public void saveAppUnreadCount(String appId, int userId, int unreadCount) {
        savePreferenceValue("app_unread_count_" + userId + "_appID" + appId, String.valueOf(unreadCount));
    }

    public boolean isAppHide(int userId, String appId) {
        String result = readPreferenceValue("app_hide_" + userId + "_appID" + appId);
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public void saveAppHide(int userId, String appId) {
        savePreferenceValue("app_hide_" + userId + "_appID" + appId, "true");
    }

    public void resetAppHide(int userId, String appId) {
        // Deleting the row puts the app back to the default of not hidden.
        removePreferenceValue("app_hide_" + userId + "_appID" + appId);
    }

    /**
     * [Start]Special preference is designed for conversation, should be one sort by userId
     */
    public int getConversationLastMessageID(int userId) {
        // Returns -1 when no message id has been stored for this user.
        String result = readPreferenceValue("conversation_last_message_id_" + userId);
        if (result == null || "".equals(result)) {
            return -1;
        }
        return Integer.parseInt(result);
    }

    private void saveConversationLastMessageID(int messageId, int userId) {
        MXLog.log("mxpush", "[MXPreferenceEngine] [saveConversationLastMessageID]messageID:" + messageId);
        savePreferenceValue("conversation_last_message_id_" + userId, String.valueOf(messageId));
    }

    public int getConversationLastMessageSeq(int userId) {
        String result = readPreferenceValue("conversation_last_message_seq_" + userId);
        if (result == null || "".equals(result)) {
            return -1;
        }
        return Integer.parseInt(result);
    }

    private void saveConversationLastMessageSeq(int messageSeq, int userId) {
        MXLog.log("mxpush", "[MXPreferenceEngine] [saveConversationLastMessageSeq]seq:" + messageSeq);
        savePreferenceValue("conversation_last_message_seq_" + userId, String.valueOf(messageSeq));
    }

    /**
     * The id and the sequence number are written one after the other as two separate statements,
     * each taking the lock on its own.
     */
    public void saveConversationLastMessageInfo(int messageId, int messageSeq, int userId) {
        saveConversationLastMessageID(messageId, userId);
        saveConversationLastMessageSeq(messageSeq, userId);

    }

    public int[] getConversationLastMessageInfo(int userId) {
        // Index 0 holds the message id and index 1 the sequence number; either can be -1 on its
        // own when its row is missing.
        return new int[]{getConversationLastMessageID(userId), getConversationLastMessageSeq(userId)};
    }

    // [End]Special preference is designed for conversation, should be one sort by userId

    public void saveContactRefreshMark(int userId) {
        savePreferenceValue("contact_refresh_" + userId, "true");
    }

    public void clearContactRefreshMark(int userId) {
        removePreferenceValue("contact_refresh_" + userId);
    }

    public boolean checkContactRefreshMark(int userId) {
        String result = readPreferenceValue("contact_refresh_" + userId);
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public boolean getWebDebugFlag() {
        String result = readPreferenceValue("debug_web_debug_flag");
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public void saveWebDebugFlag(boolean flag) {
        savePreferenceValue("debug_web_debug_flag", String.valueOf(flag));
    }

    public String getWebDebugOutputAddress() {
        return readPreferenceValue("debug_web_debug_output_address");
    }

    public void saveWebDebugOutputAddress(String outputaddress) {
        savePreferenceValue("debug_web_debug_output_address", outputaddress);
    }

    public FontStyle getFontSize(int accountId) {
        String result = readPreferenceValue("ui_font_size_" + accountId);
        // An empty or missing value maps to FontStyle.Base. Any other stored text must match an
        // enum constant name exactly, or Enum.valueOf throws IllegalArgumentException.
        return FontStyle.valueOf(TextUtils.isEmpty(result) ? FontStyle.Base.name() : result);
    }

    public void saveFontSize(FontStyle fontsize, int accountId) {
        // Stores the enum constant's name, which is what getFontSize passes back to valueOf.
        savePreferenceValue("ui_font_size_" + accountId, fontsize.name());
    }

    //获取许可证功能
    public String getLicenseFeature(int accountId) {
        return readPreferenceValue("user_license_feature_" + accountId);
    }

    //保存许可证功能
    public void saveLicenseFeature(String feature, int accountId) {
        savePreferenceValue("user_license_feature_" + accountId, feature);
    }

    //保存Web缩放比例
    public void saveWebZoomLevel(int level, int accountId) {
        savePreferenceValue("mx_web_zoon_level_" + accountId, String.valueOf(level));
    }

    //获取Web缩放比例
    public String getWebZoomLevel(UserAccount userAccount) {
        // The account id is only read when an account is given. With no account, or with no saved
        // level, the method returns the string "100".
        String result = null;
        if (userAccount != null) {
            result = readPreferenceValue("mx_web_zoon_level_" + userAccount.getAccount_id());
        }
        return TextUtils.isEmpty(result) ? "100" : result;
    }

    /**
     * fetch Push server host config info
     */
    public String getPushServerConfig() {
        return readPreferenceValue("push_host_config");
    }

    /**
     * save Push server host config info
     */
    public void savePushServerConfig(String config) {
        savePreferenceValue("push_host_config", config);
    }

    /**
     * remove Push server host config info
     */
    public void clearPushServerConfig() {
        removePreferenceValue("push_host_config");
    }

    /**
     * fetch Http server host config info
     */
    public String getHttpServerConfig() {
        return readPreferenceValue("http_host_config");
    }

    /**
     * save Http server host config info
     */
    public void saveHttpServerConfig(String config) {
        savePreferenceValue("http_host_config", config);
    }

    public UserToken getUserToken() {
        // The stored text is the fastjson serialisation written by saveUserToken; it is handed to
        // UserToken.convert to rebuild the object. Returns null when nothing is stored.
        String result = readPreferenceValue("preference_user_token");
        if (result != null && !"".equals(result)) {
            UserToken userToken = new UserToken();
            userToken.convert(result);
            return userToken;
        }
        return null;
    }

    public void saveUserToken(UserToken userToken) {
        // fastjson serialises the whole token into one JSON string so that it fits in a single
        // text row.
        savePreferenceValue("preference_user_token", JSON.toJSONString(userToken));
    }

    public void deleteUserToken() {
        removePreferenceValue("preference_user_token");
    }

    public void writeSQLToOpenDB() {
        synchronized (uniqueInstance) {
            try {
                // Writes the value 1 into the separate init_flag table, using the same locking and
                // the same print-and-continue error handling as the preference writes.
                mDatabase.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
            } catch (Exception e) {
                MXLog.log("mxdebug", "MXPreferenceEngine [writeSQLToOpenDB]" + "Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies three older stores into this table under the new key format. Each old key gains an
     * underscore after its prefix, for example "call_remind_enable42" becomes
     * "call_remind_enable_42". The SharedPreferences files are read but not cleared here.
     */
    public void migratePreferenceValue() {
        SharedPreferences mPreferences = mContext.getSharedPreferences("com.welbefen.kit.conversation.preference", Activity.MODE_PRIVATE);
        Map<String, ?> keyAndValues = mPreferences.getAll();
        if (keyAndValues != null && !keyAndValues.isEmpty()) {
            Iterator<String> iter = keyAndValues.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.startsWith("conversation_last_message_id")) {
                    // The cast assumes the old store held this entry as an Integer, which is then
                    // unboxed.
                    int value = (int) keyAndValues.get(key);
                    // replaceFirst treats its first argument as a regular expression; these
                    // prefixes contain only letters and underscores, so they match literally.
                    savePreferenceValue(key.replaceFirst("conversation_last_message_id", "conversation_last_message_id_"), String.valueOf(value));
                }
            }
        }
        SharedPreferences msystemPreferences = mContext.getSharedPreferences("com.welbefen.kit.system.preference", Activity.MODE_PRIVATE);
        Map<String, ?> systemkeyAndValues = msystemPreferences.getAll();
        if (systemkeyAndValues != null && !systemkeyAndValues.isEmpty()) {
            Iterator<String> iter = systemkeyAndValues.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.startsWith("call_remind_enable")) {
                    // Each branch casts to the type that its setter in this class writes: boolean,
                    // String, long or int. The first prefix that matches decides the branch.
                    boolean value = (boolean) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("call_remind_enable", "call_remind_enable_"), String.valueOf(value));
                } else if (key.startsWith("contacts_data_version")) {
                    String value = (String) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("contacts_data_version", "contacts_data_version_"), value);
                } else if (key.startsWith("contacts_data_date")) {
                    String value = (String) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("contacts_data_date", "contacts_data_date_"), value);
                } else if (key.startsWith("contacts_data_size")) {
                    long value = (long) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("contacts_data_size", "contacts_data_size_"), String.valueOf(value));
                } else if (key.startsWith("main_group_alert")) {
                    boolean value = (boolean) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("main_group_alert", "main_group_alert_"), String.valueOf(value));
                } else if (key.startsWith("seleced_group")) {
                    int value = (int) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("seleced_group", "seleced_group_"), String.valueOf(value));
                } else if (key.startsWith("circle_message_draft")) {
                    String value = (String) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("circle_message_draft", "circle_message_draft_"), value);
                } else if (key.startsWith("circle_reply_draft")) {
                    String value = (String) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("circle_reply_draft", "circle_reply_draft_"), value);
                } else if (key.startsWith("circle_share_draft")) {
                    String value = (String) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("circle_share_draft", "circle_share_draft_"), value);
                } else if (key.startsWith("circle_order")) {
                    String value = (String) systemkeyAndValues.get(key);
                    savePreferenceValue(key.replaceFirst("circle_order", "circle_order_"), value);
                }
            }
        }

        // The serialised token object is deleted whether or not it was found, so this copy happens
        // at most once.
        UserToken mToken = (UserToken) WBSysUtils.readObj("user_token");
        if (mToken != null) {
            saveUserToken(mToken);
        }
        WBSysUtils.deleteObj("user_token");

    }

    private boolean isDBNotExist() {
        // Tests whether the encrypted database file exists by its file name. readPreferenceValue
        // and isReday use this check before touching the handle.
        return !WBSysUtils.checkDBExists("PREFERENCE_CIPHERED.db");
    }

    public void setScreenOrientation(int userId, boolean isDeviceLock) {
        savePreferenceValue("preference_user_screen_orientation_" + userId, String.valueOf(isDeviceLock));

    }

    /**
     * return true means that switch to "device" screen orientation status
     * return false means not switch
     */
    public boolean getScreenOrientation(int userId) {
        String result = readPreferenceValue("preference_user_screen_orientation_" + userId);
        // An empty or missing value means false, that is, no switch to the device orientation.
        if (TextUtils.isEmpty(result)) {
            return false;
        } else {
            return Boolean.valueOf(result);
        }
    }

    /**
     * Set the last login status for desktop.
     */
    public void setDesktopLoginStatus(int accountId, boolean loginStatus) {
        savePreferenceValue("preference_desktop_login_status_" + accountId, String.valueOf(loginStatus));
    }

    /**
     * Get the last login status for desktop.
     */
    public boolean getDesktopLoginStatus(int accountId) {
        String result = readPreferenceValue("preference_desktop_login_status_" + accountId);
        // Unlike most flags in this class, a missing value defaults to true here.
        if (TextUtils.isEmpty(result)) {
            return true;
        } else {
            return Boolean.valueOf(result);
        }
    }

    public boolean isFromLastSeenFinished() {
        String result = readPreferenceValue("PREFRENCE_FROMLASTSEEN_FINISHED");
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public void setFromLastSeenFinished(boolean finished) {
        savePreferenceValue("PREFRENCE_FROMLASTSEEN_FINISHED", String.valueOf(finished));
    }

    public void setFromlastseenStartTime(long startTime) {
        // Writes the same key as setFromlastseenTimestamp, so the two setters overwrite each
        // other.
        savePreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP", String.valueOf(startTime));
    }

    public long getFromlastseenTimestamp() {
        String result = readPreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP");
        if (result == null || "".equals(result)) {
            // Returns -1 when no start time has been saved.
            return -1;
        } else {
            return Long.parseLong(result);
        }
    }

    public void setFromlastseenTimestamp(long timestamp) {
        savePreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP", String.valueOf(timestamp));
    }

    /**
     * 获取VPN服务地址
     */
    public String getVpnServerConfig() {
        return readPreferenceValue("vpn_server_host_config");
    }

    /**
     * 保存VPN服务地址
     */
    public void saveVpnServerConfig(String config) {
        savePreferenceValue("vpn_server_host_config", config);
    }

    /**
     * remove VPN server host config info
     */
    public void clearVpnServerConfig() {
        removePreferenceValue("vpn_server_host_config");
    }

    /**
     * 获取vpn启用状态
     */
    public boolean getVpnEnable() {
        String result = readPreferenceValue("vpn_enable_config");
        // A stored value takes precedence. When none is stored, the result comes from
        // WBSysUtils.checkVPNExit instead of a constant.
        if (!TextUtils.isEmpty(result)) {
            return Boolean.valueOf(result);
        } else {
            return WBSysUtils.checkVPNExit();
        }
    }

    /**
     * 保存VPN启用状态
     */
    public void setVpnEnable(boolean vpnEnable) {
        savePreferenceValue("vpn_enable_config", String.valueOf(vpnEnable));
    }

    /**
     * 保存域信息
     */
    public void saveCurrentDomain(int domainId, int accountId) {
        savePreferenceValue("PREFERENCE_DOMAIN_CURRENT_" + accountId, String.valueOf(domainId));
    }

    /**
     * 获取域信息
     */
    public int getCurrentDomain(int accountId) {

        String result = readPreferenceValue("PREFERENCE_DOMAIN_CURRENT_" + accountId);
        // Returns -1 when no domain is stored. Otherwise Integer.valueOf parses the text and the
        // result is unboxed.
        return TextUtils.isEmpty(result) ? -1 : Integer.valueOf(result);
    }

    /**
     * 获取未读消息的最后一条ID
     */
    public int getLastUnreadMessageID(int accountId) {
        String result = readPreferenceValue("PREFERENCE_LAST_UNREAD_MESSAGE_ID_" + accountId);
        if (result == null || "".equals(result)) {
            return -1;
        }
        return Integer.parseInt(result);
    }

    /**
     * 保存未读消息的最后一条ID
     */
    public void saveLastUnreadMessageID(int accountId, int messageId) {
        savePreferenceValue("PREFERENCE_LAST_UNREAD_MESSAGE_ID_" + accountId, String.valueOf(messageId));
    }

    /**
     * 保存云盘同步时间戳
     */
    public void savePanSyncTime(int userId, long timeMillis) {
        // These pan keys use a hyphen before the id, for example user 5 gives
        // "preference_pan_sync_time-5".
        savePreferenceValue("preference_pan_sync_time-" + userId, String.valueOf(timeMillis));
    }

    /**
     * 获取云盘同步时间戳
     */
    public long getPanSyncTime(int userId) {
        String result = readPreferenceValue("preference_pan_sync_time-" + userId);
        long syncTime = 0;
        try {
            // A missing value is null, so Long.valueOf throws NumberFormatException. The catch
            // turns that into the default of 0, and it does the same for unparsable text.
            syncTime = Long.valueOf(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncTime;
    }

    /**
     * 保存云盘排序方式
     */
    public void savePanSortType(int userId, int sortType) {
        savePreferenceValue("preference_pan_sort_type-" + userId, String.valueOf(sortType));
    }

    /**
     * 获取云盘排序方式
     */
    public int getPanSortType(int userId) {
        String result = readPreferenceValue("preference_pan_sort_type-" + userId);
        int sortType = -1;
        try {
            // Same approach as getPanSyncTime: both null and unparsable text fall through to the
            // default of -1.
            sortType = Integer.valueOf(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortType;
    }

    public void saveWebviewCacheEnable(boolean enable) {
        savePreferenceValue("web_cache_enable", String.valueOf(enable));
    }

    public boolean isWebviewCacheEnable() {
        String result = readPreferenceValue("web_cache_enable");
        if (result == null || "".equals(result)) {
            return false;
        }
        return Boolean.parseBoolean(result);
    }

    public void saveLastPositon(String conversationId, int position) {
        // The key has no prefix; it is the conversation id followed directly by the current
        // identity id, for example "c12" and identity 34 give "c1234". A current user and identity
        // must exist in MXCacheManager when this is called.
        savePreferenceValue(conversationId + MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), String.valueOf(position));
    }

    public int getLastPosition(String conversationId) {
        // Builds the same key as saveLastPositon, so it also needs a current user and identity.
        // Returns 0 when no position is stored.
        String result = readPreferenceValue(conversationId + MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (result == null || "".equals(result)) {
            return 0;
        }
        return Integer.parseInt(result);
    }


}
