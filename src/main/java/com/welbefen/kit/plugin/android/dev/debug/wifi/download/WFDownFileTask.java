/*
 * Downloads one file from the debug server over HTTP on a background thread, resuming from any
 * partial copy, then unzips it into the app's debug folder and deletes the archive. doInBackground
 * builds the URL from Constant's host and port and the encoded path, and checks that the save path
 * stays under the tmp folder. It then calls downloadFile, whose writes go through
 * ProgressReportingRandomAccessFile so that each chunk publishes progress. Progress, completion
 * and errors go to the listener held by WFSyncManager, which is looked up again at each point, so
 * a null listener just means no callbacks.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.download;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.ConsoleMessage;

import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Params are unused. Progress values and the result are byte counts; the result is the final local
 * file size, or -1 if downloadFile did not return.
 */
public class WFDownFileTask extends AsyncTask<Void, Long, Long> {

    private final static String Tag = "app3c";
    private static final int BUFFER_SIZE = 8192;
    private String filePath;
    private String appId;

    public WFDownFileTask(String filePath, String appId) {
        this.appId = appId;
        this.filePath = filePath;
    }

    /**
     * Runs on the main thread after doInBackground and reports completion with the app id whatever
     * the result was. A failed run can therefore reach the listener as onSyncError followed by
     * onSyncComplete.
     */
    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);

        WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
        if (syncListener != null) {
            syncListener.onSyncComplete(appId);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        super.onProgressUpdate(progress);

        WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
        if (syncListener != null) {
            // Only the first progress value is forwarded, converted through its decimal text. From
            // the call in downloadFile that passes (1000, 5000), the listener gets 1000; a count
            // above Integer.MAX_VALUE would throw NumberFormatException here.
            syncListener.onProgress(Integer.parseInt(String.valueOf(progress[0])), appId);
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        String appRoot = AppcenterUtils.getWebAppDebugRoot();
        String targetPath = null;
        final WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
        String encodeUtf8 = null;
        Long length = -1L;
        try {
            // Decodes the default-charset bytes as UTF-8, then percent-encodes the whole path,
            // separators included. For example, a b/c.zip becomes a+b%2Fc.zip.
            encodeUtf8 = new String(filePath.getBytes(), "UTF-8");
            encodeUtf8 = URLEncoder.encode(encodeUtf8, "UTF-8");
        } catch (Exception e) {
            // If decoding succeeded but encoding threw, the decoded but unencoded string is kept.
            // The raw path is used only when the first step failed.
            if (encodeUtf8 == null) {
                encodeUtf8 = filePath;
            }
            e.printStackTrace();
        }
        String targetUrl = "http://" + Constant.SERVER_HOST + ":" + Constant.SERVER_PORT + "/" + encodeUtf8;
        // Backslashes become the platform separator, so a path such as a\b.zip is saved as
        // tmp/a/b.zip under the debug root.
        targetPath = filePath.replace("\\", File.separator);
        String saves = appRoot +
                "tmp" +
                File.separator +
                targetPath;
        Log.w(Tag, "存储地址： " + saves);
        Log.w(Tag, "文件： " + targetUrl +"  开始下载...");
        try {
            // Canonical paths resolve .. segments and links, so a path such as ../x.zip that would
            // leave the tmp folder is rejected before any request is made.
            if (!isInsideDirectory(new File(appRoot + "tmp"), new File(saves))) {
                throw new IOException("invalid file path: " + filePath);
            }
            //下载文件
            length = downloadFile(targetUrl, saves);
            Log.w(Tag, "所有文件下载完成......开始解压数据");
            //解压文件
            String path = appRoot + appId;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.w(Tag,"解压目标路径："+ path);
            FileUtils.unzipFile(saves, path);
            File unzip = new File(saves);
            // The archive is deleted only after a successful unzip. After a failed run the partial
            // file stays, and the next download of the same path resumes from it.
            unzip.delete();
            Log.w(Tag,"所有文件unZip完成......");
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(Tag,"下载出现问题.....");
            if (syncListener != null) {
                syncListener.onSyncError();
            }
        }
        return length;
    }

    /**
     * Adding a trailing separator stops a sibling such as tmp2 from passing the prefix test for
     * tmp.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Counts only the bytes written through this handle, not those already on disk, and publishes
     * the running total after every write. Full buffers therefore report 8192, 16384 and so on.
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        private int progress = 0;

        public ProgressReportingRandomAccessFile(File file, String mode)
                throws FileNotFoundException {
            super(file, mode);
        }
        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            progress += count;
            publishProgress((long) progress);
        }
    }

    /**
     * Sends a GET, asking only for the rest of the file when a partial copy exists, appends the
     * body at the end of the local file and returns the resulting local size.
     */
    private long downloadFile(String targetURL, String localPath) throws Exception {
        long length = -1L;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        InputStream is = null;
        ProgressReportingRandomAccessFile localFile = null;
        BufferedInputStream bis = null;
        File file = null;
        try {
            HttpGet httpGet = new HttpGet(targetURL);
            file = new File(localPath);
            if (file.exists()) {
                Log.w(Tag, "已存在文件大小：" + file.length());
                // With 1000 bytes on disk the header reads bytes=1000-, so only the remaining
                // bytes are requested.
                httpGet.addHeader("Range", "bytes=" + file.length() + "-");
            } else {
                File fileL = file.getParentFile();
                if (!fileL.exists()) {
                    fileL.mkdirs();
                }
                file.createNewFile();
            }
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();

            //获取输入流，准备拷贝
            is = entity.getContent();
            // getContentLength gives -1 when the size is unknown. In that case an error and a log
            // are sent, but the copy still goes on.
            length = entity.getContentLength();
            Log.w(Tag, "下载文件大小：" + length);
            WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
            if (length == -1L) {
                //错误
                if (syncListener != null) {
                    syncListener.onSyncError();
                    //log
                    syncListener.sendLog(WFSyncManager.getInstance().mendLogInfo("sync file length is -1", ConsoleMessage.MessageLevel.ERROR));
                }
            }
            if (syncListener != null) {
                // The announced total is existing plus incoming: 1000 bytes on disk plus 4000 to
                // fetch gives 5000. With an unknown length it becomes the file size minus one.
                syncListener.startSync((int) (file.length() + length));
            }
            publishProgress(file.length(), file.length() + length);
            //开始循环快速拷贝
            localFile = new ProgressReportingRandomAccessFile(file, "rw");
            byte[] buff = new byte[BUFFER_SIZE];
            int rc = 0;
            bis = new BufferedInputStream(is, BUFFER_SIZE);
            // Seeking to the current end makes the writes append after the bytes already on disk,
            // which matches the Range offset.
            localFile.seek(localFile.length());
            length = file.length();
            // Cancellation is checked before each read, so a cancelled task stops after the
            // current chunk and keeps the partial file for a later resume.
            while ((!isCancelled()) && (rc = bis.read(buff, 0, BUFFER_SIZE)) != -1) {
                localFile.write(buff, 0, rc);
                length += rc;
            }

            Log.w(Tag, "文件： " + targetURL + "  下载完成...");
        } catch (Exception e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.w(Tag, e.getMessage());
                    e.printStackTrace();
                }

            }
            if (localFile != null) {
                try {
                    localFile.close();
                } catch (Exception e) {
                    Log.w(Tag, e.getMessage());
                    e.printStackTrace();
                }

            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
        return length;

    }
}
