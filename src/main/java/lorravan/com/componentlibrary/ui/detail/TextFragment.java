/*
 * Shows a document's body text in a zoomable scroll view and lets the user download, open or share
 * the document file. initValues reads the attachment and user fields from the host activity, then
 * starts a log call with "functionTextStart". Whether that call reports success or fail, the text
 * request goes to DocInfoModel. Its WordTextInfo result fills the text view and, outside
 * DetailActivity2, starts a second log call, "functionTextDoc", which leads to the file-info
 * request. The stored DownFilesIsFinishResultInfo feeds both the download button, which saves and
 * unzips the file under the cache folder for app_id, and the share dialog.
 */
package lorravan.com.componentlibrary.ui.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lorravan.download.DownloadListner;
import com.lorravan.download.DownloadManager;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.entity.DocFileInfo;
import lorravan.com.componentlibrary.entity.DocInfoParameters2;
import lorravan.com.componentlibrary.entity.DownFilesIsFinishResultInfo;
import lorravan.com.componentlibrary.entity.WordTextInfo;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.listener.ScrollViewListener;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.ui.detail.model.DocInfoModel;
import lorravan.com.componentlibrary.unit.CompressUtil;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.BaseDialog;
import lorravan.com.componentlibrary.widget.DialogCancelListener;
import lorravan.com.componentlibrary.widget.DialogConfirmListener;
import lorravan.com.componentlibrary.widget.MyAlertDialogFragment;
import lorravan.com.componentlibrary.widget.ObservableScrollView;
import lorravan.com.componentlibrary.widget.ToastInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Callbacks arrive by two routes: success and fail get log-call outcomes, keyed by the function
 * code the call was started with, while onSuccess and onFail get the model's results, told apart
 * by result type.
 */
public class TextFragment extends MyBaseFragment implements View.OnClickListener, IBaseCallback, ObserverCallBackType, ScrollViewListener {
    /**
     * Pull styles for SendAdapter.setData: 0 clears the list before adding, 1 appends to its end.
     */
    private static final int PULLDOWN_TOREFRESH = 0;
    private static final int PULLUP_TOLOADMORE = 1;

    private ObservableScrollView zoom;
    private SendAdapter mAdapter = new SendAdapter();
    private int pullStyle = PULLDOWN_TOREFRESH;
    private int mPageNum = 1;
    private boolean has_more = false;

    private LayoutInflater inflater;
    private View mEmptyView;
    private DocInfoParameters2 docInfoParameters2;
    private DocInfoModel mDocInfoModel;
    private INetWorkManager netWorkManager;
    DownloadManager downloadManager = new DownloadManager();
    /**
     * apiUrlTemp holds the file's download URL, size and name joined by "|", built in
     * ShareListener; apiUrl is that string with a "cc" or "dd" prefix and the activity's apiUrlTmp
     * appended.
     */
    String apiUrl = "", apiUrlTemp = "";
    public int curItem = 0;//分享标记,转工作组还是联系人
    /**
     * Built anew each time ShareListener runs, then completed by the confirm button of its dialog
     * before it is handed to MXAPI.
     */
    public ShareLink shareLink = null;

    /**
     * The file info of this page's document, null until onSuccess stores it. Sharing and
     * downloading both read it.
     */
    public DownFilesIsFinishResultInfo downFileResultInfo;
    private TextView mTextView_content;
    private LinearLayout mLinearLayoutOperate;//操作区域
    private LinearLayout mLinearlayout_text_download;
    /**
     * Also names the cached files: <cache>/<app_id>/<mDocAttId>.doc is checked and opened, and
     * <mDocAttId>.zip in the same folder is unzipped.
     */
    private String mDocAttId;//doc附件ID
    private boolean mDownload;//是否已下载
    private ProgressBar mProgressBar;//下载进度条
    private TextView mTextView_progress;//下载百分比
    public boolean downFileForShare = false;//用于标记第一次分享是否在下载了doc文档
    private DialogFragment mNewFragment;//删除确认DialogFragment
    /**
     * Part of every cache path; when still null at initValues it is read from the host
     * DetailActivity.
     */
    private String app_id;

