/*
 * Uploads a list of files either through a chunked Tus uploader or through a one-file-at-a-time
 * fallback built on HttpUploadConnection. upload uses Tus when it is not disabled and the
 * configured chunk size is positive. A Tus failure with error code 1004 restores the request's
 * original interface and falls back to the normal path, unless Tus was forced. The normal path
 * keeps the files, params and callback in fields; uploadNext picks the next unfinished file and an
 * AsyncTask calls uploadToServer, whose progress callback re-enters continueUpload until that file
 * is done. A null tusFileUploader marks the normal path for the progress and indicator getters.
 */
package com.welbefen.kit.internal.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HttpFileUploader {
  private String LOGTAG = "HttpFileUploader";

  /**
   * Serves callers and also wraps the Tus and connection callbacks internally, so each event
   * passes through these methods before reaching the caller.
   */
  public interface UploadCallback {
    void onProgress(UploadFileWrapper fileInfo);

    void onSingleComplete(UploadFileWrapper fileInfo, String fileKey);

    void onComplete(UploadFileWrapper fileInfo);

    void onFail(UploadFileWrapper fileInfo, MXError err);

    void onReupload(UploadFileWrapper fileInfo);
  }

  public interface UploadUiCallback {
    void onProgress(UploadFileWrapper fileInfo, int progress, String indicator);

    void onComplete(ArrayList<String> fileKeys, List<UploadFileWrapper> uploadSuccessFiles);

    void onFail(UploadFileWrapper fileInfo, MXError err);

  }

  private UploadThread uploadingThread;
  private List<UploadFileWrapper> uploadFileInfos;
  private HttpUploadConnection httpUploadConnection;
  private RequestParams requestParams;
  private UploadCallback callBack;
  private Context mContext;
  private BaseTusFileUploader tusFileUploader;
  private MXInterface orginMXInterface;
  /**
   * Set by stopUpload and cleared by doNormalUpload; uploadNext and continueUpload check it, so a
   * stop takes effect at the next step rather than mid-request.
   */
  private boolean stopFlag = false;
  private boolean disableTus = false;
  private boolean isDiagnosis = false;

  public void upload(Context context, List<UploadFileWrapper> fileInfos, RequestParams params,
      final UploadCallback callBack) {
    Log.i(LOGTAG, "[upload]");
    // A positive chunk size selects the Tus path; zero or less, or disableTus, selects the
    // sequential path.
    if (!disableTus
        && MXKit.getInstance().getKitConfiguration().getUploadChunkSize(context) > 0) {
      doTusUpload(context, fileInfos, params, false, callBack);
    } else {
      doNormalUpload(context, fileInfos, params, callBack);
    }
  }

  public void upload(Context context, List<UploadFileWrapper> fileInfos, RequestParams params,
      boolean onlyUseTus, final UploadCallback callBack) {
    // Forcing Tus skips the disableTus and chunk-size checks, and a 1004 failure is then reported
    // instead of falling back.
    if (onlyUseTus) {
      doTusUpload(context, fileInfos, params, true, callBack);
    } else {
      upload(context, fileInfos, params, callBack);
    }
  }

  private void doTusUpload(final Context context, final List<UploadFileWrapper> fileInfos,
      final RequestParams params, final boolean onlyUseTus, final UploadCallback callBack) {
    if (onlyUseTus) {
      tusFileUploader = new BaseTusFileUploader();
    } else {
      // The caller's interface is saved before UPLOAD_FILE_TUS replaces it, so the 1004 fallback
      // can put it back for the normal path.
      orginMXInterface = params.getWbinterface();
      params.setWbinterface(MXInterface.UPLOAD_FILE_TUS);
      tusFileUploader = new TusFileUploader();
    }

    UploadCallback tusUploadCallback = new UploadCallback() {
      @Override
      public void onProgress(UploadFileWrapper fileInfo) {
        callBack.onProgress(fileInfo);
      }

      @Override
      public void onSingleComplete(UploadFileWrapper fileInfo, String fileKey) {
        callBack.onSingleComplete(fileInfo, fileKey);
      }

      @Override
      public void onComplete(UploadFileWrapper fileInfo) {
        callBack.onComplete(fileInfo);
      }

      @Override
      public void onFail(UploadFileWrapper fileInfo, MXError err) {
        // Error 1004 resets the file to not-started before the fallback, so the normal path's
        // uploadNext treats it as pending again.
        if (err.getErrorCode() == 1004) {
          fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_NOT_START);
          //复原原始接口
          params.setWbinterface(orginMXInterface);
          if (!onlyUseTus) {
            doNormalUpload(context, fileInfos, params, callBack);
          } else {
            callBack.onFail(fileInfo, err);
          }
        } else {
          callBack.onFail(fileInfo, err);
        }
      }

      @Override
      public void onReupload(UploadFileWrapper fileInfo) {
        callBack.onReupload(fileInfo);
      }
    };
    // The diagnosis flag has to reach the uploader before upload starts, so setDiagnosis must be
    // called before upload.
    tusFileUploader.setDiagnosis(this.isDiagnosis);
    tusFileUploader.upload(context, fileInfos, params, tusUploadCallback);
  }

  private void doNormalUpload(Context context, List<UploadFileWrapper> fileInfos,
      RequestParams params, UploadCallback callBack) {
    //执行normal upload时把tusFileUploader置为null，否则globalProgress取值会有问题
    tusFileUploader = null;
    this.mContext = context;
    this.stopFlag = false;
    this.callBack = callBack;
    this.requestParams = params;
    this.uploadFileInfos = fileInfos;
    httpUploadConnection = new HttpUploadConnection(mContext);
    uploadNext();
  }

  /**
   * Counts cancelled files as finished; an empty list returns true, so uploadNext reports
   * onComplete at once with a null cancelled file.
   */
  private boolean isComplete() {
    for (UploadFileWrapper fileInfo : uploadFileInfos) {
      if (fileInfo.getUpluadStatus() != UploadFileWrapper.UPLOAD_STATUS_COMPLETE
          && fileInfo.getUpluadStatus() != UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the first cancelled file or null; uploadNext passes it to onComplete so the caller can
   * tell whether something was cancelled.
   */
  private UploadFileWrapper getCanceledFileWrapper() {
    for (UploadFileWrapper fileInfo : uploadFileInfos) {
      if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
        return fileInfo;
      }
    }

    return null;
  }

  private void uploadNext() {
    Log.i(LOGTAG, "[uploadNext]");
    if (stopFlag) {
      return;
    }
    if (isComplete()) {
      callBack.onComplete(getCanceledFileWrapper());
      return;
    }
    // Completed files are skipped; ready() may itself finish a file, hence the second completion
    // check; failed and cancelled files are skipped; the first remaining file starts and the loop
    // breaks. Example: statuses complete, fail, not-started send the third file to continueUpload.
    for (UploadFileWrapper fileInfo : uploadFileInfos) {
      if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_COMPLETE) {
        continue;
      }
      fileInfo.ready();
      if (fileInfo.isComplete()
          || fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_COMPLETE) {
        Log.i(LOGTAG, "[uploadNext]fileInfo.isComplete():" + fileInfo.isComplete());
        fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_COMPLETE);
        if (isComplete()) {
          callBack.onComplete(fileInfo);
        }
        continue;
      }
      if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_FAIL
          || fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
        continue;
      }

      continueUpload(fileInfo);
      break;
    }
  }

  private void continueUpload(UploadFileWrapper fileInfo) {
    Log.i(LOGTAG, "[continueUpload]");
    if (stopFlag) {
      return;
    }
    // A previous task is cancelled and replaced, since an AsyncTask runs only once; each chunk
    // step gets a fresh task.
    if (uploadingThread != null) {
      uploadingThread.cancel(true);
      uploadingThread = null;
    }
    callBack.onProgress(fileInfo);
    uploadingThread = new UploadThread();
    uploadingThread.execute(fileInfo);
  }

  public void uploadToServer(UploadFileWrapper fileInfo) {
    Log.i(LOGTAG, "[uploadToServer]");
    // Runs on the AsyncTask worker thread, so this no-network onFail (code -1, localized message)
    // reaches the caller there; a null context skips the check.
    if (mContext != null && !WBSysUtils.isNetworkConnected(mContext)) {
      MXError e = new MXError();
      e.setErrorCode(-1);
      e.setMessage(mContext.getString(R.string.mx_error_no_network));
      Log.i(LOGTAG, "[uploadToServer]network not Connect!!!!!!!!!!");
      callBack.onFail(fileInfo, e);
      return;
    }

    httpUploadConnection.upload(mContext, fileInfo, requestParams,
        new UploadCallback() {
          @Override
          public void onProgress(UploadFileWrapper fileInfo) {
            //每次有响应的时候就重新检查一次start和end的值
            fileInfo.seek();
            Log.i(LOGTAG, "[uploadToServer][onProgress]" + fileInfo.getProgress());
            // A live file is marked uploading and reported, and if unfinished the next chunk is
            // scheduled on the same file; a failed or cancelled file hands control to uploadNext.
            if (fileInfo.getUpluadStatus() != UploadFileWrapper.UPLOAD_STATUS_FAIL
                && fileInfo.getUpluadStatus() != UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
              fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_UPLOADING);
              callBack.onProgress(fileInfo);
              if (!fileInfo.isComplete()) {
                continueUpload(fileInfo);
              }
            } else {
              uploadNext();
            }
          }

          @Override
          public void onSingleComplete(UploadFileWrapper fileInfo, String fileKey) {
            Log.i(LOGTAG, "[onSingleComplete]");
            fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_COMPLETE);
            callBack.onSingleComplete(fileInfo, fileKey);
            // The last file finishing forwards completion through this anonymous callback's
            // onComplete; otherwise the next file starts.
            if (isComplete()) {
              onComplete(fileInfo);
            } else {
              uploadNext();
            }
          }

          @Override
          public void onComplete(UploadFileWrapper fileInfo) {
            Log.i(LOGTAG, "[onComplete]");
            callBack.onComplete(fileInfo);
          }

          @Override
          public void onFail(UploadFileWrapper fileInfo, MXError err) {
            Log.i(LOGTAG, "[onFail]");
            // The caller hears of the failure before the status changes, and nothing here calls
            // uploadNext, so remaining files are not started from this path.
            callBack.onFail(fileInfo, err);
            fileInfo.updateStatus(UploadFileWrapper.UPLOAD_STATUS_FAIL);
          }

          @Override
          public void onReupload(UploadFileWrapper fileInfo) {
            // The file is reset before the caller is told, then uploadNext picks the first
            // unfinished file again.
            fileInfo.reset();
            callBack.onReupload(fileInfo);
            uploadNext();
          }
        });
  }

  /**
   * The Tus path reports its own progress; the normal path divides summed end indices by summed
   * file lengths, needing uploadFileInfos to be set. Example: ends 50 and 0 over lengths 100 and
   * 100 give 50*100/200 = 25.
   */
  public int getGlobalProgress() {
    if (tusFileUploader != null) {
      return tusFileUploader.getGlobalProgress();
    } else {
      long curLength = 0;
      long totalLength = 0;
      for (UploadFileWrapper fileInfo : uploadFileInfos) {
        curLength += fileInfo.getEndIndex();
        totalLength += fileInfo.getFileLength();
      }

      // A zero uploaded length returns 0 before the division, which also covers a total length of
      // zero.
      if (curLength == 0) {
        return 0;
      }
      return (int) (curLength * 100 / totalLength);
    }
  }

  public String getIndicator() {
    if (tusFileUploader != null) {
      return tusFileUploader.getIndicator();
    } else {
      int complete = 0;
      // A file counts as done by status or by its own isComplete, so a file finished by ready()
      // but not yet marked is included. Example: one of three done gives "1/3".
      for (UploadFileWrapper fileInfo : uploadFileInfos) {
        if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_COMPLETE
            || fileInfo.isComplete()) {
          complete++;
        }
      }

      // The count is capped at the list size, so the result never exceeds "n/n".
      if (complete < uploadFileInfos.size()) {
        return (complete + "/" + uploadFileInfos.size());
      } else {
        return (uploadFileInfos.size() + "/" + uploadFileInfos.size());
      }
    }
  }

  /**
   * Tus is stopped directly; on the normal path the flag only blocks the next uploadNext or
   * continueUpload, so a request already running still finishes.
   */
  public void stopUpload() {
    Log.i(LOGTAG, "[stopUpload]");
    if (tusFileUploader != null) {
      tusFileUploader.stopUpload();
    }
    stopFlag = true;
  }

  /**
   * Each task uploads one step of one file in the background; it returns null and onPostExecute
   * does nothing, since the connection callbacks drive the next step.
   */
  private class UploadThread extends AsyncTask<UploadFileWrapper, Void, UploadFileWrapper> {

    public UploadThread() {
      super();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected UploadFileWrapper doInBackground(UploadFileWrapper... fileInfos) {
      Log.i(LOGTAG, "[doInBackground]");
      UploadFileWrapper fileInfo = fileInfos[0];
      uploadToServer(fileInfo);
      return null;
    }

    @Override
    protected void onPostExecute(UploadFileWrapper fileInfo) {
    }

  }

  /**
   * Read only by the four-argument upload, so it affects uploads started after it is set.
   */
  public void setDisableTus(boolean disableTus) {
    this.disableTus = disableTus;
  }

  public void setDiagnosis(boolean diagnosis) {
    this.isDiagnosis = diagnosis;
  }
}
