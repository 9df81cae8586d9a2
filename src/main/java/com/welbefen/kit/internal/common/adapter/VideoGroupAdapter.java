/*
 * Binds a list of video folder items to list rows that show a thumbnail, a count in parentheses,
 * the folder name, a video mask and a selection marker. For each row it looks up the item's ID in
 * the MediaStore video thumbnail table. If a thumbnail file path is found, the shared image loader
 * loads it asynchronously; otherwise a micro thumbnail is fetched on the calling thread. Each
 * bitmap obtained is recorded so that clearBitMap can recycle them later, and mSelect, set by
 * changeSelected, decides which row shows the marker.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class VideoGroupAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater infalter = null;
	private List<VideoGroupItem> data = null;
	private ImageLoader imageLoader = null;
	/**
	 * Filled from both thumbnail paths in getView; entries are never removed, so the list holds
	 * recycled bitmaps after clearBitMap runs.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Starts at 0, so the first row shows the marker until changeSelected picks another position.
	 */
	private int mSelect = 0;

	public VideoGroupAdapter(Context context, List<VideoGroupItem> data) {
		mContext = context;
		infalter = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public VideoGroupItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Fresh rows are inflated and their view lookups cached in the tag; recycled rows reuse
		// that holder, so every view below must be reset on each call.
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.mx_sd_card_medial_folder_item, null);
			holder = new ViewHolder();
			holder.folder_thumb = (ImageView) convertView.findViewById(R.id.folder_thumb);
			holder.media_files_count = (TextView) convertView.findViewById(R.id.media_files_count);
			holder.folder_name = (TextView) convertView.findViewById(R.id.folder_name);
			holder.video_mask = (ImageView) convertView.findViewById(R.id.video_mask);
			holder.media_selected_iv = (ImageView) convertView.findViewById(R.id.media_selected_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.folder_thumb.setTag(position);
		VideoGroupItem item = data.get(position);
		try {
			// 缩略图
			holder.folder_thumb.setImageResource(R.drawable.mx_video_placeholder);
			long videoid = item.getID();
			String[] projection_video = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
			// The numeric ID is joined straight into the selection, so an item with ID 42 matches
			// thumbnail rows whose VIDEO_ID equals 42.
			String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + item.getID();
			Cursor cur = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection_video, selection, null, null);
			String path = null;
			// Only the first matching row's path is used.
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				path = cur.getString(cur.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			}
			if (cur != null) {
				cur.close();
			}
			if (!TextUtils.isEmpty(path)) {
				imageLoader.displayImage("file://" + path, holder.folder_thumb, Constant.GALLERY_GROUP_OPTIONS, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						bitmapList.add(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

			} else {
				// This runs when no thumbnail row matched or its path was empty.
				Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), videoid, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				holder.folder_thumb.setImageBitmap(bm);
				bitmapList.add(bm);
			}

			// A count of 12 is shown as "(12)".
			holder.media_files_count.setText("(" + String.valueOf(item.getGroupPictureCount()) + ")");
			holder.folder_name.setText(item.getName());
			holder.video_mask.setVisibility(View.VISIBLE);
			if (mSelect == position) {
				holder.media_selected_iv.setVisibility(View.VISIBLE);
			} else {
				holder.media_selected_iv.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any exception thrown by the steps above is only printed, and the row is returned
			// with whatever was already set.
			e.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView folder_thumb;
		TextView media_files_count;
		TextView folder_name;
		ImageView video_mask;
		ImageView media_selected_iv;
	}

	public void changeSelected(int position) {
		// Only the index is updated; the marker moves when rows are next bound.
		if (position != mSelect) {
			mSelect = position;
		}
	}

	/**
	 * Recycles each tracked bitmap that is non-null and not already recycled; the list itself is
	 * left as it is.
	 */
	public void clearBitMap() {
		if (bitmapList.size() > 0) {
			for (int i = 0; i < bitmapList.size(); i++) {
				Bitmap bitmap = bitmapList.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
}
