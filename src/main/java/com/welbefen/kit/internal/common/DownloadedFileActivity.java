/*
 * Lists either the current user's downloaded files from a local database or the files they
 * uploaded, fetched page by page through WBFileService. The intent extra picks the mode once in
 * onCreate. In downloaded mode, refresh and name search run the query on a background thread and
 * post the list to mHandler, which replaces `files` only when the message carries the latest query
 * number. In uploaded mode, refresh reloads page 1 and load-more appends later pages, with
 * currentSize tracking the last page requested. Both modes fill the one `files` list that the
 * active adapter shows, and successful loads end in onLoad, which stops the list indicators and
 * switches paging and the empty view.
 */
package com.welbefen.kit.internal.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.adapter.FileClickListener;
import com.welbefen.kit.internal.common.adapter.DownLoadedFileAdapter;
import com.welbefen.kit.internal.common.adapter.FileComplexAdapter;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.pop.FileClickPopMenu;
import com.welbefen.kit.internal.common.view.pop.WorkCirclePopMenu;
import com.welbefen.kit.internal.core.downloader.DownloaderListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.core.service.WBFileService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFileActivity extends BaseActivity implements IXListViewListener {

    /**
     * Values of the REQUEST_TYPE_KEY extra; onCreate falls back to REQUEST_TYPE_DOWNLOADED when
     * the extra is absent.
     */
    public static final int REQUEST_TYPE_DOWNLOADED = 0;
    public static final int REQUEST_TYPE_UPLOADED = 1;
    public static final String REQUEST_TYPE_KEY = "request_type";
    private TextView title_name;
    private ImageButton title_left_button;
    private XListView xlist;
    /**
     * Backing list handed to whichever adapter onCreate creates; it is only changed in place with
     * clear, addAll and remove, each followed by notifyDataSetChanged, so the adapter always keeps
     * the same reference.
     */
    private ArrayList<DecorateFilePO> files = new ArrayList<DecorateFilePO>();
    private ProgressBar firstloading;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private ImageView searchRemoveIcon;
    private LinearLayout nodata;
    private WBFileService fileService;
    private DownLoadedFileAdapter adapter;
    private FileComplexAdapter uploadFileAdapter;
    private WorkCirclePopMenu popMenu;
    private FileDBService localFileservice;
    /**
     * The what value both background queries use for their messages to mHandler.
     */
    private final int REFRESH_MESSAGE = 0;
    /**
     * Last list delivered to mHandler; the rows shown are the copy added to files.
     */
    private List<DecorateFilePO> newfiles;
    /**
     * Number of the latest query of the downloaded files started on the UI thread; results of
     * older queries are ignored.
     */
    private int queryGeneration;
    /**
     * Number of the last page requested in uploaded mode: -1 until the first refresh, set to 1 by
     * onRefresh, raised by onLoadMore and lowered again when that request fails.
     */
    private int currentSize = -1;

    private int currentRequestType = REQUEST_TYPE_DOWNLOADED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_downloaded_file);
        currentRequestType = getIntent().getIntExtra(REQUEST_TYPE_KEY, REQUEST_TYPE_DOWNLOADED);
        title_name = (TextView) this.findViewById(R.id.title_name);
        title_left_button = (ImageButton) this.findViewById(R.id.title_left_button);
        title_left_button.setVisibility(View.VISIBLE);
        title_left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadedFileActivity.this.finish();
            }
        });

        firstloading = (ProgressBar) this.findViewById(R.id.firstloading);
        searchLayout = (LinearLayout) this.findViewById(R.id.file_selected_search_layout);
        searchEdit = (EditText) this.findViewById(R.id.searchName);
        searchRemoveIcon = (ImageView) this.findViewById(R.id.remove_icon);
        nodata = (LinearLayout) this.findViewById(R.id.nodata);
        xlist = (XListView) this.findViewById(R.id.xlist);
        // Pull-to-load starts off; onLoad turns it on only in uploaded mode once rows exist.
        xlist.setXListViewListener(this);
        xlist.setPullLoadEnable(false);
        fileService = new WBFileService();
        // 按请求类型初始化列表
        switch (currentRequestType) {
            case REQUEST_TYPE_DOWNLOADED:
                searchLayout.setVisibility(View.VISIBLE);
                // The database service is only set up in downloaded mode, where the delete and
                // re-download paths use it.
                localFileservice = FileDBService.getInstance(DownloadedFileActivity.this);
                title_name.setText(R.string.mx_downloaded_file);
                adapter = new DownLoadedFileAdapter(DownloadedFileActivity.this, files);
                xlist.setAdapter(adapter);
                xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // Positions from XListView count header views, so they are shifted to
                        // index files; with one header, tapping the first file gives position 1
                        // and index 0.
                        position -= xlist.getHeaderViewsCount();
                        final DecorateFilePO file = files.get(position);
                        String name = file.getName();
                        final FileViewTool tool = new FileViewTool(DownloadedFileActivity.this);
                        // Mail attachments are opened from their stored local path. If that file
                        // is missing, it is first copied from the download URL through the content
                        // resolver, after the user confirms.
                        if (TextUtils.equals(file.getOriginal_type(), String.valueOf(Constant.DOWNFILE_ORIGIN_MAIL))) {
                            final File mailFile = new File(file.getLocal_file_path());
                            if (!mailFile.exists()) {
                                // The parent directory is created before the dialog so that
                                // writing the copy later has somewhere to go.
                                File tempDir = mailFile.getParentFile();
                                if (!tempDir.exists()) {
                                    tempDir.mkdirs();
                                }
                                WBSysUtils.showSystemDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_message), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        try {
                                            // On confirmation, the content at the download URL is
                                            // read through the content resolver and written to the
                                            // stored path; if opening fails, the stack trace is
                                            // printed and showMailAttachment is still called with
                                            // that path.
                                            InputStream is = getContentResolver().openInputStream(Uri.parse(file.getDownload_url()));
                                            FileUtils.writeToLocalFile(mailFile, is);
                                            adapter.notifyDataSetChanged();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        tool.showMailAttachment(mailFile, file.getContent_type(), DownloadedFileActivity.this);
                                    }
                                }, null, false);
                            } else {
                                tool.showMailAttachment(mailFile, file.getContent_type(), DownloadedFileActivity.this);
                            }
                        } else {
                            // Other files are opened only when DownloaderManager reports them as
                            // downloaded; any other status leads to the re-download dialog.
                            FileStatus status = DownloaderManager.getInstance(DownloadedFileActivity.this).getFileStauts(file);
                            if (status == FileStatus.DOWNLOADED) {
                                // With a non-empty api_url, the name that getFileNameByUrl takes
                                // from it is parsed as an integer id, and a non-numeric name makes
                                // parseInt throw NumberFormatException; an empty api_url gives 0.
                                int temp_id = !TextUtils.isEmpty(file.getApi_url()) ? Integer.parseInt(FileUtils.getFileNameByUrl(file.getApi_url())) : 0;
                                // The local copy is looked up as the configured download root
                                // joined directly with the file name.
                                tool.show(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + name, file.getCatalog(), file.getContent_type(), temp_id, file.getDownload_url(), DownloadedFileActivity.this);
                            } else {
                                showDialogNoLoaclFile(file);
                            }
                        }
                    }
                });

                xlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // Same header shift as the tap handler, so the deleted row is the one
                        // pressed.
                        position = position - xlist.getHeaderViewsCount();
                        final DecorateFilePO file = files.get(position);
                        popMenu = new WorkCirclePopMenu(DownloadedFileActivity.this);
                        popMenu.setTitle(R.string.mx_tab_more_delete_file);
                        popMenu.setDataChangedListener(new WorkCirclePopMenu.DataChangedListener() {
                            @Override
                            public void updateDataAfterChange() {
                                // Once confirmed, the database record is removed first, then the
                                // row in memory; onLoad then shows the empty view if that was the
                                // last row.
                                localFileservice.deleteDownloadedFile(file);
                                files.remove(file);

                                adapter.notifyDataSetChanged();
                                onLoad();
                            }
                        });
                        if (!popMenu.isShowing()) {
                            popMenu.showAtLocation(xlist, Gravity.BOTTOM, 0,
                                    WBSysUtils.getSoftButtonsBarSizePort(DownloadedFileActivity.this));
                        }
                        return true;
                    }
                });
                // Each text change either restores the full list or starts a new search thread;
                // the query numbering in mHandler keeps only the newest result when several are in
                // flight.
                searchEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String keyword = s.toString();
                        if (TextUtils.isEmpty(keyword)) {
                            searchRemoveIcon.setVisibility(View.GONE);
                            WBSysUtils.hideSoftInput(DownloadedFileActivity.this, searchEdit);
                            // Empty text also hides the keyboard and reloads every downloaded file
                            // through onRefresh.
                            onRefresh();
                        } else {
                            searchRemoveIcon.setVisibility(View.VISIBLE);
                            fuzzyQueryFileByName(keyword);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                });
                searchRemoveIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing the text fires onTextChanged with an empty string, which is
                        // what reloads the full list.
                        searchEdit.setText("");
                    }
                });
                break;
            case REQUEST_TYPE_UPLOADED:
                searchLayout.setVisibility(View.GONE);
                title_name.setText(R.string.mx_work_circle_my_file);
                // Uploaded mode hands the same files list to FileComplexAdapter, and its rows are
                // read back as FilePO.
                uploadFileAdapter = new FileComplexAdapter(DownloadedFileActivity.this, files);
                uploadFileAdapter.setOnFileClickListener(new FileClickListener() {
                    @Override
                    public void onFileOpenTypeChange(final ProgressBar progressBar, final FilePO file) {
                        // The menu's download action goes back to the adapter with the row's own
                        // progress bar, so progress is drawn in that row.
                        final FileClickPopMenu menu = new FileClickPopMenu(DownloadedFileActivity.this, file, 6, 1);
                        menu.setOnDownloadClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                uploadFileAdapter.downloadOrOpenFile(progressBar, file);
                            }
                        });
                        if (!menu.isShowing())
                            menu.showAtLocation(xlist, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(DownloadedFileActivity.this));
                    }
                });
                // With delete on, the adapter posts to this handler: a message with what 0 and the
                // row position as a String in obj.
                uploadFileAdapter.setSupportDelete(true);
                uploadFileAdapter.setHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0:
                                // The position from the adapter is used as the index into files
                                // with no header shift.
                                int position = Integer.parseInt((String) msg.obj);
                                final FilePO file = files.get(position);
                                popMenu = new WorkCirclePopMenu(DownloadedFileActivity.this);
                                popMenu.setTitle(R.string.mx_tab_more_delete_file);
                                popMenu.setDataChangedListener(new WorkCirclePopMenu.DataChangedListener() {
                                    @Override
                                    public void updateDataAfterChange() {
                                        // Deletion happens on the server; the row is removed only
                                        // in success, and on failure the base callback handles the
                                        // error and the row stays.
                                        fileService.deleteUploadedFile(file.getId(), new WBViewCallBack(DownloadedFileActivity.this) {
                                            @Override
                                            public void success(Object obj) {
                                                files.remove(file);
                                                uploadFileAdapter.notifyDataSetChanged();
                                                onLoad();

                                            }

                                            @Override
                                            public void failure(MXError error) {
                                                super.failure(error);
                                            }

                                        });
                                    }
                                });
                                if (!popMenu.isShowing()) {
                                    popMenu.showAtLocation(xlist, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(DownloadedFileActivity.this));
                                }
                                break;
                        }
                    }
                });
                xlist.setAdapter(uploadFileAdapter);
                break;

        }


        onRefresh();
    }

    /**
     * Made on the UI thread with no looper given, so handleMessage runs on the main looper and may
     * touch views and files.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == REFRESH_MESSAGE) {
                // Results from older queries are dropped: typing "a" then "ab" numbers the
                // searches 5 and 6, and if 5 arrives after 6 its arg1 of 5 no longer matches
                // queryGeneration 6.
                if (msg.arg1 != queryGeneration) {
                    return;
                }
                newfiles = (List<DecorateFilePO>) msg.obj;
                // A null or empty result leaves files empty, so onLoad shows the no-data view.
                files.clear();
                if ((newfiles != null) && newfiles.size() > 0) {
                    files.addAll(newfiles);
                }
                /**
                 * 此处必须调用onLoad()，因为onLoad()方法有重要的逻辑 即此处onLoad()必须在onRefresh()之后执行，如果在onRefresh()方法中执行onLoad()则明显不符合逻辑
                 */
                onLoad();
                // Only the downloaded-mode adapter is refreshed here, as only downloaded-mode
                // queries post REFRESH_MESSAGE.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 刷新结束后，调用该方法，封装用于停止刷新的方法对应于{@link XListView#stopRefresh()}和{@link XListView#stopLoadMore()}
     */
    private void onLoad() {
        // Hides the spinner shown during the first load, on every path that ends a load.
        firstloading.setVisibility(View.GONE);
        xlist.stopRefresh();
        xlist.stopLoadMore();
        // 更新刷新时间
        String nowTime = WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d));
        xlist.setRefreshTime(nowTime);
        // The row count after the update decides both paging and the empty view.
        if (files.size() > 0) {
            /**
             * 已下载文件中不需要分页
             * 已上传文件中需要分页
             */
            switch (currentRequestType) {
                case REQUEST_TYPE_DOWNLOADED:
                    break;
                case REQUEST_TYPE_UPLOADED:
                    xlist.setPullLoadEnable(true);
                    break;

            }

            nodata.setVisibility(View.GONE);

        } else {
            // With no rows, load-more is turned off and the no-data layout shown, in either mode.
            xlist.setPullLoadEnable(false);
            nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        switch (currentRequestType) {
            case REQUEST_TYPE_DOWNLOADED:
                // The number is raised on the UI thread before the worker starts, so the latest
                // call always holds the highest number that mHandler accepts.
                final int generation = ++queryGeneration;
                new Thread() {
                    @Override
                    public void run() {
                        // Without a user or identity the worker ends without posting, so the list
                        // is left as it was and no stop of the indicators happens.
                        if ((MXCacheManager.getInstance().getCurrentUser() == null)
                                || (MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null)) {
                            return;
                        }
                        int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                        // The result is handed to mHandler with the message.
                        Message msg = new Message();
                        // The database query runs on this worker thread, not on the UI thread.
                        msg.obj = fileService.getDownLoadFile(DownloadedFileActivity.this, currentUserId);
                        msg.what = REFRESH_MESSAGE;
                        msg.arg1 = generation;
                        mHandler.sendMessage(msg);
                    }
                }.start();

                break;
            case REQUEST_TYPE_UPLOADED:
                // A refresh always restarts paging at the first page.
                currentSize = 1;
                /*
                 * 我的上传文件列表中参数filterType是-1
                 */
                fileService.getFileList(FileQueryType.FILE_UPLOAD_BY_ME, -1, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), -1, currentSize, new WBViewCallBack(DownloadedFileActivity.this) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        // Page 1 replaces every existing row, not just the ones it overlaps.
                        ArrayList templiste = (ArrayList) obj;
                        files.clear();

                        files.addAll(templiste);
                        uploadFileAdapter.notifyDataSetChanged();
                        onLoad();

                    }

                    @Override
                    public void failure(MXError error) {
                        // On failure only the refresh header is stopped; the rows already shown
                        // and currentSize stay as they were.
                        super.failure(error);
                        xlist.stopRefresh();
                    }

                });

                break;
        }

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        switch (currentRequestType) {
            // Downloaded files are loaded all at once, so load-more does nothing in this mode.
            case REQUEST_TYPE_DOWNLOADED:
                break;
            default:
                currentSize = currentSize + 1;
                // The requested page is kept so a failure rolls back only if no later request
                // changed currentSize: if page 3 fails while currentSize is still 3, it drops to 2
                // and the next load-more asks for page 3 again.
                final int page = currentSize;
                fileService.getFileList(FileQueryType.FILE_UPLOAD_BY_ME, -1, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), -1, currentSize, new WBViewCallBack(DownloadedFileActivity.this) {
                    @Override
                    public void success(Object obj) {

                        ArrayList temlist = (ArrayList) obj;
                        if ((temlist != null) && !temlist.isEmpty()) {
                            // Each new item gets its status from DownloaderManager before being
                            // shown, so the adapter can tell downloaded files from ones still to
                            // fetch.
                            for (FilePO file : (ArrayList<FilePO>) temlist) {
                                // 获取文件下载状态
                                file.setStatus(DownloaderManager.getInstance(mContext).getFileStauts(file));
                            }

                            int count = files.size();
                            // New page rows are appended after every row already in the list.
                            files.addAll(count, temlist);
                            uploadFileAdapter.notifyDataSetChanged();
                            onLoad();
                        } else {
                            // An empty page means there is nothing more: the indicators stop and
                            // load-more turns off, while currentSize stays at the empty page's
                            // number.
                            firstloading.setVisibility(View.GONE);
                            xlist.stopRefresh();
                            xlist.stopLoadMore();
                            xlist.setPullLoadEnable(false);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        if (currentSize == page) {
                            currentSize = currentSize - 1;
                        }
                        xlist.stopLoadMore();
                    }

                });
                break;
        }

    }

    /**
     * Name search with the same worker-and-message flow as the downloaded refresh; here the user
     * check runs on the UI thread before numbering, so a missing user does not use up a query
     * number.
     */
    private void fuzzyQueryFileByName(final String keyword) {
        if ((MXCacheManager.getInstance().getCurrentUser() == null)
                || (MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null)) {
            return;
        }
        final int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        final int generation = ++queryGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                // The filtered query runs on the worker thread; its result goes through the same
                // stale check in mHandler.
                msg.obj = fileService.fuzzyQueryFileByName(DownloadedFileActivity.this, currentUserId, keyword);
                msg.what = REFRESH_MESSAGE;
                msg.arg1 = generation;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Confirmation dialog for a file not found locally: on confirm, the old database record is
     * removed, a listener is attached and the download into the download root starts, and the file
     * opens when it completes.
     */
    private void showDialogNoLoaclFile(final FilePO filePO) {
        WBSysUtils.showSystemDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_message), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                localFileservice.deleteDownloadedFile(filePO);
                filePO.setListener(new DownloaderListener() {
                    // Progress dialog made in start and dismissed on error or completion; progress
                    // updates only set the status.
                    ProgressDialog myDialog = null;

                    @Override
                    public void start() {
                        filePO.setStatus(FileStatus.DOWNLOADING);
                        myDialog = ProgressDialog.show(DownloadedFileActivity.this, getString(R.string.mx_dialog_please_wait), getString(R.string.mx_dialog_attachment_loading), true, true);
                    }

                    @Override
                    public void progress(long currentBytes, long totalBytes) {
                        filePO.setStatus(FileStatus.DOWNLOADING);
                    }

                    @Override
                    public void error(String e) {
                        // A failed download marks the file as not downloaded so a later tap offers
                        // the download again.
                        filePO.setStatus(FileStatus.UNDOWNLOAD);
                        myDialog.dismiss();
                    }

                    @Override
                    public void completed() {
                        filePO.setStatus(FileStatus.DOWNLOADED);
                        myDialog.dismiss();
                        // On completion the file opens from download root plus name, using the
                        // file's own id, not the number parsed from api_url in the tap path.
                        new FileViewTool(DownloadedFileActivity.this).show(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + filePO.getName(), filePO.getCatalog(), filePO.getContent_type(), filePO.getId(), filePO.getDownload_url(), DownloadedFileActivity.this);
                    }

                });

                DownloaderManager.getInstance(DownloadedFileActivity.this).startDownload(filePO, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
                // Redraws the list so the row shows the status the listener is changing.
                adapter.notifyDataSetChanged();

            }
        }, null, true);
    }

}
