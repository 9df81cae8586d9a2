/*
 * Lists device videos grouped by folder in a popup grid and remembers which group the user picks.
 * The constructor queries the media store once through getVideoGroups, which fills dataMap and
 * dataCountMap and returns the list the adapter shows. Tapping a cell stores that group,
 * dismisses, and marks the cell selected; callers read the pick through getVideoGroupItem.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.adapter.VideoGroupAdapter;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTopPopMenu extends PopupWindow {
	private Context mContext = null;
	private View contentView;
	private LinearLayout mediaLl;
	private GridView media_gv;
	private VideoGroupAdapter adapter;
	private List<VideoGroupItem> data = new ArrayList<VideoGroupItem>();
	/**
	 * Keyed by bucket ID, with dataCountMap holding the matching per-bucket counts; both are
	 * filled only by getVideoGroups.
	 */
	private Map<String, VideoGroupItem> dataMap = new HashMap<String, VideoGroupItem>();
	private Map<String, Integer> dataCountMap = new HashMap<String, Integer>();
	private ContentResolver cr = null;
	/**
	 * Holds a blank item from construction until a cell is tapped, so getVideoGroupItem returns
	 * that blank item if the user never picks one.
	 */
	private VideoGroupItem videoGroupItem;

	public VideoTopPopMenu(Context context) {
		super();
		mContext = context;
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		contentView = LayoutInflater
				.from(mContext)
				.inflate(R.layout.mx_sd_card_media_folder, null);
		setContentView(contentView);
		cr = mContext.getContentResolver();
		// Must run after cr is assigned, since getVideoGroups queries through it.
		data = getVideoGroups();
		videoGroupItem = new VideoGroupItem();
		media_gv = (GridView) contentView.findViewById(R.id.media_gv);
		adapter = new VideoGroupAdapter(mContext, data);
		media_gv.setAdapter(adapter);
		mediaLl = (LinearLayout) contentView.findViewById(R.id.media_ll);
		mediaLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		media_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				videoGroupItem = data.get(position);
				dismiss();
				adapter.changeSelected(position);
			}
		});
	}

	private List<VideoGroupItem> getVideoGroups() {
		final String[] projectionPhotos = new String[] {
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
		// Rows come newest first, so the first row seen for each bucket supplies its ID, thumbnail
		// and latest date.
		Cursor cursor = cr.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionPhotos,
				"", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		VideoGroupItem videoGroupItem = new VideoGroupItem();
		videoGroupItem.setGroupID(mContext.getResources().getString(R.string.mx_video_title));
		videoGroupItem.setName(mContext.getResources().getString(R.string.mx_video_title));
		// The all-videos count is the raw row count, so it includes zero-length files that the
		// folder counts skip.
		videoGroupItem.setGroupPictureCount(cursor != null ? cursor.getCount() : 0);
		if (cursor != null && cursor.getCount() > 0) {
			// Reads the newest row for the all-videos entry, then steps back before the first row
			// so the loop below still visits that row.
			if (cursor.moveToNext()) {
				videoGroupItem.setID(cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media._ID)));
				videoGroupItem.setLatestDateAdded(cursor.getInt(cursor
						.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
				videoGroupItem.setGroupThumbnailPath(cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA)));
				cursor.moveToPrevious();
			}
			while (cursor.moveToNext()) {
				String bucketID = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
				File f = new File(cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA)));

				// ignore the media file whose file size is zero
				if (f.length() == 0) {
					continue;
				}

				// Example: a bucket with three rows, the middle one zero bytes, ends with a count
				// of 2 and the newest row's thumbnail.
				if (dataMap.containsKey(bucketID)) {
					int photoCount = dataCountMap.get(bucketID);
					dataCountMap.put(bucketID, photoCount + 1);
				} else {
					VideoGroupItem mVideoGroupItem = new VideoGroupItem();
					mVideoGroupItem.setID(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Video.Media._ID)));
					mVideoGroupItem.setGroupID(bucketID);
					mVideoGroupItem.setName(cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
					mVideoGroupItem.setLatestDateAdded(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
					mVideoGroupItem.setGroupThumbnailPath(cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA)));
					dataMap.put(bucketID, mVideoGroupItem);
					dataCountMap.put(bucketID, 1);
				}
			}

		}
		if (cursor != null) {
			cursor.close();
		}
		List<VideoGroupItem> dataList = new ArrayList<VideoGroupItem>();
		// Its date is the newest of all rows and the sort is stable, so this entry stays first
		// whenever any videos exist.
		dataList.add(videoGroupItem);
		for (Map.Entry<String, VideoGroupItem> entry : dataMap.entrySet()) {
			VideoGroupItem mVideoGroupItem = entry.getValue();
			// Buckets with a missing or empty name or a "drawable-" prefix are counted but left out
			// of the list.
			if (mVideoGroupItem.getName() == null || "".equals(mVideoGroupItem.getName())
					|| mVideoGroupItem.getName().startsWith("drawable-")) {
				continue;
			}
			// The count is set here, after the scan, because it is only final once every row has
			// been seen.
			mVideoGroupItem.setGroupPictureCount(dataCountMap
					.get(mVideoGroupItem.getGroupID()));
			dataList.add(mVideoGroupItem);
		}

		Collections.sort(dataList, new Comparator<VideoGroupItem>() {

			@Override
			public int compare(final VideoGroupItem lhs,
					final VideoGroupItem rhs) {
				// Subtracting lhs from rhs orders larger, newer dates first.
				return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
			}
		});

		return dataList;
	}

	/**
	 * Meaningful after a cell tap; see the videoGroupItem field.
	 */
	public VideoGroupItem getVideoGroupItem() {
		return videoGroupItem;
	}

}
