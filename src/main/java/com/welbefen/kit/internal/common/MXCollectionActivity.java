/*
 * Shows a paged list of saved collection items fetched through CollectionService and opens each
 * one according to its message type. requestCollectionsData loads the first page into orgData, and
 * continueLoadData appends further pages using the last item's id as the cursor. Every change to
 * orgData goes through refreshCurrentPageData, which copies it into adapterData, the list the
 * adapter displays, on the UI thread. Voice items play through the shared AudioMediaManager and
 * are downloaded into the conversation voice cache first when no cached copy exists. While audio
 * plays, the proximity sensor registered in onResume switches the output stream and covers the
 * screen when something is near.
 */
package com.welbefen.kit.internal.common;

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
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SensorEventListener so the activity receives the proximity readings it registers for
 * in onResume and releases in onPause.
 */
public class MXCollectionActivity extends BaseActivity implements SensorEventListener {


    /**
     * A response with fewer than this many items is taken as the last page, which stops any
     * further load-more requests.
     */
    public static final int            PAGE_SIZE                    = 20;

    /**
     * The adapter holds this exact list instance, so it is cleared and refilled from orgData
     * rather than replaced.
     */
    private List<CollectionObject>     adapterData                  = new ArrayList<CollectionObject>();
    /**
     * Holds every loaded item in the order received; click positions, deletions and the search
     * result all index or remove from this list.
     */
    private List<CollectionObject>     orgData                      = new ArrayList<CollectionObject>();
    private ListView                   listView                     = null;
    private TextView                   titleName                    = null;
    private ImageButton                leftbutton                   = null;
    private LinearLayout               search_btn                   = null;
    private ImageView                  nodata                       = null;
    private ProgressBar                firstloading                 = null;
    private CollectionService          service                      = null;
    private CollectionAdapter          adapter                      = null;
    /**
     * Guards load-more: it is cleared as soon as a request starts and set again only when a full
     * page arrives, so one request runs at a time.
     */
    private boolean                    isNeedContinueLoad           = true;
    private DownloaderManager          dlManager                    = null;
    private CollectionsFileClickPopMenu popMenu                     = null;                                                                                                                               // 文件点击弹出menu
    private View                       black_place_holder;
    /**
     * Request code for the search screen, matched in onActivityResult to pick up items removed
     * there.
     */
    private static final int           REQUEST_COLLECTIONS_SEARCH_KEY = 9981;
    /**
     * Read once in onCreate; its current identity id is passed to the file pop menu.
     */
    private UserAccount                currentUserInfo;
    // 距离感应相关
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private KeyguardManager            mKeyguardManager;
    private SensorManager              mSensorManager;
    /**
     * Proximity sensor whose readings drive the speaker and earpiece switch in onSensorChanged.
     */
    private Sensor                     mProximiny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which happens inside initView
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock is tagged with this class's name and is toggled by showBlackScreen and
        // hideBlackScreen.
        mKeyguardLock = mKeyguardManager.newKeyguardLock(MXCollectionActivity.this.getClass().getName());
        mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // initView must run first because the adapter is attached to the listView it looks up.
        initView();
        dlManager = DownloaderManager.getInstance(this);
        service = new CollectionService();
        adapter = new CollectionAdapter(MXCollectionActivity.this, adapterData);
        // The handler lets the adapter ask the activity to play a voice item by posting message 1
        // with a position.
        adapter.setHandler(new CollectionMessageHandler());
        listView.setAdapter(adapter);

