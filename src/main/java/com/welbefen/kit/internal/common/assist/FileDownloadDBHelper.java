/*
 * Opens the SQLite database that holds the WBFile table of file records and brings its schema up
 * to version 53300. onCreate builds the table and then replays the upgrade steps from version 2,
 * so fresh installs pass through the same steps as upgraded ones. onUpgrade finds the old version
 * in dbVersions and runs every step from that position to the end of the array inside one
 * transaction.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDownloadDBHelper extends SQLiteOpenHelper {

    /**
     * Ordered list of schema versions. The switch in onUpgrade ties a step to a value, and adding
     * a version needs an entry here, a case there and a new VERSION.
     */
    private static Integer[] dbVersions = {0, 1, 2, 3,
            53300};
    private static final String DBNAME = "welbefen.db";
    private static final int VERSION = 53300;

    public FileDownloadDBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //这里加入表
        db.execSQL("DROP TABLE if exists WBFile");
        db
                .execSQL("create table WBFile (_id integer primary key autoincrement, access_control char(20), api_url char(50), catalog char(20), conversation_id char(10), created_at char(30), creator_id integer, description char(50), download_url char(50), group_id char(10), icon char(50), id integer, is_followed_by char(10), name char(50), preview_url char(50), size integer, thumbnail_url char(50), type char(20), update_at char(30), updates_count integer, open_preview_url char(50), content_type TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT);");
        // Version 2 sits at index 2, so the steps for 2, 3 and 53300 run. The created table
        // already has content_type and EXT_1 to EXT_5, and updateFileDB catches the errors its
        // ALTERs raise.
        this.onUpgrade(db, 2, VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
        try {
            //这里是数据库的版本变更
            db.beginTransaction();
            // An old version missing from the array leaves the index at 0, so every step runs. The
            // step that equals oldVersion also runs: starting from 3, the steps for 3 and 53300
            // run. newVersion is not read.
            int cunrrentVersionIndex = 0;
            for (int i = 0; i < dbVersions.length; i++) {
                if (dbVersions[i] == oldVersion) {
                    cunrrentVersionIndex = i;
                    break;
                }
            }
            for (int i = cunrrentVersionIndex; i < dbVersions.length; i++) {
                switch (dbVersions[i]) {
                    case 2:
                        this.updateFileDB(db);
                        break;
                    case 3:
                        clearLocalContactsDB(db);
                        break;

                    case 53300:
                        updateFileDBForFilePicker(db);
                        break;

                    default:
                        break;

                }
            }
            // Reached only when no step threw. updateFileDB and clearLocalContactsDB catch their
            // own errors, but updateFileDBForFilePicker does not. A failure there is rethrown as a
            // RuntimeException, and endTransaction then rolls back every step.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    private void updateFileDB(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE WBFile ADD COLUMN content_type TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_1 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_2 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_3 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_4 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_5 TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearLocalContactsDB(SQLiteDatabase db) {
        try {
            // Deletes rows whose name starts with LOCALCONTACT followed by at least one character,
            // because '_' in LIKE matches any single character.
            db.execSQL("DELETE FROM WBFile where name like 'LOCALCONTACT_%'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the origin and local-path columns, then fills origin_id and origin_type from existing
     * links. The group update runs second, so a row with both conversation_id and group_id ends up
     * with the group id and origin_type "circle".
     */
    private void updateFileDBForFilePicker(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE WBFile ADD COLUMN origin_type TEXT");
        db.execSQL("ALTER TABLE WBFile ADD COLUMN local_path TEXT");
        db.execSQL("ALTER TABLE WBFile ADD COLUMN origin_id TEXT");

        db.execSQL(
                "UPDATE WBFile SET origin_id = conversation_id, " +
                        " origin_type = \"conversation\" " +
                        " WHERE conversation_id IS NOT NULL");

        db.execSQL(
                "UPDATE WBFile SET origin_id = group_id , " +
                        " origin_type =\"circle\" " +
                        "WHERE group_id IS  NOT NULL");
    }
}
