package com.welbefen.kit.internal.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbefen.kit.internal.common.cache.MXCacheManager;

public class LocalContactDbAccess {

    /**
     * Reassigned in the constructor whenever a new helper is built, so every open helper is bound
     * to one identity's file.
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
            // The file name comes from the cached current identity, e.g. id 42 gives
            // "LOCALCONTACT_42.db"; a new helper is built when none exists or the identity
            // has changed. The old identity's helper stays open, since its database may still
            // be in use.
            String name = "LOCALCONTACT_" + MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId() + ".db";
            if (helper == null || !name.equals(DATABASE_NAME)) {
                DATABASE_NAME = name;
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
