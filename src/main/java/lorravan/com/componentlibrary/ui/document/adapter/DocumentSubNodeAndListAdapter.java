/*
 * Feeds an Android list with a mixed sequence of FsDocResultList items, building either a folder
 * row or a document row for each position according to the item's type field. Callers append pages
 * through AddDocumentNodeAndList, and every append resets the selection map so each index maps to
 * false. Taps on a document row go to the DocumentStartOrStopListener to start or pause a download
 * and swap the state icon. Checkbox taps and the bulk select methods write each item's isCheck
 * flag, which getView reads back whenever a row is rebuilt. The two maps are static, so all
 * adapter instances share them and each constructor replaces them.
 */
package lorravan.com.componentlibrary.ui.document.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.common.CommonFileType;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.ui.document.DocumentStartOrStopListener;
import lorravan.com.componentlibrary.ui.document.data.DocumentBaseEntity;
import lorravan.com.componentlibrary.ui.document.data.FsDocResultList;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DocumentSubNodeAndListAdapter extends BaseAdapter {

	private Context context;
	private String app_id;
	private DocumentStartOrStopListener startOrStopListener;

	private LayoutInflater lInflater;
	/**
	 * setList stores the caller's list by reference, so later appends and check-state changes
	 * modify that same list object.
	 */
	private List<FsDocResultList> mList = new Vector<FsDocResultList>();
	/**
	 * Keyed by list index; it is static, so a second adapter's constructor replaces the map that
	 * the first one was using.
	 */
	private static HashMap<Integer, Boolean> isSelectedMap;
	private static HashMap<Integer, Integer> isvisibleMap;
	/**
	 * When true, getView shows the checkbox on document rows; a change only shows once rows are
	 * drawn again.
	 */
	public boolean needDelete = false;

	public DocumentSubNodeAndListAdapter(Context context, String app_id,
										 DocumentStartOrStopListener startOrStopListener) {
		this.context = context;
		lInflater = LayoutInflater.from(context);
		isSelectedMap = new HashMap<Integer, Boolean>();
		isvisibleMap = new HashMap<Integer, Integer>();
		this.app_id = app_id;
		this.startOrStopListener = startOrStopListener;
		initDate();
	}

	public List<FsDocResultList> getList() {
		return mList;
	}

	public void setList(List<FsDocResultList> list){
		this.mList = list;
	}

	public class DocumentNodeViewHolder {
		TextView textView;
		ImageView imageView;
	}

	public class DocumentViewHolder {
		public RelativeLayout rl_root;
		public TextView textView_DocName;
		public TextView textView_ModifiedUserName;
		public TextView textView_Time;
		public ImageView imageView;
		public ProgressBar progressBar;
		public ImageView imageViewStart;
		public CheckBox checkBox;
	}

	/**
	 * A null page is ignored. With isFirst set, the list is cleared before appending (first page);
	 * otherwise the items are added after existing ones, so 20 items plus a page of 20 gives 40.
	 * The view is not notified here, so the caller must trigger the refresh.
	 */
	public void AddDocumentNodeAndList(List<FsDocResultList> mlist, boolean isFirst) {
		if (mlist == null)
			return;
		if (mList != null) {
			if (isFirst){
				mList.clear();
			}
			for (int i = 0; i < mlist.size(); i++) {
				mList.add(mlist.get(i));
			}
		}
		initDate();
	}

	/**
	 * Empties the backing list but leaves the selection map's keys in place.
	 */
	public void Clear() {
		if (mList != null) {
			if (mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++)
					mList.clear();
			}
		}
	}

	/**
	 * A null or empty list both report zero rows.
	 */
	public int getCount() {
		if (mList == null || mList.size() == 0) {
			return 0;
		} else {
			return mList.size();
		}
	}


	public FsDocResultList getItem(int position) {
		return mList.get(position);
	}


	/**
	 * The id is just the index, so it shifts when items are cleared or the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public static HashMap<Integer, Boolean> getIsSelectedMap() {
		return isSelectedMap;
	}

	public static HashMap<Integer, Integer> getIsvisibleMap() {
		return isvisibleMap;
	}

	/**
	 * Puts false for indices 0 to size-1; keys left over from an earlier, longer list are not
	 * removed.
	 */
	private void initDate() {
		for (int i = 0; i < mList.size(); i++) {
			getIsSelectedMap().put(i, false);
		}
	}
	
	/**
	 * Each call inflates a fresh row and a new holder; the incoming convertView is overwritten,
	 * not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item's numeric type picks the layout: 1 gives a folder row, 2 a document row, and
		// anything else a null view.
		int type = getItem(position).type;
		switch (type) {
			case DocumentBaseEntity.TYPE_DOCUMENT_NODE: {
				DocumentNodeViewHolder holder = new DocumentNodeViewHolder();

				convertView = lInflater.inflate(
						R.layout.documentnode_listview_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textview_listitem);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview_listitem);

				FsDocResultList entity = mList.get(position);
				String imagePath = entity.picPath;
				// A non-empty picPath is loaded by Glide with the folder icon as placeholder and
				// error image; otherwise the folder icon is set directly.
				if (imagePath != null && imagePath.length() > 0) {
					Glide.with(context).load(imagePath)
							.placeholder(R.drawable.icon_folder)
							.error(R.drawable.icon_folder)
							.into(holder.imageView);
				} else {
					holder.imageView.setImageResource(R.drawable.icon_folder);
				}

				holder.textView.setText(entity.name);

				break;
			}
			case DocumentBaseEntity.TYPE_DOCUMENT: {
				final DocumentViewHolder docHolder = new DocumentViewHolder();

				convertView = lInflater.inflate(
						R.layout.document_listview_item, null);

				docHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);

				docHolder.textView_DocName = (TextView) convertView
						.findViewById(R.id.textview_listitem);
				docHolder.textView_ModifiedUserName = (TextView) convertView
						.findViewById(R.id.docInfo_UserName_listitem);
				docHolder.textView_Time = (TextView) convertView
						.findViewById(R.id.docInfo_Time_listitem);
				docHolder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview_listitem);
				// The holder and the row index are stored as view tags so that code holding only
				// these views can find the row they belong to.
				docHolder.imageView.setTag(docHolder);
				docHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressbar_document_download);
				docHolder.progressBar.setTag(position);
				docHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_select);
				docHolder.imageViewStart = (ImageView) convertView
						.findViewById(R.id.iv_document_listview_item_start);

				if (needDelete) {
					docHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					docHolder.checkBox.setVisibility(View.GONE);
				}

				final FsDocResultList doc = mList.get(position);
				// Stamps the current row index on the item each time it is drawn, so the listener
				// receiving the item can locate its row.
				doc.position = position;
				// The click listener flips isCheck on the item itself, and setChecked restores
				// that state whenever the row is rebuilt.
				docHolder.checkBox.setOnClickListener(new DocumentCheckOnclick(
						doc));
				docHolder.checkBox.setChecked(doc.isCheck);

				// 文档类型图标更换
				Integer resId = CommonFileType.MIME_icon_MapTable_Instance()
						.get(doc.extname);
				// The icon is looked up by extname; a missing entry or 0 leaves the layout's
				// default icon.
				if (!(resId == null || resId == 0)) {
					docHolder.imageView.setImageResource(resId);
				}
				// The finished check runs first, so a finished item reopens through startDownload
				// even if isDownLoading is still true. Otherwise the handler toggles between
				// stopDownload and startDownload, flipping isDownLoading at once without waiting
				// for the listener.
				docHolder.rl_root.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 下载完成，不用控制下载，直接关闭就 好
						if (doc.isDownLoadFinish) {
							startOrStopListener.startDownload(doc);
							docHolder.progressBar.setVisibility(View.GONE);
						} else if (doc.isDownLoading) {// 当前为下载中
							// 暂停下载
							startOrStopListener.stopDownload(doc);
							docHolder.imageViewStart
									.setImageResource(R.drawable.btn_accessory_time_out);
							doc.isDownLoading = false;
						} else if (!doc.isDownLoading) {// 当前为下载失败或者暂停等
							// 下载
							startOrStopListener.startDownload(doc);
							docHolder.imageViewStart
									.setImageResource(R.drawable.btn_accessory_time_start);
							doc.isDownLoading = true;
						}
					}
				});

				// Finished and idle shows the view icon, unfinished and idle shows the download
				// icon, and downloading shows the running icon. With both flags true no branch
				// matches, so the layout default remains.
				if (doc.isDownLoadFinish && !doc.isDownLoading) {// 下载完成
					docHolder.imageViewStart
							.setImageResource(R.drawable.btn_accessory_look);
				} else if (!doc.isDownLoadFinish && !doc.isDownLoading) {// 下载失败或者暂停
					docHolder.imageViewStart
							.setImageResource(R.drawable.btn_accessory_download);
				} else if (!doc.isDownLoadFinish && doc.isDownLoading) {// 开始下载
					docHolder.imageViewStart
							.setImageResource(R.drawable.btn_accessory_time_start);
				}

				docHolder.textView_DocName.setText(doc.filename);
				docHolder.textView_ModifiedUserName.setText(doc.updateBy);

				// The 'T' is replaced with a space so an ISO-style value fits the pattern; parse
				// reads from the start and ignores trailing text such as fractional seconds, and
				// format prints the same pattern back. On a ParseException the time view keeps its
				// layout text.
				DateFormat dateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = dateformat.parse(doc.createTime.replace('T',' '));
					docHolder.textView_Time.setText(dateformat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The cache path is folder / app_id / filename; both branches set the user-name
				// text to empty, replacing the updateBy value set above.
				File cacheFile = new File(CommonSettings.DEFAULT_DOCUMENT_CACHE_FOLDER + File.separator + app_id + File.separator + doc.filename);
				if(cacheFile.exists()){
					docHolder.textView_ModifiedUserName.setText("");
				}else{
					docHolder.textView_ModifiedUserName.setText("");
				}

				break;
			}
			default:
				// An unknown type returns a null row view.
				convertView = null;
				break;
		}

		return convertView;
	}

	/**
	 * Holds the item reference and toggles its isCheck flag; it does not touch isSelectedMap.
	 */
	private class DocumentCheckOnclick implements View.OnClickListener {
		private FsDocResultList mDocumentEntity;

		public DocumentCheckOnclick(FsDocResultList doc) {
			this.mDocumentEntity = doc;
		}

		public void onClick(View v) {
			mDocumentEntity.isCheck = !mDocumentEntity.isCheck;
		}

	}

	/**
	 * Clears isCheck on every item, with the same effect as canleAllItem; needDelete is left as it
	 * is, and redrawing is up to the caller.
	 */
	public void canleDelete() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof FsDocResultList) {
				mList.get(i).isCheck = false;
			}
		}
	}

	/**
	 * Marks every item checked; rows show this only once they are drawn again.
	 */
	public void selectAllItem() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof FsDocResultList) {
				mList.get(i).isCheck = true;
			}
		}
	}

	public void canleAllItem() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) instanceof FsDocResultList) {
				mList.get(i).isCheck = false;
			}
		}
	}
}
