/*
 * Downloads one URL into a file in a given directory and reports start, progress and completion
 * through a DownloadListener. startDownload requires mounted external storage and then runs three
 * steps in order: createDownloadRelative opens the source and output streams, writeAndDownloadFile
 * copies the bytes, and closeDownloadRelative closes both streams. The first attempt uses an
 * HttpURLConnection carrying the cookie and user agent. If that attempt does not answer 200, a
 * second GET with bearer token and account headers goes out through AndroidHttpClient, and its
 * entity becomes the source. The streams, file size and progress values sit in fields that these
 * steps share. mContext is set only by setContext and is passed to the configuration and
 * string-resource calls.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.AndroidHttpClient;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.internal.core.http.KeyStoreUtils;
import com.welbefen.kit.internal.core.http.MXCustomTrustManager;
import com.welbefen.kit.internal.core.http.MXTls12SocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class DefaultDownloader {

    /**
     * True when the response reported a positive content length. Progress is then a percentage;
     * otherwise it is a running byte count (see calculateProgress).
     */
    private boolean isCanProgress = true;
    private long fileSize; // 文件总大小
    private long downFileSize; // 下载文件的总大小
    /**
     * Holds the last value passed to onDownloading. It is reset to -1 for each download, so the
     * first chunk is always reported.
     */
    private long lastProgress;
    private File saveFile;
    private File savePath; // 最终保存到本地的文件目录
    private String saveFileName; // 最终保存到本地的文件名
    private InputStream inputStream;
    private FileOutputStream fileOutputStream;
    private DownloadListener downloadListener;
    private Context mContext;

    /**
     * Set to false just before a 400, 401, 403 or 404 response raises a DownloadException carrying
     * the server text or a string resource. It is set back to true once a response is usable.
     * isCustomError exposes it, which lets a caller tell those HTTP errors apart from other
     * failures.
     */
    private boolean isCustomErrorFlag = true;

    /**
     * savePath must be non-null because its absolute path is read later. A null or empty
     * saveFileName makes the name come from the response.
     */
    public DefaultDownloader(File savePath, String saveFileName, DownloadListener downloadListener) {
        this.savePath = savePath;
        this.saveFileName = saveFileName;
        this.downloadListener = downloadListener;
    }

    /**
     * Wraps malformed-URL and I/O failures into a DownloadException that carries their message. A
     * DownloadException thrown by the steps passes through unchanged.
     */
    public void startDownload(String downloadUrl, String cookie) throws DownloadException {
        if (!isMountedSdCard()) {
            throw new DownloadException("未插入SD卡，无法下载文件");
        }
        try {
            downloadProcessing(downloadUrl, cookie);
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
            throw new DownloadException(malformedURLException.getMessage());
        } catch (IOException iOException) {
            iOException.printStackTrace();
            throw new DownloadException(iOException.getMessage());
        }
    }

    private void downloadProcessing(String downloadUrl, String cookie) throws IOException, DownloadException {
        createDownloadRelative(downloadUrl, cookie);
        writeAndDownloadFile();
        closeDownloadRelative();
    }

    public boolean isCustomError() {
        return isCustomErrorFlag;
    }

    /**
     * Opens the source stream, settles the local file name, creates the file, fills a FilePO for
     * onDownloadStart and opens the output stream, in that order.
     */
    private void createDownloadRelative(String downloadUrl, String cookie) throws IOException, DownloadException {

        HttpURLConnection connection = buildHttpUrlConnection(downloadUrl, cookie);
        // Set when the authorized second request succeeds; the file is then read from it.
        HttpResponse authorized = null;
        // Any status other than 200 on the plain connection triggers the authorized retry; the
        // response of the first connection is not read in that case.
        if (!isConnectSuccess(connection)) {
            AndroidHttpClient httpClient = null;
            // User agent for the retry is the app version with a prefix, or a fixed fallback when
            // the version is null or empty.
            String appVersionName = MXKit.getInstance().getAppVersionName();
            if (appVersionName != null && !"".equals(appVersionName)) {
                appVersionName = "WelbefenMessenger/" + appVersionName;
            } else {
                appVersionName = "WelbefenMessenger/1.0.0";
            }
            httpClient = AndroidHttpClient.newInstance(appVersionName, mContext);
            // A failure while setting the proxy is ignored, and the request is still sent.
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
                try {
                    MXKit.getInstance().setHttpClientProxy(httpClient);
                } catch (Exception e) {
                }
            }

            HttpGet httpGet = new HttpGet(downloadUrl);
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            UserToken userToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
            // Auth and account headers are added only when both a current user and a stored token
            // exist; otherwise none of them is set.
            if (account != null && userToken != null) {
                String access_token = userToken.getAccess_token();
                if (access_token != null && !"".equals(access_token)) {
                    httpGet.addHeader("Authorization", "Bearer " + access_token);
                }
                long networkId = account.getCurrentIdentity().getNetwork_id();
                httpGet.addHeader("NETWORK-ID", String.valueOf(networkId));
                int currDomainId = MXKit.getInstance().getCurrentDomainId(mContext);
                if (currDomainId > 0) {
                    httpGet.addHeader("DOMAIN-ID", String.valueOf(currDomainId));
                }
                httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
                HashMap<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(downloadUrl);
                if (customHeaders != null && customHeaders.size() > 0) {
                    for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                        String headkey = entry.getKey();
                        String value = entry.getValue();
                        httpGet.addHeader(headkey, value);
                    }
                }
            }
            HttpResponse response = httpClient.execute(httpGet);
            int code = response.getStatusLine().getStatusCode();
            // A 200 response becomes the data source. Codes 400, 401, 403 and 404 throw with the
            // body text, re-read from ISO-8859-1 bytes as UTF-8, or with a string resource when
            // that text is empty. Any other code throws a bare IOException, which startDownload
            // turns into a DownloadException with a null message.
            if (code == 200) {
                authorized = response;
            } else if (code == 404) {
                isCustomErrorFlag = false;
                String responseContent = EntityUtils.toString(response.getEntity());
                String errorMsg = new String(responseContent.getBytes("ISO-8859-1"), "UTF-8");
                if (!TextUtils.isEmpty(errorMsg)) {
                    throw new DownloadException(errorMsg);
                } else {
                    throw new DownloadException(mContext.getString(R.string.mx_file_download_error_404));
                }
            } else if (code == 400) {
                isCustomErrorFlag = false;
                String responseContent = EntityUtils.toString(response.getEntity());
                String errorMsg = new String(responseContent.getBytes("ISO-8859-1"), "UTF-8");
                if (!TextUtils.isEmpty(errorMsg)) {
                    throw new DownloadException(errorMsg);
                } else {
                    throw new DownloadException(mContext.getString(R.string.mx_file_download_error_400));
                }
            } else if (code == 401) {
                //验证失败
                isCustomErrorFlag = false;
                String responseContent = EntityUtils.toString(response.getEntity());
                String errorMsg = new String(responseContent.getBytes("ISO-8859-1"), "UTF-8");
                if (!TextUtils.isEmpty(errorMsg)) {
                    throw new DownloadException(errorMsg);
                } else {
                    throw new DownloadException(mContext.getString(R.string.mx_file_download_error_401));
                }
            } else if (code == 403) {
                //没有权限
                isCustomErrorFlag = false;
                String responseContent = EntityUtils.toString(response.getEntity());
                String errorMsg = new String(responseContent.getBytes("ISO-8859-1"), "UTF-8");
                if (!TextUtils.isEmpty(errorMsg)) {
                    throw new DownloadException(errorMsg);
                } else {
                    throw new DownloadException(mContext.getString(R.string.mx_file_download_error_403));
                }
            } else {
                throw new IOException();
            }
        }
        // Reached with either source, so here the flag marks the response as usable.
        isCustomErrorFlag = true;
        String charset = "UTF-8";
        // Header lookups read from whichever source is active. On the authorized entity, a missing
        // header gives null.
        String contentType = authorized == null ? connection.getContentType()
                : authorized.getEntity().getContentType() == null ? null : authorized.getEntity().getContentType().getValue();
        // Only the exact ";charset=" form, with no space, is recognised, and everything after it
        // is taken. Example: "text/plain;charset=GBK" gives GBK, while "text/plain; charset=GBK"
        // keeps UTF-8.
        if (contentType != null && !"".equals(contentType) && contentType.indexOf(";charset=") != -1) {
            charset = contentType.substring(contentType.indexOf(";charset=") + 9);
        }
        inputStream = authorized == null ? connection.getInputStream() : authorized.getEntity().getContent();

        // The name is derived only when none was given. Fallbacks run in this order: the
        // Content-disposition header, the URL tail, stream sniffing, the FileUtils URL lookup, and
        // finally the current time in milliseconds.
        if (TextUtils.isEmpty(saveFileName)) {
            String fileName = authorized == null ? connection.getHeaderField("Content-disposition")
                    : authorized.getFirstHeader("Content-disposition") == null ? null : authorized.getFirstHeader("Content-disposition").getValue();
            if (fileName != null && (fileName.contains("filename=") || fileName.contains("filename = "))) {
                fileName = fileName.replaceAll("\"", "");
                String FLITER = "filename = ";
                if (fileName.contains("filename = ")) {
                    FLITER = "filename = ";//中间有空格
                } else {
                    FLITER = "filename=";
                }
                //filename = "3ab9a4fbfbedab6442074ab72aab2e0d[1].png"
                fileName = fileName.replaceAll("\"", "");
                // After the quotes are stripped, everything after the marker is kept. Example:
                // attachment; filename="a%20b.png" becomes a%20b.png. Its bytes are then re-read
                // in the charset and URL-decoded to "a b.png".
                fileName = fileName.substring(fileName.indexOf(FLITER) + FLITER.length());
                saveFileName = URLDecoder.decode(new String(fileName.getBytes("ISO-8859-1"), charset), charset);
            } else {
                // Without a usable header, the text after the last '/' of the URL is used.
                fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                saveFileName = URLDecoder.decode(new String(fileName.getBytes("ISO-8859-1"), charset), charset);
            }
            // getName keeps only the last path segment, so a decoded "x/../y.txt" becomes "y.txt".
            // The names "." and ".." are cleared so that the next fallbacks run.
            saveFileName = new File(saveFileName).getName();
            if (".".equals(saveFileName) || "..".equals(saveFileName)) {
                saveFileName = "";
            }
            if (TextUtils.isEmpty(saveFileName)) {
                // guessContentTypeFromStream returns null unless the stream supports mark and
                // reset; when it succeeds, its MIME-type string is used as the name.
                saveFileName = HttpURLConnection.guessContentTypeFromStream(inputStream);
            }
            if (TextUtils.isEmpty(saveFileName)) {
                saveFileName = FileUtils.getFileNameByUrl(downloadUrl);
            }
            if (TextUtils.isEmpty(saveFileName)) {
                saveFileName = "" + System.currentTimeMillis();
            }
        }
        // MIME type, catalog and default thumbnail are derived from the chosen name by FileUtils
        // and go into the FilePO.
        String mimetype = FileUtils.guessContentTypeFromName(saveFileName);
        String catalog = FileUtils.getCatalogFromContentType(mimetype);
        String thumbnailUrl = FileUtils.getDefaultThumbnailFromContentType(mimetype);

        // WBSysUtils may return a different name for this directory. The file and the FilePO both
        // use the returned name.
        saveFileName = WBSysUtils.getSaveFileName(savePath.getAbsolutePath(), saveFileName);
        saveFile = new File(savePath, saveFileName);
        // An existing file is deleted rather than kept. The FileOutputStream opened at the end
        // creates it again and writes from empty.
        if (saveFile.exists()) {
            saveFile.delete();
        } else {
            saveFile.createNewFile();
        }
        // The content length is -1 when unknown. Any non-positive value switches progress to byte
        // counts and sets fileSize to 0.
        fileSize = authorized == null ? connection.getContentLength() : authorized.getEntity().getContentLength();
        if (fileSize > 0) {
            isCanProgress = true;
        } else {
            isCanProgress = false;
            fileSize = 0;
        }

        FilePO filePO = new FilePO();
        filePO.setCatalog(catalog);
        filePO.setDownload_url(downloadUrl);
        filePO.setName(saveFileName);
        filePO.setContent_type(mimetype);
        filePO.setDownload_at(System.currentTimeMillis());
        filePO.setThumbnail_url(thumbnailUrl);
        downloadListener.onDownloadStart(filePO);
        fileOutputStream = new FileOutputStream(saveFile);
    }

    /**
     * Copies in 1 KB chunks, adding each chunk to downFileSize and reporting progress after every
     * write. onDownloadComplete fires once the stream reports end of data.
     */
    private void writeAndDownloadFile() throws IOException {
        byte[] buf = new byte[1024];
        int length = 0;
        lastProgress = -1;
        downFileSize = 0;
        for (; (length = inputStream.read(buf)) != -1; ) {
            fileOutputStream.write(buf, 0, length);
            downFileSize = downFileSize + length;
            long progress = calculateProgress(downFileSize);
            transferProgressToListener(progress);
        }
        if (length == -1) {
            downloadListener.onDownloadComplete(saveFile);
        }
    }

    private void transferProgressToListener(long progress) {
        if (downloadListener == null) {
            return;
        }
        if (isProgressChange(progress)) {
            downloadListener.onDownloading(progress, isCanProgress);
        }
    }

    /**
     * Filters out repeated values. With a 2048-byte file, chunks ending at 1024 and 2048 report 50
     * and 100. With a large file, many chunks share one percentage and only the first of them is
     * reported.
     */
    private boolean isProgressChange(long progress) {
        if (lastProgress != progress) {
            lastProgress = progress;
            return true;
        }
        return false;
    }

    /**
     * With a known size, this is the truncated percentage: 1536 of 4096 bytes gives 37. With an
     * unknown size, fileSize is 0, so the sum equals the bytes received so far and every chunk
     * gives a new value.
     */
    private long calculateProgress(long downFileSize) {
        if (isCanProgress) {
            return (long) (downFileSize * 100.0 / fileSize);
        }
        return fileSize + downFileSize;
    }

    /**
     * Flushes and closes the file before the input stream. It runs only after a copy has finished
     * normally.
     */
    private void closeDownloadRelative() throws IOException {
        fileOutputStream.flush();
        fileOutputStream.close();
        inputStream.close();

    }

    /**
     * Builds the first-attempt connection. It goes through the kit proxy with a re-encoded URL
     * when VPN is enabled, and opens directly otherwise. It then adds the cookie, the TLS setup
     * for https and the kit user agent.
     */
    private HttpURLConnection buildHttpUrlConnection(String downloadUrl, String cookie)
            throws IOException {
        URL url = new URL(downloadUrl);
        Uri uri = Uri.parse(downloadUrl);
        String host = uri.getHost();
        int port = uri.getPort();
        if ((port == -1)) {
            boolean isStartWith = downloadUrl.startsWith("https");
        }
        HttpURLConnection httpURLConnection = null;
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
            String chars = "@#&=*+-_.,:!?()/~'%";
            // Encodes characters outside the allowed set while leaving URL punctuation such as
            // '/', ':' and '%' as it is, so existing %XX escapes are not encoded twice.
            String encode = Uri.encode(downloadUrl, chars);
            httpURLConnection = MXKit.getInstance().setHttpURLConnectionProxy(new URL(encode));
        } else {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }

        if (cookie != null && !"".equals(cookie)) {
            httpURLConnection.setRequestProperty("Cookie", cookie);
        }
        //https
        if (downloadUrl.startsWith("https")) {
            // Installs a TLS socket factory backed by the kit trust store as the process-wide
            // default, then applies it and the default hostname verifier to this connection. Any
            // failure is printed, and the connection keeps whatever was set before it.
            try {
                KeyStore ks = KeyStoreUtils.getTrustStore(mContext);
                TrustManager[] tm = {new MXCustomTrustManager(ks)};
                SSLContext sslContext = SSLContext.getInstance("TLS");

                sslContext.init(null, tm, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(
                        new MXTls12SocketFactory(sslContext.getSocketFactory()));
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(
                        HttpsURLConnection.getDefaultSSLSocketFactory());

                ((HttpsURLConnection) httpURLConnection)
                        .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cookie != null && !"".equals(cookie)) {
            httpURLConnection.setRequestProperty("Cookie", cookie);
        }
        addMXUseAgent(httpURLConnection);
        return httpURLConnection;
    }

    private void addMXUseAgent(HttpURLConnection httpURLConnection) {
        String userAgent = MXKit.getInstance().getUseragent();
        httpURLConnection.setRequestProperty("User-Agent", userAgent);
    }

    /**
     * getResponseCode sends the request, so this call makes the first network round trip.
     */
    private boolean isConnectSuccess(HttpURLConnection httpURLConnection) throws IOException {
        return httpURLConnection.getResponseCode() == 200;
    }

    /**
     * Requires storage mounted for reading and writing; read-only media also fails this check.
     */
    private boolean isMountedSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Call this before startDownload, since mContext feeds the VPN check, the token lookup, the
     * domain lookup and the error strings.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Callbacks run synchronously on the thread that calls startDownload. onDownloadStart comes
     * first, then zero or more onDownloading calls, then onDownloadComplete once after a full
     * copy.
     */
    public interface DownloadListener {

        void onDownloadStart(FilePO filePO);

        void onDownloading(long progress, boolean isCanProgress);

        void onDownloadComplete(File saveFile);

    }

}
