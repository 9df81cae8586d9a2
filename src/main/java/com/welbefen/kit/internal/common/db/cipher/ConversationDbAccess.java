/*
 * Keeps one SQLCipher-encrypted conversation database open for the whole process, and builds and
 * upgrades its schema. Every instance increments a static reference count under a shared lock and
 * reuses one static helper. close and finalize decrement that count, and the helper is closed when
 * it reaches zero. getDatabase opens the file with the current key; if that fails it tries an
 * older key and then the empty string, and re-keys the file to the current key. On first creation
 * the helper builds the base tables, migrates any older database file and replays every upgrade
 * step, while later version bumps run onUpgrade, which walks the ordered version list inside one
 * transaction.
 */
package com.welbefen.kit.internal.common.db.cipher;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance is a lightweight handle that counts as one reference to the shared helper and must
 * be closed once; the helper stays open only while other handles remain.
 */
public class ConversationDbAccess {

    /**
     * File name handed to the helper; the older file handled in doDBMigrate has a different name.
     */
    public static final String DATABASE_NAME = "CONVERSATION_CIPHERED.db";
    /**
     * Must equal the last entry of dbVersions, because onUpgrade only runs steps for entries in
     * that array; raising this number without a matching array entry and switch case leaves the
     * new step unrun.
     */
    public static final int DATABASE_VERSION = 64100000;
    /**
     * Count of open instances across the process, changed only while holding lock.
     */
    private static int refCount = 0;
    /**
     * Shared by all instances and created by the first constructor; close does not set it back to
     * null, so a later constructor reuses the same helper object.
     */
    private static DatabaseHelper helper;

    //计划新增加的版本数字需要增加到这个变量中
    private static Integer[] dbVersions = new Integer[] { 0, 1, 2, 52923, 53300, 53400, 53505, 53725, 53800, 53800001, 53800002, 60000000,
            62000000, 62100000, 62300000, 62304000, 62400000, 62600000, 62700000, 64000000, 64000001, 64100000 };
    /**
     * Per-instance flag so that close decrements refCount at most once for each instance, even
     * when it is called again or from finalize.
     */
    private boolean isOpened;
    /**
     * Guards refCount and the lazy creation of helper, since handles may be opened and closed on
     * different threads.
     */
    private static Object lock = new Object();

    public ConversationDbAccess(Context context) {
        super();
        synchronized (lock) {
            refCount++;
            isOpened = true;
            // Only the first constructor's context reaches the helper; contexts passed to later
            // constructors are not stored here.
            if (helper == null) {
                helper = new DatabaseHelper(context);
            }
        }
    }

