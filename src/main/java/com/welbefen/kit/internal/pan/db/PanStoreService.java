/*
 * Wraps one SQLCipher database connection, opened once through PanStoreDBHelper, and runs every
 * read and write under a single shared static lock. The generic query, insert, delete and update
 * methods pass straight through to the database. The pan_store methods limit their work to rows of
 * the current identity's id, taken from MXCacheManager, and do nothing or return 0 when no user or
 * identity is set. Java monitors are reentrant, so clearTable, deleteFileAndDir and
 * getMostTimeLevel can call the locked helpers while they already hold the lock.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import net.sqlcipher.database.SQLiteDatabase;

public class PanStoreService {

    /**
     * Being volatile means the unlocked null check in getInstance only sees the instance after the
     * locked block has set dbHelper and db.
     */
    private static volatile PanStoreService uniqueInstance = null;
    private static PanStoreDBHelper dbHelper;
    private static SQLiteDatabase db;
    /**
     * This one monitor guards both first-time creation and every database call, so database access
     * is serialized across threads.
     */
    private static Object lock = new Object();


    private PanStoreService() {
    }

    /**
     * The context is used only on the first call, to open the database; later calls return the
     * existing instance whatever context they pass.
     */
    public static PanStoreService getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (lock) {
                if (uniqueInstance == null) {
                    dbHelper = PanStoreDBHelper.getInstance(context);
                    db = dbHelper.getWritableDatabase(context);
                    uniqueInstance = new PanStoreService();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * The lock covers only the rawQuery call, so rows are read from the returned cursor outside
     * it, and the caller must close it.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        synchronized (lock) {
            return db.rawQuery(sql, selectionArgs);
        }
    }


    public long insert(String table, String nullColumnHack, ContentValues values) {
        synchronized (lock) {
            return db.insert(table, nullColumnHack, values);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            return db.delete(table, whereClause, whereArgs);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            return db.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * No rows are deleted here: the current identity's rows whose upload status is
     * "upload_complete" get exist_status "N", and rows with any other status are left unchanged.
     */
    public void clearTable(String tableName) {
        synchronized (lock) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                String selection = "current_user_id = ? and file_upload_status = ?";
                String[] selectionArgs = new String[2];
                selectionArgs[0] = String.valueOf(user.getCurrentIdentity().getId());
                selectionArgs[1] = "upload_complete";
                ContentValues values = new ContentValues();
                values.put("exist_status", "N");
                update(tableName, values, selection, selectionArgs);
            }
        }
    }

    /**
     * Returns true when the table has a row whose _id is 1, and false otherwise.
     */
    public boolean dbExits(String tableName) {
        synchronized (lock) {
            Cursor cursor = db.query(tableName, null, "_id = ?", new String[]{"1"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Deletes the entry whose fid is parentId, then walks rows whose parent is parentId: a "dir"
     * child recurses, which deletes that folder's own row and its subtree, while a "file" child is
     * deleted directly. For example, folder 5 holding file 7 and folder 9 with file 11 removes 5,
     * 7, 9 and 11. Children of any other type keep their rows.
     */
    public void deleteFileAndDir(long parentId) {
        synchronized (lock) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                deleteByFid(user.getCurrentIdentity().getId(), parentId);
                String sql = "SELECT * FROM pan_store WHERE current_user_id = ? and parent = ?";
                String[] whereArgs = new String[2];
                whereArgs[0] = String.valueOf(user.getCurrentIdentity().getId());
                whereArgs[1] = String.valueOf(parentId);
                Cursor cursor = query(sql, whereArgs);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        if (TextUtils.equals(type, "dir")) {
                            long mfid = cursor.getLong(cursor.getColumnIndex("fid"));
                            deleteFileAndDir(mfid);
                        } else if (TextUtils.equals(type, "file")) {
                            long mfid = cursor.getLong(cursor.getColumnIndex("fid"));
                            deleteByFid(user.getCurrentIdentity().getId(), mfid);
                        }
                    }
                    cursor.close();
                }
            }
        }

    }

    /**
     * This takes no lock itself, but delete does, and its callers already hold the lock.
     */
    private void deleteByFid(int currenUserId, long fid) {
        String deleteFidSqlWhereClause = "current_user_id = ? and fid = ?";
        String[] deleteFidSqlWhereArgs = new String[2];
        deleteFidSqlWhereArgs[0] = String.valueOf(currenUserId);
        deleteFidSqlWhereArgs[1] = String.valueOf(fid);
        delete("pan_store", deleteFidSqlWhereClause, deleteFidSqlWhereArgs);
    }

    /**
     * Finds the newest rs_mtime among the current identity's rows by sorting descending and
     * reading only the first row. It returns 0 when there are no rows or no current user.
     */
    public long getMostTimeLevel() {
        synchronized (lock) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                String sql = "SELECT * FROM pan_store"
                        + " WHERE "
                        + "current_user_id = ?"
                        + " ORDER BY rs_mtime DESC";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = String.valueOf(user.getCurrentIdentity().getId());
                Cursor cursor = query(sql, selectionArgs);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        long time = cursor.getLong(cursor.getColumnIndex("rs_mtime"));
                        cursor.close();
                        return time;
                    }
                    cursor.close();
                    return 0;
                }
                cursor.close();
                return 0;
            }
            return 0;
        }
    }
}
