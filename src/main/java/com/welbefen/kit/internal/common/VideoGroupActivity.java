/*
 * Lists the device's video folders (media-store buckets) with a count and a thumbnail. Tapping a
 * folder opens VideoActivity for that bucket and forwards the selection mode and size extras.
 * initLayout binds the grid adapter to the data list and starts MyThread. MyThread calls
 * getVideoGroups on the worker thread, then posts to the main handler to replace data and notify
 * the adapter. getVideoGroups fills dataMap and dataCountMap per bucket, filters them and sorts
 * them by newest video. A RESULT_OK from VideoActivity is passed straight back to this activity's
 * caller and closes this screen.
 */
package com.welbefen.kit.internal.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.adapter.VideoGroupAdapter;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoGroupActivity extends BaseActivity {

    private GridView mGvVideo;
    private Handler mHandler = null;
    /**
     * Shared with the adapter, which keeps this same list, so it is changed in place with clear
     * and addAll instead of being replaced.
     */
    private List<VideoGroupItem> data = new ArrayList<VideoGroupItem>();
    /**
     * Keyed by bucket id: the first item seen per bucket and its video count. Both maps live on
     * the activity and are not cleared between calls; the code here calls getVideoGroups once.
     */
    private Map<String, VideoGroupItem> dataMap = new HashMap<String, VideoGroupItem>();
    private Map<String, Integer> dataCountMap = new HashMap<String, Integer>();
    private VideoGroupAdapter adapter;
    private ContentResolver cr = null;
    private boolean isMultiSelectVideo;
    private boolean isMaxSizeEnable;
    private int attachmentsSize;
    private int videoMaxSize;
    /**
     * Handled in onActivityResult the same way as request code 5.
     */
    public final static int MY_SELECT_PIC = 21;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_sd_card_media_folder);
        initLayout();
    }

    private void initLayout() {
        attachmentsSize = getIntent().getIntExtra(VideoActivity.INTENT_KEY_CURRENT_ATTACHMENTS_SIZE, 0);
        isMaxSizeEnable = getIntent().getBooleanExtra(VideoActivity.IS_MAX_SIZE_ENABLE, true);
        videoMaxSize = getIntent().getIntExtra(VideoActivity.INTENT_KEY_IMAGE_MAX_SIZE, Constant.ATTACHMENTS_MAX_SIZE);
        isMultiSelectVideo = this.getIntent().getBooleanExtra("is_multi_select", true);
        cr = VideoGroupActivity.this.getContentResolver();
        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
        TextView titleTV = (TextView) findViewById(R.id.title_name);
        Button cancelButton = (Button) findViewById(R.id.title_right_cancel_button);
        leftButton.setVisibility(View.GONE);
        titleTV.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoGroupActivity.this.finish();
            }
        });
        titleTV.setText(R.string.mx_video_title);

        mGvVideo = (GridView) findViewById(R.id.media_gv);
        adapter = new VideoGroupAdapter(VideoGroupActivity.this, data);
        mGvVideo.setAdapter(adapter);
        mGvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoGroupItem pItem = data.get(position);

                Intent intent = new Intent(VideoGroupActivity.this, VideoActivity.class);
                intent.putExtra("select_video_item_id", pItem.getGroupID());// 选择的相册id
                intent.putExtra("is_multi_select", isMultiSelectVideo);
                intent.putExtra(VideoActivity.INTENT_KEY_CURRENT_ATTACHMENTS_SIZE, attachmentsSize);
                intent.putExtra(VideoActivity.IS_MAX_SIZE_ENABLE, isMaxSizeEnable);
                intent.putExtra(VideoActivity.INTENT_KEY_IMAGE_MAX_SIZE, videoMaxSize);
                // Request code 5 is the one matched in onActivityResult to forward the chosen
                // paths.
                startActivityForResult(intent, 5);
            }
        });
        mHandler = new Handler();
        mThread = new MyThread(this);
        mThread.start();
    }

    private MyThread mThread;

    static class MyThread extends Thread {

        private WeakReference<VideoGroupActivity> weakReference;

        public MyThread(VideoGroupActivity videoGroupActivity) {
            weakReference = new WeakReference<VideoGroupActivity>(videoGroupActivity);
        }

        @Override
        public void run() {
            Looper.prepare();
            VideoGroupActivity activity = weakReference.get();
            // Unlike VideoActivity, the query runs here on the worker thread; only the list swap
            // is posted to the main thread. If the activity is already gone, nothing is queried or
            // posted.
            final List<VideoGroupItem> groups = activity == null ? null : activity.getVideoGroups();
            Handler handler = activity == null ? null : activity.mHandler;
            if (handler != null) handler.post(new Runnable() {

                @Override
                public void run() {
                    // The activity is looked up again when the runnable runs, because it may have
                    // been collected since the post.
                    VideoGroupActivity target = weakReference.get();
                    if (target == null) {
                        return;
                    }
                    target.data.clear();
                    target.data.addAll(groups);
                    target.adapter.notifyDataSetChanged();
                }
            });
            // As in VideoActivity, the looper is quit before loop(), so loop() returns at once and
            // the thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    private List<VideoGroupItem> getVideoGroups() {
        String[] videoProjection = new String[] {Media.DATE_ADDED, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA, Media._ID};
        // Rows come newest first by DATE_ADDED, so the first row seen for each bucket is its
        // newest video and supplies the item's id, date and thumbnail.
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, videoProjection, "", null, Media.DATE_ADDED + " DESC");
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String bucketID = cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID));
                String thumbnailPath = cursor.getString(cursor.getColumnIndex(Media.DATA));
                // File.length returns 0 for an empty file and also for one that no longer exists,
                // so both are skipped and not counted.
                File file = new File(thumbnailPath);
                long size = file.length();
                if (size == 0) {
                    continue;
                }
                // A bucket already seen only has its count raised; for example, a bucket with rows
                // added at 300 and 200 keeps the item built from 300, with a count of 2.
                if (dataMap.containsKey(bucketID)) {
                    int bucketCount = dataCountMap.get(bucketID);
                    dataCountMap.put(bucketID, bucketCount + 1);
                    continue;
                }

                VideoGroupItem pItem = new VideoGroupItem();
                pItem.setID(cursor.getInt(cursor.getColumnIndex(Media._ID)));
                pItem.setGroupID(bucketID);
                pItem.setName(cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                pItem.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(Media.DATE_ADDED)));
                pItem.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(Media.DATA)));

                dataMap.put(bucketID, pItem);
                dataCountMap.put(bucketID, 1);

            }
        }

        if (null != cursor) {
            cursor.close();
        }

        List<VideoGroupItem> list = new ArrayList<VideoGroupItem>();
        Iterator<Map.Entry<String, VideoGroupItem>> it = dataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, VideoGroupItem> entry = it.next();
            VideoGroupItem pItem = entry.getValue();
            // Buckets with a null or empty name, or a name starting with "drawable-", are dropped
            // from the list even though their videos were counted.
            if (pItem.getName() != null && !"".equals(pItem.getName()) && !pItem.getName().startsWith("drawable-")) {
                pItem.setGroupPictureCount(dataCountMap.get(pItem.getGroupID()));
                list.add(pItem);
            }

        }

        Collections.sort(list, new Comparator<VideoGroupItem>() {

            public int compare(final VideoGroupItem lhs, final VideoGroupItem rhs) {
                // Sorts newest first: for dates 300 and 100, compare(item100, item300) gives 300 -
                // 100 = 200, which is positive, so the 300 item comes first.
                return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
            }
        });
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 99 leaves this screen open so the user can pick another folder.
        if (resultCode == 99) {
            return;
        }
        // Backing out of VideoActivity also closes this screen.
        if (resultCode == RESULT_CANCELED) {
            this.finish();
            return;
        }
        // Forwards VideoActivity's result intent unchanged (ALL_PATH and THUMBNAIL_PATH, or
        // single_path) to this activity's caller.
        if (resultCode == RESULT_OK && requestCode == 5) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        if (resultCode == RESULT_OK && requestCode == MY_SELECT_PIC) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearBitMap();
        }
        // Only drops the handler reference; a runnable already queued is not removed and relies on
        // its own weak-reference check.
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
