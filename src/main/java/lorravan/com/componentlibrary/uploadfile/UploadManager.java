/*
 * One background thread runs the upload tasks in the order they are added. upload() walks the
 * chunks from a start index, and sendChunk() reads one slice of the file and posts it
 * synchronously. Each answer decides whether to go on, stop, record success or refresh the token.
 * After a token refresh, RefreshToken's callback puts the rest of the task back on the same
 * thread. getInstance() returns null until init() has run.
 */
package lorravan.com.componentlibrary.uploadfile;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.activity.UploadFileContast;
import lorravan.com.componentlibrary.client.RefreshToken;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.ChunkInfo;
import lorravan.com.componentlibrary.entity.H5RefreshTokeyEntity;
import lorravan.com.componentlibrary.entity.RequestSuccessResultBean;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads queued large files one after the other, in chunks of UploadFileContast.chunkSize
 * (5 MiB), to the file service (filecontroller/uploadBigFile). Each chunk is a multipart POST
 * with the batch number, the task key (md5), the chunk index and count and the file's form
 * fields. The answer to the last chunk carries the stored file record, which is saved on the
 * task's row (status from the record, 1 when finished). A chunk refused for an expired access token
 * (code 401) is sent again once the token is refreshed; any other failed chunk stops the task, and
 * its row stays pending.
 */
public class UploadManager {

    private static final String TAG = "UploadManager";
    private static final String UPLOAD_PATH = "filecontroller/uploadBigFile";
    private static UploadManager instance;

    /**
     * One worker thread, so chunks of one file and separate files are never sent in parallel; a
     * resumed task queues behind tasks added meanwhile.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The 60 s read and write timeouts bound one chunk's transfer; a timeout reaches upload() as
     * an IOException.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
    /**
     * Runs once when the application starts (the task rows are kept through DbUtil's context).
     */
    public static synchronized void init(Context context) {
        // The context is not used here; repeat calls keep the first instance.
        if (instance == null) {
            instance = new UploadManager();
        }
    }

    public static UploadManager getInstance() {
        return instance;
    }

    public void addUploadTask(final ChunkInfo task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(task, 0);
            }
        });
    }

    private void upload(ChunkInfo task, int from) {
        File file = new File(task.getFilePath());
        // A chunk count of 0 or less still sends the file as one chunk.
        int chunks = Math.max(1, task.getChunks());
        try {
            for (int chunk = from; chunk < chunks; chunk++) {
                RequestSuccessResultBean result = sendChunk(task, file, chunk, chunks);
                // On 401 this run ends and the refresh callback starts a new run at the same
                // chunk, so chunks already accepted are not sent again.
                if (result != null && result.code == 401) {
                    resumeWithNewToken(task, chunk);
                    return;
                }
                // A missing body or any other code ends the task with only a log line; the row is
                // not updated.
                if (result == null || result.code != 200) {
                    Log.e(TAG, "chunk " + chunk + " of " + task.getFileName() + " refused: "
                            + (result == null ? "no answer" : result.message));
                    return;
                }
                // The first chunk whose answer carries the stored record finishes the task, even
                // before the loop's end; if none does, no success is written.
                if (result.result != null && result.result.fsFileInfo != null) {
                    DbUtil.addUpDownSuccessState(task, result.result.fsFileInfo);
                    return;
                }
            }
        } catch (IOException e) {
            // Read errors and network failures also end the task here, without a retry.
            Log.e(TAG, "upload of " + task.getFileName() + " failed", e);
        }
    }

    /** Refreshes the access token, then sends the task again from the refused chunk on. */
    private void resumeWithNewToken(final ChunkInfo task, final int chunk) {
        RefreshToken.RefreshAccessToken(new ObserverCallBackType() {
            @Override
            public void success(String value, int type, String requestName) {
                // The refresh answer must have code 200 and a result, otherwise the task stops.
                H5RefreshTokeyEntity entity = JSON.parseObject(value, H5RefreshTokeyEntity.class);
                if (entity == null || entity.code != 200 || entity.result == null) {
                    Log.e(TAG, "token refresh refused, upload of " + task.getFileName() + " stopped: " + value);
                    return;
                }
                // Both tokens are saved before resuming, because sendChunk reads its headers from
                // PreferenceUtils for every chunk.
                PreferenceUtils.saveAccessToken(entity.result.accessToken);
                PreferenceUtils.saveRefreshToken(entity.result.refreshToken);
                // The resume goes back through the executor, so chunks are still sent only from
                // the one worker thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        upload(task, chunk);
                    }
                });
            }

            @Override
            public void fail(String value, int type, String requestName) {
                Log.e(TAG, "token refresh failed, upload of " + task.getFileName() + " stopped");
            }

            @Override
            public void notNetwork() {
                Log.e(TAG, "no network, upload of " + task.getFileName() + " stopped");
            }

            @Override
            public void callbackMainUI(String value) {
            }
        }, "refreshToken");
    }

    private RequestSuccessResultBean sendChunk(ChunkInfo task, File file, int chunk, int chunks) throws IOException {
        // Example with 5 MiB chunks and a 12 MiB file: chunk 2 starts at 10 MiB, and its length is
        // min(5, 12 − 10) = 2 MiB.
        long start = chunk * UploadFileContast.chunkSize;
        int length = (int) Math.min(UploadFileContast.chunkSize, file.length() - start);
        // If the file has shrunk below start, the length goes negative and is clamped to an empty
        // array.
        byte[] bytes = new byte[Math.max(0, length)];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            // readFully throws EOFException, an IOException, when fewer bytes remain than asked
            // for, so a file changed mid-upload stops the task.
            in.readFully(bytes);
        } finally {
            in.close();
        }
        // String.valueOf sends a null task field as the text "null" rather than failing.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("batchNumber", String.valueOf(task.getBatchNumber()))
                .addFormDataPart("md5", String.valueOf(task.getMd5()))
                .addFormDataPart("fileName", String.valueOf(task.getFileName()))
                .addFormDataPart("fileLength", String.valueOf(file.length()))
                .addFormDataPart("chunk", String.valueOf(chunk))
                .addFormDataPart("chunks", String.valueOf(chunks))
                .addFormDataPart("formId", String.valueOf(task.getFormId()))
                .addFormDataPart("uniqueId", String.valueOf(task.getUniqueId()))
                .addFormDataPart("taskName", String.valueOf(task.getTaskName()))
                .addFormDataPart("mediaDuration", String.valueOf(task.getMediaDuration()))
                .addFormDataPart("submitBean", String.valueOf(task.getSubmitBean()))
                .addFormDataPart("file", task.getFileName(), RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                .build();
        Request request = new Request.Builder().url(ServerUrlConstant.SERVER_JAVA_URL() + UPLOAD_PATH)
                .addHeader("accessToken", PreferenceUtils.getAccessToken())
                .addHeader("refreshToken", PreferenceUtils.getRefreshToken())
                .post(body).build();
        // execute() blocks the worker thread until the answer arrives.
        Response response = client.newCall(request).execute();
        try {
            // The response is closed in finally, also when reading or parsing the body throws.
            return response.body() == null ? null : JSON.parseObject(response.body().string(), RequestSuccessResultBean.class);
        } finally {
            response.close();
        }
    }
}
