/*
 * Shows a directory's files as list rows, each with an icon, a name, a size and, in multi-select
 * mode, a checkbox. getView inflates a new row on every call and picks the icon in a fixed order:
 * folder, then a media thumbnail for known image or video extensions, then an icon chosen from the
 * guessed content type. Thumbnails come from mBitmapsCache when present; otherwise a
 * ThumbnailLoader fetches them from MediaStore on a background thread, stores them in the same
 * cache and sets them on the row's ImageView. Selection state and the current path are set from
 * outside through setSelectedFile and setCurrentPath.
 */
package com.welbefen.kit.internal.filepicker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilesListAdapter extends BaseAdapter {

	/**
	 * Checked state is tested with List.contains, so File.equals decides whether a row shows as
	 * selected.
	 */
	private List<File> selectedFile = new ArrayList<File>();
	private List<File> mFilesList;
	private Context mContext;
	/**
	 * Both lists hold lowercase extensions only; getFileExtension lowercases names, so "CLIP.MP4"
	 * matches "mp4".
	 */
	private final String mVideoExtensions[] = { "avi", "mp4", "3gp", "mov" };
	private final String mImagesExtensions[] = { "jpeg", "jpg", "png", "gif", "bmp", "wbmp" };
	private boolean mOptMultiFileItem = true;
	private String currentPath;
	/**
	 * Keyed by absolute path and measured in KB, the same unit as the capacity computed in the
	 * constructor.
	 */
	private LruCache<String, Bitmap> mBitmapsCache;

	/**
	 * getBitmapSize creates this helper only when SDK_INT >= HONEYCOMB_MR1, so getByteCount is
	 * never reached on older releases.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private class OldApiHelper {
		@SuppressLint("NewApi")
		private int getBtimapSize(Bitmap bitmap) {

			return bitmap.getByteCount();
		}
	}

	public FilesListAdapter(Context context, List<File> filesList,String currentPath,boolean OptMultiFileItem) {
		mContext = context;
		mFilesList = filesList;
		this.currentPath = currentPath;
		mOptMultiFileItem = OptMultiFileItem;
		// For example, a 64 MB heap gives 65536 KB here, so the cache holds about 8192 KB of
		// bitmaps.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);// in KB
		// use 1/8 of the max memory for the cache
		final int cacheSize = maxMemory / 8;
		// initialize image cache
		mBitmapsCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division means a bitmap smaller than 1024 bytes counts as 0 KB.
				return getBitmapSize(bitmap) / 1024; // get the size of Bitmap in KB
			}
		};
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return mFilesList == null ? 0 : mFilesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each ThumbnailLoader's ImageView belongs to one row only.
		View item = LayoutInflater.from(mContext).inflate(R.layout.mx_activity_file_picker_list_item, parent, false);

		final ImageView imgType = (ImageView) item.findViewById(R.id.thumbnail);

		ImageView checkBox = (ImageView) item.findViewById(R.id.checkbox);

		// The checkbox appears only for files, and only in multi-select mode.
		if (mOptMultiFileItem) {
			if (!mFilesList.get(position).isDirectory()) {
				checkBox.setVisibility(View.VISIBLE);
				if (selectedFile.contains(mFilesList.get(position))) {
					checkBox.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
				} else {
					checkBox.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
				}
			} else {
				checkBox.setVisibility(View.GONE);
			}
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// Directories take the folder icon before any extension check, so a folder named "x.jpg"
		// still shows as a folder.
		if (mFilesList.get(position).isDirectory()) {
			imgType.setImageResource(R.drawable.mx_ic_fp_folder);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR
				&& (Arrays.asList(mVideoExtensions).contains(getFileExtension(mFilesList.get(position).getName()))
						|| Arrays.asList(mImagesExtensions).contains(getFileExtension(mFilesList.get(position).getName())))) {

			// On a cache hit the thumbnail is set at once; on a miss the row keeps its layout's
			// default image until the loader finishes.
			Bitmap bitmap = getBitmapFromCache(mFilesList.get(position).getAbsolutePath());
			if (bitmap == null) {
				// bitmap is not available, so dispatch an async-task for
				// thumbnail loading
				new ThumbnailLoader(imgType).execute(mFilesList.get(position));
			} else {
				// bitmap is available, set it as image source
				imgType.setImageBitmap(bitmap);
			}
		} else {
			String fileName = mFilesList.get(position).getName();
			// If the guess throws, mimeType stays "" and that empty value is passed on to pick the
			// icon.
			String mimeType = "";
			try {
				mimeType = FileUtils.guessContentTypeFromName(fileName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			imgType.setImageResource(FileUtils.getFileIconByContentType(mimeType));
		}

		TextView name = (TextView) item.findViewById(R.id.filename);
		// When not at "/", rows 0 and 1 show the two fixed resource labels instead of their File
		// names; at "/" every row shows its name.
		if (!TextUtils.equals(currentPath,"/")) {
			if(position == 0){
				name.setText(mContext.getResources().getString(R.string.mx_conversation_file_pick_bootfile));
			}else if(position == 1){
				name.setText(mContext.getResources().getString(R.string.mx_conversation_file_pick_parentfile));
			}else{
				name.setText(mFilesList.get(position).getName());
			}
		}else{
			name.setText(mFilesList.get(position).getName());
		}


		TextView size = (TextView) item.findViewById(R.id.filesize);

		if (size != null) {
			if (mFilesList.get(position).isFile()) {
				size.setText(getHumanFileSize(mFilesList.get(position).length()));
				size.setVisibility(View.VISIBLE);
			} else {
				size.setText("");
				size.setVisibility(View.GONE);
			}
		}
		return item;
	}

	/**
	 * Walks from the largest unit down and uses the first power of 1024 not above size. For
	 * example, 1536 bytes fails nothing at i = 1, giving round(1.5) = "2 " + units[1]. A size of 0
	 * passes no test, not even 1024^0 = 1, and falls through to "0 " + units[0].
	 */
	String getHumanFileSize(long size) {
		String units[] = mContext.getResources().getStringArray(R.array.mx_file_size_units);
		for (int i = units.length - 1; i >= 0; i--) {
			if (size >= Math.pow(1024, i)) {
				return Math.round(size / Math.pow(1024, i)) + " " + units[i];
			}
		}
		return size + " " + units[0];
	}

	@SuppressLint("NewApi")
	private int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return new OldApiHelper().getBtimapSize(bitmap);
		} else {
			// Row stride times height, which is the bitmap's pixel buffer size.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * The ImageView is held weakly so a pending load does not keep a discarded row alive.
	 */
	class ThumbnailLoader extends AsyncTask<File, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public ThumbnailLoader(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(File... file) {

			// Only the first argument is used; getView always passes exactly one file.
			final File f = file[0];
			Bitmap bitmap = null;
			if (f != null) {
				try {
					ContentResolver cr = mContext.getContentResolver();
					// The MediaStore row is found by matching its _data column to the absolute
					// path, so a file the media index does not know yields no bitmap. Videos use
					// MICRO_KIND thumbnails and images use MINI_KIND.
					if (Arrays.asList(mVideoExtensions).contains(getFileExtension(f.getName()))) {
						Cursor outerCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								new String[] { BaseColumns._ID }, "_data=?", new String[] { f.getAbsolutePath() }, null);
						if (outerCursor != null) {
							if (outerCursor.getCount() > 0) {
								outerCursor.moveToFirst();
								bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, outerCursor.getInt(0),
										MediaStore.Images.Thumbnails.MICRO_KIND, null);
							}
							outerCursor.close();
						}
					} else if (Arrays.asList(mImagesExtensions).contains(getFileExtension(f.getName()))) {
						Cursor outerCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { BaseColumns._ID }, "_data=?", new String[] { f.getAbsolutePath() }, null);
						if (outerCursor != null) {
							if (outerCursor.getCount() > 0) {
								outerCursor.moveToFirst();
								bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, outerCursor.getInt(0),
										MediaStore.Images.Thumbnails.MINI_KIND, null);
							}
							outerCursor.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}

			if (bitmap != null) {
				// The cache is written from the background thread; androidx LruCache synchronizes
				// its get and put.
				addBitmapToCache(f.getAbsolutePath(), bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// This runs on the UI thread and touches the view only if it is still reachable.
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (bitmap == null)
						imageView.setImageResource(R.drawable.mx_ic_fp_file);
					else
						imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * get extension of a file name in lower case, like "mp3" or "jpg".
	 *
	 * @param name
	 * @return Extension without the dot(".") ,"" if there is no extension
	 */
	private String getFileExtension(String name) {
		// "a.tar.gz" gives "gz", "notes." gives "", and ".profile" gives "profile".
		int lastPeriodIndex = name.lastIndexOf(".");
		if (lastPeriodIndex == -1) {
			return "";
		}
		return name.substring(lastPeriodIndex + 1, name.length()).toLowerCase(Locale.getDefault());
	}

	private void addBitmapToCache(String key, Bitmap bitmap) {
		// add Bitmap to cache
		if (getBitmapFromCache(key) == null) {
			mBitmapsCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromCache(String key) {
		return mBitmapsCache.get(key);
	}

	public void setCurrentPath(String currentPath) {
		// There is no notifyDataSetChanged here, so the labels for rows 0 and 1 follow the new
		// path only on the next redraw.
		this.currentPath = currentPath;
	}

	public void setSelectedFile(List<File> selectedFile) {
		// The caller's list object itself is kept, and the rows are redrawn to show its checked
		// state.
		this.selectedFile = selectedFile;
		this.notifyDataSetChanged();
	}
}