    /**
     * The system re-creates the fragment through this one, for example when the screen turns;
     * initValues then takes app_id from the host activity.
     */
    public TextFragment() {
    }

    /**
     * Sets app_id up front, so initValues skips reading it from the activity.
     */
    public TextFragment(String app_id) {
        this.app_id = app_id;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflater in a field, then hands view creation to the base class.
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        initValues();
    }

    /**
     * Order matters here: app_id must be resolved first because isFileExists builds its path from
     * it, and docInfoParameters2 must be filled before the log call that leads to the text request
     * reads that field.
     */
    private void initValues() {
        if (app_id == null) {
            app_id = ((DetailActivity) getActivity()).app_id;
        }
        if (getActivity() != null) {
            // Inflated with no parent, and skipped when the fragment has no activity.
            mEmptyView = View.inflate(getActivity(), R.layout.layout_empty_view, null);
        }

        // The model gets this fragment as its listener; its results come back through onSuccess
        // and onFail.
        mDocInfoModel = new DocInfoModel(this);
        mTextView_content = (TextView) findViewById(R.id.textview_text_content);
        zoom = (ObservableScrollView) findViewById(R.id.zoom);
        // Scroll events go to onScrollChanged, which does nothing.
        zoom.setScrollViewListener(this);
        findViewById(R.id.btn_text_download).setOnClickListener(this);
        findViewById(R.id.btn_text_share).setOnClickListener(this);

        if (DetailActivity2.currentActivity) {              //DetailActivity2 中不能进行分享操作
            findViewById(R.id.btn_text_share).setEnabled(false);
            findViewById(R.id.btn_text_share).setVisibility(View.GONE);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_text_download);
        mLinearLayoutOperate = (LinearLayout) findViewById(R.id.linearlayout_text_operate);
        mLinearlayout_text_download = (LinearLayout) findViewById(R.id.linearlayout_text_download);

        mTextView_progress = (TextView) findViewById(R.id.textview_text_tip);
        // In DetailActivity2 the attachment ID is read from a field; in DetailActivity it comes
        // from a getter.
        if (DetailActivity2.currentActivity) {
            mDocAttId = ((DetailActivity2) getActivity()).mDocAttachmentID;
        } else {
            mDocAttId = ((DetailActivity) getActivity()).getMDocAttachmentID();
        }
        // The network manager comes from LogManagerProxy; its log calls are given this fragment
        // and report back through success and fail.
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
        // With a null or empty attachment ID nothing below runs. No request starts, and
        // docInfoParameters2 stays null.
        if (mDocAttId != null && mDocAttId.length() > 0) {
            // When the .doc is already cached, the button reads "查看" and onClick opens the file
            // instead of downloading it.
            mDownload = isFileExists(mDocAttId);
            if (mDownload) {
                Button btn = (Button) findViewById(R.id.btn_text_download);
                btn.setText("查看");
            }

            docInfoParameters2 = new DocInfoParameters2();
            docInfoParameters2.context = OAConText.getInstance(LorravanApplication.instance());

            if (DetailActivity2.currentActivity) {
                // split("[|]") uses a character class so the pipe is matched literally. Fields 3
                // to 8 are copied out, Kind from 7 and DocType from 8, so the string needs at
                // least nine fields or this throws ArrayIndexOutOfBoundsException; split also
                // drops trailing empty fields.
                String[] strs = ((DetailActivity2) getActivity()).apiUrl.split("[|]");
                docInfoParameters2.context.UserID = strs[3];
                docInfoParameters2.context.OA_UserId = strs[4];
                docInfoParameters2.context.OA_UserName = strs[5];
                docInfoParameters2.context.OA_UnitId = "";
                docInfoParameters2.DocId = strs[6];
                docInfoParameters2.DocType = strs[8];
                docInfoParameters2.Kind = strs[7];
            } else {
                docInfoParameters2.DocId = ((DetailActivity) getActivity()).getMDocAttachmentID();
                docInfoParameters2.DocType = ((DetailActivity) getActivity()).getDocType();
                docInfoParameters2.Kind = ((DetailActivity) getActivity()).getDocKind();
            }

            docInfoParameters2.app_id = ((DetailActivity) getActivity()).app_id;

            // Starts the chain: when this log call reports back with "functionTextStart", through
            // success or fail alike, the TYPE_DOC_TEXT request is sent with the docInfoParameters2
            // field filled just above.
            netWorkManager.logFunactionStart(getActivity(), this, "functionTextStart", LogManagerEnum.APP_DOC_TEXT.functionCode);

        }

    }

