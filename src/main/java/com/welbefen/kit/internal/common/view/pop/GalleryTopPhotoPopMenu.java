/*
 * Shows a popup grid of image folders read from the device media store, with an all-images entry
 * among them, and remembers the folder the user picks. The constructor queries the store once
 * through getGalleryGroups, which groups rows by bucket into the two shared maps and returns a
 * sorted list. That list is given to the grid adapter. Tapping a cell stores that group, dismisses
 * the popup and moves the adapter's highlight. Callers read the chosen group with
 * getGralleryGroupItem.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.adapter.GalleryGroupAdapter;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryTopPhotoPopMenu extends PopupWindow {

	private LinearLayout mediaLl;

	private View contentView;

	private GridView media_gv;

	private GalleryGroupAdapter adapter;

	private Context mContext;

	private List<GalleryGroupItem> data = new ArrayList<GalleryGroupItem>();

	/**
	 * Maps a bucket id to the folder item created from the first row seen for that bucket. Only
	 * getGalleryGroups fills it, and nothing clears it.
	 */
	private Map<String, GalleryGroupItem> dataMap = new HashMap<String, GalleryGroupItem>();

	/**
	 * Maps a bucket id to the number of non-empty image files counted in that bucket.
	 */
	private Map<String, Integer> dataCountMap = new HashMap<String, Integer>();

	private ContentResolver cr = null;

	private GalleryGroupItem gralleryGroupItem;

	public GalleryTopPhotoPopMenu(final Context context) {

		// 设置类属性
		this.mContext = context;
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		contentView = LayoutInflater.from(mContext).inflate(R.layout.mx_sd_card_media_folder, null);
		this.setContentView(contentView);
		// The resolver has to be assigned before getGalleryGroups runs, because the query goes
		// through it.
		cr = mContext.getContentResolver();
		data = getGalleryGroups();
		// This starts as a blank item, so getGralleryGroupItem returns an empty group until the
		// user taps a cell.
		gralleryGroupItem = new GalleryGroupItem();
		media_gv = (GridView) contentView.findViewById(R.id.media_gv);
		mediaLl = (LinearLayout) contentView.findViewById(R.id.media_ll);
		// A tap on the outer layout around the grid closes the popup.
		mediaLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		adapter = new GalleryGroupAdapter(mContext, data);
		media_gv.setAdapter(adapter);
		media_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position indexes data directly, because the adapter was built from this same
				// list.
				gralleryGroupItem = data.get(position);
				dismiss();
				adapter.changeSelected(position);
			}
		});
	}

	private List<GalleryGroupItem> getGalleryGroups() {
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		// Rows come back in descending id order, so the first row of each bucket supplies that
		// folder's thumbnail and date. The empty selection string applies no filter.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "", null,
				MediaStore.Images.Media._ID + " DESC");

		GalleryGroupItem itemAll = new GalleryGroupItem();
		itemAll.setGroupID(mContext.getResources().getString(R.string.mx_gallery_title));
		itemAll.setName(mContext.getResources().getString(R.string.mx_gallery_title));
		// The all-images count is the raw row count, including files the loop skips later as
		// empty. It can therefore be larger than the sum of the folder counts.
		itemAll.setGroupPictureCount(cursor != null ? cursor.getCount() : 0);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				itemAll.setLatestDateAdded(cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
				itemAll.setGroupThumbnailPath(cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA)));
				// Moves back one row so that the loop below starts again from the first row.
				cursor.moveToPrevious();
			}
			while (cursor.moveToNext()) {
				String key = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

				GalleryGroupItem item = null;
				File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				// Files of zero length are skipped for grouping and counting. File.length returns
				// 0 for paths that do not exist, so those are skipped too.
				if(file.length()==0){
					continue;
				}
				if (dataMap.containsKey(key)) {
					int count = dataCountMap.get(key);
					dataCountMap.put(key, count + 1);
				} else {
					item = new GalleryGroupItem();
					item.setGroupID(key);
					item.setName(cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
					item.setLatestDateAdded(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
					item.setGroupThumbnailPath(cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA)));
					dataMap.put(key, item);
					dataCountMap.put(key, 1);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		List<GalleryGroupItem> list = new ArrayList<GalleryGroupItem>();
		list.add(itemAll);
		Iterator<Map.Entry<String, GalleryGroupItem>> it = dataMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, GalleryGroupItem> entry = it
					.next();
			GalleryGroupItem value = entry.getValue();
			// Folders with a missing or empty name or a "drawable-" prefix are left out of the list.
			if (value.getName() == null || "".equals(value.getName()) || value.getName().startsWith("drawable-")) {
				continue;
			}
			// The count is set here rather than during the scan, because each bucket's item is
			// created only once and is then counted through dataCountMap.
			value.setGroupPictureCount(dataCountMap.get(value.getGroupID()));
			list.add(value);
		}
		// Groups are sorted newest first by their latest date added. When images exist, the
		// all-images entry carries the newest row's date. Because the sort is stable and that
		// entry was added first, it stays ahead of any folder with the same date.
		Collections.sort(list, new Comparator<GalleryGroupItem>() {
			@Override
			public int compare(final GalleryGroupItem lhs, final GalleryGroupItem rhs) {
				return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
			}
		});
		return list;
	}

	public GalleryGroupItem getGralleryGroupItem() {
		return this.gralleryGroupItem;
	}

}
