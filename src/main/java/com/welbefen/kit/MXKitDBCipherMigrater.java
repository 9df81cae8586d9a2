/*
 * Moves app data from three unencrypted SQLite files, named by the constants below, into SQLCipher
 * databases that callers open and pass in, then deletes the unencrypted files. Each migrate method
 * opens its source through a reference-counted access class whose static SQLiteOpenHelper may
 * first bring an older conversation file to schema version 13. It then turns off synchronous
 * writes on both sides and, for each source table that isTableExist finds, reads every row by
 * column name, builds ContentValues and inserts them into the cipher table of the same name.
 * Conversation, message, contact and ocu rows have their generic EXT_n columns moved into named
 * target columns, with defaults filled for some. The preference migration also moves a stored user
 * token object into preference_list as JSON.
 */
package com.welbefen.kit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Static entry points, one per unencrypted file; the three nested access classes each keep their
 * own static helper, count and lock, so the files are opened independently of one another.
 */
public class MXKitDBCipherMigrater {
    /**
     * These names match the literals the three DatabaseHelper classes open, and each migrate
     * method passes its name to WBSysUtils.clearDBFile after copying, so a name changed here
     * without the matching helper literal would delete a different file than the one read.
     */
    public static final String UNCIPHER_PREFERENCE_DATABASE_NAME = "PREFERENCE.db";
    public static final String UNCIPHER_CACHE_DATABASE_NAME = "LOCALCACHE.db";
    public static final String UNCIPHER_CONVERSATION_DATABASE_NAME = "CONVERSATION.db";

