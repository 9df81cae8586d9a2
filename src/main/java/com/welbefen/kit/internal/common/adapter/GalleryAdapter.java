/*
 * Backs a picker grid of device images: each GalleryItem gets a thumbnail cell with an optional
 * checkbox, and the chosen items are kept in selectResult. For each cell it first looks up a
 * stored MediaStore thumbnail file by the item id and loads that through ImageLoader. If there is
 * none, it either loads the full file or decodes a compressed copy, as the kit's gallery compress
 * setting decides. A failed thumbnail load retries through GalleryDisplayThread off the main
 * thread. Bitmaps from these paths are collected in bitmapList so clearBitMap can recycle them,
 * and the pick limit combines imageMaxSize with attachmentsSize.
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
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private LayoutInflater infalter;
	/**
	 * Position-indexed items; getView, both click listeners and changeSelection all read from this
	 * list by index.
	 */
	private List<GalleryItem> data = new ArrayList<GalleryItem>();
	/**
	 * Chosen items, matched with contains and remove, so membership relies on GalleryItem
	 * equality.
	 */
	private List<GalleryItem> selectResult = new ArrayList<GalleryItem>();
	private boolean isActionMultiplePick;
	private Context mContext;
	/**
	 * Total pick cap. With the default of 0 and the limit check on, every add in changeSelection
	 * is refused, so setImageMaxSize has to be called before picking.
	 */
	private int imageMaxSize;
	/**
	 * Count of images already attached elsewhere; it counts toward imageMaxSize and is subtracted
	 * from it in the limit message.
	 */
	private int attachmentsSize;
	private boolean isMaxSizeEnable = true;// 是否验证最大限制数
	private OnCheckBoxClickListener onCheckBoxClickListener;
	/**
	 * Bitmaps handed to cells, kept only so clearBitMap can recycle them later.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private OnPictureClickListener onPictureClickListener;

	public GalleryAdapter(Context context) {
		this.mContext = context;
		infalter = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GalleryItem getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * Copies every current item into the selection without checking the imageMaxSize limit, then
	 * redraws so the checkboxes update.
	 */
	public void selectAll(boolean selection) {
		selectResult.clear();
		selectResult.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Compares sizes only, so an empty grid with an empty selection counts as all selected.
	 */
	public boolean isAllSelected() {
		return (data.size() == selectResult.size());
	}

	public boolean isAnySelected() {
		return (selectResult.size() > 0);
	}

	/**
	 * Returns the adapter's own list, so changes the caller makes alter the selection directly.
	 */
	public List<GalleryItem> getSelected() {
		return selectResult;
	}

	/**
	 * Refills the list in place and keeps the current selection.
	 */
	public void addAll(List<GalleryItem> files) {
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	public List<GalleryItem> getData() {
		return data;
	}

	/**
	 * Swaps in the caller's list object itself and triggers no redraw; later addAll calls clear
	 * and refill that same list.
	 */
	public void setData(List<GalleryItem> data) {
		this.data = data;
	}

	/**
	 * Toggles one item. It does not redraw; the checkbox listener in getView sets the box's own
	 * state before this is expected to run.
	 */
	public void changeSelection(int index) {
		GalleryItem file = data.get(index);
		if (selectResult.contains(file)) {
			selectResult.remove(file);
		} else {// 点击添加
			// For example, with imageMaxSize 9, attachmentsSize 3 and 6 picked, 6 + 3 >= 9 refuses
			// the add, and the message shows 9 - 3 = 6.
			if (this.isMaxSizeEnable && ((selectResult.size() + attachmentsSize) >= imageMaxSize)) {// 已达到最大限度
				WBSysUtils.toast(
						mContext,
						String.format(mContext.getString(R.string.mx_work_circle_image_max_alert),
								imageMaxSize - attachmentsSize), Toast.LENGTH_SHORT);
			} else {
				selectResult.add(file);
			}
		}
	}

	/**
	 * Called with the cell position after the checkbox has set its own checked state; the adapter
	 * does not change selectResult on this tap itself.
	 */
	public interface OnCheckBoxClickListener {
		public void onCheckBoxClick(int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (view == null) {
			view = infalter.inflate(R.layout.mx_sd_card_media_folder_preview_item, parent, false);
			holder = new ViewHolder();
			holder.media_thumb = (ImageView) view.findViewById(R.id.media_thumb);
			holder.media_cbx = (CheckBox) view.findViewById(R.id.media_cbx);

			// Visibility is fixed only when a cell is first inflated, and recycled cells keep it,
			// so setMultiplePick must come before the grid is shown.
			if (isActionMultiplePick) {
				holder.media_cbx.setVisibility(View.VISIBLE);
			} else {
				holder.media_cbx.setVisibility(View.GONE);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The position tag lets the delayed fallback and GalleryDisplayThread tell whether this
		// ImageView has since been reused for another position.
		holder.media_thumb.setTag(position);
		// Both listeners are set again on every bind so they capture the position the cell now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final GalleryItem item = data.get(position);
				if (GalleryAdapter.this.onPictureClickListener != null) {
					GalleryAdapter.this.onPictureClickListener.onPictureClick(item);
				}
			}
		});
		holder.media_cbx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GalleryAdapter.this.onCheckBoxClickListener != null) {
					// The box predicts what changeSelection will do. Under the limit, it becomes
					// the opposite of current membership. Otherwise it is cleared, so an already
					// picked item at the limit shows unchecked, which matches the removal
					// changeSelection makes.
					if (isMaxSizeEnable && ((selectResult.size() + attachmentsSize) < imageMaxSize)) {
						((CheckBox) v).setChecked(!selectResult.contains(data.get(position)));
					} else {
						((CheckBox) v).setChecked(false);
					}

					GalleryAdapter.this.onCheckBoxClickListener.onCheckBoxClick(position);
				}
			}
		});
		// The inner catch takes any Throwable, including errors from decoding, so a bad item keeps
		// the placeholder and the checkbox state is still set below.
		try {
			// Resetting to the placeholder stops a reused cell from showing the previous item's
			// image while the new one loads.
			holder.media_thumb.setImageResource(R.drawable.mx_image_placeholder);

			GalleryItem item = data.get(position);
			try {
				// A non-numeric id throws here and is caught below, which leaves the placeholder
				// in place.
				final long origId = Long.parseLong(item.getId());
				String imagePath = item.getSdcardPath();
				String asset_id = null;
				Cursor cursor = mContext.getContentResolver().query(
						MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", new String[] { item.getId() }, null);
				if (cursor != null && cursor.getCount() > 0) {
					// Only the first matching row's path is used, because the loop breaks after
					// one read.
					while (cursor.moveToNext()) {
						asset_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						break;
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				// A non-empty path means the provider holds a stored thumbnail file for this
				// image.
				if (!TextUtils.isEmpty(asset_id)) {
					ImageLoader.getInstance().displayImage("file://" + asset_id, holder.media_thumb, Constant.GALLERY_OPTIONS, new ImageLoadingListener() {
						// Set by onLoadingCancelled so that a cancelled load does not start the
						// fallback.
						boolean isCanceled = false;

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(final String imageUri, final View view, FailReason failReason) {
							if (isCanceled) {
								return;
							}
							// fall back to the system thumbnail after a short delay
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// The fallback runs only if the loader's view still carries
									// this position; if the cell was reused, it is skipped.
									if (Integer.valueOf(position).equals(view.getTag())) {
										new GalleryDisplayThread(origId, (ImageView) view).execute();
									}
								}
							}, 200);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The contains check keeps one entry when the loader returns the same
							// cached bitmap for repeated binds.
							if (!GalleryAdapter.this.bitmapList.contains(loadedImage)) {
								GalleryAdapter.this.bitmapList.add(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							isCanceled = true;
						}
					});
				} else {
					// 匹配根据配置参数匹配处理图片的方式
					float compress = MXKit.getInstance().getKitConfiguration().getGalleryImageCompress();
					// A value of 0 loads the original file through ImageLoader; any other value
					// decodes a compressed bitmap synchronously inside getView.
					if (compress == 0.0f) {
						ImageLoader.getInstance().displayImage("file://" + imagePath, holder.media_thumb, Constant.GALLERY_OPTIONS, new ImageLoadingListener() {
							boolean isCanceled = false;

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(final String arg0, final View arg1, FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
								if (!GalleryAdapter.this.bitmapList.contains(bitmap)) {
									GalleryAdapter.this.bitmapList.add(bitmap);
								}
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								isCanceled = true;
							}
						});
					} else {
						Bitmap bitmap = ImageUtil.compressImageFromFile(imagePath, compress);
						holder.media_thumb.setImageBitmap(bitmap);
						// Drops this cell's previous compressed bitmap from bitmapList before
						// recording the new one, so the list holds at most one such bitmap per
						// cell.
						if (holder.decoded != null) {
							this.bitmapList.remove(holder.decoded);
						}
						holder.decoded = bitmap;
						this.bitmapList.add(bitmap);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Re-reading selectResult on each bind makes a reused cell show the pick state of the
			// item it now holds.
			if (isActionMultiplePick) {
				holder.media_cbx.setChecked(selectResult.contains(data.get(position)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	public class ViewHolder {
		ImageView media_thumb;
		CheckBox media_cbx;
		/**
		 * The last bitmap this cell got from the compress path.
		 */
		Bitmap decoded;
	}

	/**
	 * Fetches a micro thumbnail by image id through MediaStore.Images.Thumbnails.getThumbnail in
	 * the background. The view tag is captured at construction and compared again before the
	 * result is shown.
	 */
	private class GalleryDisplayThread extends AsyncTask<Void, Void, Bitmap> {

		private long origId;
		private ImageView imageView;
		private Object tag;

		public GalleryDisplayThread(long origId, ImageView imageView) {
			super();
			this.origId = origId;
			this.imageView = imageView;
			this.tag = imageView.getTag();
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			// Skips the fetch for views no longer on screen, and checks again afterwards because
			// the fetch can take time.
			if (!imageView.isShown()) {
				return null;
			}
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), this.origId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

			if (!imageView.isShown()) {
				return null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				return;
			}
			super.onPostExecute(result);
			// The image is applied, and tracked in bitmapList, only while the view is shown and
			// still tagged with the same position.
			if (imageView.isShown() && tag != null && tag.equals(imageView.getTag())) {
				imageView.setImageBitmap(result);
				GalleryAdapter.this.bitmapList.add(result);
			}
		}

	}

	public void setImageMaxSize(int imageMaxSize) {
		this.imageMaxSize = imageMaxSize;
	}

	public void setCurrentAttachmentsSize(int attachmentsSize) {
		this.attachmentsSize = attachmentsSize;
	}

	public void setMaxSizeEnable(boolean isMaxSizeEnable) {
		this.isMaxSizeEnable = isMaxSizeEnable;
	}

	public OnCheckBoxClickListener getOnCheckBoxClickListener() {
		return onCheckBoxClickListener;
	}

	public void setOnCheckBoxClickListener(OnCheckBoxClickListener onCheckBoxClickListener) {
		this.onCheckBoxClickListener = onCheckBoxClickListener;
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so this belongs after the grid is gone. The list is
	 * not emptied, and the isRecycled check skips entries already recycled.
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

	/**
	 * Receives the item when a cell is tapped outside its checkbox.
	 */
	public static interface OnPictureClickListener {
		public void onPictureClick(GalleryItem item);
	}

	public OnPictureClickListener getOnPictureClickListener() {
		return onPictureClickListener;
	}

	public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
		this.onPictureClickListener = onPictureClickListener;
	}
}
