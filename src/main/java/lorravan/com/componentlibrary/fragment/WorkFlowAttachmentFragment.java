/*
 * Shows a workflow document's attachments in a list and lets each row fetch, cache and open its
 * file. The list comes from the host WorkFlowFormDetalActivity's mDocResultInfo and is bound by
 * AttachmentAdapter. Each row's ViewHolder drives a tap through a chain of callbacks: a logged
 * start under "functionAttach", then a POST to DOWNLOAD_ATTISFINISH_PATH asking whether the server
 * has the file ready, then a download through the fragment's single DownloadManager, then
 * extraction with a key derived from the attachment id. Files are kept under
 * DEFAULT_ATTACHMENT_CACHE_FOLDER/app_id/attachmentId, and a row whose file is already there opens
 * it locally instead of downloading. Rows with a preview URL can instead open it in InitWebView.
 */
package lorravan.com.componentlibrary.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.lorravan.download.DownloadListner;
import com.lorravan.download.DownloadManager;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.RectProgressView;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.archiver.ArchiverManager;
import lorravan.com.componentlibrary.archiver.IArchiverListener;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.common.CommonFileType;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.commonx.base.cache.FileNameGenerator;
import lorravan.com.componentlibrary.commonx.base.cache.MD5FileNameGenerator;
import lorravan.com.componentlibrary.commonx.base.net.DownloadInfo;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.entity.AttachmentInfo;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.UnrarListView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.AttachmentInfoParameters;
import lorravan.com.componentlibrary.entity.DownFilesIsFinishResultInfo;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.activity.GeneralFileViewActivity;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.AppIntentUtil;
import lorravan.com.componentlibrary.unit.CompressUtil;
import lorravan.com.componentlibrary.unit.HTActivityUnit;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.AlertDialog;
import lorravan.com.componentlibrary.widget.BaseDialog;
import lorravan.com.componentlibrary.widget.DialogCancelListener;
import lorravan.com.componentlibrary.widget.DialogConfirmListener;
import lorravan.com.componentlibrary.widget.MyAlertDialogFragment;
import lorravan.com.componentlibrary.widget.ToastInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

public class WorkFlowAttachmentFragment extends MyBaseFragment {
    private PullToRefreshListView mPullToRefreshListView;
    private LayoutInflater mInflater;
    private AttachmentAdapter mAdapter;
    /**
     * Shared by every row. attachMent replaces it at DOWN_START, and the POST in
     * ViewHolder.success reads it when the reply arrives, so it holds the parameters of the most
     * recent tap that started a request.
     */
    AttachmentInfoParameters mDocInfoParameters;
    private DocResultInfo mDocResultInfo;
    private View mEmptyView;
    private int mPageNum = 1;//当前页，从1开始
    private boolean has_more = false;//是否还有更多数据
    public static final String DOWNLOAD_ATTIS = "downLoadAttis";
    /**
     * One manager serves all rows; each ViewHolder adds, starts, pauses and resumes its download
     * by passing the download URL.
     */
    DownloadManager downloadManager=new DownloadManager();
    /**
     * Built from the server base URL when the fragment is created; the POST in ViewHolder.success
     * and the reply handling that follows it both use this same path.
     */
    public String DOWNLOAD_ATTISFINISH_PATH = ServerUrlConstant.SERVER_JAVA_URL()+"gateway/flowClawController/transmit/downloadAttachmentFile";

    /**
     * Values for the style argument of AttachmentAdapter.setData: the first replaces the list, the
     * second appends to it.
     */
    private static final int PULLDOWN_TOREFRESH = 0;
    private static final int PULLUP_TOLOADMORE = 1;

