/*
 * Lists image folders with a cover thumbnail, a picture count and a name, and marks the one row
 * whose index is in mSelect with an indicator. Covers load asynchronously through ImageLoader from
 * each item's thumbnail path. Every loaded bitmap is appended to bitmapList so clearBitMap can
 * recycle them. changeSelected moves the marked index.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GalleryGroupAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater infalter = null;
	/**
	 * The caller's list is held by reference, so the caller's changes show after
	 * notifyDataSetChanged.
	 */
	private List<GalleryGroupItem> data = null;
	private ImageLoader imageLoader = null;
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Index of the marked row; it is 0 by default, so the first folder is marked until
	 * changeSelected runs.
	 */
	private int mSelect = 0;

	public GalleryGroupAdapter(Context context, List<GalleryGroupItem> list) {
		this.mContext = context;
		infalter = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GalleryGroupItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (view == null) {
			view = infalter.inflate(R.layout.mx_sd_card_medial_folder_item, null);
			holder = new ViewHolder();
			holder.folder_thumb = (ImageView) view.findViewById(R.id.folder_thumb);
			holder.media_files_count = (TextView) view.findViewById(R.id.media_files_count);
			holder.folder_name = (TextView) view.findViewById(R.id.folder_name);
			holder.media_selected_iv = (ImageView) view.findViewById(R.id.media_selected_iv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.folder_thumb.setTag(position);

		GalleryGroupItem item = data.get(position);

		try {
			// The placeholder goes in first so a reused row does not show the previous folder's
			// cover while loading.
			holder.folder_thumb.setImageResource(R.drawable.mx_image_placeholder);
			imageLoader.displayImage("file://" + item.getGroupThumbnailPath(), holder.folder_thumb, Constant.GALLERY_GROUP_OPTIONS, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Every completion is appended, including repeats of the same cached bitmap;
					// clearBitMap's isRecycled check skips the repeats.
					bitmapList.add(loadedImage);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			// A folder with 12 pictures shows "(12)".
			holder.media_files_count.setText("(" + String.valueOf(item.getGroupPictureCount()) + ")");
			holder.folder_name.setText(item.getName());
			// Visibility is set on every bind either way, so a reused row drops an indicator it
			// showed for another position.
			if (mSelect == position) {
				holder.media_selected_iv.setVisibility(View.VISIBLE);
			} else {
				holder.media_selected_iv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;

	}

	public class ViewHolder {
		ImageView folder_thumb;
		TextView media_files_count;
		TextView folder_name;
		ImageView media_selected_iv;
	}

	/**
	 * Only stores the index and does not redraw; the indicator moves on the next
	 * notifyDataSetChanged.
	 */
	public void changeSelected(int positon) {
		if (positon != mSelect) {
			mSelect = positon;
		}
	}

	/**
	 * Recycles each tracked bitmap that is not already recycled, and leaves the list entries in
	 * place.
	 */
	public void clearBitMap() {
		if (this.bitmapList.size() > 0) {
			for (int i = 0; i < this.bitmapList.size(); i++) {
				Bitmap bitmap = bitmapList.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
}
