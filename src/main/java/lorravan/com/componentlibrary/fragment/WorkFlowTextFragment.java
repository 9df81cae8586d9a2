/*
 * Lets the user fetch and open the body file of the document shown by a WorkFlowFormDetalActivity
 * host. initViews builds a DocInfoParameters from the host's document fields and the app_id
 * argument. The button then either opens a file already downloaded or posts those parameters to
 * the downloadDocFile endpoint. success starts a DownloadManager transfer only when the reply says
 * the server-side file is finished and includes its info. Progress shows in the download row until
 * onFinished or onCancel.
 */
package lorravan.com.componentlibrary.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lorravan.download.DownloadListner;
import com.lorravan.download.DownloadManager;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.entity.DocFileInfo;
import lorravan.com.componentlibrary.entity.DownFilesIsFinishResultInfo;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocInfoParameters;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.AppIntentUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.io.File;

/**
 * 流程详情的正文页（宿主须为 WorkFlowFormDetalActivity）：点击“下载”向服务器查询正文文件是否就绪，
 * 就绪后下载到本地文档缓存目录，下载完成后按钮变为“查看”，用本机应用打开正文。
 */
public class WorkFlowTextFragment extends MyBaseFragment implements ObserverCallBackType {
    private static final String REQUEST_DOCFILE = "workflowDocFile";
    private String app_id;
    private Button btnDownload;
    private LinearLayout layoutDownload;
    private ProgressBar progressBar;
    private TextView tvTip;
    private DocInfoParameters mParameters;
    /**
     * Kept for getFinalRequestValue, which needs the URL of the request being answered.
     */
    private String docFileUrl;
    /**
     * Target of the current or most recent download; it is null until a download starts and again
     * after a cancel.
     */
    private File docFile;
    /**
     * One manager per fragment; each transfer is added and then started by its URL.
     */
    private final DownloadManager downloadManager = new DownloadManager();

    /**
     * The system re-creates the fragment through this one, for example when the screen turns; app_id
     * then comes back from the arguments.
     */
    public WorkFlowTextFragment() {
    }

    /**
     * The id goes only into the arguments; initViews reads it from there for both constructors.
     */
    public WorkFlowTextFragment(String app_id) {
        Bundle args = new Bundle();
        args.putString("app_id", app_id);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text;
    }

    @Override
    protected void initViews() {
        app_id = getArguments() == null ? null : getArguments().getString("app_id");
        // The cast requires the detail activity as host. The parameters below copy its document
        // fields once, when the view is created.
        WorkFlowFormDetalActivity host = (WorkFlowFormDetalActivity) getActivity();
        TextView tvContent = (TextView) findViewById(R.id.textview_text_content);
        tvContent.setText(host.docTitle);
        btnDownload = (Button) findViewById(R.id.btn_text_download);
        layoutDownload = (LinearLayout) findViewById(R.id.linearlayout_text_download);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_text_download);
        tvTip = (TextView) findViewById(R.id.textview_text_tip);
        // The share button is hidden, and the progress row stays hidden until a download starts.
        findViewById(R.id.btn_text_share).setVisibility(View.GONE);
        layoutDownload.setVisibility(View.GONE);

        mParameters = new DocInfoParameters();
        mParameters.userId = OAConText.getInstance(getActivity()).UserID;
        mParameters.appId = app_id;
        mParameters.docId = host.docId;
        mParameters.flowId = host.flowId;
        mParameters.systemCode = host.docType;
        mParameters.appVersionId = host.app_version_id;
        mParameters.downloadType = host.downloadType;
        // The attachment id is filled in only when the host already holds a loaded document
        // result.
        if (host.mDocResultInfo != null && host.mDocResultInfo.getResult() != null) {
            mParameters.docAttachmentID = host.mDocResultInfo.getResult().getDocAttachmentID();
        }
        btnDownload.setText("下载");
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a download has created the file, the button opens it instead of asking the
                // server again.
                if (docFile != null && docFile.exists()) {
                    AppIntentUtil.openFile(getActivity(), docFile.getAbsolutePath());
                    return;
                }
                docFileUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/downloadDocFile";
                AnsynHttpRequest.requestByPostWithToken(getActivity(), mParameters, docFileUrl, CHTTP.POSTWITHTOKEN,
                        WorkFlowTextFragment.this, REQUEST_DOCFILE, LogManagerEnum.APP_DOWN_LOAD_DOC.functionCode);
            }
        });
    }

    @Override
    public void success(String result, int type, String requestName) {
        if (!REQUEST_DOCFILE.equals(requestName) || getActivity() == null) {
            return;
        }
        String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(getActivity(), result, type, docFileUrl,
                mParameters, this, requestName, LogManagerEnum.APP_DOWN_LOAD_DOC.functionCode);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        DownFilesIsFinishResultInfo info = JSONObject.parseObject(json, DownFilesIsFinishResultInfo.class);
        // A missing part of the reply, or a file the server has not finished preparing, shows the
        // retry toast and starts nothing.
        if (info == null || info.getResult() == null || !info.getResult().isFinished() || info.getResult().getDocFileInfoResult() == null) {
            Toast.makeText(getActivity(), "服务器文件还未下载完成，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        startDownload(info.getResult().getDocFileInfoResult());
    }

    private void startDownload(DocFileInfo fileInfo) {
        // Files are grouped per app: the cache folder, then app_id, then the file name from the
        // reply.
        String savePath = CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + File.separator + app_id + File.separator;
        // docFile is set before the transfer starts; this field is what the button checks on the
        // next click.
        docFile = new File(savePath, fileInfo.getFielName());
        layoutDownload.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        downloadManager.add(fileInfo.getDownloadURL(), savePath, fileInfo.getFielName(), new DownloadListner() {
            @Override
            public void onFinished() {
                layoutDownload.setVisibility(View.GONE);
                btnDownload.setText("查看");
            }

            @Override
            public void onProgress(float progress) {
                // Scaled by 100 to the bar's maximum: 0.4567 sets the bar to 45, since the cast
                // truncates, and the tip to 45.67%.
                progressBar.setProgress((int) (progress * 100));
                tvTip.setText("正文下载中:" + String.format("%.2f", progress * 100) + "%");
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onCancel() {
                layoutDownload.setVisibility(View.GONE);
                // Clearing docFile makes the next click query the server again instead of opening
                // whatever is on disk.
                docFile = null;
                Toast.makeText(getActivity(), "正文下载失败", Toast.LENGTH_SHORT).show();
            }
        });
        // download is called with the same URL that add registered together with the listener.
        downloadManager.download(fileInfo.getDownloadURL());
    }

    @Override
    public void fail(String result, int type, String requestName) {
        // Failures of other requests are ignored.
        if (REQUEST_DOCFILE.equals(requestName) && getActivity() != null) {
            Toast.makeText(getActivity(), "正文获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void notNetwork() {
        // This is not tied to a request name, so any no-network report shows the toast.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callbackMainUI(String value) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
