package com.welbefen.kit.internal.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbefen.kit.internal.common.cache.MXCacheManager;

public class LocalContactDbAccess {

    /**
     * Reassigned in the constructor while no helper exists, so every open helper is bound to one
     * identity's file.
     */
    public static String DATABASE_NAME = "LOCALCONTACT.db";

    private boolean isOpened;
    private static int refCount;
    private static Object lock = new Object();
    private static DatabaseHelper helper;

    public LocalContactDbAccess(Context context, int currentIdentityID) {
        synchronized (lock) {
            refCount++;
            isOpened = true;
            if (helper == null) {
                // The file name comes from the cached current identity, e.g. id 42 gives
                // "LOCALCONTACT_42.db"; it changes only when a new helper is built after the last
                // close.
                DATABASE_NAME = "LOCALCONTACT_" + MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId() + ".db";
                helper = new DatabaseHelper(context);
            }
        }
    }


    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void close() {
        // A repeated close on the same instance returns here, so each instance lowers the shared
        // count at most once.
        if (!isOpened)
            return;
        synchronized (lock) {
            refCount--;
            isOpened = false;
            // The last open instance closes the shared helper and clears it, so the next
            // constructor builds a new one for whatever identity is current then.
            if (refCount <= 0) {
                if (helper != null) {
                    helper.close();
                    helper = null;
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases this instance's share of the count if the caller never closed it.
        if (isOpened)
            close();
        super.finalize();
    }


}
