package com.welbefen.kit.internal.common;

import testsupport.QueryProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as the pickers query it (authority "media"): images and videos with their
 * _id, _data, _size, bucket_id, bucket_display_name and date_added. A selection "bucket_id = ?" filters.
 */
public class MediaStoreProvider extends QueryProvider {
    private static final List<Object[]> ROWS = new ArrayList<>();
    private static final String[] ALL = {"kind", "_id", "_data", "_size", "bucket_id", "bucket_display_name", "date_added"};

    /** Adds a media file (kind "images" or "video") in a folder (bucket). */
    static void add(String kind, int id, String path, long size, String bucketId, String bucketName) {
        ROWS.add(new Object[]{kind, id, path, size, bucketId, bucketName, 1700000000 + id});
    }

    static void clear() {
        ROWS.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().get(1);
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!"media".equals(uri.getLastPathSegment())) {
            return cursor; // no prepared thumbnails
        }
        for (int i = ROWS.size() - 1; i >= 0; i--) {
            Object[] row = ROWS.get(i);
            if (!kind.equals(row[0]) || selection != null && selection.contains("?") && !selectionArgs[0].equals(row[4])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                values[c] = row[java.util.Arrays.asList(ALL).indexOf(projection[c])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }
}
