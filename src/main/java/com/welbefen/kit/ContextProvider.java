package com.welbefen.kit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Holds the application context for kit code that runs before MXKit.init (the configuration
 * builder). The system creates the Initializer provider, like every manifest provider, before
 * Application.onCreate; it serves no data.
 */
public class ContextProvider {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static class Initializer extends ContentProvider {

        @Override
        public boolean onCreate() {
            sContext = getContext().getApplicationContext();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
