/*
 * Creates the plain SQLite database upload_task.db at version 1 with two tables: large-file upload
 * tasks keyed by TASK_ID, and call records keyed by callId. SQLiteOpenHelper calls onCreate only
 * when the database file does not exist yet, and both statements also carry IF NOT EXISTS.
 */
package lorravan.com.componentlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plain local database of large-file upload tasks (T_UPLOADTASKTABLE, keyed by the file's md5)
 * and of call records waiting for upload (T_CallRecord, keyed by the call id).
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "upload_task.db";
    /**
     * When this is raised, existing installs go through onUpgrade instead of onCreate, so the
     * CREATE strings below only shape a newly created database.
     */
    private static final int VERSION = 1;

    /**
     * status defaults to 0 when an insert leaves it out. Lengths and sizes are TEXT columns, so
     * SQL compares and sorts them as text, not as numbers.
     */
    private static final String CREATE_UPLOAD_TASK = "CREATE TABLE IF NOT EXISTS T_UPLOADTASKTABLE ("
            + "TASK_ID TEXT PRIMARY KEY, taskNo TEXT, filePath TEXT, fileName TEXT, fileLength TEXT, len TEXT,"
            + " batchNumber TEXT, status INTEGER DEFAULT 0, chunk INTEGER, chunks INTEGER, taskName TEXT,"
            + " createTime TEXT, formId TEXT, uniqueId TEXT, submitBean TEXT, isChunk TEXT, mediaDuration INTEGER,"
            + " uploadTime TEXT, fileId TEXT, groupCorpId TEXT, filePurpose TEXT, fileClassCode TEXT, fileCode TEXT)";

    /**
     * isUpload_local defaults to 0 for rows inserted without it. Because callId is the primary
     * key, a plain insert of an id that is already stored fails unless a conflict rule is given.
     */
    private static final String CREATE_CALL_RECORD = "CREATE TABLE IF NOT EXISTS T_CallRecord ("
            + "callId TEXT PRIMARY KEY, uid TEXT, uId_local TEXT, recordFile_local TEXT, isUpload_local INTEGER DEFAULT 0,"
            + " callTime_local TEXT, imei TEXT, caller TEXT, callee TEXT, calledNumber TEXT, callDirection TEXT,"
            + " callFlag INTEGER, clueId TEXT, customerId TEXT, contactId TEXT, aiCustomerId TEXT, duration INTEGER,"
            + " startTime TEXT, endTime TEXT, deviceType TEXT, recordFileName TEXT, ccid TEXT, recordCosUrl TEXT,"
            + " jobStage TEXT, source TEXT, jobId TEXT, contactName TEXT, companyName TEXT, sourceBusId TEXT)";

    public DbOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if either statement throws,
        // neither table is kept.
        db.execSQL(CREATE_UPLOAD_TASK);
        db.execSQL(CREATE_CALL_RECORD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
