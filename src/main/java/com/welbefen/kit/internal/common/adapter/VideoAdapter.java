/*
 * Backs a grid of device videos for picking, with an optional multiple choice bounded by a maximum
 * count. Each cell starts with a placeholder and then gets its thumbnail by one of three paths: a
 * path found in the MediaStore video thumbnails table and loaded through ImageLoader, the video
 * file itself through ImageLoader when the kit's gallery compress setting is 0, or else a micro
 * thumbnail decoded at once. Failed loads retry after 200 ms on a GalleryDisplayThread if the cell
 * still shows the same position. Bitmaps placed in cells are gathered in bitmapList so clearBitMap
 * can recycle them together.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.VideoItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	/**
	 * Read only when a cell is first inflated, so setMultiplePick has to be called before the grid
	 * draws any cell.
	 */
	private boolean isActionMultiplePick;

	private List<com.welbefen.kit.internal.common.bean.VideoItem> data = new ArrayList<com.welbefen.kit.internal.common.bean.VideoItem>();

	/**
	 * Chosen items in the order picked; filled by changeSelection and returned as is by
	 * getSelected.
	 */
	private List<com.welbefen.kit.internal.common.bean.VideoItem> selectResult = new ArrayList<com.welbefen.kit.internal.common.bean.VideoItem>();

	private LayoutInflater infalter;

	private Context mContext;

	/**
	 * Upper bound on picked videos together with attachmentsSize; it starts at 0, so with the
	 * limit enabled nothing can be picked until setVideoMaxSize is called.
	 */
	private int mVideoMaxSize;

	/**
	 * Count of attachments already held elsewhere, counted against mVideoMaxSize.
	 */
	private int attachmentsSize;

	private boolean isMaxSizeEnable = true;

	/**
	 * Bitmaps handed to cells, kept so clearBitMap can recycle them.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	public VideoAdapter(Context context) {
		mContext = context;
		infalter = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public VideoItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		isActionMultiplePick = isMultiplePick;
	}

	public List<com.welbefen.kit.internal.common.bean.VideoItem> getSelected() {
		return selectResult;
	}

	public void addAll(List<com.welbefen.kit.internal.common.bean.VideoItem> files) {

		// The list is replaced, not appended to; selectResult is left as it was.
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();

	}

	public class ViewHolder {
		android.widget.ImageView media_thumb;
		android.widget.CheckBox media_cbx;
		android.widget.ImageView video_mask;
		Bitmap decoded;
	}

	/**
	 * v must be a cell built by getView, since its tag is read as a ViewHolder.
	 */
	public void changeSelection(View v, int position) {
		com.welbefen.kit.internal.common.bean.VideoItem mediaItem = data.get(position);

		if (selectResult.contains(mediaItem)) {
			selectResult.remove(mediaItem);
		} else if (isMaxSizeEnable && selectResult.size() + attachmentsSize >= mVideoMaxSize) {
			WBSysUtils.toast(mContext, String.format(mContext.getString(R.string.mx_work_circle_video_max_alert), mVideoMaxSize - attachmentsSize), Toast.LENGTH_SHORT);
		} else {
			selectResult.add(mediaItem);
		}

		ViewHolder holder = (ViewHolder) v.getTag();
		// The checkbox follows the list, so a refused pick leaves it unchecked.
		holder.media_cbx.setChecked(selectResult.contains(mediaItem));
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder gallery_media_grid_item_viewHolder = null;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.mx_sd_card_media_folder_preview_item, null);
			gallery_media_grid_item_viewHolder = new ViewHolder();
			gallery_media_grid_item_viewHolder.media_thumb = (android.widget.ImageView) convertView.findViewById(R.id.media_thumb);
			gallery_media_grid_item_viewHolder.media_cbx = (android.widget.CheckBox) convertView.findViewById(R.id.media_cbx);
			gallery_media_grid_item_viewHolder.video_mask = (android.widget.ImageView) convertView.findViewById(R.id.video_mask);

			if (isActionMultiplePick) {
				gallery_media_grid_item_viewHolder.media_cbx.setVisibility(View.VISIBLE);
			} else {
				gallery_media_grid_item_viewHolder.media_cbx.setVisibility(View.GONE);
			}

			convertView.setTag(gallery_media_grid_item_viewHolder);
		} else {
			gallery_media_grid_item_viewHolder = (ViewHolder) convertView.getTag();
		}

		// The position tag lets delayed retries and GalleryDisplayThread tell whether this view
		// has since been rebound to another item.
		gallery_media_grid_item_viewHolder.media_thumb.setTag(position);
		gallery_media_grid_item_viewHolder.video_mask.setVisibility(View.VISIBLE);

		try {
			gallery_media_grid_item_viewHolder.media_thumb.setImageResource(R.drawable.mx_video_placeholder);
			com.welbefen.kit.internal.common.bean.VideoItem mediaItem = data.get(position);
			String thumbPath = null;

			try {
				// A non-numeric id throws here and is caught below, leaving the placeholder.
				final long origId = Long.parseLong(mediaItem.getId());
				final String _sdcardPath = mediaItem.getSdcardPath();
				final String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA };
				final String imageID = mediaItem.getId();
				String[] selectionArgs = { imageID };
				String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";
				// Looks up a stored thumbnail file for this video id; only the first row is used.
				Cursor thumbCursor = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, selection, selectionArgs, null);
				if (thumbCursor != null && thumbCursor.getCount() > 0) {
					// use video thumbnail
					if (thumbCursor.moveToFirst()) {
						int thumbColumnIndex = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
						thumbPath = thumbCursor.getString(thumbColumnIndex);
					}
				}
				// Closed whether or not a row was found.
				if (thumbCursor != null) {
					thumbCursor.close();
				}
				if (!TextUtils.isEmpty(thumbPath)) {
					ImageLoader.getInstance().displayImage("file://" + thumbPath, gallery_media_grid_item_viewHolder.media_thumb, Constant.GALLERY_OPTIONS, new ImageLoadingListener() {
						boolean isCanceled = false;

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							isCanceled = true;
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Each bitmap is listed at most once, even if the loader reports the
							// same one again.
							if (!bitmapList.contains(loadedImage)) {
								bitmapList.add(loadedImage);
							}
						}

						@Override
						public void onLoadingFailed(final String imageUri, final View view, FailReason failReason) {
							// A cancelled load is not retried.
							if (isCanceled) {
								return;
							}

							// After 200 ms, the thumbnail is fetched from MediaStore only if the
							// view still carries this position; otherwise it now belongs to
							// another item.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (Integer.valueOf(position).equals(view.getTag())) {
										new GalleryDisplayThread(origId, (ImageView) view).execute();
									}
								}
							}, 200);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

					});
				} else if (MXKit.getInstance().getKitConfiguration().getGalleryImageCompress() == 0.0f) {
					ImageLoader.getInstance().displayImage("file://" + _sdcardPath, gallery_media_grid_item_viewHolder.media_thumb, Constant.GALLERY_OPTIONS, new ImageLoadingListener() {
						boolean isCanceled = false;

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							isCanceled = true;
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (!bitmapList.contains(loadedImage)) {
								bitmapList.add(loadedImage);
							}
						}

						@Override
						public void onLoadingFailed(final String imageUri, final View view, FailReason failReason) {
							if (isCanceled) {
								return;
							}
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (Integer.valueOf(position).equals(view.getTag())) {
										new GalleryDisplayThread(origId, (ImageView) view).execute();
									}
								}
							}, 200);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

					});
				} else {
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), origId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
					gallery_media_grid_item_viewHolder.media_thumb.setImageBitmap(bitmap);
					// The bitmap this cell showed before leaves the list without being recycled,
					// so the list does not gain one entry per rebinding.
					if (gallery_media_grid_item_viewHolder.decoded != null) {
						bitmapList.remove(gallery_media_grid_item_viewHolder.decoded);
					}
					gallery_media_grid_item_viewHolder.decoded = bitmap;
					bitmapList.add(bitmap);
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (isActionMultiplePick) {
				// Recycled cells take their checked state from selectResult, not from what they
				// showed before.
				gallery_media_grid_item_viewHolder.media_cbx.setChecked(selectResult.contains(data.get(position)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setVideoMaxSize(int mVideoMaxSize) {
		this.mVideoMaxSize = mVideoMaxSize;
	}

	public void setCurrentAttachmentsSize(int size) {
		attachmentsSize = size;
	}

	public void setMaxSizeEnable(boolean isMaxSizeEnable) {
		this.isMaxSizeEnable = isMaxSizeEnable;
	}

	/**
	 * 释放资源
	 */
	public void clearBitMap() {
		// The list is emptied after recycling, and the isRecycled check skips bitmaps already
		// recycled elsewhere. A bitmap recycled here must not be drawn again.
		if (bitmapList.size() > 0) {
			for (int i = 0; i < bitmapList.size(); i++) {
				Bitmap bitmap = bitmapList.get(i);

				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
		bitmapList.clear();
	}

	private class GalleryDisplayThread extends AsyncTask<Void, Void, Bitmap> {

		private long origId;
		private ImageView imageView;
		/**
		 * Tag at creation; the result is dropped if the view's tag differs by the time it arrives.
		 */
		private Object tag;

		public GalleryDisplayThread(long _origId, ImageView imageView) {
			origId = _origId;
			this.imageView = imageView;
			this.tag = imageView.getTag();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			// Skips the decode when the view is not shown, and checks again afterwards since the
			// view may have left the screen during the decode.
			if (!imageView.isShown())
				return null;

			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), origId, MediaStore.Video.Thumbnails.MICRO_KIND, null);

			if (!imageView.isShown())
				return null;

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap param) {
			if (param == null)
				return;
			super.onPostExecute(param);
			// Applied only if the view is still shown and bound to the same position; a null
			// result was already dropped above.
			if (imageView.isShown() && tag != null && tag.equals(imageView.getTag())) {
				imageView.setImageBitmap(param);
				bitmapList.add(param);
			}
		}
	}
}
