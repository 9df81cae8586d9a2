/*
 * Shadows tus-java-client 0.5.0's TusClient (same name; stubs come before the jar on the class path)
 * to give the project's callers two members that the served client lacks, setVpnEnable and the static
 * setTrustKeystore. Written from the callers and the tus 1.0.0 protocol, handing the chunk uploads on
 * to the jar's TusUploader (which calls prepareConnection and uploadFinished here). Only the members
 * that the project and the jar's other classes call are here.
 */
package io.tus.java.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TusClient {
    public static final String TUS_VERSION = "1.0.0";

    private static volatile SSLSocketFactory trustedSocketFactory;

    private URL uploadCreationURL;
    private TusURLStore urlStore;
    private Map<String, String> headers = new HashMap<>();
    /** null: the JVM's own proxy choice; Proxy.NO_PROXY: straight to the server. */
    private Proxy proxy;

    public TusClient() {
    }

    /**
     * With the VPN on, connections take the JVM's proxy choice (where the app's tunnel registers);
     * with it off they go straight to the server.
     */
    public void setVpnEnable(boolean vpnEnable) {
        proxy = vpnEnable ? null : Proxy.NO_PROXY;
    }

    /** HTTPS connections of every TusClient trust the certificates in this key store. */
    public static void setTrustKeystore(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        trustedSocketFactory = context.getSocketFactory();
    }

    public void setUploadCreationURL(URL uploadCreationURL) {
        this.uploadCreationURL = uploadCreationURL;
    }

    public void enableResuming(TusURLStore urlStore) {
        this.urlStore = urlStore;
    }

    public void disableResuming() {
        urlStore = null;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    /** Called by the jar's TusUploader on each of its connections, and here on ours. */
    public void prepareConnection(HttpURLConnection connection) {
        connection.addRequestProperty("Tus-Resumable", TUS_VERSION);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            connection.addRequestProperty(h.getKey(), h.getValue());
        }
        if (trustedSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(trustedSocketFactory);
        }
    }

    /** Called by the jar's TusUploader when the whole file is sent; the stored URL is kept. */
    protected void uploadFinished(TusUpload upload) {
    }

    private HttpURLConnection open(URL url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
        connection.setRequestMethod(method);
        prepareConnection(connection);
        return connection;
    }

    private TusUploader uploader(TusUpload upload, URL url, long offset) throws IOException {
        TusUploader uploader = new TusUploader(this, upload, url, upload.getTusInputStream(), offset);
        uploader.setProxy(proxy);
        return uploader;
    }

    /** POSTs a new upload to the creation URL and returns an uploader for the Location it answers. */
    public TusUploader createUpload(TusUpload upload) throws ProtocolException, IOException {
        HttpURLConnection connection = open(uploadCreationURL, "POST");
        connection.addRequestProperty("Upload-Length", Long.toString(upload.getSize()));
        String metadata = upload.getEncodedMetadata();
        if (metadata != null && metadata.length() > 0) {
            connection.addRequestProperty("Upload-Metadata", metadata);
        }
        connection.connect();
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new ProtocolException("unexpected status code (" + code + ") while creating upload", connection);
        }
        String location = connection.getHeaderField("Location");
        if (location == null || location.length() == 0) {
            throw new ProtocolException("missing upload URL in response for creating upload", connection);
        }
        URL uploadURL = new URL(uploadCreationURL, location);
        if (urlStore != null && upload.getFingerprint() != null) {
            urlStore.set(upload.getFingerprint(), uploadURL);
        }
        return uploader(upload, uploadURL, 0);
    }

    /**
     * With resuming on and a URL stored for the upload's fingerprint, asks the server (HEAD) how much
     * it holds and goes on from there; otherwise, or when the server no longer knows the upload,
     * creates a new one.
     */
    public TusUploader resumeOrCreateUpload(TusUpload upload) throws ProtocolException, IOException {
        URL stored = urlStore == null || upload.getFingerprint() == null ? null : urlStore.get(upload.getFingerprint());
        if (stored != null) {
            HttpURLConnection connection = open(stored, "HEAD");
            connection.connect();
            int code = connection.getResponseCode();
            String offset = connection.getHeaderField("Upload-Offset");
            if (code >= 200 && code < 300 && offset != null && offset.length() > 0) {
                return uploader(upload, stored, Long.parseLong(offset.trim()));
            }
            urlStore.remove(upload.getFingerprint());
        }
        return createUpload(upload);
    }
}
