/*
 * Searches the user's saved collection items and lets them open, play, delete or share each result
 * in a list. A query runs only when the keyboard's search action is pressed; any edit to the text
 * empties the list, and scrolling to the bottom fetches the next page with the last shown id.
 * Results live in orgData, and refreshCurrentPageData copies them into the adapter's list on the
 * UI thread. Taps branch on the item's message type: file, image, video, voice, link or thread.
 * Voice clips are cached and played through AudioMediaManager, and the proximity sensor switches
 * between loudspeaker playback and a black overlay. Ids of deleted items are returned to the
 * caller as the activity result.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.adapter.CollectionAdapter;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.pop.CollectionsFileClickPopMenu;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloadTaskListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides being the search screen, the activity is itself the SensorEventListener for the
 * proximity sensor. It registers in onResume and unregisters in onPause, so sensor events arrive
 * only while it is in the foreground.
 */
public class MXCollectionSearchActivity extends BaseActivity implements SensorEventListener {

    /**
     * Read once in onCreate from the cache; the id of its current identity is passed to every file
     * pop menu.
     */
    private UserAccount currentUserInfo;
    //侦听手机距离传感器 start
    private SensorManager mSensorManager;
    /**
     * The proximity sensor. Its maximum range is the threshold in onSensorChanged that separates
     * loudspeaker playback from the black screen.
     */
    private Sensor mProximiny;//距离传感器
    private KeyguardManager mKeyguardManager;//键盘管理器
    /**
     * Created in onCreate with the class name as its tag. showBlackScreen disables the keyguard
     * through it and hideBlackScreen re-enables it.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    //侦听手机距离传感器 end

    private List<CollectionObject> adapterData = new ArrayList<CollectionObject>();
    /**
     * The master list of search results, which list positions index directly. adapterData is only
     * a copy of it, refilled by refreshCurrentPageData, so changes must go to orgData and then be
     * pushed with a refresh.
     */
    private List<CollectionObject> orgData = new ArrayList<CollectionObject>();

    //顶部
    private ImageButton leftbutton = null; // 返回按键

    private TextView titleName = null; // 标题栏名称显示

    private TextView cancel_btn = null;

    private EditText search_input = null;

    private ImageView remove_icon = null;

    private ProgressBar firstloading = null;

    private LinearLayout nodata;

    private ListView listView = null;

    private CollectionService service = null;

    private CollectionAdapter adapter = null;
    // 下拉加载更多
    private boolean isNeedContinueLoad = true;
    // 消息下载管理器
    private DownloaderManager dlManager = null;
    // 单击弹出对话框
    private CollectionsFileClickPopMenu popMenu = null;

    /**
     * The text of the last query sent. A search action with the same text is ignored, and clearing
     * the field resets it to "" so that any later text counts as new.
     */
    private String currentSearchCondition = "";

    /**
     * Ids of items deleted here whose server call succeeded. A non-empty list makes leaving the
     * screen go through sendRefreshResult instead of a plain finish.
     */
    private List<Integer> removedCollections = new ArrayList<Integer>();

    /**
     * A view from the layout that covers the screen while the phone is held to the ear during
     * voice playback.
     */
    private View black_place_holder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //保证软键盘不会自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        //---------侦听手机距离传感器 start ----------//
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock exists from creation on, so showBlackScreen and hideBlackScreen can use it
        // without a null check. onPause always re-enables the keyguard through hideBlackScreen.
        mKeyguardLock = mKeyguardManager.newKeyguardLock(getClass().getName());
        mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        //---------侦听手机距离传感器 end -----------//

        initView();
        // Used only by startDownloadVoiceFile to fetch voice clips that are not yet in the local
        // cache.
        dlManager = DownloaderManager.getInstance(this);
        service = new CollectionService();

