/*
 * Plays a conversation's video attachment, either from a local file or after downloading it first.
 * onCreate reads the intent extras and resolves the target file, then either plays it at once or
 * has initView start a download. The download's completion callback marks the message read, stores
 * the local path and starts playback. The playback position survives pause and resume through
 * mCurrentPlay. A long press offers to save the video to the album or open the cloud drive, except
 * for secret messages or conversations. Back cancels any unfinished download before finishing.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloaderListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.im.util.ScreenOrientationUtil;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationMessageRecordPreviewActivity extends BaseActivity implements View.OnTouchListener {
    private DownloaderManager dlManager;
    private MXVariableTextView tv_mx_video_recoder_preview_title;
    private ImageButton mBtnCancel;
    private GestureDetector mGesture;
    private VideoView surface_camera = null;
    private LinearLayout download_mask = null;
    private ImageView downloading = null;
    private String fileName = null;
    private File previewFile = null;
    private String downloadURL = null;
    /**
     * Holds -999 when no message id was supplied; the download completion callback skips the local
     * update while either id still holds -999.
     */
    private int messageID = -999;
    private int conversationID = -999;
    private boolean isPreview = true;
    private boolean isNeedDownload = false;
    private boolean isFinishDownload = false;
    private boolean isAlreadySaved = false;
    private boolean isNeedUpdateLocal = true;
    private boolean cancelable = false;
    private int attachmentIndex = -1;
    private double videoSize;
    /**
     * Only sendVideo changes this to RESULT_OK.
     */
    private int resultCode = RESULT_CANCELED;
    /**
     * Gates the copy to the album; checkStoreFile sets it first, and a download error later clears
     * it.
     */
    private boolean isSaveEnable = true;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume; it starts at
     * 0, so the first resume plays from the beginning.
     */
    private int mCurrentPlay = 0;
    private ConversationMessage message;
    private int mFileId;
    private String thumbnail_url;
    private String title;
    private boolean isSecretConversation;
    private ScreenOrientationUtil instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_video_recorder_preview);
        mFileId = getIntent().getIntExtra("fileId", 0);

        // 获取传值
        fileName = getIntent().getStringExtra("fileName");
        isPreview = getIntent().getBooleanExtra("is_preview", true);
        isAlreadySaved = getIntent().getBooleanExtra("is_already_saved", false);
        isNeedUpdateLocal = getIntent().getBooleanExtra("is_need_update", true);
        cancelable = getIntent().getBooleanExtra("INTENT_KEY_CANCELABLE", false);
        attachmentIndex = getIntent().getIntExtra("INTENT_KEY_FILE_INDEX", -1);
        String previewFilePath = getIntent().getStringExtra("previewFilePath");// 获取本地路径
        videoSize = getIntent().getDoubleExtra("video_length", 0.0);
        thumbnail_url = getIntent().getStringExtra("thumbnail_url");
        title = getIntent().getStringExtra("preview_title");
        isSecretConversation = getIntent().getBooleanExtra("is_secret_conversation", false);
        // A non-empty fileName wins over previewFilePath: with fileName "a.mp4" the file is the
        // video temp directory plus separator plus "a.mp4", and previewFilePath is ignored.
        if (fileName == null || "".equals(fileName)) {
            if (previewFilePath == null || "".equals(previewFilePath)) {
                // Returning after finish keeps the rest of onCreate from touching views and the
                // downloader with no file to show.
                finish();// 本地文件路径缺少
                return;
            } else {
                previewFile = new File(previewFilePath);
            }
        } else {
            previewFile = new File(ConversationCacheUtil.getConversationVideoTemp() + File.separator + fileName);
        }

        // previewFile is always non-null at this point, so only existence decides between
        // downloading and playing at once.
        if (previewFile != null && previewFile.exists()) {
            isNeedDownload = false;
        } else {
            isNeedDownload = true;
        }
        dlManager = DownloaderManager.getInstance(this);

        // isNeedDownload must already be set, because initView starts the download from it;
        // surface_camera is also assigned there, so the touch listener can only be attached
        // afterwards.
        initView();
        instance = ScreenOrientationUtil.getInstance();
        surface_camera.setOnTouchListener(this);
        // A missing file is played later by the download completion callback instead.
        if (!isNeedDownload) {
            initPlay(previewFile);
        }
    }

    private void initView() {
        surface_camera = (VideoView) findViewById(R.id.surface_camera);
        download_mask = (LinearLayout) findViewById(R.id.download_mask);
        downloading = (ImageView) findViewById(R.id.downloading);
        mBtnCancel = (ImageButton) findViewById(R.id.btn_mx_video_recoder_preview_cancel);
        tv_mx_video_recoder_preview_title = (MXVariableTextView) findViewById(R.id.tv_mx_video_recoder_preview_title);
        if (!TextUtils.isEmpty(title)) {
            tv_mx_video_recoder_preview_title.setText(title);
        }
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs before the download starts, so a later download error can still turn saving off.
        checkStoreFile();
        if (isNeedDownload) {
            // These extras are read only when downloading, so for a local file downloadURL stays
            // null and handleBackEvent skips cancelling.
            downloadURL = getIntent().getStringExtra("video_donwload_url");
            messageID = getIntent().getIntExtra("message_id", -999);
            conversationID = getIntent().getIntExtra("conversation_id", -999);
            initDownload();
        }
    }

    /**
     * 初始化视频下载服务
     */
    private void initDownload() {
        download_mask.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(thumbnail_url)) {
            // The thumbnail is loaded synchronously and shown as the mask background while the
            // video downloads.
            download_mask.setBackgroundDrawable(new BitmapDrawable(ImageLoader.getInstance().loadImageSync(thumbnail_url)));
        }
        Animation downloadinganimation = AnimationUtils.loadAnimation(this, R.anim.mx_loading);
        downloading.startAnimation(downloadinganimation);
        FilePO prmodal = new FilePO();
        prmodal.setDownload_url(downloadURL);
        prmodal.setName(fileName);
        // The double length is truncated by the cast, e.g. 1234.9 becomes 1234.
        prmodal.setSize((long) videoSize);
        prmodal.setListener(new DownloaderListener() {

            @Override
            public void start() {
                WBSysUtils.toast(ConversationMessageRecordPreviewActivity.this, getString(R.string.mx_toast_video_loading), Toast.LENGTH_SHORT);
            }

            @Override
            public void progress(long totalSize, long currentSize) {
            }

            @Override
            public void completed() {
                // Set first, so a back press after completion no longer cancels the task.
                isFinishDownload = true;
                ThumbnailUtils.createVideoThumbnail(previewFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                // The stored message is updated only when updating is allowed and both ids were
                // passed in.
                if (isNeedUpdateLocal && messageID != -999 && conversationID != -999) {
                    message = ConversationMessageCache.getInstance().getConversationMessageByID(conversationID, messageID);
                    if (message != null) {
                        message.setPreview_url(previewFile.getAbsolutePath());
                    } else {
                        // When the cache has no such message, a minimal one holding just the id
                        // and the local path is built so the read marking and the database update
                        // still have something to work on.
                        message = new ConversationMessage();
                        message.setMessage_id(messageID);
                        message.setPreview_url(previewFile.getAbsolutePath());
                    }

                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    // Returning here also skips hiding the mask and starting playback below.
                    if (currentUser == null) {
                        return;
                    }
                    if (currentUser.getCurrentIdentity() == null) {
                        return;
                    }
                    ChatController chatController = ChatController.getInstance();
                    Conversation conversation = chatController.getConversationByID(ConversationMessageRecordPreviewActivity.this, conversationID, currentUser.getCurrentIdentity().getId());
                    // For a secret chat with this setting on, the message is marked read through
                    // destroySyncAfterMarkRead with its file id as a string; otherwise a plain
                    // markRead is used.
                    if (conversation.isSecretChat() && MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {

                        MessageReadMarker.getInstance().destroySyncAfterMarkRead(ConversationMessageRecordPreviewActivity.this, message, String.valueOf(message.getFile_id()), conversation.isMultiUser(), message.isSecretChat(), conversation.getOcu_id() > 0);
                    } else {
                        MessageReadMarker.getInstance().markRead(ConversationMessageRecordPreviewActivity.this, message, conversation.isMultiUser(), message.isSecretChat(), conversation.getOcu_id() > 0);
                    }
                    // Persists the new local path on the message record.
                    DBStoreHelper.getInstance(ConversationMessageRecordPreviewActivity.this).updateAttachMessageLocation(message);
                }

                downloading.clearAnimation();
                // Playback starts right away at the next step, while the mask disappears 500 ms
                // later.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        download_mask.setVisibility(View.GONE);
                    }
                }, 500);
                initPlay(previewFile);
            }

            @Override
            public void error(String errorMessage) {
                downloading.clearAnimation();
                download_mask.setVisibility(View.GONE);
                // After a failed download the album save stays disabled for the rest of this
                // screen.
                isSaveEnable = false;
                WBSysUtils.toast(ConversationMessageRecordPreviewActivity.this, getResources().getString(R.string.mx_toast_load_data_fail), Toast.LENGTH_SHORT);
            }
        });

        // The target directory matches the one previewFile was built from when fileName is given,
        // plus a trailing separator. Cancelling the confirm dialog closes this screen; confirming
        // needs no extra action here.
        dlManager.startDownloadConfirm(prmodal, ConversationCacheUtil.getConversationVideoTemp() + File.separator, false, new DownloaderManager.DialogListener() {

            @Override
            public void positive() {
            }

            @Override
            public void cancel() {
                ConversationMessageRecordPreviewActivity.this.finish();
            }
        });
    }

    private void initPlay(File finalPreviewFile) {
        surface_camera.setVideoPath(finalPreviewFile.getAbsolutePath());
        surface_camera.setMediaController(new MediaController(this));
        surface_camera.start();
    }

    // 检查可用性
    private void checkStoreFile() {

        // Saving is allowed only when the video was not already saved and the screen was not
        // opened as cancelable.
        if (isAlreadySaved || cancelable) {
            isSaveEnable = false;
        } else {
            isSaveEnable = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that handleBackEvent decides how to close; other keys keep
        // their default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackEvent();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBackEvent() {
        // In preview mode, a local file that is not cancelable just closes. Every other case
        // cancels an unfinished download first, with the same steps as below.
        if (isPreview) {
            if (!isNeedDownload && !cancelable) {
                finish();
                return;
            } else {
                // A task is cancelled only for a non-empty URL whose download has not completed;
                // the URL is null when no download was needed.
                if (!(downloadURL == null || "".equals(downloadURL)) && !isFinishDownload) {
                    dlManager.cancelTask(downloadURL);
                    WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_download_canceled), Toast.LENGTH_SHORT);
                }
                finish();
                return;
            }
        }
        if (!(downloadURL == null || "".equals(downloadURL)) && !isFinishDownload) {
            dlManager.cancelTask(downloadURL);
            WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_download_canceled), Toast.LENGTH_SHORT);
        }
        finish();
    }

    /**
     * Reports success to the caller with no data and closes.
     */
    private void sendVideo() {
        resultCode = RESULT_OK;
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        instance.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls start before seekTo, so playback resumes at the position saved in onPause.
        surface_camera.start();
        surface_camera.seekTo(mCurrentPlay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        surface_camera.pause();
        // The position is read after pausing, so the value stored is where playback stopped.
        mCurrentPlay = surface_camera.getCurrentPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        instance.stop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is created on the first touch and reused afterwards.
        if (mGesture == null) {
            mGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown lets the detector keep following the gesture,
                    // which a long press needs.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // Saving is never offered for a secret message or inside a secret
                    // conversation.
                    if (message != null && message.isSecretChat()) {
                        return;
                    }
                    if (isSecretConversation) {
                        return;
                    }
                    showSaveDialog();
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            });
            // Taps are consumed without any action.
            mGesture.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }

        return mGesture.onTouchEvent(event);
    }

    private void showSaveDialog() {
                List<String> screenShotNames = new ArrayList<String>();
                // Index 0 is always the album save, and index 1 appears only when the cloud disk
                // option is shown; the click handler depends on this order.
                if (WBSysUtils.isDisplaySaveToCloudDiskOption(ConversationMessageRecordPreviewActivity.this)) {
                    screenShotNames.add(getResources().getString(R.string.mx_album_save));
                    screenShotNames.add(getResources().getString(R.string.mx_storage_save));
                }else {
                    screenShotNames.add(getResources().getString(R.string.mx_album_save));
                }

                final CharSequence[] screenShotNameStrings = screenShotNames.toArray(new CharSequence[screenShotNames.size()]);
                MXDialog.Builder builder3 = new MXDialog.Builder(ConversationMessageRecordPreviewActivity.this);
                builder3.setItems(screenShotNameStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // With saving disabled, or a missing or empty file, the dialog just
                            // closes without copying.
                            if (isSaveEnable && previewFile.exists() && previewFile.length() > 0) {
                                // The name comes from the current time in yyyyMMdd_HHmmss form, so
                                // two saves within the same second produce the same name.
                                String fileName = "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                                File distinctFile = new File(MXKit.getInstance().getKitConfiguration().getCameraroot(), fileName);
                                WBSysUtils.copyFile(previewFile, distinctFile);
                                WBSysUtils.toast(ConversationMessageRecordPreviewActivity.this, getString(R.string.mx_toast_file_saved_to) + distinctFile.getAbsolutePath(), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Any index other than 0 opens the cloud drive with mFileId, which is
                            // 0 when no fileId extra was passed.
                            UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ConversationMessageRecordPreviewActivity.this, mFileId);
                        }
                        dialog.dismiss();
                    }
                });
        builder3.show();

    }
}