    /**
     * Returns a writable database, or null when no password opens it. It tries three passwords in
     * order: key, then preKey, then the empty string, printing each failure before trying the
     * next. Example: a file still under preKey fails the first open and succeeds on the second; it
     * is then re-keyed with changePassword(key) and requested again with key, so the next call
     * succeeds on the first attempt.
     */
    public SQLiteDatabase getDatabase(Context ctxt) {
        SQLiteDatabase db = null;
        // Both values are read up front, but preKey is used only when opening with key fails.
        String preKey = WBSysUtils.getDBCipherKey(ctxt);
        String key = WBSysUtils.getUniqueIdentifierByPre(ctxt);
        try {
            // Opening with the wrong password throws, so the exception is caught to let the
            // fallback attempts run.
            db = helper.getWritableDatabase(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            return db;
        } else {
            try {
                db = helper.getWritableDatabase(preKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (db != null) {
                // Re-keys the file to key so later calls open it on the first attempt, then
                // requests the database again with key for the returned handle.
                db.changePassword(key);
                return helper.getWritableDatabase(key);
            } else {
                try {
                    // Last attempt uses the empty string; success here is also followed by
                    // re-keying to key.
                    db = helper.getWritableDatabase("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (db != null) {
                    db.changePassword(key);
                    return helper.getWritableDatabase(key);
                } else {
                    // All three attempts failed, so callers must handle a null result.
                    return null;
                }
            }

        }

    }

    /**
     * Owns the schema of the encrypted file: onCreate builds the base tables and onUpgrade applies
     * the changes listed in dbVersions in order. Each upgrade step catches its own SQL failure, so
     * a step can run against a database that already has its change without aborting the upgrade.
     */
    private static class DatabaseHelper extends BaseDatabaseHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            MXLog.log("mxdebug", "DBStoreHelper [DatabaseHelper]Create finish");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One row per conversation and user. Like every base table here, it carries ten spare
            // TEXT columns, EXT_1 to EXT_10.
            db.execSQL("CREATE TABLE conversation_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "conversation_id INTEGER, " + "conversation_name TEXT, "
                    + "creator_id INTEGER, " + "current_user_id INTEGER, "
                    + "feed_id INTEGER, " + "interlocutor_user_ids TEXT, " + "last_msg_id INTEGER, " + "last_msg_system TEXT, " + "last_msg_sender_id INTEGER, "
                    + "last_msg_type TEXT, " + "last_msg_text TEXT, " + "last_msg_att_id INTEGER, " + "last_msg_att_catalog TEXT, " + "last_msg_att_title TEXT, "
                    + "last_msg_article_title TEXT, " + "ocu_id INTEGER, " + "update_at TEXT, " + "msg_count INTEGER, " + "unread_msg_count INTEGER, "
                    + "multi_user TEXT, " + "type TEXT, " + "web_url TEXT, " + "api_url TEXT, " + "top_at TEXT, " + "display_order INTEGER, " + "is_draft TEXT, "
                    + "graph_id TEXT, " + "graph_json TEXT, " + "last_msg_state INTEGER, " + "is_notify TEXT, " + "avatar_url TEXT, " + "state INTEGER, "
                    + "draft_text TEXT, " + "catalog_id TEXT, " + "interlocutor_user_names TEXT, " + "vip_user_ids TEXT, " + "message_order TEXT, "
                    + "custom_key TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT" + ")");

            db.execSQL("CREATE INDEX c_id ON conversation_list(conversation_id ASC)");
            db.execSQL("CREATE INDEX u_id ON conversation_list(current_user_id ASC)");
            db.execSQL("CREATE INDEX iu_id ON conversation_list(interlocutor_user_ids ASC)");
            // Rejects a second row with the same conversation_id and current_user_id pair.
            db.execSQL("CREATE UNIQUE INDEX conversation_key ON conversation_list(conversation_id, current_user_id)");

            db.execSQL("CREATE TABLE message_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "message_id INTEGER, " + "conversation_id INTEGER, "
                    + "current_user_id INTEGER, " + "sender_id INTEGER, " + "type TEXT, " + "created_at TEXT, " + "message_type TEXT, " + "body_text TEXT, "
                    + "article_count INTEGER, " + "articles_json TEXT, " + "content_type TEXT, " + "file_id INTEGER, " + "icon TEXT, " + "name TEXT, "
                    + "size INTEGER, " + "duration INTEGER, " + "new_flag TEXT, " + "download_url TEXT, " + "open_preview_url TEXT, " + "preview TEXT, "
                    + "preview_url TEXT, " + "thumbnail_url TEXT, " + "system TEXT, " + "state TEXT, " + "local_attach TEXT, " + "graph_json TEXT, "
                    + "file_upload_start_index TEXT, " + "original_image TEXT, " + "owa_url TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, "
                    + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, " + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT" + ")");

            db.execSQL("CREATE INDEX m_c_id ON message_list(conversation_id ASC)");
            db.execSQL("CREATE INDEX m_u_id ON message_list(current_user_id ASC)");
            // A message_id may appear only once for each current_user_id.
            db.execSQL("CREATE UNIQUE INDEX conversation_message_key ON message_list(message_id, current_user_id)");
            db.execSQL("CREATE TABLE personal_contact_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "current_user_id INTEGER, " + "person_id INTEGER, "
                    + "person_name TEXT, " + "mobile_number TEXT, " + "preferred_mobile TEXT, " + "pinyin TEXT, " + "short_pinyin TEXT, " + "role_code INTEGER, "
                    + "avatar_url TEXT, " + "department_name TEXT, " + "email TEXT, " + "work_number TEXT, " + "call_phones TEXT, " + "login_name TEXT, "
                    + "email_exts TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT" + ")");
            // Indexes the name, both phone-number columns and the two pinyin columns of contacts.
            db.execSQL("CREATE INDEX pc_pn_si ON personal_contact_list(person_name ASC)");
            db.execSQL("CREATE INDEX pc_mn_si ON personal_contact_list(mobile_number ASC)");
            db.execSQL("CREATE INDEX pc_pmn_si ON personal_contact_list(preferred_mobile ASC)");
            db.execSQL("CREATE INDEX pc_py_si ON personal_contact_list(pinyin ASC)");
            db.execSQL("CREATE INDEX pc_spy_si ON personal_contact_list(short_pinyin ASC)");

            db.execSQL("CREATE TABLE ocu_info_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "current_user_id INTEGER, " + "public_person_id INTEGER, "
                    + "person_name TEXT, " + "role_code INTEGER, " + "avatar_url TEXT, " + "signature TEXT, " + "ocu_json TEXT, " + "display_order TEXT, "
                    + "ocu_type TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT" + ")");
            db.execSQL("CREATE INDEX o_p_id ON ocu_info_list(public_person_id ASC)");
            db.execSQL("CREATE INDEX o_c_id ON ocu_info_list(current_user_id ASC)");
            // A public_person_id may appear only once for each current_user_id.
            db.execSQL("CREATE UNIQUE INDEX ocu_info_key ON ocu_info_list(public_person_id, current_user_id)");

            db.execSQL("CREATE TABLE mail_contact_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT, " + "address TEXT, " + "user_id INTEGER, "
                    + "user_avatar TEXT, " + "type TEXT, " + "update_at TEXT, " + "current_user_id INTEGER, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, "
                    + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, " + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT" + ")");
            db.execSQL("CREATE INDEX a_i ON mail_contact_list(address ASC)");
            db.execSQL("CREATE TABLE appstore_app_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "oid INTEGER, " + "type INTEGER, "
                    + "current_user_id INTEGER, " + "android_launcher TEXT, " + "app_id TEXT, " + "description TEXT, " + "avatar_url TEXT, "
                    + "is_default_install char(1), " + "show_in_flipper char(1), " + "name TEXT, " + "version TEXT, " + "version_code INTEGER, "
                    + "network_id INTEGER, " + "app_order INTEGER, " + "package_name TEXT, " + "upgrade_info_url TEXT, " + "url TEXT, " + "EXT_1 TEXT, "
                    + "EXT_2 TEXT, " + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, " + "EXT_8 TEXT, " + "EXT_9 TEXT, "
                    + "EXT_10 TEXT" + ")");

            // Has the same columns as personal_contact_list, but none of the upgrade steps in
            // onUpgrade alter this table.
            db.execSQL("CREATE TABLE vip_contact_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "current_user_id INTEGER, " + "person_id INTEGER, "
                    + "person_name TEXT, " + "mobile_number TEXT, " + "preferred_mobile TEXT, " + "pinyin TEXT, " + "short_pinyin TEXT, " + "role_code INTEGER, "
                    + "avatar_url TEXT, " + "department_name TEXT, " + "email TEXT, " + "work_number TEXT, " + "call_phones TEXT, " + "login_name TEXT, "
                    + "email_exts TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, " + "EXT_4 TEXT, " + "EXT_5 TEXT, " + "EXT_6 TEXT, " + "EXT_7 TEXT, "
                    + "EXT_8 TEXT, " + "EXT_9 TEXT, " + "EXT_10 TEXT" + ")");
            db.execSQL("CREATE INDEX vp_pn_si ON vip_contact_list(person_name ASC)");
            db.execSQL("CREATE INDEX vp_mn_si ON vip_contact_list(mobile_number ASC)");
            db.execSQL("CREATE INDEX vp_pmn_si ON vip_contact_list(preferred_mobile ASC)");
            db.execSQL("CREATE INDEX vp_py_si ON vip_contact_list(pinyin ASC)");
            db.execSQL("CREATE INDEX vp_spy_si ON vip_contact_list(short_pinyin ASC)");

            // Created before doDBMigrate because its no-old-file branch writes into this table.
            db.execSQL("CREATE TABLE init_flag (is_init INTEGER)");
            doDBMigrate(db);
            // Replays every upgrade step from version 0 so a fresh file gets the same columns as
            // an upgraded one. The steps guarded by oldVersion (53800001, 53800002 and 62000000)
            // are skipped in this pass because 0 fails their checks.
            onUpgrade(db, 0, DATABASE_VERSION);
        }

        /**
         * Finds oldVersion in dbVersions and runs the step for each later entry in array order,
         * all in one transaction; newVer is not read, so steps always run to the end of the array.
         * Example: oldVersion 62300000 sits at index 14, so the steps for 62304000 through
         * 64100000 run, seven entries in total. If oldVersion is not listed, the search leaves the
         * index at 0 and every step from index 1 runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVer) {
            try {
                db.beginTransaction();
                int currentIndex = 0;
                for (int j = 0; j < dbVersions.length; j++) {

                    if (dbVersions[j] == oldVersion) {
                        currentIndex = j;
                        break;
                    }

                }
                // The pre-increment starts just after the stored version, so that version's own
                // step is not rerun.
                for (int i = ++currentIndex; i < dbVersions.length; i++) {

                    // Entries with no case, such as 1 and 2, do nothing.
                    switch (dbVersions[i]) {
                        case 52923:
                            fixAddFollowedBy(db);
                            break;
                        case 53300:
                            appCenterCategroy(db);
                            break;
                        case 53400:
                            contactPermissionSupport(db);
                            break;
                        case 53505:
                            contactDeptCodeSupport(db);
                            break;
                        case 53725:
                            fixChatInvitationConfirm(db);
                            break;
                        case 53800:
                            appCenterSize(db);
                            break;
                        // Adds the department columns again together with the message repair
                        // columns; when the columns already exist, the failing ALTER is caught
                        // inside the step.
                        case 60000000:
                            contactDeptCodeSupport(db);
                            messageRepair(db);
                            break;
                        case 62000000:
                            // Runs only when oldVersion is above 60000000. From any older listed
                            // version, the 60000000 step earlier in this same pass has already
                            // applied these changes.
                            if (oldVersion > 60000000) {
                                contactDeptCodeSupport(db);
                                messageRepair(db);
                            }
                            break;
                        case 53800001:
                            // Skipped when called from onCreate or when upgrading from any version
                            // below 53800.
                            if (oldVersion >= 53800) {
                                contactDeptCodeSupport(db);
                            }
                            break;
                        case 53800002:
                            // Runs only when upgrading from 53800001 or later.
                            if (oldVersion >= 53800001) {
                                contactDeptCodeSupport(db);
                            }
                            break;
                        case 62100000:
                            appcenterAppauth(db);
                            break;
                        case 62300000:
                            fixChatNameModifyOnlyByAdmin(db);
                            break;
                        case 62304000:
                            addConversationLastMessageRowId(db);
                            break;
                        case 62400000:
                            appcenterAppHide(db);
                            break;
                        case 62600000:
                            conversationMessageUnread(db);
                            break;
                        case 62700000:
                            appcenterAppCommonUse(db);
                            break;
                        case 64000000:
                            addConversationSecret(db);
                            markReadSecretMessage(db);
                            break;
                        case 64000001:
                            messageAddIndex(db);
                            break;
                        case 64100000:
                            appcenterAppNetType(db);
                            break;
                    }
                }
                // Commits after all steps have run; because each step catches its own failure, one
                // failed statement does not stop the later steps.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        /**
         * Adds seq, account_id and status to messages, creates missing_message with seq unique,
         * and adds version to conversations. The NOT NULL columns need DEFAULT 0 so that existing
         * rows get a value. Statements run in order, so a failure such as an already existing
         * column skips every statement after it in this method.
         */
        private void messageRepair(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  message_list ADD COLUMN seq INTEGER not NULL DEFAULT 0");

                db.execSQL("ALTER TABLE  message_list ADD COLUMN account_id INTEGER not NULL DEFAULT 0");
                db.execSQL("ALTER TABLE  message_list ADD COLUMN status INTEGER not NULL DEFAULT 0");
                db.execSQL("CREATE TABLE  missing_message (account_id INTEGER, seq INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX missing_message_key ON missing_message(seq)");
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN version INTEGER not NULL DEFAULT 0");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "messageRepair error!");
                e.printStackTrace();
            }

        }

        /**
         * The new NOT NULL column needs its default, so existing app rows get 'false'.
         */
        private void appcenterAppauth(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN auth_enable TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Existing app rows get 'false' through the default.
         */
        private void appcenterAppHide(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN hidden TEXT not NULL DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Nullable column, so existing rows hold NULL.
         */
        private void fixAddFollowedBy(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  ocu_info_list ADD COLUMN followed_by_current TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "fixAddFollowedBy error!");
                e.printStackTrace();
            }
        }

        /**
         * Adds four app columns; if one ALTER fails, the columns after it are not attempted.
         */
        private void appCenterCategroy(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN appsID TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN bundled_install char(1)");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN categories TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN flipper_avatar_url TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "appCenterCategroy error!");
                e.printStackTrace();
            }
        }

        /**
         * Adds two app columns; a failure on the first skips the second.
         */
        private void appCenterSize(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_fingerprint TEXT");
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_size TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "appCenterCategroy error!");
                e.printStackTrace();
            }
        }

        /**
         * Existing contacts get NULL for permission.
         */
        public void contactPermissionSupport(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN permission INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "personal_contact_list upgrade  error!");
                e.printStackTrace();
            }
        }

        /**
         * Called by the steps for 53505, 53800001, 53800002, 60000000 and 62000000. A repeated
         * call finds dept_code already present, and that failing ALTER is caught and logged.
         */
        public void contactDeptCodeSupport(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_code TEXT");
                db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_id INTEGER");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "personal_contact_list upgrade  error!");
                e.printStackTrace();
            }
        }

        /**
         * Existing conversations get NULL for invite_confirm.
         */
        private void fixChatInvitationConfirm(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN invite_confirm TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Existing conversations get NULL for only_admin_change_name.
         */
        private void fixChatNameModifyOnlyByAdmin(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN only_admin_change_name TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade only_admin_change_name error!");
                e.printStackTrace();
            }
        }

        /**
         * NOT NULL with DEFAULT 0, so every existing conversation starts at 0.
         */
        private void addConversationLastMessageRowId(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  conversation_list ADD COLUMN last_msg_row_id INTEGER not NULL DEFAULT 0");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade last_msg_row_id error!");
                e.printStackTrace();
            }
        }

        /**
         * Adds unread to messages and creates message_marker_list, which allows one row per
         * message_id; a failed ALTER skips the table and index creation.
         */
        private void conversationMessageUnread(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  message_list ADD COLUMN unread TEXT");
                db.execSQL("CREATE TABLE  message_marker_list (message_id INTEGER, current_user_id INTEGER)");
                db.execSQL("CREATE UNIQUE INDEX message_marker_key ON message_marker_list(message_id)");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade unread error!");
                e.printStackTrace();
            }
        }

        /**
         * Existing conversations get NULL for is_secret_chat.
         */
        public void addConversationSecret(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE conversation_list ADD COLUMN is_secret_chat TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation secret upgrade error!");
                e.printStackTrace();
            }
        }

        /**
         * Adds two message columns; failures are only logged, with no stack trace.
         */
        public void markReadSecretMessage(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE message_list ADD COLUMN mark_read_time char(20)");
                db.execSQL("ALTER TABLE message_list ADD COLUMN is_secret_chat TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }

        /**
         * Existing app rows get 'Y' through the default.
         */
        private void appcenterAppCommonUse(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN common_use TEXT not NULL DEFAULT 'Y'");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "conversation_list upgrade invite_confirm error!");
                e.printStackTrace();
            }
        }

        /**
         * Adds two app columns; a failure on the first skips the second and is only logged.
         */
        public void appcenterAppNetType(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN intranet_enable TEXT");
                db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN internet_enable TEXT");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "add conversation message secret upgrade error!");
            }
        }

        /**
         * Adds a composite index on conversation and user; if the index already exists, the
         * failure is caught.
         */
        private void messageAddIndex(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE INDEX m_c_u_id ON message_list (conversation_id,current_user_id);");
            } catch (Exception e) {
                Log.e("ConversationDbAccess", "message_list upgrade m_c_u_id error!");
                e.printStackTrace();
            }
        }

        /**
         * If the older CONVERSATION.db file exists, its contents are migrated into the new db, any
         * showing progress dialog is dismissed and the old file is removed. Otherwise a row with
         * is_init 1 is written to init_flag.
         */
        private void doDBMigrate(SQLiteDatabase db) {

            Log.e("MXKitDBCipherMigrater", "[doDBMigrate]");
            if (WBSysUtils.checkDBExists("CONVERSATION.db")) {
                MXKitDBCipherMigrater.migrateConversationDB(context, db);
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing() == true) {
                        mProgressDialog.dismiss();
                    }
                }
                // Runs only after the migration call returns, so the old file is removed only
                // after its data has been handed over.
                WBSysUtils.clearDBFile("CONVERSATION.db");
            } else {
                db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
            }
        }
    }

    /**
     * Releases this handle's reference; the shared helper is closed only when no open handles
     * remain.
     */
    public void close() {

        // A second call on the same instance returns here without touching refCount.
        if (isOpened == false)
            return;

        synchronized (lock) {
            refCount--;
            isOpened = false;

            // Uses <= rather than == so the helper is still closed if the count ever drops below
            // zero.
            if (refCount <= 0) {
                if (helper != null) {
                    helper.close();
                }
            }
        }
    }

    /**
     * Closes a handle its owner never closed, so its reference still leaves the count.
     */
    @Override
    protected void finalize() throws Throwable {
        if (isOpened == true) {
            this.close();
        }

        super.finalize();
    }
}
