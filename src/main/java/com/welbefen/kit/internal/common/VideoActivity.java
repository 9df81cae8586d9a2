/*
 * Shows a grid of device videos from the media store, either all of them or one bucket, and
 * returns the chosen file paths to the caller as a result. onCreate reads the intent extras into
 * fields, then init wires the grid, the title popup, the send button and the adapter. Finally init
 * starts MyThread, which posts the media-store load back to the main-thread handler. Picking
 * another bucket in the title popup changes CAMERA_IMAGE_BUCKET_ID and reloads the adapter. In
 * multi-select mode the send button returns the ALL_PATH and THUMBNAIL_PATH arrays; in single mode
 * a tap returns "single_path" at once.
 */
package com.welbefen.kit.internal.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.adapter.VideoAdapter;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.welbefen.kit.internal.common.bean.VideoItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.pop.VideoTopPopMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity {

    private GridView mGvVideo = null;
    private Handler mHandler = null;
    private VideoAdapter adapter = null;
    private TextView titleTv = null;
    private LinearLayout titleLl = null;
    public static final String ALL_PATH = "all_path";
    public static final String THUMBNAIL_PATH = "THUMBNAIL_PATH";
    private VideoTopPopMenu videoTopPopMenu = null;
    private ImageButton sendBtn = null;
    private TextView sendText = null;

    /**
     * Holds either a media-store bucket id or the mx_video_title string; getVideoItems and the
     * popup's dismiss handler both compare against that string to mean "all videos".
     */
    private String CAMERA_IMAGE_BUCKET_ID = null;
    private ContentResolver cr = null;
    private boolean isMultiSelect = true;// 是否多选
    /**
     * Passed to the adapter together with videoMaxSize and attachmentsSize, which read these
     * limits when items are selected.
     */
    private boolean isMaxSizeEnable = true;
    private int attachmentsSize;
    private int videoMaxSize;
    public final static String INTENT_KEY_CURRENT_ATTACHMENTS_SIZE = "INTENT_KEY_CURRENT_ATTACHMENTS_SIZE";
    public final static String INTENT_KEY_IMAGE_MAX_SIZE = "INTENT_KEY_IMAGE_MAX_SIZE";
    public final static String IS_MAX_SIZE_ENABLE = "IS_MAX_SIZE_ENABLE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_sd_card_media_folder_preview);
        handleIntentData();
        // handleIntentData always assigns a resource string first, so this is reached only when
        // the caller passes an empty id; finish only schedules closing, and init below still runs
        // in this call.
        if (CAMERA_IMAGE_BUCKET_ID == null || "".equals(CAMERA_IMAGE_BUCKET_ID)) {
            finish();
        }
        init();
    }

    private void handleIntentData() {
        // The bucket starts as the title string, which getVideoItems treats as "all videos",
        // unless VideoGroupActivity passes the chosen folder.
        CAMERA_IMAGE_BUCKET_ID = getResources().getString(R.string.mx_video_title);
        if (getIntent().getStringExtra("select_video_item_id") != null) {
            CAMERA_IMAGE_BUCKET_ID = getIntent().getStringExtra("select_video_item_id");
        }
        // Both flags default to true, so a caller that passes no extras gets multi-select with the
        // size limit on.
        isMultiSelect = getIntent().getBooleanExtra("is_multi_select", true);
        isMaxSizeEnable = getIntent().getBooleanExtra(IS_MAX_SIZE_ENABLE, true);
        attachmentsSize = getIntent().getIntExtra(INTENT_KEY_CURRENT_ATTACHMENTS_SIZE, 0);
        videoMaxSize = getIntent().getIntExtra(INTENT_KEY_IMAGE_MAX_SIZE, Constant.ATTACHMENTS_MAX_SIZE);
    }

    private void init() {
        cr = VideoActivity.this.getContentResolver();
        mHandler = new Handler();
        // The adapter is configured before it is attached to the grid at the end of init, so the
        // first getView already sees the limits.
        mGvVideo = (GridView) findViewById(R.id.media_in_folder_gv);
        adapter = new VideoAdapter(VideoActivity.this);
        adapter.setMaxSizeEnable(isMaxSizeEnable);
        adapter.setVideoMaxSize(videoMaxSize);
        adapter.setCurrentAttachmentsSize(attachmentsSize);
        CheckBox originCheckBox = (CheckBox) findViewById(R.id.orign_send);
        originCheckBox.setVisibility(View.GONE);

        final ImageButton bBack = (ImageButton) findViewById(R.id.title_left_button);
        bBack.setVisibility(View.VISIBLE);
        bBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoActivity.this.finish();
            }
        });

        titleTv = (TextView) findViewById(R.id.title_name);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(R.string.mx_video_title);
        titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);

        // The popup keeps its own selected group; the activity only reads it when the popup
        // closes, rather than listening for item clicks.
        videoTopPopMenu = new VideoTopPopMenu(VideoActivity.this);
        videoTopPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);
                VideoGroupItem pGroupItem = videoTopPopMenu.getVideoGroupItem();
                // equals(null) returns false, so a null group id passes the first test and is
                // stopped by the second; reselecting the current bucket does nothing.
                if (!CAMERA_IMAGE_BUCKET_ID.equals(pGroupItem.getGroupID()) && pGroupItem.getGroupID() != null) {
                    // Scrolls to the top first so the new list is not shown from the old scroll
                    // offset.
                    mGvVideo.smoothScrollToPosition(0);

                    CAMERA_IMAGE_BUCKET_ID = pGroupItem.getGroupID();
                    titleTv.setText(pGroupItem.getName());
                    // The reload runs on the main thread inside the dismiss callback, and the
                    // result is also kept in the videos field.
                    videos = getVideoItems();
                    adapter.addAll(videos);
                }
            }
        });

        titleLl = (LinearLayout) findViewById(R.id.middle_title);
        titleLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow flips up while the popup is shown and is set back to down in
                // onDismiss.
                if (!videoTopPopMenu.isShowing()) {
                    titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_up, 0);
                    int[] location = new int[2];
                    // From API N upward, except on O, the popup is placed at an absolute y just
                    // below the title: for a title whose top is at 72 px and height is 96 px, y is
                    // 72 + 96 = 168; on O and below N, showAsDropDown anchors it instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        v.getLocationOnScreen(location);
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            // On N_MR1 only, the height is cut to the space below the title: on a
                            // 1920 px screen with the values above, 1920 - 72 - 96 = 1752 px.
                            WindowManager wm = (WindowManager) videoTopPopMenu.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                            int height = wm.getDefaultDisplay().getHeight();// 获取屏幕高度
                            videoTopPopMenu.setHeight(height - location[1] - v.getHeight());
                        }

                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                            videoTopPopMenu.showAsDropDown(v);
                        } else {
                            videoTopPopMenu.showAtLocation(v, Gravity.NO_GRAVITY, 0, location[1] + v.getHeight());
                        }
                    } else {
                        videoTopPopMenu.showAsDropDown(v);
                    }
                }
            }
        });

        sendBtn = (ImageButton) findViewById(R.id.media_send);
        sendText = (TextView) findViewById(R.id.media_ok);
        sendBtn.setOnClickListener(mOkClickListener);

        // The mode decides both the click listener and whether the send button shows; single mode
        // needs no send button because a tap finishes at once.
        if (isMultiSelect) {
            mGvVideo.setOnItemClickListener(mItemMulClickListener);
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            mGvVideo.setOnItemClickListener(mItemSingleClickListener);
            sendBtn.setVisibility(View.GONE);
        }
        adapter.setMultiplePick(isMultiSelect);
        mGvVideo.setAdapter(adapter);
        // Loading is started last, after the adapter is attached, so the posted addAll fills a
        // grid that is already set up.
        mThread = new MyThread(this);
        mThread.start();
    }

    private MyThread mThread;

    /**
     * Holds the activity only weakly, so a thread that is still pending does not keep a finished
     * activity alive.
     */
    static class MyThread extends Thread {

        private WeakReference<VideoActivity> weakReference;

        public MyThread(VideoActivity videoActivity) {
            weakReference = new WeakReference<VideoActivity>(videoActivity);
        }

        @Override
        public void run() {
            Looper.prepare();
            // mHandler was created on the main thread in init, so this runnable, and the query
            // inside getVideoItems, run on the main thread rather than on this one.
            weakReference.get().mHandler.post(new Runnable() {

                @Override
                public void run() {
                    weakReference.get().adapter.addAll(weakReference.get().getVideoItems());
                }
            });
            // loop() keeps this thread alive until its looper is quit; nothing is ever posted to
            // it, so the looper is quit first and loop() returns at once, ending the thread.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * With nothing selected it shows a toast and stays open; otherwise it builds two arrays in the
     * same order as adapter.getSelected() and finishes with RESULT_OK.
     */
    OnClickListener mOkClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            List<VideoItem> selected = adapter.getSelected();
            int size = selected.size();
            if (size == 0) {
                WBSysUtils.toast(VideoActivity.this, getString(R.string.mx_toast_select_video_you_want_send), Toast.LENGTH_SHORT);
                return;
            }

            String[] allPath = new String[size];
            String[] thumbnailPath = new String[selected.size()];

            for (int i = 0; i < size; i++) {
                allPath[i] = selected.get(i).getSdcardPath();
                thumbnailPath[i] = selected.get(i).getSdcardThumbnailPath();
                // A missing thumbnail falls back to the video path itself; since getVideoItems
                // stores DATA in both fields, the two arrays normally match.
                if (thumbnailPath[i] == null) {
                    thumbnailPath[i] = allPath[i];
                }
            }

            Intent data = new Intent();
            data.putExtra(ALL_PATH, allPath);
            data.putExtra(THUMBNAIL_PATH, thumbnailPath);
            setResult(RESULT_OK, data);
            finish();
        }

    };

    /**
     * After toggling through the adapter, the label shows the selection count, e.g. three selected
     * gives the mx_ok text followed by "(3)"; the button only changes background, and an empty
     * send is caught by the toast in mOkClickListener.
     */
    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.changeSelection(view, position);
            int size = adapter.getSelected().size();
            if (size > 0) {
                sendText.setText(getResources().getString(R.string.mx_ok) + "(" + String.valueOf(size) + ")");
                sendBtn.setBackground(getResources().getDrawable(R.drawable.mx_bg_button_normal));
            } else {
                sendText.setText(getResources().getString(R.string.mx_ok));
                sendBtn.setBackground(getResources().getDrawable(R.drawable.mx_bg_button_disabled));
            }
        }

    };

    /**
     * Returns only the video path under "single_path", with no thumbnail, and closes.
     */
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            VideoItem videoItem = adapter.getItem(position);
            Intent data = new Intent();
            data.putExtra("single_path", videoItem.getSdcardPath());
            setResult(RESULT_OK, data);
            finish();
        }

    };

    /**
     * finish is called without setResult, so the caller receives RESULT_CANCELED;
     * VideoGroupActivity closes itself on that code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set only by the popup's reload; the first load from MyThread goes straight into the adapter
     * and leaves this list empty.
     */
    private List<VideoItem> videos = new ArrayList<VideoItem>();

    /**
     * 利用 ContentProvider 扫描手机中当前相册的视频，忽略大小为 0 的文件
     */
    private ArrayList<VideoItem> getVideoItems() {
        ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
        // Used only by the single-bucket query; the all-videos query passes no arguments.
        String[] whereArgs = {CAMERA_IMAGE_BUCKET_ID};
        try {
            Cursor cursor = null;
            String[] videoprojection = {Media.DATA, Media._ID, Media.SIZE};
            // The all-videos query uses an empty selection and sorts by descending _id, the same
            // "_id" column that Audio.Media._ID names, so the newest rows come first.
            if (CAMERA_IMAGE_BUCKET_ID.equals(getResources().getString(R.string.mx_video_title))) {
                cursor = cr.query(Media.EXTERNAL_CONTENT_URI, videoprojection, "", null, MediaStore.Audio.Media._ID + " DESC");
            } else {
                cursor = cr.query(Media.EXTERNAL_CONTENT_URI, videoprojection, Media.BUCKET_ID + " = ?", whereArgs, Media._ID
                        + " DESC");
            }

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(cursor.getString(cursor.getColumnIndex(Media._ID)));

                    videoItem.setSdcardPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
                    videoItem.setLength(cursor.getLong(cursor.getColumnIndex(Media.SIZE)));
                    // The thumbnail path is the video file's own DATA path, not a separate
                    // thumbnail image.
                    videoItem.setSdcardThumbnailPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
                    // Rows whose media-store SIZE is 0 are skipped; for example, 5 rows with one
                    // zero size give 4 items.
                    if (videoItem.getLength() != 0) {
                        videoItems.add(videoItem);
                    }
                }
            }

            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoItems;
    }

    /**
     * Frees the adapter's bitmaps and removes anything still queued on mHandler, including a load
     * posted by MyThread that has not run yet.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearBitMap();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
