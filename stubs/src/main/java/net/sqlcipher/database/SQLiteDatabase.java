/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.sqlcipher.database). SQLCipher's native library does
 * not load on a desktop JVM, so this hands every call on to android.database.sqlite. The passphrase
 * is taken as the callers pass it but nothing is encrypted: the database file is plain SQLite, and
 * changePassword has no key to change.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

public class SQLiteDatabase {

    /** Factories are never used: the callers pass null. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The platform's SQLite needs no native library loaded. */
    public static void loadLibs(Context context) {
    }

    public void changePassword(String password) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorWrapper(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
