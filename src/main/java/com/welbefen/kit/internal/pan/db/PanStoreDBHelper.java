/*
 * Opens the SQLCipher-encrypted database behind the pan_store table. All instances share one
 * static DatabaseHelper, and a reference count means the helper is closed only when the last
 * opened instance closes. Each open tries the current device identifier as the key first, then
 * older keys. If an older key works, the file is re-keyed to the current identifier.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.Context;

import com.welbefen.kit.internal.common.db.cipher.BaseDatabaseHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 网盘文件存储本地数据库
 */
public class PanStoreDBHelper {

	private static final String DBNAME = "mx_pan_store.db";

	private static final String TABLE_NAME = "pan_store";

	private static final int VERSION = 62700000;

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile PanStoreDBHelper uniqueInstance;

	/**
	 * Shared by every instance and created by the first constructor call; refCount counts open
	 * instances, and both are guarded by lock.
	 */
	private static DatabaseHelper helper;

	private static int refCount = 0;

	private static Object lock = new Object();

	private boolean isOpened;

	public static PanStoreDBHelper getInstance(Context context) {
		// double check lock
		if (uniqueInstance == null) {
			synchronized (PanStoreDBHelper.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new PanStoreDBHelper(context);
				}
			}
		}
		return uniqueInstance;
	}

	/**
	 * Public besides the singleton, so each new instance adds to refCount and needs its own close
	 * for the helper ever to close.
	 */
	public PanStoreDBHelper(Context context) {
		super();
		synchronized (lock) {
			refCount++;
			isOpened = true;
			if (helper == null) {
				helper = new DatabaseHelper(context);
			}
		}
	}

	private static class DatabaseHelper extends BaseDatabaseHelper {

		public DatabaseHelper(Context context) {
			super(context, PanStoreDBHelper.DBNAME, null, PanStoreDBHelper.VERSION);
			MXLog.log("mxdebug", "PanStoreDBHelper [PanStoreDBHelper]Create finish");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dropping first means any stale pan_store table is replaced. Its defaults,
			// 'upload_complete' and exist_status 'Y', are the values the upload queue writes and
			// filters on.
			db.execSQL("DROP TABLE if exists " + PanStoreDBHelper.TABLE_NAME);

			db.execSQL("create table " + PanStoreDBHelper.TABLE_NAME
					+ " (_id integer primary key autoincrement, fid char(20), parent char(20), name TEXT, size char(20), "
					+ "c_ctime char(20), c_atime char(20), c_mtime char(20), s_mtime char(20), rs_mtime char(20), "
					+ "creator TEXT, editor TEXT, type TEXT, icon TEXT, contentType TEXT, read TEXT, write TEXT, "
					+ "file_preview_url TEXT, current_user_id char(20), file_local_original_path TEXT, "
					+ "file_upload_status TEXT not NULL DEFAULT 'upload_complete', file_download_status TEXT, "
					+ "file_pan_local_path TEXT, exist_status TEXT not NULL DEFAULT 'Y');");

			onUpgrade(db, 0, VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Keys are tried in order: the current identifier, then the stored cipher key, then a last
	 * fallback key. After a fallback succeeds, changePassword re-keys the file and it is reopened
	 * with the current identifier, so later calls succeed on the first try. Returns null when no
	 * key opens it, and callers must handle that.
	 */
	public SQLiteDatabase getWritableDatabase(Context context) {
		String pwd = WBSysUtils.getDBCipherKey(context);
		String currentIdentifier = WBSysUtils.getUniqueIdentifierByPre(context);
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase(currentIdentifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// To check if the database of new code, if not, check the old
		// coding,
		// if not, to create a new database , refactoring, the old and
		// new coding
		if (database == null) {
			try {
				database = helper.getWritableDatabase(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (database != null) {
				database.changePassword(currentIdentifier);
				database = helper.getWritableDatabase(currentIdentifier);
			} else {
				try {
					database = helper.getWritableDatabase("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (database != null) {
					database.changePassword(currentIdentifier);
					database = helper.getWritableDatabase(currentIdentifier);
				} else {
					return null;
				}
			}
		}
		return database;
	}

	/**
	 * Same key sequence as getWritableDatabase; a successful fallback still re-keys the file
	 * before reopening.
	 */
	public SQLiteDatabase getReadableDatabase(Context context) {
		String pwd = WBSysUtils.getDBCipherKey(context);
		String currentIdentifier = WBSysUtils.getUniqueIdentifierByPre(context);
		SQLiteDatabase database = null;

		try {
			database = helper.getReadableDatabase(currentIdentifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// To check if the database of new code, if not, check the old
		// coding,
		// if not, to create a new database , refactoring, the old and
		// new coding
		if (database == null) {
			try {
				database = helper.getReadableDatabase(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (database != null) {
				database.changePassword(currentIdentifier);
				database = helper.getReadableDatabase(currentIdentifier);
			} else {
				try {
					database = helper.getReadableDatabase("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (database != null) {
					database.changePassword(currentIdentifier);
					database = helper.getReadableDatabase(currentIdentifier);
				} else {
					return null;
				}
			}
		}
		return database;
	}
	
	/**
	 * The per-instance isOpened flag turns a second close on the same instance into a no-op, so
	 * refCount drops only once per instance. The helper itself is closed outside the lock.
	 */
	public void close() {
		if (!isOpened)
			return;

		DatabaseHelper local = null;
		synchronized (lock) {
			refCount--;
			isOpened = false;
			if (refCount > 0)
				return;
			if (helper != null) {
				local = helper;
			}
		}

		if (local != null) {
			local.close();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (isOpened) {
			close();
		}
		super.finalize();
	}
}