    /**
     * Fills the given parameters from DetailActivity2's apiUrl at the same field positions as
     * initValues, except that UserID drops its first two characters. With fields
     * "p0|p1|p2|ab123|u|n|d|k|t", UserID becomes "123" here but "ab123" in initValues. It writes
     * into and returns the same object, and throws StringIndexOutOfBoundsException if field 3 is
     * shorter than two characters.
     */
    private DocInfoParameters2 getDocInfoParameters2(DocInfoParameters2 docInfoParameters2) {
        String apiUrlKeyTemp = ((DetailActivity2) getActivity()).apiUrl;
        String[] strs = apiUrlKeyTemp.split("[|]");
        docInfoParameters2.context.UserID = strs[3].substring(2);
        docInfoParameters2.context.OA_UserId = strs[4];
        docInfoParameters2.context.OA_UserName = strs[5];
        docInfoParameters2.context.OA_UnitId = "";
        docInfoParameters2.DocId = strs[6];
        docInfoParameters2.DocType = strs[8];
        docInfoParameters2.Kind = strs[7];
        return docInfoParameters2;

    }

    /**
     * 删除回复
     *
     * @param Position
     */
    public void toDeleteMsg(int Position) {
        // The index is stored first, so getDeleteEntity and removeEntity act on this row; the
        // dialog is then shown under the tag "dialog".
        mAdapter.setDeleteIndex(Position);
        mNewFragment = MyAlertDialogFragment.newInstance("确实要删除此帖子吗?", R.drawable.prompt_warn, cancelListener, confirmListener
                , true);
        mNewFragment.show(getFragmentManager(), "dialog");

    }

    /**
     * Both listeners dismiss mNewFragment, so toDeleteMsg must have shown it before either runs.
     */
    private DialogCancelListener cancelListener = new DialogCancelListener() {
        @Override
        public void onCancel(BaseDialog dialog) {
            mNewFragment.dismiss();
        }
    };

    private DialogConfirmListener confirmListener = new DialogConfirmListener() {
        @Override
        public void onConfirm(BaseDialog dialog) {
            mNewFragment.dismiss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * "functionTextDoc" sends the TYPE_DOC_FILE request with freshly built parameters;
     * "functionTextStart" sends the TYPE_DOC_TEXT request with the field set in initValues. Any
     * other code does nothing.
     */
    @Override
    public void success(String result, int enventId, String functionCode) {
        if (functionCode.equals("functionTextDoc")) {
            // Being local, this object leaves the field used by the text request untouched.
            DocInfoParameters2 docInfoParameters2 = new DocInfoParameters2();
            docInfoParameters2.context = OAConText.getInstance(LorravanApplication.instance());
            if (DetailActivity2.currentActivity) {
                docInfoParameters2 = getDocInfoParameters2(docInfoParameters2);
            } else {
                docInfoParameters2.DocId = ((DetailActivity) getActivity()).getMDocAttachmentID();
                docInfoParameters2.DocType = ((DetailActivity) getActivity()).getDocType();
                docInfoParameters2.Kind = ((DetailActivity) getActivity()).getDocKind();
            }
            docInfoParameters2.app_id = ((DetailActivity) getActivity()).app_id;

            mDocInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DOC_FILE, docInfoParameters2);

        } else if (functionCode.equals("functionTextStart")) {
            mDocInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DOC_TEXT, docInfoParameters2);
        }

    }

