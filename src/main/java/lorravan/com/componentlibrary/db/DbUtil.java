/*
 * Stores and queries two SQLite tables, opening a fresh writable connection for each call and
 * closing it before returning. T_UPLOADTASKTABLE tracks file upload tasks keyed by the file's MD5,
 * with status 0 for pending, 1 for finished and -1 for removed. T_CallRecord holds call records
 * filed under the uid of the user whose JSON is kept in PreferenceUtils. Upload rows are built
 * from ChunkInfo, plus the result fields of RequestSuccessFileInfo, and written with replace;
 * every read turns its cursor into beans through DBUnitl. setContext must run before any other
 * method, because each one opens the database from the static context.
 */
package lorravan.com.componentlibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.entity.ChunkInfo;
import lorravan.com.componentlibrary.entity.RequestSuccessFileInfo;
import lorravan.com.componentlibrary.entity.UploadCallRecordInfoBean;
import lorravan.com.componentlibrary.entity.UploadFileInfoBean;
import lorravan.com.componentlibrary.unit.DBUnitl;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.qike.dto.RecordDTO;
import lorravan.com.qike.enity.QKUser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbUtil {
    /**
     * Application context used by every method. It stays null until setContext runs, and
     * getDataBase then throws a NullPointerException when it calls getApplicationContext on it.
     */
    public static Context context;

    public static void setContext(Context contexts) {
        // Storing the application context rather than the caller's keeps a short-lived Activity or
        // Service out of this static field.
        context = contexts.getApplicationContext();
    }

    /**
     * Builds a new DbOpenHelper on every call, so each method here owns its own connection and
     * closes it itself. Callers in this class always pass the static context.
     */
    public static SQLiteDatabase getDataBase(Context context) {
        DbOpenHelper helper = new DbOpenHelper(context.getApplicationContext());
        return helper.getWritableDatabase();
    }

    /**
     * Saves or overwrites an upload task in its initial pending state. Exceptions are printed and
     * swallowed, so the caller gets no signal that the write failed.
     */
    public static void addUpDownState(ChunkInfo mChunkInfo) {
        ContentValues cv = alarmContentValues(mChunkInfo);
        SQLiteDatabase database = getDataBase(context);
        try {
            database.replace("T_UPLOADTASKTABLE", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
    }

    /**
     * Same write as addUpDownState, but with the server's result fields. The row therefore leaves
     * the status 0 list, and when statusFlag is 1 it appears in getUploadFileInfoFinishList,
     * ordered by uploadTime.
     */
    public static void addUpDownSuccessState(ChunkInfo mChunkInfo, RequestSuccessFileInfo info) {
        ContentValues cv = alarmContentValues(mChunkInfo,info);
        SQLiteDatabase database = getDataBase(context);
        try {
            database.replace("T_UPLOADTASKTABLE", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
    }

    /**
     * Writes the same ChunkInfo columns as the one-argument variant, plus fileId, groupCorpId,
     * filePurpose, fileClassCode and fileCode from the server result.
     */
    private static ContentValues alarmContentValues(ChunkInfo mChunkInfo, RequestSuccessFileInfo info) {
        ContentValues values = new ContentValues();
        // TASK_ID and taskNo both take the MD5, so getUploadFileInfoSCLB and delectFile, which
        // match on TASK_ID, find a task by its file's MD5.
        values.put("TASK_ID",mChunkInfo.getMd5());
        values.put("taskNo",mChunkInfo.getMd5());
        values.put("filePath", mChunkInfo.getFilePath());
        values.put("fileLength", mChunkInfo.getFileSize());
        values.put("batchNumber", mChunkInfo.getBatchNumber());
        values.put("fileName", mChunkInfo.getFileName());
        values.put("len", mChunkInfo.getFileLength());
        values.put("chunk", mChunkInfo.getChunk());
        values.put("chunks", mChunkInfo.getChunks());
        values.put("taskName", mChunkInfo.getTaskName());
        values.put("createTime", mChunkInfo.getCreateTime());
        values.put("formId", mChunkInfo.getFormId());
        values.put("uniqueId", mChunkInfo.getUniqueId());//唯一键
        values.put("submitBean", mChunkInfo.getSubmitBean());
        // Booleans are stored as the strings "1" and "0", not as integers.
        values.put("isChunk", (mChunkInfo.isChunk() ? "1" : "0"));
        values.put("mediaDuration", mChunkInfo.getMediaDuration());
        // status and uploadTime come from the server reply instead of the fixed 0 that the
        // single-argument variant writes.
        values.put("status", info.statusFlag);
        values.put("uploadTime", info.updateTime);
        values.put("fileId", info.fileId);
        values.put("groupCorpId", info.groupCorpId);
        values.put("filePurpose", info.filePurpose);
        values.put("fileClassCode", info.fileClassCode);
        values.put("fileCode", info.fileCode);
        return values;
    }

    /**
     * Status is forced to 0 here. Writing a task through this variant therefore puts it on the
     * pending list, and that includes an existing row if replace lands on it.
     */
    private static ContentValues alarmContentValues(ChunkInfo mChunkInfo) {
        ContentValues values = new ContentValues();
        values.put("TASK_ID",mChunkInfo.getMd5());
        values.put("taskNo",mChunkInfo.getMd5());
        values.put("filePath", mChunkInfo.getFilePath());//本地文件地址
        values.put("fileLength", mChunkInfo.getFileSize());//文件总长度
        values.put("batchNumber", mChunkInfo.getBatchNumber());//批次随机数
        values.put("fileName", mChunkInfo.getFileName());//文件名
        values.put("len", mChunkInfo.getFileLength());//当前文件长度
        values.put("status", 0);//上传状态 0：未上传
        values.put("chunk", mChunkInfo.getChunk());
        values.put("chunks", mChunkInfo.getChunks());
        values.put("taskName", mChunkInfo.getTaskName());
        values.put("createTime", mChunkInfo.getCreateTime());//上传创建时间
        values.put("formId", mChunkInfo.getFormId());
        values.put("uniqueId", mChunkInfo.getUniqueId());//唯一键
        values.put("submitBean", mChunkInfo.getSubmitBean());
        values.put("isChunk", (mChunkInfo.isChunk() ? "1" : "0"));
        values.put("mediaDuration", mChunkInfo.getMediaDuration());
        return values;
    }

    /**
     * Lists pending tasks (status 0), newest createTime first. On a query error, the empty list
     * created above is returned instead of null.
     */
    public static List<UploadFileInfoBean> getUploadFileInfoSCLBList() {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        List<UploadFileInfoBean> list = new ArrayList<>();
        try {
            String selectSQL = "SELECT * FROM T_UPLOADTASKTABLE WHERE status=0 ORDER BY createTime DESC;";
            cursor = database.rawQuery(selectSQL, null);
            list = DBUnitl.getObjectList(UploadFileInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This finally block runs on both the success and the error path, closing the cursor
            // first and then the connection; every reader below repeats the same pattern.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * Looks up a single task by TASK_ID, i.e. the MD5. Returns null if the query throws; otherwise
     * it returns whatever DBUnitl.getObject builds from the cursor.
     */
    public static UploadFileInfoBean getUploadFileInfoSCLB(String TASK_ID) {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        UploadFileInfoBean list = null;
        try {
            String selectSQL = "SELECT * FROM T_UPLOADTASKTABLE WHERE TASK_ID = ?;" ;
            cursor = database.rawQuery(selectSQL, new String[]{TASK_ID});

            list = (UploadFileInfoBean) DBUnitl.getObject(UploadFileInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * Lists finished tasks (status 1), latest uploadTime first. Rows marked by delectFile carry
     * status -1 and so drop out of this list.
     */
    public static List<UploadFileInfoBean> getUploadFileInfoFinishList() {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        List<UploadFileInfoBean> list = new ArrayList<>();
        try {
            String selectSQL = "SELECT * FROM T_UPLOADTASKTABLE WHERE status=1 ORDER BY uploadTime DESC;";
            cursor = database.rawQuery(selectSQL, null);
            list = DBUnitl.getObjectList(UploadFileInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * Returns every task for a formId in any status, so pending, finished and removed rows come
     * back mixed together.
     */
    public static List<UploadFileInfoBean> getUploadFileInfoFlowIdList(String formId) {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        String selectSQL = "SELECT * FROM T_UPLOADTASKTABLE WHERE formId=?;";
        List<UploadFileInfoBean> list = new ArrayList<>();
        try {
            cursor = database.rawQuery(selectSQL, new String[]{formId});
            list = DBUnitl.getObjectList(UploadFileInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * Same as the formId lookup, but matching on uniqueId; every matching row is returned whatever
     * its status.
     */
    public static List<UploadFileInfoBean> getUploadFileInfoUniqueIdList(String uniqueId) {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        String selectSQL = "SELECT * FROM T_UPLOADTASKTABLE WHERE uniqueId=?;";
        List<UploadFileInfoBean> list = new ArrayList<>();
        try {
            cursor = database.rawQuery(selectSQL, new String[]{uniqueId});
            list = DBUnitl.getObjectList(UploadFileInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * 将已上传的任务标记为删除（status=-1）
     */
    public static void delectFile(String task_id) {
        SQLiteDatabase database = getDataBase(context);
        // Only finished rows change. A pending task with the same TASK_ID keeps status 0, and an
        // unknown id updates nothing without raising an error.
        String updateSQL = "UPDATE T_UPLOADTASKTABLE SET status='-1' WHERE TASK_ID=? AND status='1';";
        try {
            database.execSQL(updateSQL, new Object[]{task_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
    }

    /**
     * Searches finished tasks by a substring of the file name; the rows come back in no defined
     * order.
     */
    public static List<UploadFileInfoBean> getUploadFileInfoFinishSearchList(String quary) {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        String selectSQL = "SELECT * FROM T_UPLOADTASKTABLE WHERE status=1 AND fileName LIKE ?;";
        List<UploadFileInfoBean> list = new ArrayList<>();
        try {
            // The text is wrapped as %text%, so "rec" matches "call_rec.mp3". A null argument
            // becomes "%null%" through Java string concatenation, and any % or _ the caller passes
            // acts as a LIKE wildcard.
            cursor = database.rawQuery(selectSQL, new String[]{"%" + quary + "%"});
            list = DBUnitl.getObjectList(UploadFileInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * 保存需要上传的本地录音文件
     *
     * @return
     */
    public static boolean addOrUpdateCallRecord(UploadCallRecordInfoBean fileInfo) {

        // The values, including the current user's uid, are built before the connection is opened.
        ContentValues cv = alarmContentValues(fileInfo);
        SQLiteDatabase database = getDataBase(context);

        try {

            // replace inserts the row or, if it conflicts with an existing key or unique value,
            // deletes that row and inserts this one; this is how a record that was already saved
            // gets updated.
            database.replace("T_CallRecord", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        database.close();
        return true;
    }

    private static ContentValues alarmContentValues(UploadCallRecordInfoBean recordInfoBean) {
        ContentValues values = new ContentValues();
        values.put("callId", recordInfoBean.callId);
        // The uid column always comes from the user stored in preferences, never from the bean, so
        // each record is filed under whoever is signed in when it is saved.
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        values.put("uid", qkUser.getUid());
        values.put("uId_local", recordInfoBean.uId_local);
        values.put("recordFile_local", recordInfoBean.recordFile_local);
        values.put("isUpload_local", recordInfoBean.isUpload_local);
        values.put("callTime_local", recordInfoBean.callTime_local);
        values.put("imei", recordInfoBean.imei);
        values.put("caller", recordInfoBean.caller);
        values.put("callDirection", recordInfoBean.callDirection);
        values.put("callFlag", recordInfoBean.callFlag);
        values.put("clueId", recordInfoBean.clueId);
        values.put("customerId", recordInfoBean.customerId);
        values.put("contactId", recordInfoBean.contactId);
        values.put("aiCustomerId", recordInfoBean.aiCustomerId);
        values.put("caller", recordInfoBean.caller);
        values.put("callee", recordInfoBean.callee);
        values.put("callDirection", recordInfoBean.callDirection);
        values.put("callFlag", recordInfoBean.callFlag);
        values.put("duration", recordInfoBean.duration);
        values.put("startTime", recordInfoBean.startTime);
        values.put("endTime", recordInfoBean.endTime);
        values.put("deviceType", recordInfoBean.deviceType);
        values.put("recordFileName", recordInfoBean.recordFileName);
        values.put("ccid", recordInfoBean.ccid);
        values.put("recordCosUrl", recordInfoBean.recordCosUrl);
        values.put("jobStage", recordInfoBean.jobStage);
        values.put("source", recordInfoBean.source);
        values.put("calledNumber", recordInfoBean.calledNumber);
        values.put("jobId", recordInfoBean.jobId);
        values.put("contactName", recordInfoBean.contactName);
        values.put("companyName", recordInfoBean.companyName);
        values.put("sourceBusId", recordInfoBean.sourceBusId);

        return values;
    }

    /**
     * 获取需要上传的录音文件
     *
     * @return
     */
    public static List<UploadCallRecordInfoBean> getWaitUploadCallRecordFileInfoList() {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        // 按当前用户查询录音文件
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        // Selects the current user's recordings that are waiting for upload: the local file path
        // is neither NULL nor empty and isUpload_local is 0, newest call first.
        String selectSQL = "SELECT * FROM T_CallRecord WHERE uid= '"
                .concat(qkUser.getUid())
                .concat("' AND recordFile_local IS NOT NULL AND recordFile_local !='' AND isUpload_local=0 ORDER BY callTime_local DESC");
        List<UploadCallRecordInfoBean> list = new ArrayList<>();
        try {
            cursor = database.rawQuery(selectSQL, null);
            list = DBUnitl.getObjectList(UploadCallRecordInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * 获取还没有本地录音文件的通话记录
     *
     * @return
     */
    public static List<UploadCallRecordInfoBean> getWaitRecordFileInfoList() {
        Cursor cursor = null;
        SQLiteDatabase database = getDataBase(context);
        // 按当前用户查询录音文件
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        // The opposite filter to getWaitUploadCallRecordFileInfoList: this user's rows whose
        // recording path is NULL or empty, whatever their upload flag says.
        String selectSQL = "SELECT * FROM T_CallRecord WHERE  uid='"
                .concat(qkUser.getUid())
                .concat("' AND (recordFile_local IS NULL OR recordFile_local ='') ORDER BY callTime_local DESC");
        List<UploadCallRecordInfoBean> list = new ArrayList<>();
        try {
            cursor = database.rawQuery(selectSQL, null);
            list = DBUnitl.getObjectList(UploadCallRecordInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }

    /**
     * 回调通话完成信息
     */
    public static void checkRecordResultInfoList() throws ParseException {
        // Without a stored user there is no uid to filter on, so the method returns before opening
        // the database.
        if (TextUtils.isEmpty(PreferenceUtils.getQKUser())) {
            return;
        }
        SQLiteDatabase database = getDataBase(context);
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        // A uId_local of "1" marks a record that was already reported, so those rows are excluded.
        // NULL or any other value is selected.
        String selectSQL = "SELECT * FROM T_CallRecord  WHERE  uid='"
                .concat(qkUser.getUid())
                .concat("' AND (uId_local is null OR uId_local!='1') ORDER BY callTime_local DESC");
        List<UploadCallRecordInfoBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectSQL, null);
            list = DBUnitl.getObjectList(UploadCallRecordInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        // The callbacks run only after the cursor and the connection are closed, working from the
        // beans held in memory. The uId_local test inside the loop repeats the SQL filter.
        for (UploadCallRecordInfoBean callRecordInfoBean : list) {
            if (callRecordInfoBean.uId_local != null && callRecordInfoBean.uId_local.equals("1")) {
                continue;
            }
            //回调通话完成信息
            RecordDTO.completedCall(context, callRecordInfoBean);
        }
    }

    /**
     * 对未上传的通话记录回调通话完成信息，并返回需要上传的录音记录
     *
     * @return
     */
    public static List<UploadCallRecordInfoBean> getRecordFileInfoList(boolean forceCompleteRecord) throws ParseException {

        // Returns an empty list, not null, when no user is stored, and does so before touching the
        // database.
        if (TextUtils.isEmpty(PreferenceUtils.getQKUser())) {
            return new ArrayList<>();
        }
        SQLiteDatabase database = getDataBase(context);
        Cursor cursor = null;
        try {
            // LIMIT 1 is enough because only the column names are read, and SQLite reports them
            // even when the table holds no rows.
            cursor = database.rawQuery("SELECT * FROM T_CallRecord limit 1", null);
            if (cursor != null) {
                List<String> columnNameLists = Arrays.asList(cursor.getColumnNames());
                if (!columnNameLists.contains("uid")) {
                    //uid列不存在时补充该字段
                    String updateSql = "ALTER TABLE T_CallRecord ADD COLUMN uid TEXT";
                    // Rows that existed before this column was added get a NULL uid, so none of
                    // the uid='...' queries in this class ever returns them.
                    database.execSQL(updateSql);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed here. The same connection is reused by the query below,
            // whose finally block closes it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        List<UploadCallRecordInfoBean> list = new ArrayList<>();
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);

        String selectSQL = "SELECT * FROM T_CallRecord  WHERE isUpload_local=0 and uid= '"
                .concat(qkUser.getUid())
                .concat("' ORDER BY callTime_local DESC");
        try {
            cursor = database.rawQuery(selectSQL, null);
            list = DBUnitl.getObjectList(UploadCallRecordInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        for (UploadCallRecordInfoBean callRecordInfoBean : list) {
            // With forceCompleteRecord true, every pending row is reported again; otherwise only
            // rows whose uId_local is not "1" are reported. For example, rows A (uId_local "1")
            // and B (NULL) produce one callback for B normally, or two when forced.
            if (forceCompleteRecord) {
                //强制重新回调通话完成信息
                RecordDTO.completedCall(context, callRecordInfoBean);
            } else if (callRecordInfoBean.uId_local == null || !callRecordInfoBean.uId_local.equals("1")) {
                //回调通话完成信息
                RecordDTO.completedCall(context, callRecordInfoBean);
            }
        }
        // Re-reads the table instead of filtering the list above, so the result shows the table as
        // it stands after the callbacks and keeps only rows with a positive duration.
        return getNeedUpLoadRecordFileInfoList();
    }

    /**
     * 获取未上传且通话时长大于0的录音记录
     *
     * @return
     */
    private static List<UploadCallRecordInfoBean> getNeedUpLoadRecordFileInfoList() throws ParseException {

        SQLiteDatabase database = getDataBase(context);
        QKUser qkUser = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        // A call whose duration is 0 stays at isUpload_local=0 but is never returned here, so it
        // is never handed back for upload.
        String selectSQL = "SELECT * FROM T_CallRecord WHERE uid='"
                .concat(qkUser.getUid())
                .concat("' AND isUpload_local=0 And duration > 0 ORDER BY callTime_local DESC");
        List<UploadCallRecordInfoBean> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectSQL, null);
            list = DBUnitl.getObjectList(UploadCallRecordInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        return list;
    }


    /**
     * 通过CallId获取录音文件信息BEAN
     *
     * @param callId
     * @return
     */
    public static UploadCallRecordInfoBean getCallRecordByCallId(String callId) {
        SQLiteDatabase database = getDataBase(context);
        Cursor cursor = null;
        // Matches callId across all users, unlike the phone lookup below, and keeps only the
        // newest row by callTime_local.
        String selectSQL = "SELECT * FROM T_CallRecord WHERE callId=? ORDER BY callTime_local DESC LIMIT 1";
        List<UploadCallRecordInfoBean> list = new ArrayList<>();
        try {
            cursor = database.rawQuery(selectSQL, new String[]{callId});
            list = DBUnitl.getObjectList(UploadCallRecordInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        // null means either that no row matched or that the query failed; callers cannot tell the
        // two cases apart.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * 通过呼出号码获取录音文件信息BEAN
     *
     * @param calledNumber
     * @return
     */
    public static UploadCallRecordInfoBean getCallRecordByCalledPhone(String calledNumber) {
        SQLiteDatabase database = getDataBase(context);
        Cursor cursor = null;
        // The argument is compared with the callee column, not with calledNumber, and only the
        // current user's rows are searched; the newest match by callTime_local wins.
        String selectSQL = "SELECT * FROM T_CallRecord WHERE uid='"
                .concat(JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class).getUid())
                .concat("' AND callee=? ORDER BY callTime_local DESC LIMIT 1");
        List<UploadCallRecordInfoBean> list = new ArrayList<>();
        try {
            cursor = database.rawQuery(selectSQL, new String[]{calledNumber});
            list = DBUnitl.getObjectList(UploadCallRecordInfoBean.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