    /**
     * Copies seven tables of the conversation file into cipherDb. Opening the source with
     * getDatabase runs the helper's onUpgrade first when the file's stored version is below 13, so
     * the reads below see the version-13 layout whose column names they use. If the file does not
     * exist, the helper creates an empty one with no tables, every isTableExist check fails, and
     * only the file deletion at the end has an effect.
     */
    public static void migrateConversationDB(Context context, SQLiteDatabase cipherDb) {
        UncipherConversationDbAccess uncipherAccess = new UncipherConversationDbAccess(context);
        android.database.sqlite.SQLiteDatabase uncipherDb = uncipherAccess.getDatabase();
        try {
            // Turning off synchronous writes drops the per-commit disk sync for this connection,
            // which speeds up the many single-row inserts; a failure is only printed, so the copy
            // still runs.
            uncipherDb.execSQL("PRAGMA synchronous = OFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same setting on the cipher connection, which receives every insert; it stays in
            // force on that connection after this method returns.
            cipherDb.execSQL("PRAGMA synchronous = OFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each table block runs only when the source has that table, so a file that never had a
        // given table is copied without it.
        if (isTableExist(uncipherDb, "conversation_list")) {
            // SELECT * plus getColumnIndex by name lets the source column order differ from the
            // target; each name read below has to exist in the source table, as it does in the
            // version-13 layout.
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM conversation_list", null);
            ContentValues cv = null;
            // One fresh ContentValues per row; inserts run one at a time with no surrounding
            // transaction in this method.
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                // getInt on a NULL cell yields 0, so NULL integer columns arrive in the cipher
                // table as 0, while getString keeps NULL as null.
                cv.put("conversation_id", cursor.getInt(cursor.getColumnIndex("conversation_id")));
                cv.put("conversation_name", cursor.getString(cursor.getColumnIndex("conversation_name")));
                cv.put("creator_id", cursor.getInt(cursor.getColumnIndex("creator_id")));
                cv.put("current_user_id", cursor.getInt(cursor.getColumnIndex("current_user_id")));
                cv.put("feed_id", cursor.getInt(cursor.getColumnIndex("feed_id")));
                cv.put("interlocutor_user_ids", cursor.getString(cursor.getColumnIndex("interlocutor_user_ids")));
                cv.put("last_msg_id", cursor.getInt(cursor.getColumnIndex("last_msg_id")));
                cv.put("last_msg_system", cursor.getString(cursor.getColumnIndex("last_msg_system")));
                cv.put("last_msg_sender_id", cursor.getInt(cursor.getColumnIndex("last_msg_sender_id")));
                cv.put("last_msg_type", cursor.getString(cursor.getColumnIndex("last_msg_type")));
                cv.put("last_msg_text", cursor.getString(cursor.getColumnIndex("last_msg_text")));
                cv.put("last_msg_att_id", cursor.getInt(cursor.getColumnIndex("last_msg_att_id")));
                cv.put("last_msg_att_catalog", cursor.getString(cursor.getColumnIndex("last_msg_att_catalog")));
                cv.put("last_msg_att_title", cursor.getString(cursor.getColumnIndex("last_msg_att_title")));
                cv.put("last_msg_article_title", cursor.getString(cursor.getColumnIndex("last_msg_article_title")));
                cv.put("ocu_id", cursor.getInt(cursor.getColumnIndex("ocu_id")));
                cv.put("update_at", cursor.getString(cursor.getColumnIndex("update_at")));
                cv.put("msg_count", cursor.getInt(cursor.getColumnIndex("msg_count")));
                cv.put("unread_msg_count", cursor.getInt(cursor.getColumnIndex("unread_msg_count")));
                cv.put("multi_user", cursor.getString(cursor.getColumnIndex("multi_user")));
                cv.put("type", cursor.getString(cursor.getColumnIndex("type")));
                cv.put("web_url", cursor.getString(cursor.getColumnIndex("web_url")));
                cv.put("api_url", cursor.getString(cursor.getColumnIndex("api_url")));
                cv.put("top_at", cursor.getString(cursor.getColumnIndex("top_at")));
                cv.put("display_order", cursor.getInt(cursor.getColumnIndex("display_order")));
                // The old schema's generic EXT_1..EXT_10 slots are read under their slot names and
                // written to named target columns, starting with EXT_1 into is_draft.
                cv.put("is_draft", cursor.getString(cursor.getColumnIndex("EXT_1")));
                String graph_id = cursor.getString(cursor.getColumnIndex("EXT_2"));
                // graph_id is left out of the row when null or empty, so the target column takes
                // its own default instead of an empty string; graph_json and catalog_id follow the
                // same rule.
                if (graph_id != null && !"".equals(graph_id))
                    cv.put("graph_id", graph_id);
                String graph_json = cursor.getString(cursor.getColumnIndex("EXT_3"));
                if (graph_json != null && !"".equals(graph_json))
                    cv.put("graph_json", graph_json);
                String last_msg_state_text = cursor.getString(cursor.getColumnIndex("EXT_4"));
                // EXT_4 holds the last message state as text: null, empty, the literal "null" or
                // anything Integer.parseInt rejects all become 0, e.g. "2" gives 2 and "2a" gives
                // 0.
                int last_msg_state = 0;
                if (last_msg_state_text == null || "".equals(last_msg_state_text) || "null".equals(last_msg_state_text)) {
                    last_msg_state = 0;
                } else
                    try {
                        last_msg_state = Integer.parseInt(last_msg_state_text);
                    } catch (NumberFormatException e) {
                        last_msg_state = 0;
                    }
                cv.put("last_msg_state", last_msg_state);
                String is_notify = cursor.getString(cursor.getColumnIndex("EXT_5"));
                // A null or empty notify flag is written as the string "true", so the target never
                // receives null or empty for is_notify.
                if (is_notify == null || "".equals(is_notify))
                    is_notify = "true";
                cv.put("is_notify", is_notify);
                cv.put("avatar_url", cursor.getString(cursor.getColumnIndex("avatar_url")));
                cv.put("state", cursor.getInt(cursor.getColumnIndex("state")));
                cv.put("draft_text", cursor.getString(cursor.getColumnIndex("EXT_6")));
                String catalog = cursor.getString(cursor.getColumnIndex("EXT_7"));
                if (catalog != null && !"".equals(catalog))
                    cv.put("catalog_id", catalog);
                cv.put("interlocutor_user_names", cursor.getString(cursor.getColumnIndex("EXT_8")));
                cv.put("vip_user_ids", cursor.getString(cursor.getColumnIndex("EXT_9")));
                // Message order is written as "asc" when EXT_10 is null or empty; EXT_10 exists in
                // the source once fixConversationState has run during the upgrade.
                String order = cursor.getString(cursor.getColumnIndex("EXT_10"));
                if (order == null || "".equals(order))
                    order = "asc";
                cv.put("message_order", order);
                // custom_key is present in the source once fixCustomConversation has run during
                // the upgrade.
                cv.put("custom_key", cursor.getString(cursor.getColumnIndex("custom_key")));
                // The returned row id is ignored; nothing here records which rows were written.
                cipherDb.insert("conversation_list", null, cv);
            }
            cursor.close();
        }
        // message_list: EXT_1..EXT_5 move to state, local_attach, graph_json,
        // file_upload_start_index and original_image; owa_url exists in the source once
        // addOwaSupport has run.
        if (isTableExist(uncipherDb, "message_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM message_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("message_id", cursor.getInt(cursor.getColumnIndex("message_id")));
                cv.put("conversation_id", cursor.getInt(cursor.getColumnIndex("conversation_id")));
                cv.put("current_user_id", cursor.getInt(cursor.getColumnIndex("current_user_id")));
                cv.put("sender_id", cursor.getInt(cursor.getColumnIndex("sender_id")));
                cv.put("type", cursor.getString(cursor.getColumnIndex("type")));
                cv.put("created_at", cursor.getString(cursor.getColumnIndex("created_at")));
                cv.put("message_type", cursor.getString(cursor.getColumnIndex("message_type")));
                cv.put("body_text", cursor.getString(cursor.getColumnIndex("body_text")));
                cv.put("article_count", cursor.getInt(cursor.getColumnIndex("article_count")));
                cv.put("articles_json", cursor.getString(cursor.getColumnIndex("articles_json")));
                cv.put("content_type", cursor.getString(cursor.getColumnIndex("content_type")));
                cv.put("file_id", cursor.getInt(cursor.getColumnIndex("file_id")));
                cv.put("icon", cursor.getString(cursor.getColumnIndex("icon")));
                cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
                cv.put("size", cursor.getInt(cursor.getColumnIndex("size")));
                cv.put("duration", cursor.getInt(cursor.getColumnIndex("duration")));
                cv.put("new_flag", cursor.getString(cursor.getColumnIndex("new_flag")));
                cv.put("download_url", cursor.getString(cursor.getColumnIndex("download_url")));
                cv.put("open_preview_url", cursor.getString(cursor.getColumnIndex("open_preview_url")));
                cv.put("preview", cursor.getString(cursor.getColumnIndex("preview")));
                cv.put("preview_url", cursor.getString(cursor.getColumnIndex("preview_url")));
                cv.put("thumbnail_url", cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                cv.put("system", cursor.getString(cursor.getColumnIndex("system")));
                // state is read as text from EXT_1 here, while conversation_list's state above is
                // an integer column read with getInt.
                cv.put("state", cursor.getString(cursor.getColumnIndex("EXT_1")));
                cv.put("local_attach", cursor.getString(cursor.getColumnIndex("EXT_2")));
                cv.put("graph_json", cursor.getString(cursor.getColumnIndex("EXT_3")));
                // EXT_4 is read as a long, so a NULL there becomes 0 rather than null in
                // file_upload_start_index.
                cv.put("file_upload_start_index", cursor.getLong(cursor.getColumnIndex("EXT_4")));
                cv.put("original_image", cursor.getString(cursor.getColumnIndex("EXT_5")));
                cv.put("owa_url", cursor.getString(cursor.getColumnIndex("owa_url")));
                cipherDb.insert("message_list", null, cv);
            }
            cursor.close();
        }
        // ocu rows: EXT_1 becomes display_order and EXT_2 becomes ocu_type, both copied as text;
        // the source's EXT_3..EXT_5 are not carried over.
        if (isTableExist(uncipherDb, "ocu_info_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM ocu_info_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("current_user_id", cursor.getInt(cursor.getColumnIndex("current_user_id")));
                cv.put("public_person_id", cursor.getInt(cursor.getColumnIndex("public_person_id")));
                cv.put("person_name", cursor.getString(cursor.getColumnIndex("person_name")));
                cv.put("role_code", cursor.getInt(cursor.getColumnIndex("role_code")));
                cv.put("avatar_url", cursor.getString(cursor.getColumnIndex("avatar_url")));
                cv.put("signature", cursor.getString(cursor.getColumnIndex("signature")));
                cv.put("ocu_json", cursor.getString(cursor.getColumnIndex("ocu_json")));
                cv.put("display_order", cursor.getString(cursor.getColumnIndex("EXT_1")));
                cv.put("ocu_type", cursor.getString(cursor.getColumnIndex("EXT_2")));
                cipherDb.insert("ocu_info_list", null, cv);
            }
            cursor.close();
        }
        // Personal contacts: EXT_1..EXT_5 become email, work_number, call_phones, login_name and
        // email_exts. Right after an upgrade that ran clearPersonalContactData this table exists
        // but holds no rows, so the loop inserts nothing.
        if (isTableExist(uncipherDb, "personal_contact_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM personal_contact_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("current_user_id", cursor.getInt(cursor.getColumnIndex("current_user_id")));
                cv.put("person_id", cursor.getInt(cursor.getColumnIndex("person_id")));
                cv.put("person_name", cursor.getString(cursor.getColumnIndex("person_name")));
                cv.put("mobile_number", cursor.getString(cursor.getColumnIndex("mobile_number")));
                cv.put("preferred_mobile", cursor.getString(cursor.getColumnIndex("preferred_mobile")));
                cv.put("pinyin", cursor.getString(cursor.getColumnIndex("pinyin")));
                cv.put("short_pinyin", cursor.getString(cursor.getColumnIndex("short_pinyin")));
                cv.put("role_code", cursor.getInt(cursor.getColumnIndex("role_code")));
                cv.put("avatar_url", cursor.getString(cursor.getColumnIndex("avatar_url")));
                cv.put("department_name", cursor.getString(cursor.getColumnIndex("department_name")));
                cv.put("email", cursor.getString(cursor.getColumnIndex("EXT_1")));
                cv.put("work_number", cursor.getString(cursor.getColumnIndex("EXT_2")));
                cv.put("call_phones", cursor.getString(cursor.getColumnIndex("EXT_3")));
                cv.put("login_name", cursor.getString(cursor.getColumnIndex("EXT_4")));
                cv.put("email_exts", cursor.getString(cursor.getColumnIndex("EXT_5")));
                cipherDb.insert("personal_contact_list", null, cv);
            }
            cursor.close();
        }
        // VIP contacts use the same EXT_1..EXT_5 to named-column mapping as personal contacts,
        // reading the source's generic slots.
        if (isTableExist(uncipherDb, "vip_contact_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM vip_contact_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("current_user_id", cursor.getInt(cursor.getColumnIndex("current_user_id")));
                cv.put("person_id", cursor.getInt(cursor.getColumnIndex("person_id")));
                cv.put("person_name", cursor.getString(cursor.getColumnIndex("person_name")));
                cv.put("mobile_number", cursor.getString(cursor.getColumnIndex("mobile_number")));
                cv.put("preferred_mobile", cursor.getString(cursor.getColumnIndex("preferred_mobile")));
                cv.put("pinyin", cursor.getString(cursor.getColumnIndex("pinyin")));
                cv.put("short_pinyin", cursor.getString(cursor.getColumnIndex("short_pinyin")));
                cv.put("role_code", cursor.getInt(cursor.getColumnIndex("role_code")));
                cv.put("avatar_url", cursor.getString(cursor.getColumnIndex("avatar_url")));
                cv.put("department_name", cursor.getString(cursor.getColumnIndex("department_name")));
                cv.put("email", cursor.getString(cursor.getColumnIndex("EXT_1")));
                cv.put("work_number", cursor.getString(cursor.getColumnIndex("EXT_2")));
                cv.put("call_phones", cursor.getString(cursor.getColumnIndex("EXT_3")));
                cv.put("login_name", cursor.getString(cursor.getColumnIndex("EXT_4")));
                cv.put("email_exts", cursor.getString(cursor.getColumnIndex("EXT_5")));
                cipherDb.insert("vip_contact_list", null, cv);
            }
            cursor.close();
        }
        // Mail contacts copy only their named columns; the source's EXT_1..EXT_5 and the other
        // mail tables, mail_thread_list and mail_entity_list, are not copied by this method.
        if (isTableExist(uncipherDb, "mail_contact_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM mail_contact_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
                cv.put("address", cursor.getString(cursor.getColumnIndex("address")));
                cv.put("user_id", cursor.getInt(cursor.getColumnIndex("user_id")));
                cv.put("user_avatar", cursor.getString(cursor.getColumnIndex("user_avatar")));
                cv.put("type", cursor.getString(cursor.getColumnIndex("type")));
                cv.put("update_at", cursor.getString(cursor.getColumnIndex("update_at")));
                cv.put("current_user_id", cursor.getInt(cursor.getColumnIndex("current_user_id")));
                cipherDb.insert("mail_contact_list", null, cv);
            }
            cursor.close();
        }
        // App store rows; is_default_install and show_in_flipper are char(1) columns in the source
        // and are read as ints, so "1" becomes 1 and NULL becomes 0.
        if (isTableExist(uncipherDb, "appstore_app_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM appstore_app_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("oid", cursor.getInt(cursor.getColumnIndex("oid")));
                cv.put("app_id", cursor.getString(cursor.getColumnIndex("app_id")));
                cv.put("android_launcher", cursor.getString(cursor.getColumnIndex("android_launcher")));
                cv.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                cv.put("description", cursor.getString(cursor.getColumnIndex("description")));
                cv.put("avatar_url", cursor.getString(cursor.getColumnIndex("avatar_url")));
                cv.put("is_default_install", cursor.getInt(cursor.getColumnIndex("is_default_install")));
                cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
                cv.put("network_id", cursor.getInt(cursor.getColumnIndex("network_id")));
                cv.put("package_name", cursor.getString(cursor.getColumnIndex("package_name")));
                cv.put("upgrade_info_url", cursor.getString(cursor.getColumnIndex("upgrade_info_url")));
                cv.put("url", cursor.getString(cursor.getColumnIndex("url")));
                cv.put("app_order", cursor.getInt(cursor.getColumnIndex("app_order")));
                cv.put("current_user_id", cursor.getInt(cursor.getColumnIndex("current_user_id")));
                cv.put("show_in_flipper", cursor.getInt(cursor.getColumnIndex("show_in_flipper")));
                cv.put("version", cursor.getString(cursor.getColumnIndex("version")));
                cv.put("version_code", cursor.getInt(cursor.getColumnIndex("version_code")));
                cipherDb.insert("appstore_app_list", null, cv);
            }
            cursor.close();
        }
        // close releases this instance's reference and closes the shared helper when the count
        // reaches zero, and the direct close covers the handle itself; both come before
        // clearDBFile, so this code no longer holds the file open when it is removed.
        uncipherAccess.close();
        if (uncipherDb != null)
            uncipherDb.close();
        // Deleting the source makes the copy one-way: a later call finds no file, the helper
        // creates an empty one, and nothing is copied.
        WBSysUtils.clearDBFile(UNCIPHER_CONVERSATION_DATABASE_NAME);
    }

    /**
     * Copies key/value pairs from the preference file, deletes that file, then stores a separately
     * persisted user token into the cipher preference table; the open, sync-off and close steps
     * match the conversation copy.
     */
    public static void migratePreferenceDB(Context context, SQLiteDatabase cipherDb) {
        // Logged at error level, so this marker appears even when lower log levels are filtered
        // out.
        Log.e("MXKitDBCipherMigrater", "[migratePreferenceDB]");
        UncipherPreferenceDbAccess uncipherAccess = new UncipherPreferenceDbAccess(context);
        android.database.sqlite.SQLiteDatabase uncipherDb = uncipherAccess.getDatabase();
        try {
            uncipherDb.execSQL("PRAGMA synchronous = OFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cipherDb.execSQL("PRAGMA synchronous = OFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only key and value are copied; any other columns of the source table are dropped.
        if (isTableExist(uncipherDb, "preference_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM preference_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("key", cursor.getString(cursor.getColumnIndex("key")));
                cv.put("value", cursor.getString(cursor.getColumnIndex("value")));
                cipherDb.insert("preference_list", null, cv);
            }
            cursor.close();
        }
        uncipherAccess.close();
        if (uncipherDb != null)
            uncipherDb.close();
        // The plain file is removed before the token is written, so the token step below works
        // only on the cipher database.
        WBSysUtils.clearDBFile(UNCIPHER_PREFERENCE_DATABASE_NAME);
        // readObj loads the object saved under "user_token" and it is cast to UserToken; a null
        // result skips the insert.
        UserToken userToken = (UserToken) WBSysUtils.readObj("user_token");
        if (userToken != null) {
            try {
                // fastjson turns the token into a JSON string stored under the key
                // "preference_user_token". INSERT OR REPLACE replaces an existing row only when
                // the cipher table has a unique constraint covering key; without one it adds
                // another row. Errors are printed and ignored.
                cipherDb.execSQL("INSERT OR REPLACE INTO preference_list (key, value) VALUES (?, ?)", new String[]{"preference_user_token", JSON.toJSONString(userToken)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The stored object is deleted whether or not it existed or the insert succeeded, so
        // afterwards the token survives only in the cipher table, if the insert worked.
        WBSysUtils.deleteObj("user_token");
    }

    /**
     * Copies the cached person list from the cache file with the same open, sync-off, close and
     * delete steps; its helper has no upgrade steps, so the source is read as the file stands.
     */
    public static void migrateCacheDB(Context context, SQLiteDatabase cipherDb) {
        UncipherCacheDbAccess uncipherAccess = new UncipherCacheDbAccess(context);
        android.database.sqlite.SQLiteDatabase uncipherDb = uncipherAccess.getDatabase();
        try {
            uncipherDb.execSQL("PRAGMA synchronous = OFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cipherDb.execSQL("PRAGMA synchronous = OFF");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Six named columns per person are copied; a NULL person_id becomes 0 through getInt.
        if (isTableExist(uncipherDb, "cache_person_list")) {
            Cursor cursor = uncipherDb.rawQuery("SELECT * FROM cache_person_list", null);
            ContentValues cv = null;
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("person_id", cursor.getInt(cursor.getColumnIndex("person_id")));
                cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
                cv.put("pinyin", cursor.getString(cursor.getColumnIndex("pinyin")));
                cv.put("short_pinyin", cursor.getString(cursor.getColumnIndex("short_pinyin")));
                cv.put("avatar_url", cursor.getString(cursor.getColumnIndex("avatar_url")));
                cv.put("login_name", cursor.getString(cursor.getColumnIndex("login_name")));
                cipherDb.insert("cache_person_list", null, cv);
            }
            cursor.close();
        }
        uncipherAccess.close();
        if (uncipherDb != null)
            uncipherDb.close();
        WBSysUtils.clearDBFile(UNCIPHER_CACHE_DATABASE_NAME);
    }

    /**
     * Looks the name up in sqlite_master, counting only entries of type table, so a view or index
     * with that name gives false. Null or empty names return false without a query, and any query
     * error is printed and reported as false. The name is trimmed first, so " message_list "
     * matches message_list.
     */
    public static boolean isTableExist(android.database.sqlite.SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (TextUtils.isEmpty(tableName))
            return result;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the stored CREATE TABLE text for tableName and tests whether fieldName occurs anywhere
     * in it. The test is a substring match on the whole statement, so for example "EXT_1" is found
     * in a table that has only EXT_10. Returns false when the table is missing or the query
     * throws.
     */
    private boolean isFieldExist(android.database.sqlite.SQLiteDatabase db, String tableName, String fieldName) {
        try {
            String sql = "select sql from sqlite_master where type = 'table' and name = ?";
            String fieldsSql = null;
            Cursor cursor = db.rawQuery(sql, new String[]{tableName});
            try {
                // The null check and moveToFirst cover a missing table, and the finally block
                // closes the cursor even if reading the sql column throws.
                if ((cursor != null) && (cursor.moveToFirst())) {
                    fieldsSql = cursor.getString(cursor.getColumnIndex("sql"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if ((fieldsSql != null) && (fieldsSql.contains(fieldName))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reference-counted access to LOCALCACHE.db: every instance shares one static helper, the
     * constructor adds to refCount and close subtracts, and the helper is closed only when the
     * count falls to zero. The helper is built from the first Context passed in and reused for all
     * later instances, whatever context they are given.
     */
    public static class UncipherCacheDbAccess {
        /**
         * Number of instances not yet closed; changed only while holding lock.
         */
        private static int refCount = 0;
        /**
         * Created by the first constructor call and never set back to null, so it outlives every
         * close.
         */
        private static DatabaseHelper helper;
        private static Object lock = new Object();
        /**
         * Per-instance flag that makes close count this instance at most once, whether called
         * directly or from finalize.
         */
        private boolean isOpened;

        public UncipherCacheDbAccess(Context context) {
            synchronized (lock) {
                UncipherCacheDbAccess.refCount += 1;
                isOpened = true;
                if (helper == null) {
                    helper = new DatabaseHelper(context);
                }
            }
        }

        /**
         * Not guarded by lock; goes straight to the shared helper, so all open instances get the
         * same database object, and a call after the helper was closed reopens the file.
         */
        public android.database.sqlite.SQLiteDatabase getDatabase() {
            return helper.getWritableDatabase();
        }

        /**
         * A second call on the same instance returns at once. When the count reaches zero the
         * helper closes its database but stays non-null, so a later constructor reuses it.
         */
        public void close() {
            if (!isOpened) {
                return;
            }
            synchronized (lock) {
                UncipherCacheDbAccess.refCount -= 1;
                isOpened = false;
                if (refCount <= 0 && helper != null) {
                    helper.close();
                }
            }
        }

        /**
         * An instance dropped without close still gives back its count when the collector
         * finalises it; when that happens depends on garbage collection.
         */
        @Override
        protected void finalize() throws Throwable {
            if (isOpened) {
                close();
            }
            super.finalize();
        }

        /**
         * Version 1 with empty callbacks: opening a missing file creates an empty database with no
         * tables, and a version-1 file is read as it stands.
         */
        private static class DatabaseHelper extends SQLiteOpenHelper {
            public DatabaseHelper(Context context) {
                super(context, "LOCALCACHE.db", null, 1);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }

    }

    /**
     * Same reference-counting pattern as the cache access class, with its own static count, helper
     * and lock, for PREFERENCE.db.
     */
    private static class UncipherPreferenceDbAccess {
        private static int refCount = 0;
        private static DatabaseHelper helper;
        private static Object lock = new Object();
        private boolean isOpened;

        public UncipherPreferenceDbAccess(Context context) {
            synchronized (lock) {
                UncipherPreferenceDbAccess.refCount += 1;
                isOpened = true;
                if (helper == null) {
                    helper = new DatabaseHelper(context);
                }
            }
        }

        public android.database.sqlite.SQLiteDatabase getDatabase() {
            return helper.getWritableDatabase();
        }

        public void close() {
            if (!isOpened) {
                return;
            }
            synchronized (lock) {
                UncipherPreferenceDbAccess.refCount -= 1;
                isOpened = false;
                if (refCount <= 0 && helper != null) {
                    helper.close();
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            if (isOpened) {
                close();
            }
            super.finalize();
        }

        /**
         * Version 1 with empty callbacks, like the cache helper: a missing file opens as an empty
         * database, so migratePreferenceDB then copies no rows.
         */
        private static class DatabaseHelper extends SQLiteOpenHelper {
            public DatabaseHelper(Context context) {
                super(context, "PREFERENCE.db", null, 1);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        }
    }

    /**
     * Same reference-counting pattern for CONVERSATION.db; here the helper carries the schema
     * upgrades the conversation copy relies on to find its columns.
     */
    public static class UncipherConversationDbAccess {
        /**
         * Public constant equal to the literal the helper passes to SQLiteOpenHelper; the two are
         * separate values, so raising one leaves the other unchanged.
         */
        public static final int DATABASE_VERSION = 13;
        private static int refCount = 0;
        private static DatabaseHelper helper;
        private static Object lock = new Object();
        private boolean isOpened;

        public UncipherConversationDbAccess(Context context) {
            synchronized (lock) {
                UncipherConversationDbAccess.refCount += 1;
                isOpened = true;
                if (helper == null) {
                    helper = new DatabaseHelper(context);
                }
            }
        }

        public android.database.sqlite.SQLiteDatabase getDatabase() {
            return helper.getWritableDatabase();
        }

        public void close() {
            if (!isOpened) {
                return;
            }
            synchronized (lock) {
                UncipherConversationDbAccess.refCount -= 1;
                isOpened = false;
                if (refCount <= 0 && helper != null) {
                    helper.close();
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            if (isOpened) {
                close();
            }
            super.finalize();
        }

        private static class DatabaseHelper extends SQLiteOpenHelper {
            public DatabaseHelper(Context context) {
                // Version 13: opening a file stored at any version from 1 to 12 calls onUpgrade
                // with that old version before getWritableDatabase returns.
                super(context, "CONVERSATION.db", null, 13);
            }

            /**
             * Empty, so a brand-new file gets no tables and none of the migration's table checks
             * succeed on it.
             */
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            }

            /**
             * Brings an older conversation file to the version-13 layout by running a fixed chain
             * of steps chosen by oldVersion.
             */
            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                // Every step of one upgrade runs inside this transaction, so they are committed
                // together by the setTransactionSuccessful and endTransaction calls below.
                db.beginTransaction();

                // each older version runs every later migration step in turn
                switch (oldVersion) {
                    // Each case lists, in the same order, every step from that version up to 12
                    // and ends in break rather than falling through; e.g. oldVersion 10 runs
                    // fixCustomConversation, addOwaSupport and updateVipContactList. A new schema
                    // step has to be appended to every case, plus a new case for the previous top
                    // version.
                    case 1:
                        updatePersonContactList(db);
                        fixConversationAvatar(db);
                        fixLocalEmail(db);
                        fixLocalMailEntityTable(db);
                        fixConversationState(db);
                        fixOcuInfoUniqueKey(db);
                        fixPersonalContactData(db);
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 2:
                        fixConversationAvatar(db);
                        fixLocalEmail(db);
                        fixLocalMailEntityTable(db);
                        fixConversationState(db);
                        fixOcuInfoUniqueKey(db);
                        fixPersonalContactData(db);
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 3:
                        fixLocalEmail(db);
                        fixLocalMailEntityTable(db);
                        fixConversationState(db);
                        fixOcuInfoUniqueKey(db);
                        fixPersonalContactData(db);
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 4:
                        fixLocalMailEntityTable(db);
                        fixConversationState(db);
                        fixOcuInfoUniqueKey(db);
                        fixPersonalContactData(db);
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 5:
                        fixConversationState(db);
                        fixOcuInfoUniqueKey(db);
                        fixPersonalContactData(db);
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 6:
                        fixOcuInfoUniqueKey(db);
                        fixPersonalContactData(db);
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 7:
                        fixPersonalContactData(db);
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 8:
                        clearPersonalContactData(db);
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 9:
                        createAppStoreTable(db);
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 10:
                        fixCustomConversation(db);
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 11:
                        addOwaSupport(db);
                        updateVipContactList(db);
                        break;
                    case 12:
                        updateVipContactList(db);
                        break;
                    // SQLiteOpenHelper calls onUpgrade only for stored versions from 1 to 12 with
                    // this helper, so each real upgrade matches one of the cases above.
                    default:
                        break;
                }

                // Marks the whole chain successful so that endTransaction commits every step at
                // once.
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            /**
             * Rebuilds personal_contact_list from scratch with generic EXT_1..EXT_5 slots and five
             * single-column indexes; any earlier contact rows are lost with the dropped table.
             */
            private void updatePersonContactList(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("DROP TABLE if exists personal_contact_list");
                // personal contact table
                db.execSQL("CREATE TABLE personal_contact_list (id INTEGER PRIMARY KEY AUTOINCREMENT, current_user_id INTEGER, person_id INTEGER, person_name TEXT, mobile_number TEXT, preferred_mobile TEXT, pinyin TEXT, short_pinyin TEXT, role_code INTEGER, avatar_url TEXT, department_name TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT)");
                db.execSQL("CREATE INDEX pc_pn_si ON personal_contact_list(person_name ASC)");
                db.execSQL("CREATE INDEX pc_mn_si ON personal_contact_list(mobile_number ASC)");
                db.execSQL("CREATE INDEX pc_pmn_si ON personal_contact_list(preferred_mobile ASC)");
                db.execSQL("CREATE INDEX pc_py_si ON personal_contact_list(pinyin ASC)");
                db.execSQL("CREATE INDEX pc_spy_si ON personal_contact_list(short_pinyin ASC)");
                // Also adds a unique index on message_list(message_id, current_user_id);
                // message_list has to exist and hold no duplicate pairs, or this statement throws
                // and the upgrade stops.
                db.execSQL("CREATE UNIQUE INDEX conversation_message_key ON message_list(message_id, current_user_id)");
            }

            /**
             * Adds avatar_url to conversation_list and fills it for every row with a path built
             * from the conversation id and the current time, e.g. id 42 gives
             * "/photos/conv_avatars/42/" followed by the millisecond clock value.
             */
            private void fixConversationAvatar(android.database.sqlite.SQLiteDatabase db) {
                // ADD COLUMN fails when the column already exists, so this and the other ALTER
                // steps depend on running once per file, which the stored version number provides.
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN avatar_url TEXT");

                String sql = "SELECT conversation_id FROM conversation_list";
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int conversation_id = cursor.getInt(0);
                    String avatar_url = "/photos/conv_avatars/" + conversation_id + "/" + System.currentTimeMillis();

                    ContentValues values = new ContentValues();
                    values.put("avatar_url", avatar_url);
                    // Updates by conversation_id, so rows sharing an id all receive the value
                    // written last.
                    db.update("conversation_list", values, "conversation_id = ?",
                            new String[]{String.valueOf(conversation_id)});
                }
                cursor.close();
            }

            /**
             * Drops and recreates the three mail tables for threads, entities and contacts,
             * discarding their stored data; the unique indexes allow one thread per subject and
             * user and one entity per mail id and user.
             */
            private void fixLocalEmail(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("DROP TABLE if exists mail_thread_list");
                // email thread list
                db.execSQL("CREATE TABLE mail_thread_list (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, current_user_id INTEGER, last_email_id TEXT, last_content TEXT, last_atts_size INTEGER, last_sender_id INTEGER, last_sender_type TEXT, last_sender_email TEXT, last_sender_name TEXT, update_at TEXT, unread_mail_count INTEGER, avatar_url TEXT, thread_state INTEGER, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT)");
                db.execSQL("CREATE INDEX mt_sub ON mail_thread_list(subject ASC)");
                db.execSQL("CREATE UNIQUE INDEX mail_thread_subject_key ON mail_thread_list(subject, current_user_id)");

                db.execSQL("DROP TABLE if exists mail_entity_list");
                // email entity list
                db.execSQL("CREATE TABLE mail_entity_list (id INTEGER PRIMARY KEY AUTOINCREMENT, mail_id TEXT, thread_id INTEGER, current_user_id INTEGER, sender_id INTEGER, sender_type TEXT, sender_email TEXT, sender_name TEXT, sender_avatar TEXT, to_json TEXT, to_address_json TEXT, cc_json TEXT, cc_address_json TEXT, bcc_json TEXT, bcc_address_json TEXT, date TEXT, subject TEXT, org_subject TEXT, content TEXT, short_content TEXT, atts_size INTEGER, attachments_json TEXT, full_mail TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT)");
                db.execSQL("CREATE INDEX m_t_id ON mail_entity_list(thread_id ASC)");
                db.execSQL("CREATE UNIQUE INDEX mail_entity_key ON mail_entity_list(mail_id, current_user_id)");

                db.execSQL("DROP TABLE if exists mail_contact_list");
                // email contact list
                db.execSQL("CREATE TABLE mail_contact_list (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT, user_id INTEGER, user_avatar TEXT, type TEXT, update_at TEXT, current_user_id INTEGER, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT)");
                db.execSQL("CREATE INDEX a_i ON mail_contact_list(address ASC)");
            }

            /**
             * Adds two text columns to mail_entity_list; in every case that also calls
             * fixLocalEmail it runs right after it, so it alters the freshly created table.
             */
            private void fixLocalMailEntityTable(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("ALTER TABLE mail_entity_list ADD COLUMN reference_id TEXT");
                db.execSQL("ALTER TABLE mail_entity_list ADD COLUMN incluedAtt TEXT");
            }

            /**
             * Adds state plus EXT_6..EXT_10 to conversation_list; the update with no where clause
             * sets state to 1 on every existing row, where the new column would otherwise be NULL.
             */
            private void fixConversationState(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN state INTEGER");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_6 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_7 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_8 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_9 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_10 TEXT");

                ContentValues values = new ContentValues();
                values.put("state", 1);
                db.update("conversation_list", values, null, null);
            }

            /**
             * Recreates ocu_info_list empty, with the unique index allowing each
             * (public_person_id, current_user_id) pair at most once.
             */
            private void fixOcuInfoUniqueKey(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("DROP TABLE if exists ocu_info_list");
                // ocu cache table
                db.execSQL("CREATE TABLE ocu_info_list (id INTEGER PRIMARY KEY AUTOINCREMENT, current_user_id INTEGER, public_person_id INTEGER, person_name TEXT, role_code INTEGER, avatar_url TEXT, signature TEXT, ocu_json TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT)");
                db.execSQL("CREATE INDEX o_p_id ON ocu_info_list(public_person_id ASC)");
                db.execSQL("CREATE INDEX o_c_id ON ocu_info_list(current_user_id ASC)");
                db.execSQL("CREATE UNIQUE INDEX ocu_info_key ON ocu_info_list(public_person_id, current_user_id)");
            }

            /**
             * For each contact, writes EXT_3 as the mobile number and the EXT_2 work number joined
             * by ";", e.g. "123" and "45" give "123;45", only "45" gives ";45", and a row with
             * neither is left unchanged.
             */
            private void fixPersonalContactData(android.database.sqlite.SQLiteDatabase db) {
                String sql = "SELECT * FROM personal_contact_list";
                Cursor cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    // Column 0 is id, the first column in the table's CREATE statement.
                    int id = cursor.getInt(0);

                    String mobile_number = cursor.getString(cursor.getColumnIndex("mobile_number"));
                    String work_numer = cursor.getString(cursor.getColumnIndex("EXT_2"));

                    StringBuilder sb = new StringBuilder();
                    if (mobile_number != null && !"".equals(mobile_number))
                        sb.append(mobile_number);
                    if (work_numer != null && !"".equals(work_numer))
                        sb.append(";").append(work_numer);

                    if (!"".equals(sb.toString())) {
                        ContentValues values = new ContentValues();
                        values.put("EXT_3", sb.toString());
                        db.update("personal_contact_list", values, "id = ?", new String[]{String.valueOf(id)});
                    }
                }
                cursor.close();
            }

            /**
             * Empties personal_contact_list; in each case it runs right after any
             * fixPersonalContactData call, so contacts leave the upgrade with no rows.
             */
            private void clearPersonalContactData(android.database.sqlite.SQLiteDatabase db) {
                String sql = "DELETE FROM personal_contact_list";
                db.execSQL(sql);
            }

            /**
             * Public, unlike the other steps; recreates appstore_app_list empty, with the two flag
             * columns declared char(1).
             */
            public void createAppStoreTable(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("DROP TABLE if exists appstore_app_list");
                // app store
                db.execSQL("CREATE TABLE appstore_app_list (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, oid INTEGER, current_user_id INTEGER, android_launcher TEXT, app_id TEXT, description TEXT, avatar_url TEXT, is_default_install char(1), show_in_flipper char(1), name TEXT, version TEXT, version_code INTEGER, network_id INTEGER, app_order INTEGER, package_name TEXT, upgrade_info_url TEXT, url TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT)");
            }

            /**
             * Recreates vip_contact_list empty with named email, work_number, call_phones and
             * login_name columns as well as EXT_1..EXT_5, plus five lookup indexes on the same
             * columns as the personal contact indexes.
             */
            private void updateVipContactList(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("DROP TABLE if exists vip_contact_list");
                //VIP contact table
                db.execSQL("CREATE TABLE vip_contact_list (id INTEGER PRIMARY KEY AUTOINCREMENT, current_user_id INTEGER, person_id INTEGER, person_name TEXT, mobile_number TEXT, preferred_mobile TEXT, pinyin TEXT, short_pinyin TEXT, role_code INTEGER, avatar_url TEXT, department_name TEXT, email TEXT, work_number TEXT, call_phones TEXT, login_name TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT)");
                db.execSQL("CREATE INDEX vp_pn_si ON vip_contact_list(person_name ASC)");
                db.execSQL("CREATE INDEX vp_mn_si ON vip_contact_list(mobile_number ASC)");
                db.execSQL("CREATE INDEX vp_pmn_si ON vip_contact_list(preferred_mobile ASC)");
                db.execSQL("CREATE INDEX vp_py_si ON vip_contact_list(pinyin ASC)");
                db.execSQL("CREATE INDEX vp_spy_si ON vip_contact_list(short_pinyin ASC)");
            }

            /**
             * Adds custom_key and five more generic slots, EXT_11..EXT_15, to conversation_list;
             * existing rows get NULL in each new column.
             */
            private void fixCustomConversation(android.database.sqlite.SQLiteDatabase db) {
                //CONVERSATION table
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN custom_key TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_11 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_12 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_13 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_14 TEXT");
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN EXT_15 TEXT");
            }

            /**
             * Adds owa_url and EXT_6..EXT_10 to message_list; owa_url is the column the message
             * copy reads by that name.
             */
            private void addOwaSupport(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("ALTER TABLE message_list ADD COLUMN owa_url TEXT");
                db.execSQL("ALTER TABLE message_list ADD COLUMN EXT_6 TEXT");
                db.execSQL("ALTER TABLE message_list ADD COLUMN EXT_7 TEXT");
                db.execSQL("ALTER TABLE message_list ADD COLUMN EXT_8 TEXT");
                db.execSQL("ALTER TABLE message_list ADD COLUMN EXT_9 TEXT");
                db.execSQL("ALTER TABLE message_list ADD COLUMN EXT_10 TEXT");
            }
        }
    }
}
