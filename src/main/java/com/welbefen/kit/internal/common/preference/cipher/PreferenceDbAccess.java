/*
 * Gives out a writable SQLCipher database for preference data, sharing one static helper among all
 * instances and counting references under a lock. Each constructor increments the count, and
 * close() decrements it at most once per instance, closing the helper when the count reaches zero.
 * getDatabase tries the getUniqueIdentifierByPre key, then getDBCipherKey, then an empty key, and
 * on a fallback re-keys to the first. When the database is first created, the helper builds the
 * tables and migrates any existing PREFERENCE.db.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.db.cipher.BaseDatabaseHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

public class PreferenceDbAccess {
	public static final String DATABASE_NAME = "PREFERENCE_CIPHERED.db";

	public static final int DATABASE_VERSION = 1;

	/**
	 * Number of instances constructed and not yet closed. The shared helper is closed only when
	 * this reaches zero.
	 */
	private static int refCount;
	private static Object lock = new Object();
	private static DatabaseHelper helper;

	/**
	 * Per-instance guard so that close() and finalize() decrement refCount at most once for each
	 * instance.
	 */
	private boolean isOpened;

	public PreferenceDbAccess(Context context) {
		synchronized (lock) {
			refCount += 1;
			isOpened = true;
			if (helper == null) {
				helper = new DatabaseHelper(context);
			}
		}

	}

	public  SQLiteDatabase getDatabase(Context context){
		MXLog.log("mxdebug","PreferenceDbAccess [getDatabase]");
		String dbKey =  WBSysUtils.getDBCipherKey(context);
		String uniqueIdentifierByPre = WBSysUtils.getUniqueIdentifierByPre(context);

		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase(uniqueIdentifierByPre);
		}catch (Exception e){
			e.printStackTrace();
		}

		// Fall back to the older key, then to no key, and re-key with the current one
		if(db == null) {
			try {
				db = helper.getWritableDatabase(dbKey);
			}catch (Exception e){
				e.printStackTrace();
			}
			if(db == null) {
				try {
					db = helper.getWritableDatabase("");
				}catch (Exception e){
					e.printStackTrace();
				}
				if(db != null){
					// changePassword re-keys the file, so the reopen on the next line and later
					// calls succeed with the first key tried.
					db.changePassword(uniqueIdentifierByPre);
					return helper.getWritableDatabase(uniqueIdentifierByPre);
				}
				return null;
			}
			db.changePassword(uniqueIdentifierByPre);
			return helper.getWritableDatabase(uniqueIdentifierByPre);
		}

		return db;
	}

	public void close() {
		if (!isOpened)
			return;

		synchronized (lock) {
			refCount -= 1;
			isOpened = false;
			// Only the last close releases the helper; it is not set to null here.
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

	private static class DatabaseHelper extends BaseDatabaseHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			MXLog.log("mxdebug","MXKit [InitializeSQLCipher]");
			db.execSQL("CREATE TABLE preference_list (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
			db.execSQL("CREATE UNIQUE INDEX p_key ON preference_list(key)");
			// is_init is written as 1 only when there is no old database to migrate.
			db.execSQL("CREATE TABLE init_flag (is_init INTEGER)");
			doDBMigrate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

		}

		private void doDBMigrate(SQLiteDatabase db) {
			// When the old file exists, its data is copied into the new database, any progress
			// dialog is dismissed, and the old file is then deleted.
			if (WBSysUtils.checkDBExists("PREFERENCE.db")) {
				MXKitDBCipherMigrater.migratePreferenceDB(context, db);
				if (mProgressDialog!= null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				WBSysUtils.clearDBFile("PREFERENCE.db");
			} else {
				db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
			}
		}
	}

}
