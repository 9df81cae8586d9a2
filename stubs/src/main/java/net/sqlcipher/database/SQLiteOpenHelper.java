/*
 * Stand-in for SQLCipher's SQLiteOpenHelper (net.sqlcipher.database): hands on to the platform's
 * android.database.sqlite.SQLiteOpenHelper, which creates, opens and upgrades the plain database
 * file and calls onCreate and onUpgrade here. The passphrase is accepted and not used.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public void close() {
        helper.close();
    }
}