        // The first page is requested before the listeners are attached; results arrive later
        // through the callback.
        requestCollectionsData();
        addListClickListener();
    }

    /**
     * Attaches long-press delete, tap-to-open by message type, and scroll-to-end paging to the
     * list.
     */
    private void addListClickListener() {
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the item count lies past the last loaded item, so it is
                // ignored while still consuming the long press.
                if (position == orgData.size()) {
                    return true;
                }
                MXDialog.Builder builder = new MXDialog.Builder(MXCollectionActivity.this);
                // Declared final so the delete callback can remove this same instance from orgData
                // once the server confirms.
                final CollectionObject co = orgData.get(position);
                if (co == null) {
                    return false;
                }
                builder.setMessage(R.string.mx_collections_ask_delete);
                builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The item leaves the list only on a successful server delete; the dialog
                        // is dismissed right away without waiting for the reply.
                        service.deleteCollectiion(co.getId(), new WBViewCallBack(MXCollectionActivity.this) {
                            @Override
                            public void success(Object obj) {
                                orgData.remove(co);
                                refreshCurrentPageData();
                            }
                        });
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // A position past the last loaded item opens nothing.
                if (position == orgData.size()) {
                    return;
                }
                CollectionObject object = orgData.get(position);
                String message_type = object.getMessage_type();
                int message_id = object.getMessage_id();

                // File items need a download URL; without one the tap does nothing.
                if ("file".equals(message_type)) {
                    if (object.getDownload_url() != null && !"".equals(object.getDownload_url())) {
                        // With this flag true and an OWA URL present, a pop menu offers the
                        // choices; otherwise an OWA URL opens a web preview, a true flag opens or
                        // downloads the file, and a false flag with no OWA URL shows the forbidden
                        // toast.
                        boolean isForbidden = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                        if (!isForbidden || TextUtils.isEmpty(object.getOwa_url())) {
                            if (!TextUtils.isEmpty(object.getOwa_url())) {
                                // The OWA value is appended directly to the server host, so it
                                // must carry its own leading separator.
                                String plugin_url = MXKit.getInstance().getKitConfiguration().getServerHost() + object.getOwa_url();
                                MXWebActivity.loadUrl(MXCollectionActivity.this, plugin_url);
                            } else if (isForbidden) {
                                FileViewTool fileViewTool = new FileViewTool(MXCollectionActivity.this);
                                if (object.getDownload_url().startsWith("file://")) {
                                    String path = object.getDownload_url().replaceFirst("file://", "");
                                    fileViewTool.show(path, object.getContent_type(), MXCollectionActivity.this);
                                } else {
                                    FilePO file = new FilePO();
                                    file.setName(object.getFile_name());
                                    // created_at must hold a numeric string, since Long.parseLong
                                    // throws on anything else.
                                    file.setCreated_at(SystemDateUtils.dateLongToiso8601(Long.parseLong(object.getCreated_at())));
                                    file.setDownload_url(object.getDownload_url());
                                    file.setThumbnail_url(object.getThumbnail_url());
                                    file.setSize(object.getFile_size());
                                    file.setContent_type(object.getContent_type());
                                    file.setCreator_id(object.getSender_id());
                                    WBSysUtils.downloadFile(MXCollectionActivity.this, file, true);
                                }
                            } else {
                                WBSysUtils.toast(MXCollectionActivity.this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                            }
                        } else {
                            int identityId = currentUserInfo.getCurrentIdentity().getId();
                            // The pop menu receives the item and the current identity id along
                            // with two fixed arguments.
                            popMenu = new CollectionsFileClickPopMenu(MXCollectionActivity.this, object, identityId, 6, 1);
                            if (!popMenu.isShowing()) {
                                // The menu is anchored at the bottom of the list, raised by the
                                // soft buttons bar height WBSysUtils reports.
                                popMenu.showAtLocation(listView, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(MXCollectionActivity.this));
                            }
                        }
                    }
                } else if ("image".equals(message_type)) {
                    Intent intent = new Intent(MXCollectionActivity.this, ImageDetailsActivity.class);
                    List<ImageUrl> imageslist = new ArrayList<ImageUrl>();
                    ImageUrl imageUrl = new ImageUrl();
                    // The normal URL is the thumbnail URL with a size suffix appended, and the
                    // original URL falls back to it when the item has no download URL.
                    String normalUrl = object.getThumbnail_url() + "/1280x1280";
                    String thUrl = object.getThumbnail_url();
                    String orignalUrl = object.getDownload_url();
                    imageUrl.setThumbnailUrl(thUrl);
                    if (normalUrl != null && !"".equals(normalUrl)) {
                        imageUrl.setNormalUrl(normalUrl);
                        if (orignalUrl != null && !"".equals(orignalUrl)) {
                            imageUrl.setOrignalUrl(orignalUrl);
                        } else {
                            imageUrl.setOrignalUrl(normalUrl);
                        }
                    } else {
                        imageUrl.setNormalUrl(thUrl);
                        imageUrl.setOrignalUrl(thUrl);
                    }
                    imageslist.add(imageUrl);
                    // The details screen gets a one-element list and opens on index 0.
                    intent.putExtra("image_position", 0);
                    // The cast matches the ArrayList overload of putExtra; imageslist is created
                    // as an ArrayList above.
                    intent.putExtra("image_urls", (ArrayList<ImageUrl>) imageslist);
                    intent.putExtra("intent_key_to_image_details", true);
                    MXCollectionActivity.this.startActivity(intent);
                } else if ("video".equals(message_type)) {
                    // Video items need a download URL, which the preview screen receives as the
                    // stream source.
                    if (object.getDownload_url() != null && !"".equals(object.getDownload_url())) {
                        Intent intent = new Intent(MXCollectionActivity.this, ConversationMessageRecordPreviewActivity.class);
                        String originlFileName = object.getFile_name();
                        // The extension keeps its dot, e.g. "clip.mov" gives ".mov". A name
                        // without a dot gives no extension.
                        String fileTypeString = originlFileName.lastIndexOf(".") < 0 ? "" : originlFileName.substring(originlFileName.lastIndexOf("."), originlFileName.length());
                        intent.putExtra("fileName", object.getFile_id() + fileTypeString);
                        // Intent extras keep the last value per key, so this replaces the name set
                        // just above and the preview receives file_id plus .mp4, e.g. 42.mp4.
                        intent.putExtra("fileName", object.getFile_id() + ".mp4");
                        intent.putExtra("is_preview", false);
                        intent.putExtra("message_id", object.getMessage_id());
                        intent.putExtra("video_donwload_url", object.getDownload_url());
                        // The file size travels as a double under the video_length key.
                        intent.putExtra("video_length", (double) object.getFile_size());
                        MXCollectionActivity.this.startActivity(intent);
                    }
                } else if ("voice_file".equals(message_type)) {
                    // Voice playback starts in the adapter, which reports back through
                    // CollectionMessageHandler.
                    adapter.playVoiceMessage(position);
                } else if ("link".equals(message_type) || "thread".equals(message_type)) {
                    // A non-positive message id sends the item straight to the web screen with its
                    // URL; otherwise the item is wrapped in a ShareLink so a host listener can
                    // take it first.
                    if (object.getMessage_id() <= 0) {
                        if (object.getUrl() != null && !"".equals(object.getUrl())) {
                            Intent intent = new Intent(MXCollectionActivity.this, MXWebActivity.class);
                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", object.getUrl());
                            MXCollectionActivity.this.startActivity(intent);
                        }
                    } else {
                        ShareLink link = new ShareLink();
                        link.setTitle(object.getTitle());
                        link.setThumbnail(object.getThumbnail_url());
                        link.setUrl(object.getUrl());
                        link.setAppUrl(object.getApp_url());
                        MXDataPlugin.MXShareLinkListener mxShareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        boolean isHandled = false;
                        // The listener is optional; a true return means the host handled the click
                        // and the default handling is skipped.
                        if (mxShareLinkListener != null) {
                            isHandled = mxShareLinkListener.onLinkClicked(MXCollectionActivity.this, link);
                        }
                        if (!isHandled) {
                            NativeOperation operation = new NativeOperation();
                            // With no app URL, the link opens in the web screen, together with the
                            // share data and the operation's extra URL parameters.
                            if (link.getAppUrl() == null || "".equals(link.getAppUrl())) {
                                if (link.getUrl() != null && !"".equals(link.getUrl())) {
                                    Intent intent = new Intent(MXCollectionActivity.this, MXWebActivity.class);
                                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
                                    intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
                                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                                    MXCollectionActivity.this.startActivity(intent);
                                }
                            } else {
                                // The app URL is parsed into the operation, then tried with
                                // UrlAppLaunchHelper, then with NativeOperationInvoker, and only
                                // when both return false does the plain URL open in the web
                                // screen.
                                operation.construct(link.getAppUrl());
                                if (!UrlAppLaunchHelper.getInstance().launch(MXCollectionActivity.this, operation, null)) {
                                    if (!NativeOperationInvoker.getInstance().handleNativeInvoke(MXCollectionActivity.this, operation, null)) {
                                        if (link.getUrl() != null && !"".equals(link.getUrl())) {
                                            Intent intent = new Intent(MXCollectionActivity.this, MXWebActivity.class);
                                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
                                            intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
                                            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                                            MXCollectionActivity.this.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if ("plugin_message".equals(message_type)) {
                    // The title holds JSON stored with HTML entities, so Html.fromHtml decodes
                    // them before parsing; for example &quot; becomes a double quote.
                    String title = String.valueOf(Html.fromHtml(object.getTitle()));
                    com.alibaba.fastjson.JSONObject pluginObject = com.alibaba.fastjson.JSONObject.parseObject(title);
                    // The key is read only when the title parsed as JSON; otherwise it stays null
                    // and nothing opens.
                    String key = pluginObject != null ? (String) pluginObject.get("key") : null;
                    // Location is the only plugin message type this screen opens; other keys do
                    // nothing.
                    if ("mx_location".equals(key)) {
                        if (pluginObject != null) {
                            String data = pluginObject.getString("data");
                            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(data);
                            // The coordinates stay 0 and the strings stay null when data does not
                            // parse.
                            double latitude = 0,longitude = 0;
                            String locationName = null,locationAddress = null,locationImage = null;
                            if(json != null){
                                // The location fields are read from the nested data object under
                                // their MX-prefixed names.
                                longitude = json.getDouble("MXLongitude");
                                latitude = json.getDouble("MXLatitude");
                                locationName = json.getString("MXLocationName");
                                locationAddress = json.getString("MXLocationAddress");
                                locationImage = json.getString("MXLocationImage");
                            }
                            Intent intent = new Intent(MXCollectionActivity.this, LocationShowActivity.class);
                            // LocationShowActivity receives latitude under key v and longitude
                            // under v1, along with the name, address, image and message id.
                            intent.putExtra("v", latitude);
                            intent.putExtra("v1", longitude);
                            intent.putExtra("locationName", locationName);
                            intent.putExtra("locationAddress", locationAddress);
                            intent.putExtra("locationImage", locationImage);
                            intent.putExtra("messageId", message_id);
                            MXCollectionActivity.this.startActivity(intent);
                        }

                    }

                }
            }
        });

        // Paging is checked only when scrolling stops, not on every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The last visible row being the list's final index means the user has reached
                    // the end of the loaded items.
                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                        if (isNeedContinueLoad) {
                            continueLoadData();
                            // Clearing the flag right after starting keeps repeated idle events at
                            // the bottom from queuing duplicate requests; the load callback sets
                            // it again when more pages may exist.
                            isNeedContinueLoad = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initView() {
        setContentView(R.layout.mx_collections_list);
        black_place_holder = findViewById(R.id.black_place_holder);
        nodata = (ImageView) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.list);
        search_btn = (LinearLayout) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MXCollectionActivity.this, MXCollectionSearchActivity.class);
                // Started for a result so that items removed from within the search screen can be
                // dropped here as well.
                startActivityForResult(intent, REQUEST_COLLECTIONS_SEARCH_KEY);
            }
        });
        initSystemTitle();
    }

    /**
     * Sets the title text and makes the left title button close the screen.
     */
    private void initSystemTitle() {
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXCollectionActivity.this.finish();
            }
        });
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.mx_work_circle_pop_my_favmessage);
    }

    /**
     * Loads the first page, showing the progress bar until the callback arrives and the empty
     * image when nothing comes back.
     */
    private void requestCollectionsData() {
        firstloading.setVisibility(View.VISIBLE);
        // A cursor of -1 asks for the list from its start; continueLoadData sends the same value
        // when orgData is empty.
        service.getCollectionList(null, -1, new WBViewCallBack(this) {
            @Override
            public void success(Object obj) {
                firstloading.setVisibility(View.GONE);
                if (obj != null) {
                    List<CollectionObject> newListData = (List<CollectionObject>) obj;
                    if (!newListData.isEmpty()) {
                        // Clearing first makes this a full reload rather than an append.
                        orgData.clear();//refresh data
                        orgData.addAll(newListData);
                        refreshCurrentPageData();
                        // A first page shorter than PAGE_SIZE means there is nothing more to page
                        // in.
                        if (newListData.size() < PAGE_SIZE) {
                            isNeedContinueLoad = false;
                        }
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(MXError error) {
                // The base failure handling runs first; then the progress bar is hidden and the
                // empty image shown.
                super.failure(error);
                firstloading.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests the page after the last loaded item and appends it, deciding from the page size
     * whether more may follow.
     */
    private synchronized void continueLoadData() {
        int last_id = -1;
        if (!orgData.isEmpty()) {
            // The last item's id is the cursor; for example, if the last loaded id is 120, the
            // request asks for items after 120.
            CollectionObject last_co = orgData.get(orgData.size() - 1);
            last_id = last_co.getId();
        }
        firstloading.setVisibility(View.VISIBLE);
        service.getCollectionList(null, last_id, new WBViewCallBack(this) {
            @Override
            public void success(Object obj) {
                firstloading.setVisibility(View.GONE);
                if (obj != null) {
                    List<CollectionObject> newListData = (List<CollectionObject>) obj;
                    if (!newListData.isEmpty()) {
                        orgData.addAll(newListData);
                        refreshCurrentPageData();
                        // A full page of 20 re-enables paging; a page of, say, 7 ends it.
                        if (newListData.size() < PAGE_SIZE) {
                            isNeedContinueLoad = false;
                        } else {
                            isNeedContinueLoad = true;
                        }
                    } else {
                        // An empty or null page ends paging, since no later page can follow.
                        isNeedContinueLoad = false;
                    }
                } else {
                    isNeedContinueLoad = false;
                }
            }

            @Override
            public void failure(MXError error) {
                // After a failure the flag stays false, so no further page is requested for the
                // rest of this screen's life.
                isNeedContinueLoad = false;
                super.failure(error);
                firstloading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Acts as a toggle: if anything is playing it stops; otherwise it plays the cached file or
     * downloads it first.
     */
    private void playVoiceMessage(final CollectionObject voice) {
        // Any audio playing through the shared manager is stopped, even audio from another item,
        // and this tap then plays nothing.
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
            refreshCurrentPageData();
            return;
        }

        // Only a cached file named file_id plus the file name's extension is played directly;
        // otherwise the file is downloaded first.
        String originlFileName = voice.getFile_name();
        int dotIndex = originlFileName.lastIndexOf(".");
        // The path is built the same way as in startDownloadVoiceFile, so a downloaded file is
        // found on the next call, e.g. id 42 and "a.amr" give 42.amr in the voice temp folder.
        File voiceFile = new File(ConversationCacheUtil.getConversationVoiceTemp() + File.separator + voice.getFile_id() + (dotIndex >= 0 ? originlFileName.substring(dotIndex, originlFileName.length()) : ".amr"));

        if (voiceFile.exists()) {
            // The completion listener is set again on each play so that the adapter's playing
            // state resets when this file ends.
            AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    adapter.setPlaying(false);
                    refreshCurrentPageData();
                    adapter.onPlayingCompletion();
                }
            });
            AudioMediaManager.getInstance().setAudioFile(voiceFile);
            adapter.setPlaying(true);
            // Playback goes to the music stream from position 0; onSensorChanged may later move it
            // to the call stream.
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
        } else {
            // When the download finishes, its callback calls playVoiceMessage again, which then
            // finds the file.
            startDownloadVoiceFile(voice);
        }
        // Refreshes the rows so the adapter shows the new playing state.
        refreshCurrentPageData();
    }

    /**
     * Downloads a voice file into the conversation voice temp folder under the name
     * playVoiceMessage expects, then plays it.
     */
    private void startDownloadVoiceFile(final CollectionObject voice) {
        String originlFileName = voice.getFile_name();
        // The cached file is named file_id plus the extension with its dot, e.g. id 42 and "a.amr"
        // give "42.amr". A file name without a dot gives ".amr", as in the chat.
        int dotIndex = originlFileName.lastIndexOf(".");
        final String fileTypeString = dotIndex >= 0 ? originlFileName.substring(dotIndex, originlFileName.length()) : ".amr";

        // The target folder is passed with a trailing separator and the name is file_id plus the
        // extension.
        dlManager.startDownload(voice.getDownload_url(), voice.getFile_id() + fileTypeString, ConversationCacheUtil.getConversationVoiceTemp() + File.separator, true, new DownloadTaskListener() {
            @Override
            public void preDownload(DownloadTask task) {

            }

            @Override
            public void updateProcess(DownloadTask task) {

            }

            @Override
            public void finishDownload(DownloadTask task) {
                // playVoiceMessage then finds the file and plays it; if other audio started in the
                // meantime, that call stops it instead.
                AudioMediaManager.getInstance().setAudioFile(new File(ConversationCacheUtil.getConversationVoiceTemp() + File.separator + voice.getFile_id() + fileTypeString));
                playVoiceMessage(voice);
            }

            @Override
            public void cancelDownload(DownloadTask task) {

            }

            // Errors and cancellations are ignored, so the item simply does not play and no
            // message is shown.
            @Override
            public void errorDownload(DownloadTask task, MXError error) {

            }

        });
    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there, where orgData and
     * the adapter are used.
     */
    class CollectionMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 1: play the voice item at the position carried in msg.obj
            if (msg.what == 1) {
                // The adapter sends the row position as a decimal string, parsed back here into an
                // index.
                String tag = (String) msg.obj;
                int position = Integer.parseInt(tag);
                // The position indexes orgData, the same list used by the click handlers.
                CollectionObject item = orgData.get(position);
                playVoiceMessage(item);
            }
        }
    }

    /**
     * Copies orgData into the adapter's list and notifies it, all on the UI thread, so the
     * adapter's data never changes from another thread.
     */
    private void refreshCurrentPageData() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterData.clear();
                adapterData.addAll(orgData);
                // The empty image tracks the list: it shows when no items remain, for instance
                // after the last one is deleted.
                if (adapterData.isEmpty()) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the search screen without a result intent changes nothing.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_COLLECTIONS_SEARCH_KEY) {
            // The search screen returns the ids of the items removed there.
            List<Integer> result = (List<Integer>) data.getSerializableExtra("collections_search_removed_result");
            if (result != null && !result.isEmpty()) {
                for (int i = 0; i < result.size(); i++) {
                    int id = result.get(i);
                    // A new object carrying only the id is used for removal, so matching depends
                    // on how CollectionObject defines equals.
                    CollectionObject co = new CollectionObject();
                    co.setId(id);
                    orgData.remove(co);
                }
                refreshCurrentPageData();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a proximity sensor, values[0] is the reported distance.
        float range = event.values[0];
        // When nothing is playing, readings only make sure the black screen is gone.
        if (!AudioMediaManager.getInstance().isPlaying()) {
            hideBlackScreen();
            return;
        }
        // A reading at or above the sensor's maximum range counts as nothing near, so playback
        // returns to the music stream at its current position.
        if (range >= mProximiny.getMaximumRange()) {
            AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC,
                    AudioMediaManager.getInstance().getCurrentAudioPosition());
            hideBlackScreen();
        } else {
            // Something near: the screen is covered and playback moves to the voice-call stream,
            // restarting from position 0 as passed.
            try {
                showBlackScreen();
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_VOICE_CALL, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Disables the keyguard, hides the soft keyboard if a view has focus, and shows the
     * placeholder that blanks the screen.
     */
    private void showBlackScreen() {
        mKeyguardLock.disableKeyguard();
        if (getCurrentFocus() != null) {
            InputMethodManager service = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            service.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        black_place_holder.setVisibility(View.VISIBLE);
    }

    /**
     * Any throwable from re-enabling the keyguard is ignored so that the placeholder is still
     * hidden.
     */
    private void hideBlackScreen() {
        try {
            mKeyguardLock.reenableKeyguard();
        } catch (Throwable e) {

        }
        black_place_holder.setVisibility(View.GONE);
    }

    /**
     * Unregisters the sensor, stops audio and removes the black screen so that nothing keeps
     * running once the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        AudioMediaManager.getInstance().stopAudio();
        hideBlackScreen();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so proximity readings arrive only while the
        // screen is in the foreground.
        mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

}
