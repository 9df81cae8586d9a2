/*
 * Runs as an AsyncTask: onPreExecute and the progress, finish, error and cancel callbacks reach
 * the DownloadTaskListener on the main thread, while doInBackground opens the connection, checks
 * the status and streams the body into target. doInBackground returns null on success or an
 * MXError, and onPostExecute turns that into finishDownload or errorDownload; a cancelled task
 * goes to onCancelled instead. downloadSize and totalSize live on the task, so the listener reads
 * them from it rather than from the progress values.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;
import android.os.AsyncTask;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.http.KeyStoreUtils;
import com.welbefen.kit.internal.core.http.MXCustomTrustManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Downloads a FilePO's download_url (relative URLs go to the kit's server, with the user's token)
 * into dir + the file's name, reporting each stage to the listener. The finished file's path is
 * stored in the FilePO; a cancelled or failed download leaves no file behind.
 */
public class DownloadTask extends AsyncTask<Void, Long, MXError> {

    private final Context mContext;

    private final FilePO filePO;

    private final File target;

    private final URL url;

    private final DownloadTaskListener listener;

    private boolean needSaveDB;

    private long downloadSize;

    private long totalSize;

    public DownloadTask(Context context, FilePO filePO, String dir, DownloadTaskListener listener) throws MalformedURLException {
        mContext = context;
        this.filePO = filePO;
        this.listener = listener;
        String link = filePO.getDownload_url();
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        // A link not starting with http (which also covers https) is treated as a path on the
        // server host; for example /files/7 becomes the host followed by /files/7.
        url = new URL(link.startsWith("http") ? link : host + link);
        // Slashes and backslashes become underscores and a bare . or .. gets a leading underscore,
        // so the name always stays a single entry inside dir; a/b.txt becomes a_b.txt.
        String name = filePO.getName().replace('/', '_').replace('\\', '_');
        target = new File(dir, "..".equals(name) || ".".equals(name) ? "_" + name : name);
    }

    @Override
    protected void onPreExecute() {
        listener.preDownload(this);
    }

    @Override
    protected MXError doInBackground(Void... params) {
        try {
            // With the VPN enabled the kit opens the connection through its proxy; otherwise a
            // plain connection is used.
            HttpURLConnection connection = MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)
                    ? MXKit.getInstance().setHttpURLConnectionProxy(url) : (HttpURLConnection) url.openConnection();
            // HTTPS connections get a TLS context that checks the server against the kit's trust
            // store through MXCustomTrustManager.
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new MXCustomTrustManager(KeyStoreUtils.getTrustStore(mContext)) }, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            connection.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
            UserToken token = MXPreferenceEngine.getInstance(mContext).getUserToken();
            // The bearer token and network id are only added when the URL starts with the kit's
            // own server host and a token is stored.
            if (url.toString().startsWith(MXKit.getInstance().getKitConfiguration().getServerHost()) && token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account != null) {
                    connection.setRequestProperty("NETWORK-ID", String.valueOf(account.getCurrentIdentity().getNetwork_id()));
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above end the task with an MXError before any file is created.
            if (code >= 400) {
                return ErrorHandler.handleException(mContext, code);
            }
            // getContentLength gives -1 when the server sends no length, which getDownloadPercent
            // reads as 0 percent.
            totalSize = connection.getContentLength();
            target.getParentFile().mkdirs();
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Checked before each write, so after a cancel no further 8 KB chunk is
                    // written; the partial file is then deleted below.
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    downloadSize += len;
                    publishProgress(downloadSize);
                }
            }
            if (isCancelled()) {
                target.delete();
            }
            return null;
        } catch (Exception e) {
            // Any exception, including a failed TLS setup or write, removes the partial file
            // before it is turned into an MXError.
            target.delete();
            return ErrorHandler.handleException(mContext, e);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        listener.updateProcess(this);
    }

    @Override
    protected void onPostExecute(MXError error) {
        if (error == null) {
            filePO.setLocal_file_path(target.getAbsolutePath());
            listener.finishDownload(this);
        } else {
            listener.errorDownload(this, error);
        }
    }

    @Override
    protected void onCancelled(MXError error) {
        target.delete();
        listener.cancelDownload(this);
    }

    public FilePO getFilePO() {
        return filePO;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 0 to 100, or 0 while the server has not told the size.
     */
    public int getDownloadPercent() {
        // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25; multiplying first keeps integer
        // division from dropping to 0.
        return totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
    }

    public boolean isNeedSaveDB() {
        return needSaveDB;
    }

    public void setNeedSaveDB(boolean needSaveDB) {
        this.needSaveDB = needSaveDB;
    }
}
