/*
 * Shows the device's image folders from the external media store in a grid, with an extra first
 * tile that covers every image. The media query runs on a background thread, and the grouped
 * result is posted to a main-thread handler that fills the shared data list and refreshes the
 * adapter. Tapping a tile opens GalleryActivity for that folder and passes on the selection limits
 * read from this activity's own intent. An OK result from there closes this screen and passes the
 * picked data back to the caller.
 */
package com.welbefen.kit.internal.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.adapter.GalleryGroupAdapter;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryGroupActivity extends BaseActivity {

	/**
	 * 选择图片的RequestCode
	 */
	public static final int MY_SELECT_PIC = 21;

	/**
	 * Intent extra key that is read in onCreate and forwarded unchanged to GalleryActivity.
	 */
	public static final String INTENT_KEY_COMPANY_MODE= "INTENT_KEY_COMPANY_MODE";

	
	private GridView media_gv;

	private Handler mHandler = null;
	/**
	 * 加载相册图片的线程
	 */
	private MyThread mThread;
	/**
	 * 当前存储的附件的数量
	 */
	private int attachmentsSize;
	
	/**
	 * Read from the launching intent, defaulting to Constant.ATTACHMENTS_MAX_SIZE, and only
	 * forwarded to GalleryActivity.
	 */
	private int imageMaxSize;
	
	private boolean isMaxSizeEnable;

	/**
	 * Backs the adapter; it is replaced as a whole on the main thread once loading finishes.
	 */
	private List<GalleryGroupItem> data = new ArrayList<GalleryGroupItem>();

	/**
	 * Maps each bucket id to its group; the first row met for a bucket creates the entry.
	 */
	private Map<String, GalleryGroupItem> dataMap = new HashMap<String, GalleryGroupItem>();
	/**
	 * Holds, for each bucket id, the number of non-empty image files seen in the query.
	 */
	private Map<String, Integer> dataCountMap = new HashMap<String, Integer>();
	private ContentResolver cr = null;
	private GalleryGroupAdapter adapter;

	/**
	 * 图片多选
	 */
	public final static String IS_MULTI_SELECT_PICTURE="is_multi_select";
	
	public final static String NO_IMAGEEDIT ="MX_NO_IMAGEEDIT";

	private boolean noImageEdit=false;
	
	private boolean isCompanyMode=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mx_sd_card_media_folder);
		//传递当前已经存在的附件数量
		attachmentsSize = getIntent().getIntExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 0);
		isMaxSizeEnable = getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", true);
		imageMaxSize = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE", Constant.ATTACHMENTS_MAX_SIZE);
		noImageEdit=getIntent().getBooleanExtra(NO_IMAGEEDIT, false);
		isCompanyMode = getIntent().getBooleanExtra(GalleryGroupActivity.INTENT_KEY_COMPANY_MODE, false);
		init();
	}

	private void init() {
		cr = getContentResolver();
		media_gv = (GridView) findViewById(R.id.media_gv);
		adapter = new GalleryGroupAdapter(this, data);
		media_gv.setAdapter(adapter);
		media_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GalleryGroupItem item = data.get(position);
				Intent intent = new Intent(GalleryGroupActivity.this, GalleryActivity.class);
				intent.putExtra("SELECTED_GALLERY_ID", item.getGroupID());
				// Multi-select defaults to true when the caller did not set it.
				intent.putExtra(IS_MULTI_SELECT_PICTURE, getIntent().getBooleanExtra(IS_MULTI_SELECT_PICTURE, true));
				intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentsSize);
				intent.putExtra("IS_MAX_SIZE_ENABLE", isMaxSizeEnable);
				intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", imageMaxSize);
				intent.putExtra(NO_IMAGEEDIT, noImageEdit);
				intent.putExtra(GalleryGroupActivity.INTENT_KEY_COMPANY_MODE, isCompanyMode);
				// Request code 3 is matched in onActivityResult to forward the chosen pictures.
				startActivityForResult(intent, 3);
			}
		});
		mHandler = new Handler();
		// The thread reads mHandler, so the handler must be created before the thread starts.
		mThread = new MyThread(this);
		mThread.start();
	}

	/**
	 * 判断当前文件夹是否有图片
	 */
	private void checkImageStatus() {
		data.isEmpty();
	}

	/**
	 * 获取本地所有图片文件夹
	 * 
	 * @return 图片文件夹的信息
	 */
	private List<GalleryGroupItem> getGalleryGroups() {
		String[] projection = new String[] { MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA };

		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");

		GalleryGroupItem galleryGroupItem = new GalleryGroupItem();
		galleryGroupItem.setGroupID(getResources().getString(R.string.mx_gallery_title));
		galleryGroupItem.setName(getResources().getString(R.string.mx_gallery_title));
		// The all-images count is the raw row count, taken before any zero-length files are
		// skipped below.
		galleryGroupItem.setGroupPictureCount(cur != null ? cur.getCount() : 0);

		if (cur != null && cur.getCount() > 0) {

			// Rows come newest first, so the first row gives the all-images tile its thumbnail and
			// date. moveToPrevious puts the cursor back before row 0, so the loop below starts
			// from that same first row.
			if (cur.moveToNext()) {
				galleryGroupItem.setLatestDateAdded(cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
				galleryGroupItem.setGroupThumbnailPath(cur.getString(cur.getColumnIndex(ImageColumns.DATA)));
				cur.moveToPrevious();
			}

			while (cur.moveToNext()) {

				String id = cur.getString(cur.getColumnIndex(ImageColumns.BUCKET_ID));
				String path = cur.getString(cur.getColumnIndex(ImageColumns.DATA));

				// 去除获取到的截图中 icon 大小为0的图片
				File file = new File(path);
				// File.length() also returns 0 for a path that does not exist, so such rows are
				// skipped as well.
				if (file.length() == 0) {
					continue;
				}

				if (dataMap.containsKey(id)) {

					int count = dataCountMap.get(id);
					dataCountMap.put(id, count + 1);

				} else {
					// Because rows are sorted newest first, the first row of a bucket supplies its
					// newest thumbnail and date.
					GalleryGroupItem temp = new GalleryGroupItem();

					temp.setGroupID(id);
					temp.setName(cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
					temp.setLatestDateAdded(cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
					temp.setGroupThumbnailPath(cur.getString(cur.getColumnIndex(ImageColumns.DATA)));

					dataMap.put(id, temp);
					dataCountMap.put(id, 1);
				}

			}

		}
		if (cur != null) {
			cur.close();
		}

		List<GalleryGroupItem> result = new ArrayList<GalleryGroupItem>();
		result.add(galleryGroupItem);

		for (Map.Entry<String, GalleryGroupItem> entry : dataMap.entrySet()) {
			GalleryGroupItem gruopItem = entry.getValue();
			// Buckets with a null, empty or "drawable-"-prefixed name are left out, together with
			// their counts.
			if (gruopItem.getName() == null || "".equals(gruopItem.getName()) || gruopItem.getName().startsWith("drawable-")) {
				continue;
			}
			gruopItem.setGroupPictureCount(dataCountMap.get(gruopItem.getGroupID()));
			result.add(gruopItem);
		}

		// Sorts newest folder first. The all-images tile carries the newest date, and
		// Collections.sort is stable, so it stays at index 0 on a tie. For example, dates 500
		// (all), 300 and 500 sort as all, 500, 300.
		Collections.sort(result, new Comparator<GalleryGroupItem>() {
			@Override
			public int compare(final GalleryGroupItem lhs, final GalleryGroupItem rhs) {

				return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();

			}
		});

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 99 keeps this folder list open.
		if(resultCode == 99 ) //点击返回
			return;
		// A cancelled pick closes the whole picker.
		if(resultCode == RESULT_CANCELED ){ //直接返回
			this.finish();
			return;
		}
		// Request 3 is GalleryActivity; its picked data is passed through unchanged to this
		// activity's caller.
		if (resultCode == RESULT_OK && requestCode == 3) {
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

	/**
	 * 加载相册图片的线程
	 */
	static class MyThread extends Thread {
		/**
		 * A weak reference, so the loader thread does not keep the activity alive.
		 */
		private WeakReference<GalleryGroupActivity> weakReference;

		public MyThread(GalleryGroupActivity activiry) {
			weakReference = new WeakReference<GalleryGroupActivity>(activiry);
		}

		@Override
		public void run() {
			Looper.prepare();
			// The media query runs on this thread. mHandler was created on the main thread, so the
			// posted work runs on the main looper. That is what allows it to touch data and the adapter.
			final Handler handler = weakReference.get().mHandler;
			final List<GalleryGroupItem> groups = weakReference.get().getGalleryGroups();
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The activity is fetched again here because it may have been collected before
					// the posted work runs.
					GalleryGroupActivity target = weakReference.get();
					if (target == null) {
						return;
					}
					target.data.clear();
					target.data.addAll(groups);
					target.adapter.notifyDataSetChanged();
					target.checkImageStatus();
				}
			});
			// quit is queued before loop, so loop returns at once and the thread ends after the
			// post.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter!=null){
			// Asks the adapter to clear its bitmaps when the screen goes away.
			adapter.clearBitMap();
		}
		if (mHandler != null) {
			mHandler = null;
		}
	}

}