    /**
     * Per-row download states kept in ViewHolder.down_state. START lasts until startDownload
     * queues the file (then LOAD), taps switch between LOAD and STOP (pause and resume), and
     * onFinished sets FINISH.
     */
    private static final int DOWN_START = 0;
    private static final int DOWN_LOAD = 1;
    private static final int DOWN_STOP = 2;
    private static final int DOWN_FINISH = 3;
    /**
     * The delete confirmation shown by toDeleteMsg, kept in a field so both dialog listeners can
     * close it.
     */
    private DialogFragment mNewFragment;
    private INetWorkManager netWorkManager;
    /**
     * Read from the arguments in onCreateView and used as a folder level in every cache path; when
     * it is null, string concatenation puts the text "null" into those paths.
     */
    private String app_id;
    /**
     * The system re-creates the fragment through this one, for example when the screen turns; app_id
     * then comes back from the arguments.
     */
    public WorkFlowAttachmentFragment(){
    }
    /**
     * Stores app_id in the arguments rather than only in a field, so the value survives the system
     * re-creating the fragment through the empty constructor.
     */
    public WorkFlowAttachmentFragment(String app_id){
        Bundle args=new Bundle();
        args.putString("app_id",app_id);
        setArguments(args);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attachment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // AttachmentAdapter.getView inflates its rows with this inflater. It and app_id are both
        // set before the base class builds the view.
        mInflater=inflater;
        app_id=getArguments()==null?null:getArguments().getString("app_id");
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void initViews() {
        initValues();
    }
    

    /**
     * Binds the list once when the views are created. The adapter gets the host's attachment list
     * in replace mode, and a long press opens the delete confirmation.
     */
    private void initValues() {
        mPullToRefreshListView= (PullToRefreshListView) findViewById(R.id.listview_attachment);
        if(getActivity()!=null) {
            mEmptyView= View.inflate(getActivity(), R.layout.layout_empty_view, null);
            // The host must be WorkFlowFormDetalActivity. Its mDocResultInfo supplies the whole
            // list, so nothing is fetched here. A page that the system re-creates may come up before
            // the host has loaded its document again; its list then starts empty.
            mDocResultInfo =((WorkFlowFormDetalActivity)getActivity()).mDocResultInfo;
        }

        mPullToRefreshListView.setEmptyView(mEmptyView);
        setCommon();
        ListView listView =mPullToRefreshListView.getRefreshableView();
        mAdapter = new AttachmentAdapter();
        // Without a document from the host the adapter gets null, which setData turns into an
        // empty list, so the empty view shows.
        mAdapter.setData(mDocResultInfo==null?null:mDocResultInfo.getResult().getListAttInfo(),PULLDOWN_TOREFRESH);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toDeleteMsg(position);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Every ViewHolder uses this proxy to log the start and the failure of an attachment
        // download.
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
    }
       /**
        * Records the pressed row in the adapter before showing the dialog, so getDeleteEntity and
        * removeEntity can later find it by that index.
        */
       public  void toDeleteMsg( final int entityIndex){
           mAdapter.setDeleteIndex(entityIndex);
           mNewFragment =
                   MyAlertDialogFragment.newInstance("确实要删除此收藏记录吗?", R.drawable.prompt_warn, cancelListener,confirmListener,true);
           mNewFragment.show(getFragmentManager(), "dialog");
       }
    private DialogCancelListener cancelListener=new DialogCancelListener() {
        @Override
        public void onCancel(BaseDialog dialog) {

            mNewFragment.dismiss();
        }
    };
    private DialogConfirmListener confirmListener=new DialogConfirmListener() {
        @Override
        public void onConfirm(BaseDialog dialog) {
            mNewFragment.dismiss();
        }
    };

    /**
     * With the mode DISABLED neither pull gesture runs. The header (start) and footer (end) labels
     * set below take effect only if a mode is enabled later.
     */
    private void setCommon() {
        //禁用刷新
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);


        // 1.设置上次刷新的时间，哪个在前，看哪个的时间
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setLastUpdatedLabel("");
        // 2.拉动状态
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        // 3.刷新状态
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        // 4.释放状态
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
        // 1.设置上次刷新的时间，哪个在前，看哪个的时间
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setLastUpdatedLabel("");
        // 2.拉动状态
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        // 3.刷新状态
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        // 4.释放状态
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载");
    }

