/*
 * Stores and reads records of files attached to form fields in the form_extension_files table of
 * the SQLCipher database held by DBCipherManager's singleton. Each record has an integer ID column
 * plus file_id, field_id, file_path and status_flag, among others. Saves first look for a row with
 * the same file_id and write only when none is found. The single-record saves return the new
 * rowid, which updateExtensionFiles then uses to set status_flag to 1, the value
 * isAllFilesUpFinished counts as done. The methods ending in Java repeat the lookup, single save
 * and update for a second entity class that has fewer columns. Every method first checks
 * db.isOpen(); when the handle is closed it returns an empty list, -1, false or nothing.
 */
package lorravan.com.componentlibrary.htcommonformplugin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import lorravan.com.componentlibrary.db.DBCipherManager;
import lorravan.com.componentlibrary.photoselector.model.FormExtensionFiles;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class FormExtensionFilesDao {
    /**
     * Shared handle taken from the DBCipherManager singleton when the object is built. Nothing
     * here reopens it, so every method depends on it still being open.
     */
    private SQLiteDatabase db;
    private Context context;

    public FormExtensionFilesDao(Context context) {
        this.db = DBCipherManager.getInstance(context).db;
        this.context = context;
    }

    /**
     * Returns every row whose field_id equals the argument, mapped column by column into the
     * photoselector model. A null argument becomes the text "null" through String.valueOf, so it
     * matches rows holding that literal text and never rows where field_id is SQL NULL. Any
     * exception is swallowed and the rows read so far are returned. An empty list can therefore
     * mean no matching rows, a closed database or a failed query.
     */
    public ArrayList<FormExtensionFiles> getExtensionFiles(String Field_id){
        Cursor mCursor = null;
        String sql = "select * from " + "form_extension_files where field_id = ?";
        ArrayList<FormExtensionFiles> mList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                mCursor = db.rawQuery(sql, new String[]{String.valueOf(Field_id)});
                while(mCursor.moveToNext())
                {
                    FormExtensionFiles mFormExtensionFiles = new FormExtensionFiles();
                    // Columns are looked up by name, so the column order of select * does not
                    // matter.
                    mFormExtensionFiles.ID = mCursor.getInt(mCursor.getColumnIndex("ID"));
                    mFormExtensionFiles.data_id = mCursor.getString(mCursor.getColumnIndex("data_id"));
                    mFormExtensionFiles.form_id = mCursor.getString(mCursor.getColumnIndex("form_id"));
                    mFormExtensionFiles.user_id = mCursor.getString(mCursor.getColumnIndex("user_id"));
                    mFormExtensionFiles.app_id = mCursor.getString(mCursor.getColumnIndex("app_id"));
                    mFormExtensionFiles.subsystemid = mCursor.getString(mCursor.getColumnIndex("subsystemid"));
                    mFormExtensionFiles.other_id = mCursor.getString(mCursor.getColumnIndex("other_id"));
                    mFormExtensionFiles.field_id = mCursor.getString(mCursor.getColumnIndex("field_id"));
                    mFormExtensionFiles.ext_field_type = mCursor.getString(mCursor.getColumnIndex("ext_field_type"));
                    mFormExtensionFiles.file_id = mCursor.getString(mCursor.getColumnIndex("file_id"));
                    mFormExtensionFiles.file_path = mCursor.getString(mCursor.getColumnIndex("file_path"));
                    // 1 is the value updateExtensionFiles writes and the only value
                    // isAllFilesUpFinished treats as finished.
                    mFormExtensionFiles.status_flag = mCursor.getInt(mCursor.getColumnIndex("status_flag"));

                    mList.add(mFormExtensionFiles);
                }
                mCursor.close();
            } catch (Exception e) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return mList;
    }

    /**
     * Inserts one record unless a row with the same file_id already exists, and returns the new
     * rowid. It returns -1 when the row already existed, the database was closed or any step
     * threw. Example: saving file_id "a" into a table that lacks it writes the row and returns its
     * rowid; saving "a" again finds the row and returns -1 without writing.
     */
    public int saveExtensionFiles(FormExtensionFiles mFormExtensionFiles){
        Cursor mCursor = null;
        String file_uuid = null;
        int ID = -1;
        // Only existence matters, hence LIMIT 1; file_uuid stays null when nothing matches.
        String sql = "SELECT file_id FROM form_extension_files WHERE file_id = ? LIMIT 1;";
        if (db.isOpen()) {
            try {
                mCursor = db.rawQuery(sql, new String[]{String.valueOf(mFormExtensionFiles.file_id)});
                while(mCursor.moveToNext())
                {
                    file_uuid = mCursor.getString(mCursor.getColumnIndex("file_id"));
                }

                if(file_uuid == null)//如果最后一个记录为空，就可以insert
                {
                    ContentValues myContentValues = new ContentValues();
                    myContentValues.put("data_id", mFormExtensionFiles.data_id);
                    myContentValues.put("form_id", mFormExtensionFiles.form_id);
                    myContentValues.put("user_id", mFormExtensionFiles.user_id);
                    myContentValues.put("app_id", mFormExtensionFiles.app_id);
                    myContentValues.put("subsystemid", mFormExtensionFiles.subsystemid);
                    myContentValues.put("other_id", mFormExtensionFiles.other_id);
                    myContentValues.put("field_id", mFormExtensionFiles.field_id);
                    myContentValues.put("ext_field_type", mFormExtensionFiles.ext_field_type);
                    myContentValues.put("file_id", mFormExtensionFiles.file_id);
                    myContentValues.put("file_path", mFormExtensionFiles.file_path);
                    // Integer.valueOf boxes the flag for ContentValues.put(String, Integer).
                    myContentValues.put("status_flag", Integer.valueOf(mFormExtensionFiles.status_flag));
                    // replace is SQLite's INSERT OR REPLACE. ID is left out of the values, and the
                    // rowid the insert produced is read back below.
                    db.replace("form_extension_files" , null, myContentValues);

                    // last_insert_rowid() belongs to the connection, so it gives the rowid just
                    // written by replace. Selecting it FROM the table returns that same value once
                    // per stored row, and the loop keeps the last copy.
                    mCursor = db.rawQuery("SELECT last_insert_rowid() AS id FROM form_extension_files" , null);

                    while(mCursor.moveToNext())
                    {
                        ID = mCursor.getInt(mCursor.getColumnIndex("id"));
                    }
                }

                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ID;
    }

    /**
     * Saves a batch using the same file_id check as the single save, but returns nothing and reads
     * back no rowids. No transaction wraps the loop, so an exception stops it at that record and
     * the records before it stay written.
     */
    public void saveExtensionFiles(ArrayList<FormExtensionFiles> mFormExtensionFilesList){
        String sql = null;
        Cursor mCursor = null;
        String file_uuid = null;
        if (db.isOpen()) {
            try {
                for (FormExtensionFiles mFormExtensionFiles : mFormExtensionFilesList) {
                    sql = "SELECT file_id FROM form_extension_files WHERE file_id = ? LIMIT 1;";
                    // Reset for each record so that a match for one record does not keep the next
                    // record from being inserted.
                    file_uuid = null;

                    mCursor = db.rawQuery(sql, new String[]{String.valueOf(mFormExtensionFiles.file_id)});
                    while(mCursor.moveToNext())
                    {
                        file_uuid = mCursor.getString(mCursor.getColumnIndex("file_id"));
                    }

                    if(file_uuid == null)//如果最后一个记录为空，就可以insert
                    {
                        ContentValues myContentValues = new ContentValues();
                        myContentValues.put("data_id", mFormExtensionFiles.data_id);
                        myContentValues.put("form_id", mFormExtensionFiles.form_id);
                        myContentValues.put("user_id", mFormExtensionFiles.user_id);
                        myContentValues.put("app_id", mFormExtensionFiles.app_id);
                        myContentValues.put("subsystemid", mFormExtensionFiles.subsystemid);
                        myContentValues.put("other_id", mFormExtensionFiles.other_id);
                        myContentValues.put("field_id", mFormExtensionFiles.field_id);
                        myContentValues.put("ext_field_type", mFormExtensionFiles.ext_field_type);
                        myContentValues.put("file_id", mFormExtensionFiles.file_id);
                        myContentValues.put("file_path", mFormExtensionFiles.file_path);
                        myContentValues.put("status_flag", Integer.valueOf(mFormExtensionFiles.status_flag));
                        db.replace("form_extension_files" , null, myContentValues);
                    }
                }
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when no row has a status_flag other than 1, so an empty table also counts
     * as finished. It returns false when the database is closed or the query throws. Rows whose
     * status_flag is SQL NULL are not counted, because NULL <> 1 is not true in SQL.
     */
    public boolean isAllFilesUpFinished(){
        boolean status = false;
        String sql = "SELECT count(*) AS count FROM form_extension_files WHERE status_flag <> 1";
        Cursor mCursor = null;
        // Starts at -1 so that status stays false unless a count row is read; count(*) without
        // GROUP BY yields exactly one row.
        int count = -1;
        if (db.isOpen()) {
            try {
                mCursor = db.rawQuery(sql, null);
                while(mCursor.moveToNext())
                {
                    count = mCursor.getInt(mCursor.getColumnIndex("count"));
                }
                // Example: three rows flagged 1, 0, 1 give count 1 and false; once the 0 row is
                // updated to 1, count is 0 and the result is true.
                if(count == 0){
                    status = true;
                }else{
                    status = false;
                }

                mCursor.close();
            } catch (Exception e) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return status;
    }

    /**
     * Marks one record as done by setting status_flag to 1 and storing the given file_id, matching
     * the row by the ID that saveExtensionFiles returned. The ID is concatenated into the SQL
     * text, while file_id is bound. An ID that matches no row changes nothing, and a failure is
     * only printed, so the caller cannot tell whether a row changed.
     */
    public void updateExtensionFiles(FormExtensionFiles mFormExtensionFiles){
        String sql = "UPDATE form_extension_files SET status_flag = 1 ,file_id = ? WHERE ID = "+mFormExtensionFiles.getID();
        Object[] bindArgs = new Object[]{String.valueOf(mFormExtensionFiles.getFile_id())};
        if (db.isOpen()){

            try {
                db.execSQL(sql, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every row of the table whatever its status_flag, because no WHERE clause is given.
     */
    public void deleteExtensionFiles(){
        if (db.isOpen()){

            try {
                db.execSQL("DELETE FROM form_extension_files ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ---------------------------------------------java使用的------------------------------------------------
     */
    public ArrayList<lorravan.com.componentlibrary.entity.FormExtensionFiles> getExtensionFilesJava(String Field_id){
        Cursor mCursor = null;
        String sql = "select * from " + "form_extension_files where field_id = ?";
        ArrayList<lorravan.com.componentlibrary.entity.FormExtensionFiles> mList = new ArrayList<>();
        if (db.isOpen()) {
            try {
                mCursor = db.rawQuery(sql, new String[]{String.valueOf(Field_id)});
                while(mCursor.moveToNext())
                {
                    // The entity-package class is filled from ID, data_id, form_id, field_id,
                    // file_id, file_path and status_flag only; the row's other columns are
                    // ignored.
                    lorravan.com.componentlibrary.entity.FormExtensionFiles mFormExtensionFiles = new lorravan.com.componentlibrary.entity.FormExtensionFiles();
                    mFormExtensionFiles.ID = mCursor.getInt(mCursor.getColumnIndex("ID"));
                    mFormExtensionFiles.dataId = mCursor.getString(mCursor.getColumnIndex("data_id"));
                    mFormExtensionFiles.formId = mCursor.getString(mCursor.getColumnIndex("form_id"));
                    mFormExtensionFiles.fieldId = mCursor.getString(mCursor.getColumnIndex("field_id"));
                    mFormExtensionFiles.fileId = mCursor.getString(mCursor.getColumnIndex("file_id"));
                    mFormExtensionFiles.file_path = mCursor.getString(mCursor.getColumnIndex("file_path"));
                    mFormExtensionFiles.status_flag = mCursor.getInt(mCursor.getColumnIndex("status_flag"));

                    mList.add(mFormExtensionFiles);
                }
                mCursor.close();
            } catch (Exception e) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return mList;
    }

    /**
     * Single save for the entity-package class, with the same file_id check, rowid read-back and
     * -1 results as saveExtensionFiles. Only data_id, form_id, field_id, file_id, file_path and
     * status_flag are written; user_id, app_id, subsystemid, other_id and ext_field_type get no
     * value from this path.
     */
    public int saveExtensionFilesJava(lorravan.com.componentlibrary.entity.FormExtensionFiles mFormExtensionFiles){
        Cursor mCursor = null;
        String file_uuid = null;
        String sql = "SELECT file_id FROM form_extension_files WHERE file_id = ? LIMIT 1;";
        int ID = -1;
        if (db.isOpen()) {
            try {
                mCursor = db.rawQuery(sql, new String[]{String.valueOf(mFormExtensionFiles.fileId)});
                while(mCursor.moveToNext())
                {
                    file_uuid = mCursor.getString(mCursor.getColumnIndex("file_id"));
                }

                if(file_uuid == null)//如果最后一个记录为空，就可以insert
                {
                    ContentValues myContentValues = new ContentValues();
                    myContentValues.put("data_id", mFormExtensionFiles.dataId);
                    myContentValues.put("form_id", mFormExtensionFiles.formId);
                    myContentValues.put("field_id", mFormExtensionFiles.fieldId);
                    myContentValues.put("file_id", mFormExtensionFiles.fileId);
                    myContentValues.put("file_path", mFormExtensionFiles.file_path);
                    myContentValues.put("status_flag", Integer.valueOf(mFormExtensionFiles.status_flag));
                    db.replace("form_extension_files" , null, myContentValues);

                    mCursor = db.rawQuery("SELECT last_insert_rowid() AS id FROM form_extension_files" , null);

                    while(mCursor.moveToNext())
                    {
                        ID = mCursor.getInt(mCursor.getColumnIndex("id"));
                    }
                }

                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ID;
    }

    /**
     * Same update as updateExtensionFiles, reading ID and the file id through the entity-package
     * class's getters.
     */
    public void updateExtensionFilesJava(lorravan.com.componentlibrary.entity.FormExtensionFiles mFormExtensionFiles){
        String sql = "UPDATE form_extension_files SET status_flag = 1 ,file_id = ? WHERE ID = "+mFormExtensionFiles.getID();
        Object[] bindArgs = new Object[]{String.valueOf(mFormExtensionFiles.getFileId())};
        if (db.isOpen()){

            try {
                db.execSQL(sql, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
