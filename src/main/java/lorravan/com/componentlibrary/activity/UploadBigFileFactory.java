/*
 * Creates upload tasks for a local file. Each create method saves a first task record in the local
 * database and asks the server for a batch number. On a successful reply it rebuilds the task from
 * that record, saves it again with the batch number, and may hand it to the upload manager. A
 * lazily created single instance holds the Context and the extra-fields bean, so setContext and
 * setSaveBigFileExtField must both be called before any create method. createUploadSmallTask
 * always queues and sets the invoice flag, while createUploadTask and checkUpload queue only on
 * Wi-Fi or when the mobile-network preference allows it.
 */
package lorravan.com.componentlibrary.activity;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.ChunkInfo;
import lorravan.com.componentlibrary.entity.GetUploadBatchResultBean;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.entity.UploadFileInfoBean;
import lorravan.com.componentlibrary.entity.bigfileentity.SaveBigFileExtFields;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.NetConnectionUtils;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.uploadfile.Md5Utils;
import lorravan.com.componentlibrary.uploadfile.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadBigFileFactory {

    //唯一实例
    private static UploadBigFileFactory instance;

    /**
     * Used by every create method for toasts, the batch request and network checks; it must be set
     * through setContext first.
     */
    private Context context;
    /**
     * Endpoint that returns a new batch number; the URL is built once, when the single instance is
     * constructed.
     */
    private String getFileBatchPath = ServerUrlConstant.SERVER_JAVA_URL() + "filecontroller/createBigfileBatch";
    private String GET_FILE_BATCH = "getFileBatchPath";
    /**
     * Extra fields that are serialized to JSON into each new task's submit bean; they stay in use
     * for every later task until replaced.
     */
    private SaveBigFileExtFields submitBean;
    /**
     * Private, so get() is the only way to obtain an instance.
     */
    private UploadBigFileFactory(){
        Log.e("contrst","123");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UploadBigFileFactory get() {
        if (instance == null) {
            instance = new UploadBigFileFactory();
        }
        return instance;
    }

    /**
     * Returns the shared instance so that this call can be chained with setContext.
     */
    public UploadBigFileFactory setSaveBigFileExtField(SaveBigFileExtFields submitBean){
        this.submitBean = submitBean;
        return instance;
    }

    /**
     * Returns the shared instance for chaining; the context is kept until it is replaced.
     */
    public UploadBigFileFactory setContext(Context context){
        this.context = context;
        return instance;
    }

    /**
     * 创建上传任务，按网络设置决定是否立即上传
     *
     * @param filePath 文件路径
     */
    public void createUploadTask(String filePath, String taskName, String formId, String uniqueId, int mediaDuration) {
        // Both setters must have run first; if either is missing, this throws before any check of
        // the file.
        if (context == null || submitBean == null){
            throw new NullPointerException("NullPointerException");
        }
        // A null path throws here; an empty path passes this line and is reported by the toast
        // below.
        File mFile = new File(filePath);
        if (filePath.equals("")) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mFile.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        // First record, saved before any batch number exists, so it carries none.
        ChunkInfo task = new ChunkInfo();

        // 设置上传路径
        task.setFilePath(filePath);
        //设置文件总长度
        task.setFileLength(mFile.length());
        //<=5M 不支持分片
        if (mFile.length() > UploadFileContast.chunkSize) {
            // Chunking applies only when the file is strictly larger than chunkSize, so a file of
            // exactly 5 MiB is sent whole.
            task.setIsChunk(true);
        } else {
            task.setIsChunk(false);
        }
        // Ceiling division: a 12 MiB file gives 12/5 = 2 plus 1 for the 2 MiB remainder, so 3
        // chunks; exactly 10 MiB gives 2; an empty file gives 0.
        task.setChunks((int) (mFile.length() / UploadFileContast.chunkSize + (mFile.length()%UploadFileContast.chunkSize > 0? 1: 0)));
        //准备上传
        task.setUploadStatus(0);
        task.setFormId(formId);
        task.setUniqueId(uniqueId);
        task.setSubmitBean(JSON.toJSONString(submitBean));
        // Takes the text after the last '/', so "/sdcard/a.mp4" becomes "a.mp4"; with no '/',
        // lastIndexOf returns -1 and the whole path is kept.
        task.setFileName(filePath.substring(filePath.lastIndexOf("/")+1));
        long timeTemp = System.currentTimeMillis();
        // Appending the current milliseconds gives the same file a different key each time it is
        // added; this string is also passed with the batch request.
        String md5Temp = Md5Utils.getFileMd5(mFile)+timeTemp;
        task.setMd5(md5Temp);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        task.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        //设置影像富媒体形式的属性
        task.setTaskName(taskName);
        task.setMediaDuration(mediaDuration);

        //将此次上传加入数据库 准备上传
        DbUtil.addUpDownState(task);

        //先请求服务端获得批次号
        AnsynHttpRequest.requestByPostWithToken(context, null, getFileBatchPath, CHTTP.POSTWITHTOKEN, new ObserverCallBackType() {
            // Runs when the batch request returns. The reply passes through the token helper
            // first, and a null result from it ends the callback with nothing saved or queued.
            @Override
            public void success(String callbackReturn, int requestCode, String other) {
                //令牌问题
                String mReturnResult = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(context, callbackReturn, requestCode,
                        getFileBatchPath, null, this, other, null);
                if (mReturnResult != null) {
                    GetUploadBatchResultBean mResultBean = FastJsonUtils.getPerson(mReturnResult, GetUploadBatchResultBean.class);
                    // The task is rebuilt only for code 200 with a non-empty result; any other
                    // reply leaves the first record without a batch number.
                    if (mResultBean.code == 200 && mResultBean.result != null && !mResultBean.result.equals("")){
                        //在数据库中找到现有信息 更新后重新上传
                        UploadFileInfoBean infoBean = DbUtil.getUploadFileInfoSCLB(other);
                        // Fields come from the database row found by the callback's other value,
                        // not from the local task built above.
                        ChunkInfo taskTemp = new ChunkInfo();
                        // 设置上传路径
                        taskTemp.setFilePath(infoBean.filePath);
                        //设置文件总长度
                        taskTemp.setFileLength(Long.parseLong(infoBean.len));
                        //<=5M 不支持分片
                        if (infoBean.isChunk.equals("1")) {
                            taskTemp.setIsChunk(true);
                        } else {
                            taskTemp.setIsChunk(false);
                        }
                        //准备上传
                        taskTemp.setUploadStatus(0);
                        // The stored length is text parsed as a long, isChunk counts as chunked
                        // only when it equals "1", and the chunk count is reused rather than
                        // recomputed.
                        taskTemp.setChunks(infoBean.chunks);
                        taskTemp.setFormId(infoBean.formId);
                        taskTemp.setUniqueId(infoBean.uniqueId);
                        taskTemp.setSubmitBean(infoBean.submitBean);
                        // The batch number is the only value that the first record did not have.
                        taskTemp.setBatchNumber(mResultBean.result);

                        taskTemp.setFileName(infoBean.fileName);
                        // Keeps the key that the record was just looked up by.
                        taskTemp.setMd5(other);
                        taskTemp.setCreateTime(infoBean.createTime);
                        taskTemp.setTaskName(infoBean.taskName);
                        taskTemp.setMediaDuration(infoBean.mediaDuration);

                        //更新时加入批次号
                        DbUtil.addUpDownState(taskTemp);

                        //wifi下自动上传，移动网络下按设置决定
                        boolean isUseNet = false;
                        // No network gives false and Wi-Fi gives true. On mobile data only
                        // preference 1 or 2 allows the upload, so with preference 0 the task is
                        // saved but not queued.
                        if (NetConnectionUtils.hasNetWorkConnection(context)) {
                            if (NetConnectionUtils.hasWifiConnection(context)) {
                                isUseNet = true;
                            } else {
                                int netType = PreferenceUtils.getUploadBigFileNet(context);
                                if (netType == 1 || netType == 2) {
                                    isUseNet = true;
                                } else {
                                    isUseNet = false;
                                }
                            }
                        } else {
                            isUseNet = false;
                        }
                        //开始上传
                        if (isUseNet) {
                            // Queuing happens only here; in every other case the rebuilt record is
                            // saved and the callback ends.
                            UploadManager.getInstance().addUploadTask(taskTemp);
                        }
                    }
                }

            }

            // Nothing is done on the main thread for this request.
            @Override
            public void callbackMainUI(String data) {

            }

            // Failures are only logged; the first record stays saved without a batch number and
            // nothing is queued.
            @Override
            public void fail(String rebackExp, int requestCode, String other) {
                Log.e("AnsynHttpRequest", "fail");
            }

            // Also only logged, with the same saved-but-unqueued result.
            @Override
            public void notNetwork() {
                Log.e("AnsynHttpRequest", "notNetwork");
            }
        }, md5Temp, null);
    }
    /**
     * 创建上传任务，获得批次号后立即上传
     *
     * @param filePath 文件路径
     * @param isFaPiao 是否为发票
     */
    public void createUploadSmallTask(String filePath, String taskName, String formId, String uniqueId, int mediaDuration, boolean isFaPiao) {
        // Same preconditions as createUploadTask; either missing setter throws.
        if (context == null || submitBean == null){
            throw new NullPointerException("NullPointerException");
        }
        File mFile = new File(filePath);
        if (filePath.equals("")) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mFile.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        ChunkInfo task = new ChunkInfo();

        // 设置上传路径
        task.setFilePath(filePath);
        //设置文件总长度
        task.setFileLength(mFile.length());
        //<=5M 不支持分片
        if (mFile.length() > UploadFileContast.chunkSize) {
            task.setIsChunk(true);
        } else {
            task.setIsChunk(false);
        }
        // Same ceiling division as createUploadTask: 7 MiB gives 1 + 1 = 2 chunks.
        task.setChunks((int) (mFile.length() / UploadFileContast.chunkSize + (mFile.length()%UploadFileContast.chunkSize > 0? 1: 0)));
        //准备上传
        task.setUploadStatus(0);
        task.setFormId(formId);
        task.setUniqueId(uniqueId);
        task.setSubmitBean(JSON.toJSONString(submitBean));
        task.setFileName(filePath.substring(filePath.lastIndexOf("/")+1));
        long timeTemp = System.currentTimeMillis();
        String md5Temp = Md5Utils.getFileMd5(mFile)+timeTemp;
        task.setMd5(md5Temp);
        task.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        //设置影像富媒体形式的属性
        task.setTaskName(taskName);
        task.setMediaDuration(mediaDuration);

        //将此次上传加入数据库 准备上传
        DbUtil.addUpDownState(task);

        //先请求服务端获得批次号
        AnsynHttpRequest.requestByPostWithToken(context, null, getFileBatchPath, CHTTP.POSTWITHTOKEN, new ObserverCallBackType() {
            // Same token and result checks as createUploadTask; a null, non-200 or empty result
            // leaves the first record without a batch number.
            @Override
            public void success(String callbackReturn, int requestCode, String other) {
                //令牌问题
                String mReturnResult = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(context, callbackReturn, requestCode,
                        getFileBatchPath, null, this, other, null);
                if (mReturnResult != null) {
                    GetUploadBatchResultBean mResultBean = FastJsonUtils.getPerson(mReturnResult, GetUploadBatchResultBean.class);
                    if (mResultBean.code == 200 && mResultBean.result != null && !mResultBean.result.equals("")){
                        //在数据库中找到现有信息 更新后重新上传
                        UploadFileInfoBean infoBean = DbUtil.getUploadFileInfoSCLB(other);
                        ChunkInfo taskTemp = new ChunkInfo();
                        // 设置上传路径
                        taskTemp.setFilePath(infoBean.filePath);
                        //设置文件总长度
                        taskTemp.setFileLength(Long.parseLong(infoBean.len));
                        //<=5M 不支持分片
                        if (infoBean.isChunk.equals("1")) {
                            taskTemp.setIsChunk(true);
                        } else {
                            taskTemp.setIsChunk(false);
                        }
                        //准备上传
                        taskTemp.setUploadStatus(0);
                        taskTemp.setChunks(infoBean.chunks);
                        taskTemp.setFormId(infoBean.formId);
                        taskTemp.setUniqueId(infoBean.uniqueId);
                        taskTemp.setSubmitBean(infoBean.submitBean);
                        taskTemp.setBatchNumber(mResultBean.result);

                        taskTemp.setFileName(infoBean.fileName);
                        taskTemp.setMd5(other);
                        taskTemp.setCreateTime(infoBean.createTime);
                        taskTemp.setTaskName(infoBean.taskName);
                        taskTemp.setMediaDuration(infoBean.mediaDuration);
                        // Only this method sets the invoice flag, and only on the rebuilt task;
                        // the task is then queued whatever the network type or preference.
                        taskTemp.setFaPiao(isFaPiao);
                        //更新时加入批次号
                        DbUtil.addUpDownState(taskTemp);

                        //开始上传
                        UploadManager.getInstance().addUploadTask(taskTemp);
                    }
                }

            }

            @Override
            public void callbackMainUI(String data) {

            }

            @Override
            public void fail(String rebackExp, int requestCode, String other) {
                // Only logged; the saved record keeps no batch number.
                Log.e("AnsynHttpRequest", "fail");
            }

            @Override
            public void notNetwork() {
                Log.e("AnsynHttpRequest", "notNetwork");
            }
        }, md5Temp, null);
    }

    /**
     * 为图片创建上传任务，按网络设置决定是否立即上传
     */
    public void checkUpload(PhotoModel photoModel, String taskName, String formId, String uniqueId, int mediaDuration,
                            String custRecognitionParam) {

        // The path is read before the null checks, so a null photoModel throws here rather than at
        // the setter check.
        String filePath = photoModel.getOriginalPath();
        if (context == null || submitBean == null){
            throw new NullPointerException("NullPointerException");
        }
        File mFile = new File(filePath);
        if (filePath.equals("")) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mFile.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        ChunkInfo task = new ChunkInfo();

        // 设置上传路径
        task.setFilePath(filePath);
        //设置文件总长度
        task.setFileLength(mFile.length());
        //<=5M 不支持分片
        if (mFile.length() > UploadFileContast.chunkSize) {
            task.setIsChunk(true);
        } else {
            task.setIsChunk(false);
        }
        // Same chunk rule: a 3 MiB photo is a single unchunked chunk.
        task.setChunks((int) (mFile.length() / UploadFileContast.chunkSize + (mFile.length()%UploadFileContast.chunkSize > 0? 1: 0)));
        //准备上传
        task.setUploadStatus(0);
        task.setFormId(formId);
        task.setUniqueId(uniqueId);
        task.setSubmitBean(JSON.toJSONString(submitBean));
        task.setFileName(filePath.substring(filePath.lastIndexOf("/")+1));
        long timeTemp = System.currentTimeMillis();
        String md5Temp = Md5Utils.getFileMd5(mFile)+timeTemp;
        task.setMd5(md5Temp);
        task.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        //设置影像富媒体形式的属性
        task.setTaskName(taskName);
        task.setMediaDuration(mediaDuration);

        //将此次上传加入数据库 准备上传
        DbUtil.addUpDownState(task);

        //先请求服务端获得批次号
        AnsynHttpRequest.requestByPostWithToken(context, null, getFileBatchPath, CHTTP.POSTWITHTOKEN, new ObserverCallBackType() {
            @Override
            public void success(String callbackReturn, int requestCode, String other) {
                //令牌问题
                String mReturnResult = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(context, callbackReturn, requestCode,
                        getFileBatchPath, null, this, other, null);
                if (mReturnResult != null) {
                    GetUploadBatchResultBean mResultBean = FastJsonUtils.getPerson(mReturnResult, GetUploadBatchResultBean.class);
                    // A reply that is not code 200, or has an empty result, leaves the first
                    // record unqueued and without a batch number.
                    if (mResultBean.code == 200 && mResultBean.result != null && !mResultBean.result.equals("")){
                        //在数据库中找到现有信息 更新后重新上传
                        UploadFileInfoBean infoBean = DbUtil.getUploadFileInfoSCLB(other);
                        ChunkInfo taskTemp = new ChunkInfo();
                        // 设置上传路径
                        taskTemp.setFilePath(infoBean.filePath);
                        //设置文件总长度
                        taskTemp.setFileLength(Long.parseLong(infoBean.len));
                        //<=5M 不支持分片
                        if (infoBean.isChunk.equals("1")) {
                            taskTemp.setIsChunk(true);
                        } else {
                            taskTemp.setIsChunk(false);
                        }
                        //准备上传
                        taskTemp.setUploadStatus(0);
                        taskTemp.setChunks(infoBean.chunks);
                        taskTemp.setFormId(infoBean.formId);
                        taskTemp.setUniqueId(infoBean.uniqueId);
                        taskTemp.setSubmitBean(infoBean.submitBean);
                        taskTemp.setBatchNumber(mResultBean.result);

                        taskTemp.setFileName(infoBean.fileName);
                        taskTemp.setMd5(other);
                        taskTemp.setCreateTime(infoBean.createTime);
                        taskTemp.setTaskName(infoBean.taskName);
                        taskTemp.setMediaDuration(infoBean.mediaDuration);

                        //更新时加入批次号
                        DbUtil.addUpDownState(taskTemp);

                        //wifi下自动上传，移动网络下按设置决定
                        boolean isUseNet = false;
                        // Same rule as createUploadTask: Wi-Fi queues, mobile data queues only for
                        // preference 1 or 2, and no network never queues.
                        if (NetConnectionUtils.hasNetWorkConnection(context)) {
                            if (NetConnectionUtils.hasWifiConnection(context)) {
                                isUseNet = true;
                            } else {
                                int netType = PreferenceUtils.getUploadBigFileNet(context);
                                if (netType == 1 || netType == 2) {
                                    isUseNet = true;
                                } else {
                                    isUseNet = false;
                                }
                            }
                        } else {
                            isUseNet = false;
                        }
                        //开始上传
                        if (isUseNet) {
                            UploadManager.getInstance().addUploadTask(taskTemp);
                        }
                    }
                }

            }

            @Override
            public void callbackMainUI(String data) {

            }

            @Override
            public void fail(String rebackExp, int requestCode, String other) {
                // Only logged; nothing is retried here.
                Log.e("AnsynHttpRequest", "fail");
            }

            @Override
            public void notNetwork() {
                Log.e("AnsynHttpRequest", "notNetwork");
            }
        }, md5Temp, null);
    }
}