        // The adapter keeps this exact list object. That is why refreshCurrentPageData clears and
        // refills adapterData instead of assigning a new list to the field.
        adapter = new CollectionAdapter(this, adapterData);
        // Voice playback requests come back through this handler. A message with what 1 and a
        // position string leads to playVoiceMessage for that entry in orgData.
        adapter.setHandler(new CollectionMessageHandler());
        listView.setAdapter(adapter);
        //注册单击事件
        addListClickListener();
        //自动弹软键盘
        Handler handler = new Handler(getMainLooper());
        // The window flag set above keeps the keyboard hidden at start. This delayed post then
        // forces it open 200 ms later, when the search field is part of a shown window.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_input, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

    }

    //收藏列表单击监听
    private void addListClickListener() {
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at index orgData.size() lies past the data, so a long press on it is
                // consumed without asking about a delete.
                if (position == orgData.size()) { // 点击的是footview不做处理
                    return true;
                }
                final MXDialog.Builder builder = new MXDialog.Builder(MXCollectionSearchActivity.this);
                final CollectionObject co = orgData.get(position);
                if (co != null) {
                    builder.setMessage(R.string.mx_collections_ask_delete);

                    builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes at once and does not wait for the server. Only a
                            // successful reply records the id, drops the item from orgData and
                            // redraws the list; on failure the list is left unchanged.
                            service.deleteCollectiion(co.getId(), new WBViewCallBack(MXCollectionSearchActivity.this) {
                                @Override
                                public void success(Object obj) {
                                    removedCollections.add(co.getId());
                                    orgData.remove(co);
                                    refreshCurrentPageData();
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.create().show();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == orgData.size()) { // 点击的是footview不做处理
                    return;
                }
                // The click is decided by message type. A file goes through a decision on download
                // permission, online preview url and cloud disk option. An image opens the image
                // viewer, a video opens the preview screen, a voice clip is played, and a link or
                // thread is opened in-app or on the web.
                final CollectionObject object = orgData.get(position); // 所点击条目的数据
                String message_type = object.getMessage_type();
                if ("file".equals(message_type)) {

                    if (object.getDownload_url() != null && !"".equals(object.getDownload_url())) {
                        // The choice of pop menu depends on three inputs: whether downloads are
                        // allowed, whether an owa url exists, and whether the cloud disk option is
                        // shown. The constant arguments differ between branches and are passed
                        // through to the menu unchanged.
                        boolean isEnableDownload = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                        // Download allowed with a preview url: the menu gets 5 or 6 depending on
                        // the cloud disk option, with 1 as its last argument.
                        if (isEnableDownload && !TextUtils.isEmpty(object.getOwa_url())) {
                            if (WBSysUtils.isDisplaySaveToCloudDiskOption(MXCollectionSearchActivity.this)) {
                                int currentUserId = currentUserInfo.getCurrentIdentity().getId();
                                popMenu = new CollectionsFileClickPopMenu(MXCollectionSearchActivity.this, object, currentUserId, 5,
                                        1);
                                if (!popMenu.isShowing())
                                    popMenu.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCollectionSearchActivity.this));
                            } else {
                                int currentUserId = currentUserInfo.getCurrentIdentity().getId();
                                popMenu = new CollectionsFileClickPopMenu(MXCollectionSearchActivity.this, object, currentUserId, 6,
                                        1);
                                if (!popMenu.isShowing())
                                    popMenu.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCollectionSearchActivity.this));
                            }
                        } else if (!TextUtils.isEmpty(object.getOwa_url())) {
                            if (WBSysUtils.isDisplaySaveToCloudDiskOption(MXCollectionSearchActivity.this)) {
                                int currentUserId = currentUserInfo.getCurrentIdentity().getId();
                                popMenu = new CollectionsFileClickPopMenu(MXCollectionSearchActivity.this, object, currentUserId, 5,
                                        2);
                                if (!popMenu.isShowing())
                                    popMenu.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCollectionSearchActivity.this));
                            } else {
                                String tempUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + object.getOwa_url();
                                MXWebActivity.loadUrl(MXCollectionSearchActivity.this, tempUrl);
                            }
                        } else if (WBSysUtils.isDisplaySaveToCloudDiskOption(MXCollectionSearchActivity.this)) {
                            if (isEnableDownload) {
                                int currentUserId = currentUserInfo.getCurrentIdentity().getId();
                                popMenu = new CollectionsFileClickPopMenu(MXCollectionSearchActivity.this, object, currentUserId, 5,
                                        3);
                                if (!popMenu.isShowing())
                                    popMenu.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCollectionSearchActivity.this));
                            } else {
                                int currentUserId = currentUserInfo.getCurrentIdentity().getId();
                                popMenu = new CollectionsFileClickPopMenu(MXCollectionSearchActivity.this, object, currentUserId, 5,
                                        7);
                                if (!popMenu.isShowing())
                                    popMenu.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCollectionSearchActivity.this));

                            }
                        } else {
                            if (isEnableDownload) {
                                FileViewTool viewTool = new FileViewTool(MXCollectionSearchActivity.this);
                                if (object.getDownload_url().startsWith("file://")) {
                                    viewTool.show(object.getDownload_url().replaceFirst("file://", ""), object.getContent_type(), MXCollectionSearchActivity.this);
                                } else {

                                    // A remote file is described as a FilePO for the shared
                                    // download routine. created_at must be a numeric string,
                                    // because Long.parseLong throws a NumberFormatException on
                                    // anything else.
                                    FilePO file = new FilePO();
                                    file.setName(object.getFile_name());
                                    file.setCreated_at(SystemDateUtils.dateLongToiso8601(Long.parseLong(object.getCreated_at())));
                                    file.setDownload_url(object.getDownload_url());
                                    file.setThumbnail_url(object.getThumbnail_url());
                                    file.setSize(object.getFile_size());
                                    file.setContent_type(object.getContent_type());
                                    file.setCreator_id(object.getSender_id());
                                    WBSysUtils.downloadFile(MXCollectionSearchActivity.this, file, true);
                                }
                            } else {
                                WBSysUtils.toast(MXCollectionSearchActivity.this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                            }
                        }

                    }

                } else if ("image".equals(message_type)) {
                    Intent intent = new Intent(MXCollectionSearchActivity.this, ImageDetailsActivity.class);
                    List<ImageUrl> images = new ArrayList<ImageUrl>();
                    ImageUrl imageurl = new ImageUrl();
                    // The large size is the thumbnail url with "/1280x1280" added, so "t" becomes
                    // "t/1280x1280". The original falls back to that large url when there is no
                    // download url.
                    String normalUrl = object.getThumbnail_url() + "/1280x1280";
                    String thumbUrl = object.getThumbnail_url();
                    String orignalUrl = object.getDownload_url();
                    imageurl.setThumbnailUrl(thumbUrl);
                    if (normalUrl != null && !"".equals(normalUrl)) {
                        imageurl.setNormalUrl(normalUrl);
                        if (orignalUrl != null && !"".equals(orignalUrl)) {
                            imageurl.setOrignalUrl(orignalUrl);
                        } else {
                            imageurl.setOrignalUrl(normalUrl);
                        }
                    } else {// normalUrl为空单独处理normal、orignal
                        imageurl.setNormalUrl(thumbUrl);
                        imageurl.setOrignalUrl(thumbUrl);
                    }
                    images.add(imageurl);

                    // A single image is sent, so the viewer starts at index 0. The list is cast to
                    // Serializable for putExtra, which works because it is an ArrayList.
                    intent.putExtra("image_position", 0);
                    intent.putExtra("image_urls", (Serializable) images);
                    intent.putExtra("intent_key_to_image_details", true);
                    MXCollectionSearchActivity.this.startActivity(intent);
                } else if ("video".equals(message_type)) {
                    if (object.getDownload_url() != null && !"".equals(object.getDownload_url())) {
                        Intent intent = new Intent(MXCollectionSearchActivity.this, ConversationMessageRecordPreviewActivity.class);
                        String file_name = object.getFile_name();
                        // file_name must be non-null. A name without a dot gives no suffix.
                        String suffix = file_name.lastIndexOf(".") < 0 ? "" : file_name.substring(file_name.lastIndexOf("."), file_name.length());
                        intent.putExtra("fileName", object.getFile_id() + suffix);
                        intent.putExtra("fileName", object.getFile_id() + ".mp4");
                        intent.putExtra("is_preview", false);
                        intent.putExtra("message_id", object.getMessage_id());
                        intent.putExtra("video_donwload_url", object.getDownload_url());
                        // The file size is sent as a double under the key "video_length".
                        intent.putExtra("video_length", (double) object.getFile_size());

                        MXCollectionSearchActivity.this.startActivity(intent);
                    }

                } else if ("voice_file".equals(message_type)) {
                    // Playback goes through the adapter by list position. The activity's own
                    // playVoiceMessage is reached through CollectionMessageHandler.
                    adapter.playVoiceMessage(position);
                } else if ("link".equals(message_type) || "thread".equals(message_type)) {
                    // A positive message id makes the item a full share link that can go to a
                    // registered listener, an in-app operation or a web page. Otherwise only its
                    // plain url is opened.
                    if (object.getMessage_id() > 0) {
                        ShareLink linkNews = new ShareLink();
                        linkNews.setTitle(object.getTitle());
                        linkNews.setThumbnail(object.getThumbnail_url());
                        linkNews.setUrl(object.getUrl());
                        linkNews.setAppUrl(object.getApp_url());

                        MXDataPlugin.MXShareLinkListener mxShareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();

                        boolean handled = false;
                        Intent intent;
                        if (mxShareLinkListener != null) {
                            // If the host app's listener returns true, it has handled the click
                            // and nothing else happens here.
                            handled = mxShareLinkListener.onLinkClicked(MXCollectionSearchActivity.this, linkNews);
                        }
                        if (!handled) {

                            NativeOperation naviObj = new NativeOperation();

                            if (linkNews.getAppUrl() != null && !"".equals(linkNews.getAppUrl())) {
                                naviObj.construct(linkNews.getAppUrl());
                                // The app url is offered first to the url app launcher and then to
                                // the native operation invoker. The web page opens only if both of
                                // them return false.
                                if (!UrlAppLaunchHelper.getInstance().launch(MXCollectionSearchActivity.this, naviObj, null) && !NativeOperationInvoker.getInstance().handleNativeInvoke(MXCollectionSearchActivity.this, naviObj, null)) {
                                    if (linkNews.getUrl() != null && !"".equals(linkNews.getUrl())) {
                                        intent = new Intent(MXCollectionSearchActivity.this, MXWebActivity.class);

                                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", linkNews.getUrl());
                                        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", linkNews);
                                        intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", naviObj.getExtParamForUrl());

                                        MXCollectionSearchActivity.this.startActivity(intent);
                                    }
                                }
                            } else if (linkNews.getUrl() != null && !"".equals(linkNews.getUrl())) {
                                intent = new Intent(MXCollectionSearchActivity.this, MXWebActivity.class);
                                intent.putExtra("MXKIT_WEB_LAUNCH_URL", linkNews.getUrl());
                                intent.putExtra("MXKIT_WEB_SHARE_GRAPH", linkNews);
                                // With no app url, naviObj was never constructed, so its default
                                // extra parameters are what reaches the web activity.
                                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", naviObj.getExtParamForUrl());

                                MXCollectionSearchActivity.this.startActivity(intent);
                            }
                        }
                    } else {
                        if (object.getUrl() != null && !"".equals(object.getUrl())) {
                            Intent intent = new Intent(MXCollectionSearchActivity.this, MXWebActivity.class);
                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", object.getUrl());
                            MXCollectionSearchActivity.this.startActivity(intent);
                        }
                    }

                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {// 当listview滚动状态改变时触发，只有当用户手指离开屏幕的时候才触发
                // Fires when scrolling stops with the last row on screen. The flag is cleared
                // right after the call so that repeated idle events do not start a second request;
                // the reply sets it again if a full page came back.
                if (scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    if (isNeedContinueLoad) {
                        continueLoadData();
                        isNeedContinueLoad = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 当listview滚动时触发，不管用户是否手指离开屏幕都会被触发

            }
        });
    }

    //界面初始化
    private void initView() {

        setContentView(R.layout.mx_collections_search_list);

        black_place_holder = findViewById(R.id.black_place_holder);
        nodata = (LinearLayout) findViewById(R.id.nodata);

        firstloading = (ProgressBar) findViewById(R.id.firstloading);

        listView = (ListView) findViewById(R.id.list);

        cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving with deletions goes through sendRefreshResult so the caller learns which
                // ids to drop. Otherwise the activity just finishes.
                if (!removedCollections.isEmpty()) {
                    sendRefreshResult();
                } else {
                    MXCollectionSearchActivity.this.finish();
                }
            }
        });
        search_input = (EditText) findViewById(R.id.search_input);
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchString = textView.getText().toString();
                    // Only a new query is sent. Pressing search again on the same text returns
                    // true, consuming the action, but does nothing else.
                    if (searchString != null && !searchString.equals(currentSearchCondition)) {
                        currentSearchCondition = searchString;
                        queryCollectionsData();
                    }
                    return true;
                }
                return false;
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                String keyWord = arg0.toString();
                // Text made only of whitespace counts as empty. It resets currentSearchCondition
                // and hides the clear icon.
                if (keyWord.trim().length() == 0) {
                    currentSearchCondition = "";
                    remove_icon.setVisibility(View.GONE);
                } else {
                    remove_icon.setVisibility(View.VISIBLE);
                }

                // Every edit, typing included, empties the results and hides the empty-state view.
                // New results appear only after the next search action.
                orgData.clear();
                nodata.setVisibility(View.GONE);
                refreshCurrentPageData();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // The icon is found after the watcher above is added. That order is harmless because the
        // watcher reads it only on later text changes.
        remove_icon = (ImageView) findViewById(R.id.remove_icon);
        remove_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSearchCondition = "";
                // setText also fires the TextWatcher, which hides this icon and clears orgData as
                // well.
                search_input.setText("");
                orgData.clear();
                refreshCurrentPageData();
            }
        });

        initSystemTitle();

    }
    //系统Title初始化
    private void initSystemTitle() {

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit rule as the cancel button, so both ways out report deletions the same
                // way.
                if (!removedCollections.isEmpty()) {
                    sendRefreshResult();
                } else {
                    finish();
                }
            }
        });
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.mx_common_search);
    }

    //查询全部
    private void queryCollectionsData() {
        firstloading.setVisibility(View.VISIBLE);

        // The last id -1 asks for the first page, the same value continueLoadData sends when
        // orgData is empty. The spinner stays visible until success or failure.
        service.getCollectionList(currentSearchCondition, -1, new WBViewCallBack(MXCollectionSearchActivity.this) {
            @Override
            public void success(Object obj) {
                firstloading.setVisibility(View.GONE);
                if (obj != null) {
                    List<CollectionObject> queryList = (List<CollectionObject>) obj;
                    // A non-empty reply replaces orgData. An empty or null reply shows the
                    // empty-state view and leaves orgData as it was.
                    if (!queryList.isEmpty()) {
                        orgData.clear();
                        orgData.addAll(queryList);
                        refreshCurrentPageData();

                        // A page shorter than PAGE_SIZE means no more pages exist. With a page
                        // size of 20, a reply of 20 items keeps paging on, while a reply of 12
                        // stops it.
                        if (queryList.size() < MXCollectionActivity.PAGE_SIZE) {
                            isNeedContinueLoad = false;
                        } else {
                            isNeedContinueLoad = true;
                        }
                        nodata.setVisibility(View.GONE);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                // The spinner is hidden and the empty-state view shown after the base callback has
                // handled the error.
                firstloading.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
        });
    }

    //向下加载更多数据
    private synchronized void continueLoadData() {
        // Paging continues after the id of the last loaded item. With items whose ids end in 57,
        // the next request sends 57.
        int lastId = -1;
        if (!orgData.isEmpty()) {
            lastId = orgData.get(orgData.size() - 1).getId();
        }
        firstloading.setVisibility(View.VISIBLE);
        service.getCollectionList(currentSearchCondition, lastId, new WBViewCallBack(MXCollectionSearchActivity.this) {
            @Override
            public void success(Object obj) {
                firstloading.setVisibility(View.GONE);
                if (obj != null) {
                    List<CollectionObject> queryList = (List<CollectionObject>) obj;
                    if (!queryList.isEmpty()) {
                        // New items are appended, never merged, so an id that comes back twice is
                        // listed twice.
                        orgData.addAll(queryList);
                        refreshCurrentPageData();

                        if (queryList.size() < MXCollectionActivity.PAGE_SIZE) {
                            isNeedContinueLoad = false;
                        } else {
                            isNeedContinueLoad = true;
                        }
                    } else {
                        // An empty page, a null reply or a failure all stop further paging until
                        // the next new search resets the flag.
                        isNeedContinueLoad = false;
                    }
                } else {
                    isNeedContinueLoad = false;
                }

            }

            @Override
            public void failure(MXError error) {
                isNeedContinueLoad = false;
                super.failure(error);
                firstloading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 播放语音
     *
     * @param voiceCo
     */
    private void playVoiceMessage(CollectionObject voiceCo) {

        // The method toggles playback. When something is playing, a call only stops it and redraws
        // the list, whatever item was tapped.
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
            refreshCurrentPageData();
            return;
        }
        // The cache is checked for file_id plus the file name's suffix, the name the download is
        // saved under. For example, file_id "9" with "v.amr" is looked up as "<voice temp dir>/9.amr".
        String file_name = voiceCo.getFile_name();
        // file_name must contain a dot. Without one, lastIndexOf returns -1 and substring throws a
        // StringIndexOutOfBoundsException.
        File tempfile = new File(ConversationCacheUtil.getConversationVoiceTemp() + File.separator + voiceCo.getFile_id() + file_name.substring(file_name.lastIndexOf("."), file_name.length()));
        if (tempfile.exists()) {
            // When the clip ends, the listener clears the playing state and redraws the list
            // before telling the adapter, which can then react to the finished clip.
            AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    adapter.setPlaying(false);
                    refreshCurrentPageData();
                    adapter.onPlayingCompletion();

                }
            });
            AudioMediaManager.getInstance().setAudioFile(tempfile);
            adapter.setPlaying(true);
            // Playback starts on the music stream at position 0. onSensorChanged may later switch
            // to the earpiece or resume at the current position.
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
        } else {
            // When the file is missing, nothing plays now; startDownloadVoiceFile calls this
            // method again after the download finishes.
            startDownloadVoiceFile(voiceCo);
        }
        refreshCurrentPageData();
    }
    /**
     * 开始下载文件
     *
     * @param voiceCo
     */
    private void startDownloadVoiceFile(final CollectionObject voiceCo) {

        String file_name = voiceCo.getFile_name();
        int pos = file_name.lastIndexOf(".");
        // Same suffix rule as playVoiceMessage, so the downloaded file gets exactly the name that
        // method looks for.
        final String fileSuffix = file_name.substring(pos, file_name.length());
        // The file is saved as file_id plus suffix inside the voice temp directory; the separator
        // is added here so the manager gets a path ending in one.
        dlManager.startDownload(voiceCo.getDownload_url(), voiceCo.getFile_id() + fileSuffix, ConversationCacheUtil.getConversationVoiceTemp() + File.separator, true, new DownloadTaskListener() {

            @Override
            public void preDownload(DownloadTask downloadTask) {
            }

            @Override
            public void updateProcess(DownloadTask downloadTask) {
            }

            @Override
            public void finishDownload(DownloadTask downloadTask) {
                // After the download, playback goes back through playVoiceMessage, which finds the
                // saved file under its own suffix and plays it.
                AudioMediaManager.getInstance().setAudioFile(
                        new File(ConversationCacheUtil.getConversationVoiceTemp() + File.separator + voiceCo.getFile_id() + fileSuffix));
                // The saved file now exists, so this call finds it and plays the clip, unless
                // another clip started meanwhile, in which case the call stops playback instead.
                playVoiceMessage(voiceCo);
            }

            @Override
            public void errorDownload(DownloadTask downloadTask, MXError error) {

            }

            @Override
            public void cancelDownload(DownloadTask downloadTask) {

            }

        });
    }
    //刷新当前页面数据
    private void refreshCurrentPageData() {

        // runOnUiThread runs at once when already on the UI thread and posts otherwise. That lets
        // network callbacks and the media completion listener call this method safely.
        MXCollectionSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterData.clear();
                adapterData.addAll(orgData);
                adapter.notifyDataSetChanged();
            }
        });


    }

    private void sendRefreshResult() {
        Intent i = new Intent();
        // The deleted ids go back under "collections_search_removed_result" with RESULT_OK. A
        // plain finish leaves Android's default result, RESULT_CANCELED.
        i.putExtra("collections_search_removed_result", (Serializable) removedCollections);
        MXCollectionSearchActivity.this.setResult(Activity.RESULT_OK, i);
        MXCollectionSearchActivity.this.finish();

    }
    //-------------------------手机距离传感器 重写方法  start----------------------------//
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] holds the distance reported by the proximity sensor. When no audio is playing,
        // the overlay is hidden and nothing else changes.
        float distance = event.values[0];
        if (!AudioMediaManager.getInstance().isPlaying()) {
            hideBlackScreen();
            return;
        }
        // A reading at or beyond the sensor's maximum range counts as far. Playback then continues
        // on the music stream from the current position, with the overlay hidden.
        if (distance >= mProximiny.getMaximumRange()) {//扬声器播放
            AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, AudioMediaManager.getInstance().getCurrentAudioPosition());
            hideBlackScreen();

        } else {//听筒播放
            try {
                // When near, the screen is covered before playback is switched and restarted from
                // 0. The exception and throwable handlers only log, so a failed switch leaves the
                // overlay as it was set.
                showBlackScreen();
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().playAudio(AudioManager.MODE_NORMAL, 0);

            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private void showBlackScreen() {
        // The keyguard is disabled first, then the keyboard is hidden from whatever view has
        // focus, and finally the overlay is shown.
        mKeyguardLock.disableKeyguard();

        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        black_place_holder.setVisibility(View.VISIBLE);
    }

    private void hideBlackScreen() {
        try {
            // Any error from re-enabling the keyguard is swallowed, so the overlay is still hidden
            // after it.
            mKeyguardLock.reenableKeyguard();
        } catch (Throwable e) {

        }

        black_place_holder.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // The listener is removed before the screen is restored, so a late proximity event cannot
        // show the overlay again once the screen has lost the foreground.
        mSensorManager.unregisterListener(this);
        AudioMediaManager.getInstance().stopAudio();
        hideBlackScreen();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The sensor is registered again on every resume, which balances the unregister in
        // onPause.
        mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    /**
     * 重载 传感器 精度改变 方法
     *
     * @param sensor
     * @param accuracy
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //---------------------------手机距离传感器 end

    //语音播放 handler start
    class CollectionMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled. msg.obj must be a String holding a decimal position into
            // orgData; parseInt throws on anything else, and get throws when the position is out
            // of range.
            if (msg.what == 1) {
                int position = Integer.parseInt((String) msg.obj);
                CollectionObject object = orgData.get(position);
                playVoiceMessage(object);
            }
        }
    }
    //语音播放 handler end
}