    @Override
    public void onResume() {
        // Redraws the rows on return. getView checks the cache on each bind, so the "-已下载" suffix
        // and the view icon follow files that appeared in the cache meanwhile.
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Keeps its own copy of the attachment list. getView binds each row to a ViewHolder, which
     * owns that row's download and open logic.
     */
    class AttachmentAdapter extends BaseAdapter {
        ArrayList<AttachmentInfo> arrayList = new ArrayList<AttachmentInfo>();
        /**
         * Index of the row waiting for deletion; -1 means none. Only indexes in [0, size) are
         * acted on, so a stale index past the end is ignored.
         */
        private int removeEntityIndex=-1;
        public AttachmentAdapter() {
        }
        /**
         * Removes the marked row and clears the mark; an out-of-range mark leaves both the list
         * and the mark unchanged.
         */
        public void removeEntity(){
            if(removeEntityIndex<arrayList.size()&&removeEntityIndex>=0) {
                arrayList.remove(removeEntityIndex);
                notifyDataSetChanged();
                removeEntityIndex = -1;
            }
        }
        /**
         * Returns the row marked by toDeleteMsg, or null when no valid mark is set.
         */
        public AttachmentInfo getDeleteEntity(){
            if(removeEntityIndex<arrayList.size()&&removeEntityIndex>=0) {
                return arrayList.get(removeEntityIndex);
            }
            return null;
        }
        public void setDeleteIndex(int p){
            removeEntityIndex=p;
        }
        /**
         * PULLDOWN_TOREFRESH clears the list and then copies temp, so a null temp empties it;
         * PULLUP_TOLOADMORE appends; any other style changes nothing but still redraws.
         */
        public void setData(List<AttachmentInfo> temp,int style) {

            if (style == PULLDOWN_TOREFRESH) {
                arrayList.clear();
                if(temp!=null)
                arrayList.addAll(temp);
            } else if (style == PULLUP_TOLOADMORE) {
                //添加新数据
                if (temp != null) {
                    arrayList.addAll(temp);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end gives null instead of throwing.
            if(position<arrayList.size()) {
                return arrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view whose download has started is reused only for its own attachment: the
            // download's state and listener stay with its holder.
            if (convertView == null || (((ViewHolder) convertView.getTag()).down_state != DOWN_START
                    && !TextUtils.equals(((ViewHolder) convertView.getTag()).attacheId, arrayList.get(position).getAttachmentID()))) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_attachment, null);
                holder.imgview_attachmentType = (ImageView) convertView.findViewById(R.id.imageview_attachment);
                holder.attachment_tv=(TextView) convertView.findViewById(R.id.attachment_tv);
                holder.tv_title = (TextView) convertView.findViewById(R.id.textview_attachment_title);
                holder.tv_size = (TextView) convertView.findViewById(R.id.textview_attachment_size);
                holder.btn= (ImageView) convertView.findViewById(R.id.btn_attachment);
                holder.rl_item= (RelativeLayout) convertView.findViewById(R.id.rl_attachment_item);
                holder.mRectProgressView=(RectProgressView) convertView.findViewById(R.id.circleProgressbar);
                holder.progressBar= (ProgressBar) convertView.findViewById(R.id.progressbar_attachment_download);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is looked up with the attachment type as key in MIME_icon_MapTable; a type
            // missing from the map gets icon_unkonw.
            AttachmentInfo message = arrayList.get(position);
            //动态设置图标
            if (CommonFileType.MIME_icon_MapTable_Instance().containsKey(message.getAttachmentType())) {
                holder.imgview_attachmentType.setImageResource(CommonFileType.MIME_icon_MapTable_Instance().get(message.getAttachmentType()));
            }else{
                holder.imgview_attachmentType.setImageResource(R.drawable.icon_unkonw);
            }
            holder.imgview_attachmentType.getBackground().setAlpha(0);
            holder.tv_title.setText(message.getAttachmentTitle());
            // The identity fields are written again on every bind, even on a holder reused from
            // another attachment, because the cache paths and request parameters are built from
            // them.
            holder.attacheId =message.getAttachmentID();
            holder.attacheName =message.getAttachmentTitle();
            holder.fileType=message.getAttachmentType();
            // isFileExist may also rewrite fileType from rar to zip, so the type checks below
            // treat a RAR attachment as zip.
            if(holder.isFileExist()){//判断文件是否已下载
                    holder.btn.setImageResource(R.drawable.btn_accessory_look);
            }else{
                holder.btn.setImageResource(R.drawable.btn_accessory_download);
            }
            // A download that finished in this holder shows the view icon even when the file check
            // above does not find the expected name.
            if(holder.down_state==DOWN_FINISH){
                holder.btn.setImageResource(R.drawable.btn_accessory_look);
            }
            holder.btn.setOnClickListener(holder.listener);
            // A reused row may come from an online preview; only that case below hides the button and
            // makes the whole row open the preview.
            holder.btn.setVisibility(View.VISIBLE);
            holder.rl_item.setOnClickListener(null);
            holder.rl_item.setClickable(false);
           // For "1", archives and xml keep the download button and get no preview link. Other
           // files hide the button, and both the link and the whole row open the preview.
           if(message.getAttachmentViewType().equals("1")){//可在线预览
               if(holder.fileType!=null&&(holder.fileType.contains("zip")||holder.fileType.contains("rar")||holder.fileType.contains("xml"))){
                   holder.attachment_tv.setVisibility(View.GONE);//不显示
               }else{
                //该文件不是压缩文件
                  holder.btn.setVisibility(View.GONE);//不显示
                   holder.attachment_tv.setVisibility(View.VISIBLE);//显示
                   holder.attachment_tv.setOnClickListener(new AttachListener(holder,message));
                   holder.rl_item.setOnClickListener(new AttachListener(holder,message));
               }
           }else if(message.getAttachmentViewType().equals("2")){
               // For "2" there is no preview link, only the button.
               holder.attachment_tv.setVisibility(View.GONE);//不显示
           }else{
               // For any other value, archives and xml keep only the button. Other files show the
               // preview link and the row opens the preview, with the button still visible.
               if(holder.fileType!=null&&(holder.fileType.contains("zip")||holder.fileType.contains("rar")||holder.fileType.contains("xml"))){
                   //该文件是压缩文件
                   holder.attachment_tv.setVisibility(View.GONE);//不显示
               }else{
                   holder.attachment_tv.setVisibility(View.VISIBLE);//显示

                   holder.attachment_tv.setOnClickListener(new AttachListener(holder,message));
                   holder.rl_item.setOnClickListener(new AttachListener(holder,message));
               }

           }
            // A cached attachment shows its formatted size followed by "-已下载"; otherwise the row
            // shows only the size.
            holder.tv_size.setText(holder.isFileExist()?holder.getSize(message.getAttachmentSize())+"-已下载":holder.getSize(message.getAttachmentSize()));

            // A null extra info is sent as a single space in the request parameters.
            holder.mOtherInfo=message.getOtherInfo()==null?" ":message.getOtherInfo();
            return convertView;
        }
        /**
         * Opens the bound attachment's preview URL in InitWebView. A new instance is created on
         * each bind, so it always refers to the attachment the row currently shows.
         */
        class AttachListener implements View.OnClickListener{
            ViewHolder holder;
            AttachmentInfo attachmentInfo;
            public AttachListener(ViewHolder holder,AttachmentInfo attachmentInfo){
                this.holder=holder;
                this.attachmentInfo=attachmentInfo;
            }
            @Override
            public void onClick(View v) {
                initWebView(attachmentInfo.getAttachmentPreViewUrl(),attachmentInfo.getAttachmentTitle());
            }
        }

        /**
         * Holds a row's views plus the state of one attachment's download. It is also the callback
         * for each request in that attachment's chain, which tells the requests apart by the
         * interfaceNameIdentification tag.
         */
        class ViewHolder  implements IBaseCallback ,ObserverCallBackType{
            BaseModel baseModel;
            ImageView imgview_attachmentType;
            TextView tv_title;
            TextView tv_size;
            TextView attachment_tv;
            ImageView btn;
            DownloadInfo downloadInfo = new DownloadInfo();
            ProgressBar progressBar;
            RectProgressView mRectProgressView;
            /**
             * down_state and file live on the holder, which belongs to a recycled row view, not to
             * one attachment. getView only refreshes the id, name and type, and gives another
             * attachment this holder only while its download has not started.
             */
            int down_state = DOWN_START;
            /**
             * Reset on each tap, so a failed "functionAttach" start is retried at most once per
             * tap.
             */
            boolean attachRetried;
            RelativeLayout rl_item;
            /**
             * The target that attachMent opens: the extraction folder for zip or rar, otherwise
             * the cached file <id>.<type>. Only the button listener sets it, so it is null until
             * the first tap.
             */
            File file;
            String fileType;
            String mOtherInfo;
            String attacheId;
            String attacheName;
            String downloadUrl;

            /**
             * On a button tap the listener picks the target file for the type, shows the loading
             * dialog for archives, and then hands over to attachMent.
             */
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(fileType.contains("zip")||fileType.contains("rar")){
                        showDialog();//显示加载提示
                        setCancelable(true);
                        // getDecipherNotPath ends with a separator, so for a zip the target is the
                        // folder named "zip" inside the attachment folder. unZipFile extracts into
                        // that same folder.
                        file = new File(getDecipherNotPath()+fileType);
                    }else{
                        file = new File(getFilePath() + "." + fileType);
                    }
                    attachRetried=false;
                    attachMent();
                }
            };
            @Override
            public void success(String successMessage, int requestTypeID, String interfaceNameIdentification) {
                //当请求成功后的回调函数

                // The reply to the failure log ends the chain and shows nothing.
                if(!"functionAttachFail".equals(interfaceNameIdentification)) {
                    showDialog();
                }
                // attachMent logs the start under the tag "functionAttach". When that reply comes
                // back here, the POST asking the server whether the file is ready is sent under
                // the tag DOWNLOAD_ATTIS.
                if(interfaceNameIdentification.equals("functionAttach")){
                    AnsynHttpRequest.requestByPostWithToken(getActivity(), mDocInfoParameters,DOWNLOAD_ATTISFINISH_PATH, CHTTP.POSTWITHTOKEN, this,DOWNLOAD_ATTIS,LogManagerEnum.WORKFLOWATTACHMENTDOWNLOAD.functionCode);

                }else if(DOWNLOAD_ATTIS.equals(interfaceNameIdentification)){
                    // getFinalRequestValue gets the reply together with the path, the parameters
                    // and this callback. An empty result is handled like an unreadable reply: the
                    // dialog closes and the failure is logged as "functionAttachFail".
                    String resultJson = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(getActivity(),successMessage,requestTypeID, DOWNLOAD_ATTISFINISH_PATH, mDocInfoParameters, this,interfaceNameIdentification,LogManagerEnum.WORKFLOWATTACHMENTDOWNLOAD.functionCode);
                    if(!TextUtils.isEmpty(resultJson)) {
                        DownFilesIsFinishResultInfo info = FastJsonUtils.getPerson(resultJson, DownFilesIsFinishResultInfo.class);
                        if (info != null) {
                            // Only a file the server has finished preparing is downloaded.
                            // Otherwise the user is told to retry later and down_state stays
                            // DOWN_START, so the next tap asks the server again.
                            if (info.getResult().isFinished()) {
                                startDownload(info);
                            } else {
                                dismissDialog();
                                Toast.makeText(getActivity(), "服务器文件还未下载完成，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            dismissDialog();
                            netWorkManager.logFunactionFinsh(getActivity(), ViewHolder.this, "functionAttachFail", LogManagerEnum.WORKFLOWATTACHMENTDOWNLOAD.functionCode, "附件下载失败", INetWorkManager.State.FAIL);
                        }
                    } else {
                        dismissDialog();
                        netWorkManager.logFunactionFinsh(getActivity(), ViewHolder.this, "functionAttachFail", LogManagerEnum.WORKFLOWATTACHMENTDOWNLOAD.functionCode,"附件下载失败", INetWorkManager.State.FAIL);
                    }
                }
            }

            @Override
            public void onSuccess(int requestTypeID, Object result) {
                // A parsed DownFilesIsFinishResultInfo delivered here starts the download just as
                // the JSON path in success does; any other result is ignored.
                if (result != null && result instanceof DownFilesIsFinishResultInfo) {
                    startDownload((DownFilesIsFinishResultInfo) result);
                }
            }

            @Override
            public void onFail(int requestTypeID, int errorCode, String exceptionMessage, Object failObj) {
                //当请求失败后的回调函数
            }

            @Override
            public void notNetwork() {
                // Without a network only the loading dialog is closed; down_state stays unchanged.
                dismissDialog();
            }

            @Override
            public void fail(String exceptionMessage,int requestTypeID, String interfaceNameIdentification) {
                //当请求失败后的回调函数
                // A failed start of the chain is sent once more per tap, then given up.
                if(interfaceNameIdentification.equals("functionAttach")&&!attachRetried){
                   attachRetried=true;
                   attachMent();
                }else{
                    dismissDialog();
                }
            }

            @Override
            public void callbackMainUI(String data) {
            }
            /**
             * Looks for the downloaded file at getFilePath() plus the type, for example
             * CACHE/A/7/7.pdf. A type ending in "rar" is first rewritten to "zip" on the holder,
             * so every later check and path uses zip.
             */
            private boolean isFileExist(){
                if(fileType.endsWith("rar")){
                    fileType="zip";
                }
                File file = new File(getFilePath()+"."+fileType);
                return file.exists();
            }
            /**
             * Same path that isFileExist tests, returned so the caller can delete the file.
             */
            private File getIsFileExist(){
                return new File(getFilePath()+"."+fileType);
            }


            /**
             * With app_id "A" and attacheId "7" this gives CACHE/A/7/7. Callers append "." and the
             * type, while getZipFilePath appends ".zip".
             */
            private String getFilePath() {
                return CommonSettings.DEFAULT_ATTACHMENT_CACHE_FOLDER + File.separator+app_id + File.separator + attacheId + File.separator + attacheId ;
            }
            private String getZipFilePath() {
                return CommonSettings.DEFAULT_ATTACHMENT_CACHE_FOLDER + File.separator+app_id + File.separator + attacheId + File.separator + attacheId +".zip" ;
            }
            private String getDecipherPath(){
                return CommonSettings.DEFAULT_ATTACHMENT_CACHE_FOLDER +File.separator+app_id+File.separator+attacheId+File.separator+attacheName;
            }
            /**
             * Rounds to whole bytes before formatting, so 1536.6 becomes 1537; the text is
             * formatted for the activity's locale.
             */
            private String getSize(double fileSize){
                return Formatter.formatFileSize(getActivity(),Math.round(fileSize));
            }
            private String getDecipherNotPath(){
                return CommonSettings.DEFAULT_ATTACHMENT_CACHE_FOLDER +File.separator+app_id+File.separator+attacheId+File.separator;
            }
            /**
             * Searches column 0 of MIME_MapTable in order for an exact, case-sensitive match and
             * returns column 1 of that row. When no row matches it returns an empty string, which
             * then becomes the intent's MIME type.
             */
            public  String getFileType(String type) {//根据文件后缀匹配相应的MIME类型
                for (int i = 0; i < CommonFileType.MIME_MapTable.length; i++) {
                    if (type.equals(CommonFileType.MIME_MapTable[i][0])) {
                        return CommonFileType.MIME_MapTable[i][1];
                    }
                }
                return "";
            }
            /**
             * Closes the dialog, fills downloadInfo from the server reply, checks the target path,
             * then queues and starts the download under its URL. Any exception here, including a
             * missing part of the reply, ends in the download-failed toast and leaves down_state
             * unchanged.
             */
            private void startDownload(DownFilesIsFinishResultInfo info) {

                dismissDialog();
                try {
                    // The path ends with a separator; unZipFile relies on this when it joins the
                    // save path and the file name of a RAR.
                    String savePath=CommonSettings.DEFAULT_ATTACHMENT_CACHE_FOLDER+File.separator+app_id+File.separator+attacheId+File.separator ;
                    downloadInfo.setFileSavePath(savePath);
                    downloadInfo.setDownloadUrl(info.getResult().getAttachmentInfoResult().getDownloadURL());
                    // With no file name from the server, the file gets the name that extraction
                    // reads, "<id>.zip" (getZipFilePath).
                    String fileName = info.getResult().getAttachmentInfoResult().getFileName();
                    downloadInfo.setFileName(TextUtils.isEmpty(fileName) ? attacheId + ".zip" : fileName);
                    // A target outside the cache folder raises IOException, which the catch below
                    // turns into the download-failed toast.
                    File target = downloadInfo.getFileName() == null ? new File(savePath) : new File(savePath, downloadInfo.getFileName());
                    // With no file name, the check falls back to the save folder itself, which
                    // lies below the cache folder.
                    if (!isInsideCacheFolder(target)) {
                        throw new IOException("Invalid attachment path: " + target.getPath());
                    }
                    downloadManager.add(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(), downloadInfo.getFileName(), new DownloadListner() {
                        @Override
                        public void onProgress(float progress) {
                            // progress is treated as a fraction: 0.4567 sets both bars to 45 and
                            // the text to "45.67%".
                            progressBar.setMax(100);
                            progressBar.setProgress((int) (progress *100));
                            mRectProgressView.setVisibility(View.GONE);
                            mRectProgressView.setMaxProgress(100);
                            mRectProgressView.setProgress((int) (progress *100));
                            tv_size.setText("附件下载中:" + String.format("%.2f", progress * 100) + "%");
                            // The list is redrawn on every progress report; getView keeps this
                            // holder on this row because its download has started.
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFinished() {
                            mRectProgressView.setVisibility(View.GONE);
                            // DOWN_FINISH makes getView show the view icon, and later taps that
                            // find no file leave the state as it is.
                            down_state = DOWN_FINISH;
                            btn.setImageResource(R.drawable.btn_accessory_look);
                            // Takes the text after the last dot of the file name, for example
                            // "report.rar" gives "rar". A name without a dot yields the
                            // whole name.
                            String type=downloadInfo.getFileName().substring(downloadInfo.getFileName().lastIndexOf(".")+1);
                            // The extension of the downloaded name, not fileType, decides between
                            // RAR extraction, the 7z notice and zip extraction in unZipFile.
                            unZipFile(type);
                        }
                        @Override
                        public void onCancel() {
                            mRectProgressView.setVisibility(View.GONE);
                            dismissDialog();
                        }

                        @Override
                        public void onPause() {

                        }
                    });
                    downloadManager.download(downloadInfo.getDownloadUrl());
                    // The state is set only after download() is called, so a failure before that
                    // keeps DOWN_START and the next tap starts the request chain again.
                    down_state =  DOWN_LOAD;
                    btn.setImageResource(R.drawable.btn_accessory_time_start);
                } catch (Exception e) {
                    dismissDialog();
                    e.printStackTrace();
                    ToastInfo tInfo = ToastInfo
                            .getInstance(LorravanApplication.instance());
                    tInfo.setText("下载信息出错，下载失败");
                    tInfo.show(Toast.LENGTH_SHORT);
                }

            }
            /**
             * Compares canonical paths, so ".." and symbolic links are resolved first; a file name
             * like "../../x.zip" therefore resolves outside and returns false. Adding the
             * separator to the prefix stops a sibling such as CACHE2 from passing as inside CACHE,
             * and the cache folder itself also returns false.
             */
            private boolean isInsideCacheFolder(File target) throws IOException {
                String base = new File(CommonSettings.DEFAULT_ATTACHMENT_CACHE_FOLDER).getCanonicalPath();
                String path = target.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return path.startsWith(prefix);
            }
            /**
             * Extraction runs on a new thread. A RAR is read from the downloaded file itself; any
             * other type from the ".zip" path of getZipFilePath. Dialogs, toasts and screens are
             * started back on the main thread.
             */
            private void unZipFile(final String type){
                //在子线程中解压
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                                // A null or empty type becomes "", so both the 7z and the rar
                                // checks fail and the zip branch runs.
                                String typeT =type;
                                typeT=TextUtils.isEmpty(typeT)?"":typeT;
                                // A 7z download is never extracted; the user only sees a notice.
                                if(typeT.contains("7z")){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog builder = new AlertDialog(getActivity()).builder()
                                                    .setTitle("打开")
                                                    .setMsg("移动端暂不支持.7z格式的压缩文件\n查看")
                                                    .setPositiveButton("确认", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    });
                                            builder.show();
                                        }
                                    });
                                }else{
                                    String path="";
                                    // Archives extract into the folder named after the type inside
                                    // the attachment folder. Other files extract straight into the
                                    // attachment folder, and typeT takes the attachment type, so
                                    // the zip list opens only for zip attachments.
                                    if(fileType.contains("zip")||fileType.contains("rar")){
                                        path=getDecipherNotPath()+fileType;
                                    }else{
                                        path=getDecipherNotPath();
                                        typeT=fileType;
                                    }
                                    // The archive key is derived from the attachment id in two MD5
                                    // rounds; the second round hashes the id joined with the first
                                    // result. RAR and zip both use this key.
                                    FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
                                    String key = fileNameGenerator.generate(attacheId);
                                    key = fileNameGenerator.generate(attacheId + key);
                                    if(typeT.contains("rar")) {
                                        // The save path already ends with a separator, so joining
                                        // it with the file name gives the downloaded file's path.
                                        ArchiverManager.getInstance().doUnArchiver(downloadInfo.getFileSavePath() + downloadInfo.getFileName(), path, key, new IArchiverListener() {
                                            @Override
                                            public void onStartArchiver() {
                                                showDialog();
                                            }
                                            @Override
                                            public void onProgressArchiver(int position, int total) {
                                            }
                                            @Override
                                            public void onEndArchiver() {
                                                // Once extraction ends, the list of extracted
                                                // entries opens with the attachment's name as title.
                                                dismissDialog();
                                                Map<String, Object> map = new HashMap<String, Object>();
                                                map.put("path",getDecipherNotPath()+"/"+fileType);
                                                map.put("name",attacheName);
                                                HTActivityUnit.switchTo(getActivity(), UnrarListView.class,map);
                                            }
                                        });
                                    }else {
                                        try {
                                            // A wrong key or a damaged archive makes unzip2 throw
                                            // ZipException. The exception is printed, and neither
                                            // the file nor the list is opened.
                                            File sourceFile = new File(String.valueOf(getZipFilePath()));
                                            CompressUtil.unzip2(sourceFile, path, key);
                                            final String unzipType = typeT;
                                            final String unzipPath = path;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Opens file, the target chosen on tap; for a file
                                                    // that is not an archive this is the cached
                                                    // <id>.<type> in the folder just extracted into.
                                                    AppIntentUtil.openFile(getActivity(), file.getAbsolutePath());
                                                    dismissDialog();
                                                    if (unzipType.contains("zip")) {
                                                        Map<String, Object> map = new HashMap<String, Object>();
                                                        map.put("path", unzipPath);
                                                        map.put("name", attacheName);
                                                        HTActivityUnit.switchTo(getActivity(), UnrarListView.class, map);
                                                    }
                                                }
                                            });
                                        } catch (final ZipException e) {
                                            e.printStackTrace();
                                        }

                                    }


                                    }

                    }
                }).start();
            }
            /**
             * Builds the same ACTION_VIEW intent as the last branch of attachMent and closes the
             * dialog once the activity has been started.
             */
            private void AppIntentMethod(){
                Intent openFileIntent = new Intent();
                openFileIntent.setAction(Intent.ACTION_VIEW);//无论如何都是调用ACTION_VIEW这个动作.
                openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果sdk版本大于23即在Android7.0以上
                    //    表单针对，Android7.0以上的Uri解析方式
                    openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openFileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    openFileIntent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".fileProvider", file), getFileType(fileType));
                } else {
                    openFileIntent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), getFileType(fileType));
                }
                startActivity(openFileIntent);
                dismissDialog();
            }
            /**
             * Either opens the cached file or moves the download state on. Cached archives go to
             * UnrarListView, pdf, doc and xls files go to GeneralFileViewActivity, and other types
             * go to any installed app; when no file is cached, down_state decides what happens.
             */
            public void attachMent(){
                if(isFileExist()){
                    //文件已经下载
                    dismissDialog();//关闭加载提示
                    if(fileType.contains("zip")||fileType.contains("rar")) {
                        // Here file is the extraction folder. If it is missing while the archive
                        // exists, the archive is deleted instead of opened.
                        File sourceFile = new File(String.valueOf(file.getAbsolutePath()));
                        if(sourceFile.exists()){
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("path",file.getAbsolutePath());
                            map.put("name",attacheName);
                            HTActivityUnit.switchTo(getActivity(), UnrarListView.class,map);
                        }else{
                            getIsFileExist().delete();
                        }
                    }else if(fileType.contains("pdf")||fileType.contains("doc")||fileType.contains("xls")) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("path",file.getAbsolutePath());
                        try {
                            map.put("name", attacheName);
                        }catch (Exception e){
                        }
                        HTActivityUnit.switchTo(getActivity(), GeneralFileViewActivity.class,map);
                    }else{
                        //不支持的文件类型就找本地能打开的程序打开
                        Intent openFileIntent = new Intent();
                        openFileIntent.setAction(Intent.ACTION_VIEW);//无论如何都是调用ACTION_VIEW这个动作.
                        openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果sdk版本大于23即在Android7.0以上
                            //    表单针对，Android7.0以上的Uri解析方式
                            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            openFileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            openFileIntent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileProvider", file), getFileType(fileType));
                        } else {
                            openFileIntent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), getFileType(fileType));
                        }
                        try {
                            startActivity(openFileIntent);
                        } catch (Exception e) {
                            // When no app handles the MIME type, startActivity raises
                            // ActivityNotFoundException; the failure is then logged and the user
                            // is asked to install a viewer.
                            dismissDialog();
                            netWorkManager.logFunactionFinsh(getActivity(), ViewHolder.this, "functionAttachFail", LogManagerEnum.WORKFLOWATTACHMENTDOWNLOAD.functionCode,e.getMessage(), INetWorkManager.State.FAIL);
                            ToastInfo tInfo = ToastInfo
                                    .getInstance(LorravanApplication.instance());
                            tInfo.setText("系统无法打开文件！请下载相关辅助软件！");
                            tInfo.show(Toast.LENGTH_SHORT);
                        }
                    }
                }else{
                //文件没有下载
                if (down_state == DOWN_START) {
                    // At DOWN_START fresh request parameters are built and the start is logged
                    // under "functionAttach"; the chain goes on in success when that reply
                    // arrives.
                    mDocInfoParameters=new AttachmentInfoParameters();
                    mDocInfoParameters.userId= OAConText.getInstance(LorravanApplication.instance()).UserID;
                        mDocInfoParameters.attachmentId =attacheId;//附件ID
                    if(getActivity()!=null){
                        if(getActivity() instanceof WorkFlowFormDetalActivity){
                            // systemCode and appId come from the host only when it is a
                            // WorkFlowFormDetalActivity; otherwise they stay unset.
                            mDocInfoParameters.systemCode = ((WorkFlowFormDetalActivity) getActivity()).getDocKind();
                            mDocInfoParameters.appId= ((WorkFlowFormDetalActivity) getActivity()).app_id;
                        }
                    }
                        mDocInfoParameters.attachmentType = fileType;
                        mDocInfoParameters.otherInfo = mOtherInfo;
                    netWorkManager.logFunactionStart(getActivity(), ViewHolder.this, "functionAttach", LogManagerEnum.WORKFLOWATTACHMENTDOWNLOAD.functionCode);
                } else if (down_state == DOWN_LOAD) {
                    // Pausing here and resuming in the next branch use the same URL that
                    // startDownload gave to downloadManager.add. The time icons change only while
                    // the target file is still absent.
                    downloadManager.pause(downloadInfo.getDownloadUrl());
                    down_state = DOWN_STOP;
                    if (!file.exists()) {
                        btn.setImageResource(R.drawable.btn_accessory_time_out);
                    }
                } else if (down_state == DOWN_STOP) {
                    downloadManager.download(downloadInfo.getDownloadUrl());

                    down_state = DOWN_LOAD;
                    if (!file.exists()) {
                        btn.setImageResource(R.drawable.btn_accessory_time_start);
                    }
                }
            }
            }
        }
    }

    /**
     * Opens the preview in InitWebView with the navigation flag "1". An empty or null URL opens
     * nothing, and a null title is sent as an empty string.
     */
    private void initWebView(String url,String appShortName) {
        if(!TextUtils.isEmpty(url)){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("url", url == null ? "" : url);
            map.put("com_active_navigation_show", "1");
            map.put("appShortName",appShortName==null?"":appShortName);
            HTActivityUnit.switchTo(getActivity(), InitWebView.class, map);
        }
    }

    //不拦截返回键
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