    /**
     * Mirrors success, so each request goes ahead whether or not the log call succeeded. The one
     * difference is that the DetailActivity getters are wrapped: an exception there is printed,
     * and the request still goes out with whatever fields were set before it.
     */
    @Override
    public void fail(String result, int enventId, String functionCode) {
        if (functionCode.equals("functionTextDoc")) {
            DocInfoParameters2 docInfoParameters2 = new DocInfoParameters2();
            docInfoParameters2.context = OAConText.getInstance(LorravanApplication.instance());
            if (DetailActivity2.currentActivity) {
                docInfoParameters2 = getDocInfoParameters2(docInfoParameters2);
            } else {
                try {
                    docInfoParameters2.DocId = ((DetailActivity) getActivity()).getMDocAttachmentID();
                    docInfoParameters2.DocType = ((DetailActivity) getActivity()).getDocType();
                    docInfoParameters2.Kind = ((DetailActivity) getActivity()).getDocKind();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            docInfoParameters2.app_id = ((DetailActivity) getActivity()).app_id;

            mDocInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DOC_FILE, docInfoParameters2);

        } else if (functionCode.equals("functionTextStart")) {
            mDocInfoModel.getDataFromServerByType(DocInfoModel.TYPE_DOC_TEXT, docInfoParameters2);
        }

    }


    @Override
    public void callbackMainUI(String requestSuccessMessge) {

    }

    @Override
    public void notNetwork() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onRequfouch() {

    }

    @Override
    public void onScrollChanged() {

    }

    /**
     * Maps an extension to a MIME type by exact, case-sensitive match. "docx" gives
     * "application/msword", while "PDF" or any unlisted extension gives "". A null argument throws
     * NullPointerException.
     */
    public String getFileType(String fileType) {
        String type = "";
        if (fileType.equals("html") || fileType.equals("htm")) {
            type = "text/html";
        } else if (fileType.equals("png") || fileType.equals("jpg")) {
            type = "image/*";
        } else if (fileType.equals("pdf") || fileType.equals("pdfx")) {
            type = "application/pdf";
        } else if (fileType.equals("txt")) {
            type = "text/plain";
        } else if (fileType.equals("doc") || fileType.equals("docx")) {
            type = "application/msword";
        } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (fileType.equals("ppt")) {
            type = "application/vnd.ms-powerpoint";
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_text_download) {//下载
            if (mDownload) {//已下载,直接查看
                String dowload = CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + File.separator + app_id + File.separator
                        + mDocAttId + ".doc";
                File file = new File(dowload);

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String type = getFileType("doc");
                /* 调用getFileType()来取得MimeType */
                intent.setDataAndType(Uri.fromFile(file), type);
                // If no installed app handles the intent, startActivity throws
                // ActivityNotFoundException, which is caught here to show a toast.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastInfo toast = ToastInfo.getInstance(LorravanApplication.instance());
                    toast.setText("系统无法打开文件！请下载相关辅助软件！");
                    toast.show(Toast.LENGTH_SHORT);
                }
            } else {//未下载,先下载--解压--查看
                // Without file info yet, a tap only starts the "functionTextDoc" log call. That
                // call's outcome sends the file-info request, so the download itself needs a
                // second tap after onSuccess stores the result.
                if (downFileResultInfo == null) {
                    netWorkManager.logFunactionStart(getActivity(), this, "functionTextDoc", LogManagerEnum.APP_DOWN_LOAD_DOC.functionCode);

                    return;
                }
                startDownload(downFileResultInfo);
            }
        } else if (id == R.id.btn_text_share) {//分享
            ShareListener();
        }
    }

