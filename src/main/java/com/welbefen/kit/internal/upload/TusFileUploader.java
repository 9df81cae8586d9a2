/*
 * Supplies the two server calls that bracket a resumable upload driven by BaseTusFileUploader: a
 * pre-upload registration carrying the file name and size, and a post-upload notice carrying the
 * fingerprint and file pointer of the wrapper's FilePO. Both return false without sending anything
 * once the inherited stopFlag is set. Otherwise each queues an MXHttpClientAsync POST and returns
 * true before it completes. Replies are converted to FilePO lists and handed to the shared
 * mCallBack, and failures are forwarded unchanged.
 */
package com.welbefen.kit.internal.upload;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.BaseCallBack;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TusFileUploader extends BaseTusFileUploader {


    @Override
    protected boolean onPreTusUploadFile(final UploadFileWrapper fileInfo, BaseCallBack viewCallBack) {
        if (stopFlag)
        //已停止上传时不再执行
        {
            // False tells the caller that no request was queued.
            return false;
        }
        RequestParams params = new RequestParams();
        params.setHeaders(null);
        params.setRequestType(MXMethod.POST);
        params.setWbinterface(MXInterface.UPLOAD_FILE_PRE_UPLOAD);

        List<NameValuePair> list = new ArrayList<NameValuePair>();

        // Same name fallback as HttpUploadConnection.doPost, but sent unencoded as a form field.
        String fileName = fileInfo.getUploadFile().getFileName();

        if (fileName == null) {
            fileName = fileInfo.getUploadFile().getFile().getName();
        }
        list.add(new BasicNameValuePair("file_name", fileName));
        // The full file length in bytes, not the segment size.
        list.add(new BasicNameValuePair("file_size", String.valueOf(fileInfo.getFileLength())));

        params.setParams(list);

        MXHttpCallBack back = new MXHttpCallBack() {


            @Override
            public void success(Object object) {
                if (object != null) {
                    ArrayList<FilePO> files = null;
                    ArrayList<String> ids = new ArrayList<String>();
                    // collectionConvert turns the reply into FilePO objects before they reach
                    // mCallBack.
                    files = (ArrayList<FilePO>) new FilePO().collectionConvert(object, FilePO.class);
                    String nameId;

                    for (FilePO file : files) {
                        nameId = String.format("uploaded_file:%d", file.getId());
                        ids.add(nameId);
                    }
                    mCallBack.success(files);
                } else {
                    // An empty reply is still reported as success, with null, not as a failure.
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        // The view callback must be attached before execute so the async task can reach it.
        back.setViewCallBack(viewCallBack);
        MXHttpClientAsync task = new MXHttpClientAsync(back);
        task.execute(params);
        // True only means the request was queued; the outcome arrives later through mCallBack.
        return true;
    }

    @Override
    protected boolean onPostTusUploadFile(UploadFileWrapper fileInfo, WBViewCallBack mxHttpCallBack) {
        if (stopFlag)
            //已停止上传时不再执行
        {
            return false;
        }


        RequestParams params = new RequestParams();
        params.setHeaders(null);
        params.setRequestType(MXMethod.POST);
        params.setWbinterface(MXInterface.UPLOAD_FILE_UPLOADED);

        List<NameValuePair> list = new ArrayList<NameValuePair>();

        // The FilePO must have been stored with setDownloadFile first; its fingerprint fills both
        // the uid and fingerprint fields.
        list.add(new BasicNameValuePair("uid", fileInfo.getDownloadFile().getFingerprint()));
        list.add(new BasicNameValuePair("fingerprint", fileInfo.getDownloadFile().getFingerprint()));
        list.add(new BasicNameValuePair("file_pointer", fileInfo.getDownloadFile().getFile_pointer()));

        params.setParams(list);

        MXHttpCallBack back = new MXHttpCallBack() {


            @Override
            public void success(Object object) {
                if (object != null) {
                    ArrayList<FilePO> files = null;
                    ArrayList<String> ids = new ArrayList<String>();
                    files = (ArrayList<FilePO>) new FilePO().collectionConvert(object, FilePO.class);
                    String nameId;

                    for (FilePO file : files) {
                        nameId = String.format("uploaded_file:%d", file.getId());
                        ids.add(nameId);
                    }
                    mCallBack.success(files);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        // Unlike the pre-upload call, the view callback is supplied by the caller as a
        // WBViewCallBack.
        back.setViewCallBack(mxHttpCallBack);
        MXHttpClientAsync task = new MXHttpClientAsync(back);
        task.execute(params);
        return true;

    }


}
