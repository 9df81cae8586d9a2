/*
 * Uploads a list of files one at a time with the tus resumable-upload protocol and reports
 * progress, per-file completion, failure and overall completion through an UploadCallback. upload
 * stores the context, params, list and callback, then calls uploadNext, which picks the first file
 * that is not complete, failed or cancelled and passes it to continueUpload. continueUpload starts
 * an AsyncTask whose background work runs uploadToServer, and that spawns a plain thread for the
 * blocking tusUpload. Subclasses can hook in before and after the transfer through
 * onPreTusUploadFile and onPostTusUploadFile. A shared stopFlag is checked at each stage and
 * between chunks, and each finished file calls uploadNext again, so the list advances by chaining
 * rather than by a loop.
 */
package com.welbefen.kit.internal.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.BaseCallBack;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.KeyStoreUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import io.tus.android.client.TusAndroidUpload;
import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.ProtocolException;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseTusFileUploader {
    protected HttpFileUploader.UploadCallback callBack;
    protected UploadThread uploadingThread;
    /**
     * Read from background threads; set to true by stopUpload and reset to false only by upload.
     */
    protected boolean stopFlag=false;
    protected Context mContext;
    protected String LOGTAG = "TusFileUploader";
    /**
     * Shared by every status and progress method; entries have their status changed from
     * background threads while the UI thread reads them.
     */
    protected List<UploadFileWrapper> uploadFileInfos;
    protected RequestParams requestParams;


    /**
     * When true, tusUpload overrides the authorization entry and disables resuming for the upload.
     */
    private boolean isDiagnosis=false;

    /**
     * Resets stopFlag, so an uploader that was stopped can be started again; fileInfos must be
     * non-null because every status method iterates it.
     */
    public void upload(Context context, List<UploadFileWrapper> fileInfos, RequestParams requestParams, HttpFileUploader.UploadCallback callBack) {
        Log.i(LOGTAG, "[upload]");
        mContext = context;
        stopFlag=false;
        this.callBack = callBack;
        this.requestParams=requestParams;
        uploadFileInfos = fileInfos;
        uploadNext();

    }

    /**
     * Cancelled files count as finished here, so a list of only complete and cancelled entries is
     * done, and an empty list is done at once.
     */
    protected boolean isComplete(){
        for(UploadFileWrapper uploadFileWrapper:uploadFileInfos){
            if(uploadFileWrapper.getUpluadStatus()!= UploadFileWrapper.UPLOAD_STATUS_COMPLETE&&uploadFileWrapper.getUpluadStatus()!= UploadFileWrapper.UPLOAD_STATUS_CANCEL)
                return false;
        }

        return true;
    }
    /**
     * Gives the first cancelled entry or null; uploadNext passes it to onComplete when it finds
     * nothing left to send.
     */
    protected UploadFileWrapper getCanceledFileWrapper(){
        for(UploadFileWrapper uploadFileWrapper:uploadFileInfos){
            if(uploadFileWrapper.getUpluadStatus()== UploadFileWrapper.UPLOAD_STATUS_CANCEL)
                return uploadFileWrapper;
        }

        return null;
    }

    protected void uploadNext(){
        Log.i(LOGTAG, "[uploadNext]");
        if(stopFlag){
            return;
        }
        if (isComplete()) {
            callBack.onComplete(getCanceledFileWrapper());
            return;
        }

        // At most one upload is started per call because of the break after continueUpload; later
        // files start only when this one succeeds and calls uploadNext again.
        for (UploadFileWrapper fileInfo : uploadFileInfos) {
            if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_COMPLETE) continue;

            // ready runs before the completion check, so the isComplete test below sees whatever
            // state it sets.
            fileInfo.ready();
            if (fileInfo.isComplete() || fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_COMPLETE) {
                Log.i(LOGTAG, "[uploadNext]fileInfo.isComplete():"+fileInfo.isComplete());
                fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_COMPLETE);

                // If marking this file finished completes the list, onComplete fires with this
                // file; the loop still continues, but any remaining entries are complete or
                // cancelled and are skipped.
                if (isComplete()) {
                    callBack.onComplete(fileInfo);
                }
                continue;
            }

            // Failed files are skipped and not retried, so a list holding a failed entry never
            // reaches isComplete through this method.
            if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_FAIL||fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
                continue;
            }

            continueUpload(fileInfo);
            break;
        }
    }

    /**
     * Replaces any earlier task and reports onProgress once before starting, so the caller can
     * show this file as current before any bytes are sent.
     */
    protected void continueUpload(UploadFileWrapper fileInfo){
        Log.i(LOGTAG, "[continueUpload]");
        if(stopFlag){
            return;
        }
        if (uploadingThread != null) {
            uploadingThread.cancel(true);

            uploadingThread = null;
        }
        callBack.onProgress(fileInfo);
        uploadingThread=new UploadThread();
        uploadingThread.execute(fileInfo);
    }

    /**
     * Returning false means the hook did not take over, and uploadToServer starts the transfer
     * itself with a new FilePO.
     */
    protected boolean onPreTusUploadFile(final UploadFileWrapper fileInfo, final BaseCallBack viewCallBack){
        return false;
    }

    /**
     * Returning false means the base class marks the file complete itself; a subclass returning
     * true must later drive the given callback.
     */
    protected boolean onPostTusUploadFile(final UploadFileWrapper fileInfo, final WBViewCallBack mxHttpCallBack){
        return false;
    }


    public void uploadToServer(final UploadFileWrapper fileInfo) {
        Log.i(LOGTAG, "[uploadToServer]");
        // With no network the file is reported through callBack.onFail with code -1 and its status
        // is left unchanged.
        if (mContext != null && !WBSysUtils.isNetworkConnected(mContext)) {
            MXError mxError = new MXError();
            mxError.setErrorCode(-1);
            mxError.setMessage(mContext.getString(R.string.mx_error_no_network));
            Log.i(LOGTAG, "[uploadToServer]network not Connect!!!!!!!!!!");
            callBack.onFail(fileInfo, mxError);
            return;

        }

        // Reached only if onPostTusUploadFile hands it on; on success it marks the file complete
        // and either finishes the list or advances it.
        final WBViewCallBack postFileWBViewCallBack=new WBViewCallBack(mContext) {
            @Override
            public void success(Object data) {
                super.success(data);
                fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_COMPLETE);
                callBack.onSingleComplete(fileInfo, null);
                if (isComplete()) {
                    callBack.onComplete(fileInfo);
                } else {
                    uploadNext();
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                onFail(fileInfo, error);
            }
        };


        // tusUpload calls success on this after uploader.finish, with the wrapper as data.
        final WBViewCallBack tusUploadWBViewCallBack=new WBViewCallBack(mContext) {
            @Override
            public void success(Object data) {

                if(!onPostTusUploadFile(fileInfo,postFileWBViewCallBack)){
                    fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_COMPLETE);
                    callBack.onSingleComplete(fileInfo, null);
                    if (isComplete()) {
                        callBack.onComplete(fileInfo);
                    } else {
                        uploadNext();
                    }
                }

            }

            @Override
            public void failure(MXError error) {
                onFail(fileInfo, error);
            }
        };

        // If the pre-hook takes over, its success must deliver an ArrayList of FilePO whose first
        // element becomes the download record; an empty list starts no transfer and makes no
        // callback.
        if(!onPreTusUploadFile(fileInfo,new WBViewCallBack(mContext){
            @Override
            public void success(Object data) {
                if(data==null){
                    // Null data is reported as a failure with a null error.
                    onFail(fileInfo,null);
                    return;
                }
                ArrayList<FilePO> results = (ArrayList<FilePO>) data;
                if (!results.isEmpty()) {
                    FilePO filePO = results.get(0);

                    fileInfo.setDownloadFile(filePO);
                    new Thread() {
                        @Override
                        public void run() {
                            if(stopFlag){
                                return;
                            }
                            tusUpload(fileInfo,tusUploadWBViewCallBack);
                        }
                    }.start();
                }
            }

            @Override
            public void failure(MXError error) {
                onFail(fileInfo, error);
            }
        })){
            // The fresh FilePO gives tusUpload a download record on which to set the fingerprint.
            fileInfo.setDownloadFile(new FilePO());
            new Thread() {
                @Override
                public void run() {
                    if(stopFlag){
                        return;
                    }
                    tusUpload(fileInfo,tusUploadWBViewCallBack);
                }
            }.start();
        }

    }

    private void tusUpload(UploadFileWrapper fileInfo,WBViewCallBack mxHttpCallBack){
        try {
            //Create a new TusClient instance
            UserToken userToken = null;
            try {
                // If the token cannot be read it stays null, and then no headers at all are given
                // to the client.
                userToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
            } catch (Exception e) {
                e.printStackTrace();
            }

            final TusClient client = new TusClient();
            client.setVpnEnable(MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext));
            try {
                TusClient.setTrustKeystore(KeyStoreUtils.getTrustStore(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }

            client.setUploadCreationURL(getUrl());

            // The store keeps each upload's server URL in the "tus" preferences, letting
            // resumeOrCreateUpload continue a partly sent file after a restart.
            SharedPreferences pref = mContext.getSharedPreferences("tus", Context.MODE_PRIVATE);
            client.enableResuming(new TusPreferencesURLStore(pref));

            //Add custom headers to the request
            Map<String, String> customHeaders = new HashMap<>();
            if(userToken != null) {
                customHeaders.put("AUTHORIZATION", "Bearer " + userToken.getAccess_token());

                //add custom headers by cloud client.
                if (getUrl() != null) {
                    // Headers from MXKit are merged after the authorization entry, so one with the
                    // same key replaces it.
                    HashMap<String, String> headers = MXKit.getInstance().getCustomHeaders(getUrl().toString());
                    if (headers != null && headers.size() > 0) {
                        Set<Map.Entry<String, String>> headEntries = headers.entrySet();
                        for (Map.Entry<String, String> hitem : headEntries) {
                            customHeaders.put(hitem.getKey(), hitem.getValue());
                        }
                    }
                }

                client.setHeaders(customHeaders);
            }

            if (isDiagnosis) {
                customHeaders.put("AUTHORIZATION", "Bearer " + "1111111111111111");
                client.disableResuming();
            }

            TusUpload upload = new TusAndroidUpload(fileInfo.getUploadFile().getFile(), mContext);

            try {
                // Create a new upload
                TusUploader uploader = client.resumeOrCreateUpload(upload);

                final long totalBytes = upload.getSize();

                int chunkSize= MXKit.getInstance().getKitConfiguration().getUploadChunkSize(mContext);
                // Each uploadChunk call writes 20 KiB, while the configured size caps the bytes
                // sent in one HTTP request.
                uploader.setChunkSize(20*1024);
                uploader.setRequestPayloadSize(chunkSize);
                // uploadChunk returns the bytes written, or -1 once the file is fully sent;
                // stopFlag is checked before each chunk. Example: 5,000,000 of 20,000,000 bytes
                // gives progress 25.
                while (!stopFlag&&uploader.uploadChunk() > 0) {
                    final long uploadedBytes = uploader.getOffset();
                    fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_UPLOADING);
                    fileInfo.updateProgress((int) (uploadedBytes * 100 / totalBytes));
                    fileInfo.setEndIndex(uploadedBytes);
                    callBack.onProgress(fileInfo);
                }

                // A stop returns without finish or any callback, leaving the status as uploading;
                // the stored URL allows a later resume.
                if (stopFlag) {
                    return;
                }
                URL uploadUrl = uploader.getUploadURL();
                String fingerprint = uploadUrl.getPath();

                // The last path segment of the upload URL is used as the fingerprint
                if (!TextUtils.isEmpty(fingerprint) && fingerprint.split("/").length > 0) {
                    String[] segments = fingerprint.split("/");
                    fileInfo.getDownloadFile().setFingerprint(segments[segments.length - 1]);
                }

                uploader.finish();

                mxHttpCallBack.success(fileInfo);
            } catch (ProtocolException e) {
                MXError mxError = new MXError();
                mxError.setMessage(e.getMessage());
                mxError.setErrorCode(1004);
                callBack.onFail(fileInfo,mxError);
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
            uploadingThread.cancel(true);

            MXError mxError = new MXError();
            mxError.setMessage(e.toString());
            mxHttpCallBack.failure(mxError);
        }
    }

    private URL getUrl() {
        URL url = null;
        MXInterface mxinterface = requestParams.getWbinterface();

        String urlStr = TextUtils.isEmpty(requestParams.getHttpUrl()) ? null : requestParams
                .getHttpUrl();
        if (urlStr == null && mxinterface != null && mxinterface.getFormatFace() != null) {
            String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
            if (mxinterface.getFormatFace() != null
                    && !TextUtils.isEmpty(mxinterface.getFormatFace())
                    && !mxinterface.getFormatFace().startsWith("http")) {
                urlStr = serverUrl + mxinterface.getFormatFace();
            } else {
                urlStr=mxinterface.getFormatFace();
            }
        }

        try {
            url = new URL(urlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }


    /**
     * Sums sent bytes over total lengths: 30 of 100 and 0 of 200 gives 30 * 100 / 300 = 10. The
     * early return covers nothing sent yet.
     */
    public int getGlobalProgress() {
        long uploadedLength = 0l;
        long totalLength = 0l;
        for (UploadFileWrapper uploadFile : uploadFileInfos) {
            uploadedLength += uploadFile.getEndIndex();
            totalLength += uploadFile.getFileLength();
        }

        if (uploadedLength == 0) {
            return 0;
        }
        return (int) (uploadedLength * 100l / totalLength);
    }

    /**
     * Counts finished files, not cancelled ones: two finished of five gives "2/5".
     */
    public String getIndicator() {
        int stage = 0;
        for (UploadFileWrapper fileInfo : uploadFileInfos) {
            if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_COMPLETE || fileInfo.isComplete()) {
                stage++;
            }
        }

        if (stage < uploadFileInfos.size()) {
            return stage + "/" + uploadFileInfos.size();
        }
        return uploadFileInfos.size() + "/" + uploadFileInfos.size();
    }


    /**
     * Only sets the flag; a chunk already being written completes before the loop sees it.
     */
    public void stopUpload(){
        Log.i(LOGTAG, "[stopUpload]");
        stopFlag=true;
    }
    /**
     * The callback runs before the status becomes failed, so it still sees the previous status.
     */
    private void onFail(UploadFileWrapper fileInfo, MXError mxError){
        Log.i(LOGTAG, "[onFail]");
        callBack.onFail(fileInfo,mxError);
        fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_FAIL);
    }



    /**
     * Used only to move uploadToServer off the calling thread; its result is always null and
     * ignored.
     */
    private class UploadThread extends AsyncTask<UploadFileWrapper, Void, UploadFileWrapper> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected UploadFileWrapper doInBackground(UploadFileWrapper... params) {
            Log.i(LOGTAG, "[doInBackground]");
            UploadFileWrapper fileInfo = params[0];

            uploadToServer(fileInfo);

            return null;
        }

        @Override
        protected void onPostExecute(UploadFileWrapper fileInfo) {

        }

    }

    /**
     * Must be set before tusUpload reads the flag to take effect for that file.
     */
    public void setDiagnosis(boolean diagnosis) {
        isDiagnosis = diagnosis;
    }

}