    /**
     * Needs downFileResultInfo from onSuccess; without it the method shows a failure toast and
     * returns before building any link.
     */
    private void ShareListener() {
        if (downFileResultInfo == null || "".equals(downFileResultInfo)) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        //获取doc文档文件相关信息，下载路径、大小、文件名，为分享做基础
        DocFileInfo docFileInfoResult = downFileResultInfo.getResult().getDocFileInfoResult();
        // Example: URL "U", length 2048 and name "f.zip" give "U|2048|f.zip|"; the trailing "|"
        // separates it from the activity's apiUrlTmp, which is appended on confirm.
        apiUrlTemp = docFileInfoResult.getDownloadURL() + "|" + docFileInfoResult.getByteLength() + "|" + docFileInfoResult.getFielName() + "|";

        shareLink = new ShareLink();
        shareLink.setTitle("分享正文");
        shareLink.setDesc(((DetailActivity) getActivity()).docTitle);
        shareLink.setThumbnail(((DetailActivity) getActivity()).iconId);
        shareLink.setUrl(ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/GetDocInfo");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择分享位置");
        final String[] items = new String[]{"联系人", "工作组"};
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // curItem follows the choice list. With 0, the link goes to a chat and gets the
                // "cc" prefix; with 1, it goes to a circle and gets the "dd" prefix and a title
                // that includes the doc title.
                if (curItem == 0) {
                    apiUrl = "cc" + apiUrlTemp + ((DetailActivity) getActivity()).apiUrlTmp;
                    shareLink.setAppUrl(apiUrl);
                    MXAPI.getInstance(getActivity()).shareToChat(getActivity(), shareLink);//分享到联系人
                } else {
                    apiUrl = "dd" + apiUrlTemp + ((DetailActivity) getActivity()).apiUrlTmp;
                    shareLink.setAppUrl(apiUrl);
                    shareLink.setTitle("分享正文:" + ((DetailActivity) getActivity()).docTitle);
                    MXAPI.getInstance(getActivity()).shareToCircle(getActivity(), shareLink);
                }
                // Reset because the next dialog opens with item 0 checked; a leftover 1 would send
                // to the wrong place without the user choosing it.
                curItem = 0;
            }
        });
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index checked in items, 0 or 1.
                curItem = which;
            }
        });
        builder.show();
    }


    /**
     * 判断附件是否存在
     */
    private boolean isFileExists(String fiie_id) {
        // Must match the path onClick opens; the check only turns true once the unzipped archive
        // has produced <id>.doc in this folder.
        String dowload = CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + File.separator + app_id + File.separator
                + fiie_id + ".doc";
        File file = new File(dowload);
        return file.exists();
    }

    /**
     * 开始下载
     */
    private void startDownload(DownFilesIsFinishResultInfo entity) {
        // Relies on entity.getResult() and its DocFileInfo being present; a null there throws
        // before the try block.
        DocFileInfo docFileInfoResult = entity.getResult().getDocFileInfoResult();
        try {
            String sdcard = CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + File.separator + app_id + File.separator;
            // Saves under the server's file name in <cache>/<app_id>/, while unZipFile reads
            // <mDocAttId>.zip there, so the two names must agree. add registers the URL with
            // folder, name and listener, and download then starts it by the same URL.
            downloadManager.add(docFileInfoResult.getDownloadURL(), sdcard, docFileInfoResult.getFielName(), new DownloadListner() {
                @Override
                public void onPause() {
                }

                @Override
                public void onFinished() {
                    // Swaps the progress area back for the buttons, switches the button to open
                    // mode and unzips. The success log uses the code "functionTextDocFail" with
                    // State.SUCCESS, so the state carries the outcome.
                    mLinearlayout_text_download.setVisibility(View.GONE);
                    mLinearLayoutOperate.setVisibility(View.VISIBLE);
                    mDownload = true;
                    Button btn = (Button) findViewById(R.id.btn_text_download);
                    btn.setText("查看");
                    unZipFile();//解压缩
                    //下载成功日志上报
                    netWorkManager.logFunactionFinsh(getActivity(), TextFragment.this, "functionTextDocFail", LogManagerEnum.APP_DOWN_LOAD_DOC.functionCode, "成功", INetWorkManager.State.SUCCESS);

                }

                @Override
                public void onProgress(float progress) {
                    // progress is a fraction: 0.4567 sets the bar to 45, because the cast
                    // truncates, and the text to "45.67%". setMax(100) on each call keeps the
                    // scale fixed.
                    mProgressBar.setMax(100);
                    float pro = progress * 100;
                    int i = (int) pro;
                    mProgressBar.setProgress(i);
                    mTextView_progress.setText("附件下载中:" + String.format("%.2f", progress * 100) + "%");
                }

                @Override
                public void onCancel() {
                    // mDownload stays false here, so the next tap downloads again.
                    mLinearlayout_text_download.setVisibility(View.GONE);
                    mLinearLayoutOperate.setVisibility(View.VISIBLE);
                    //下载失败日志上报
                    netWorkManager.logFunactionFinsh(getActivity(), TextFragment.this, "functionTextDocFail", LogManagerEnum.APP_DOWN_LOAD_DOC.functionCode, "失败", INetWorkManager.State.FAIL);
                }
            });
            // Exceptions from add or download are only printed; the layout is left as it was.
            downloadManager.download(docFileInfoResult.getDownloadURL());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 解压缩文件
     */
    private void unZipFile() {
        // Extraction runs on a new thread, and its outcome is only printed to standard output.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File srcFile = new File(CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + File.separator + app_id + File.separator + mDocAttId + ".zip");      //被解压的文件
                    String decompressDir = CommonSettings.DEFAULT_DOCFILE_CACHE_FOLDER + File.separator + app_id + File.separator;      //解压后的文件存放的目录
                    try {
                        // Extracts into the same folder as the archive, the folder isFileExists
                        // and onClick look in.
                        CompressUtil.unzip(srcFile, decompressDir, "password");
                        System.out.println("文件解压成功！！");
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("文件解压失败！！");
                    }
                } catch (Exception e) {
                    System.out.println("文件解压失败！！");
                }

            }
        }).start();
    }


    /**
     * Holds the list rows that setData fills by pull style, plus one pending delete index, -1 for
     * none, which toDeleteMsg sets and getDeleteEntity and removeEntity read.
     */
    class SendAdapter extends BaseAdapter {
        ArrayList<List> arrayList = new ArrayList<List>();
        private int removeEntityIndex = -1;

        /**
         * Removes only when the index is in range, then resets it to -1, so a second call does
         * nothing.
         */
        public void removeEntity() {
            if (removeEntityIndex < arrayList.size() && removeEntityIndex >= 0) {
                arrayList.remove(removeEntityIndex);
                notifyDataSetChanged();
                removeEntityIndex = -1;
            }
        }

        /**
         * Returns null for -1 or for an index past the end, for example after setData has
         * shortened the list.
         */
        public List getDeleteEntity() {
            if (removeEntityIndex < arrayList.size() && removeEntityIndex >= 0) {
                return arrayList.get(removeEntityIndex);
            } else {
                return null;
            }
        }

        public void setDeleteIndex(int removeEntityIndex) {
            this.removeEntityIndex = removeEntityIndex;
        }

        /**
         * Any style other than the two constants leaves the list as it is but still notifies.
         */
        public void setData(List<List> temp, int pullStyle) {
            if (pullStyle == PULLDOWN_TOREFRESH) {//如果为下拉刷新，则先删除全部元素。
                arrayList.clear();
                arrayList.addAll(temp);
            } else if (pullStyle == PULLUP_TOLOADMORE) {//如果为上拉加载，则直接加入集合末尾
                arrayList.addAll(temp);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end give null.
            if (position < arrayList.size()) {
                return arrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView imgview_headPhoto;
            TextView tv_nickname;
            TextView tv_time;
            TextView tv_cmtNum;
            TextView tv_title;
            TextView tv_content;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the recycled view it was given, which may be null.
            if (convertView != null) {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            }


            return convertView;
        }
    }

    /**
     * File info is stored for download and share, text is shown, and anything else, null included,
     * is logged as a failure with String.valueOf(result), which gives "null" for null.
     */
    @Override
    public void onSuccess(int requestTypeId, Object result) {
        if (result != null && result instanceof DownFilesIsFinishResultInfo) {
            downFileForShare = false;
            downFileResultInfo = (DownFilesIsFinishResultInfo) result;

            downFileForShare = false;
        } else if (result != null && result instanceof WordTextInfo) {
            WordTextInfo response = (WordTextInfo) result;
            if (response.getResult() != null && response.getResult().length() != 0) {
                String htmlContent = StringEscapeUtils.unescapeJava(response.getResult());//返回结果转换
                mTextView_content.setText(htmlContent);
                // Outside DetailActivity2, this replaces the field and starts the
                // "functionTextDoc" log call, whose outcome sends the file-info request, so
                // download info is fetched before any tap. downFileForShare stays true until that
                // info arrives and sets it back to false.
                if (!DetailActivity2.currentActivity) {
                    docInfoParameters2 = new DocInfoParameters2();
                    docInfoParameters2.context = OAConText.getInstance(LorravanApplication.instance());
                    if (getActivity() != null) {
                        docInfoParameters2.DocId = ((DetailActivity) getActivity()).getMDocAttachmentID();
                        docInfoParameters2.DocType = ((DetailActivity) getActivity()).getDocType();
                        docInfoParameters2.Kind = ((DetailActivity) getActivity()).getDocKind();
                        docInfoParameters2.app_id = ((DetailActivity) getActivity()).app_id;
                        netWorkManager.logFunactionStart(getActivity(), this, "functionTextDoc", LogManagerEnum.APP_DOWN_LOAD_DOC.functionCode);

                    }
                    downFileForShare = true;
                }
            } else {
                // INVISIBLE hides both buttons but keeps their space in the layout.
                mTextView_content.setText("正文无内容");
                findViewById(R.id.btn_text_download).setVisibility(View.INVISIBLE);  //隐藏正文的下载和分享
                findViewById(R.id.btn_text_share).setVisibility(View.INVISIBLE);
            }
            // Reports the text request as done with the server's status message, so
            // response.getMessage() must not be null here, in either branch above.
            netWorkManager.logFunactionFinsh(getActivity(), this, "functionTextStartFail", LogManagerEnum.APP_DOC_TEXT.functionCode, response.getMessage().getStatusMessage(), INetWorkManager.State.SUCCESS);
        } else {
            netWorkManager.logFunactionFinsh(getActivity(), this, "functionTextStartFail", LogManagerEnum.APP_DOC_TEXT.functionCode, String.valueOf(result), INetWorkManager.State.FAIL);
        }
    }

    /**
     * Reports the failed request under "functionTextStartFail" with the error message; any
     * exception from the log call is caught and printed.
     */
    @Override
    public void onFail(int requestTypeId, int errorNo, String strMsg, Object result) {
        try {
            netWorkManager.logFunactionFinsh(getActivity(), this, "functionTextStartFail", LogManagerEnum.APP_DOC_TEXT.functionCode, strMsg, INetWorkManager.State.FAIL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //正文字体变大小
    @Override
    public void onZoomText(float zoom) {
        // setTextSize(float) takes scaled pixels, so a zoom of 18 gives 18sp text.
        mTextView_content.setTextSize(zoom);
    }
}
