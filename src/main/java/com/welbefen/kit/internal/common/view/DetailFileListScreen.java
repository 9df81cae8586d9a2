/*
 * Shows a pull-to-refresh list of files for a person, group or topic, fetched page by page through
 * WBFileService. Either init stores the query keys, shows the caller's first-load spinner and
 * starts onRefresh. onRefresh replaces files with page 1 and onLoadMore appends the next page;
 * both end in onLoad, which hides the spinner, stops the list indicators and sets the no-data view
 * and load-more from the result. files is handed to the adapter and only changed in place, each
 * change followed by notifyDataSetChanged.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.adapter.FileClickListener;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.adapter.FileComplexAdapter;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.WBFileService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

/**
 * 联系人主页面中文件页面
 * 
 *
 */
public class DetailFileListScreen extends RelativeLayout implements
		IXListViewListener, MessageChangeListener {
	WBFileService service;
	FileComplexAdapter adapter;
	/**
	 * Passed to the adapter at construction and only cleared or appended to, never reassigned.
	 */
	ArrayList<DecorateFilePO> files = new ArrayList<DecorateFilePO>();
	LinearLayout nodata;
	int personId;

	FileQueryType type;

	// 当前页数
	int currentSize = 0;

	int older_than = -1;

	// 获取文件列表接口参数，群id
	int groupId = -1;

	ProgressBar firstloading;

	private XListView list;
	private int topicId;
	
	Context context;

	/**
	 * firstloading and nodata belong to the caller's layout; this view only toggles their
	 * visibility.
	 */
	public DetailFileListScreen(Context context, ProgressBar firstloading,
			LinearLayout nodata) {
		super(context);
		this.context = context;
		service = new WBFileService();
		adapter = new FileComplexAdapter(context,files);

		View rootView = LayoutInflater.from(this.context).inflate(
				R.layout.mx_contact_filelist_screen, null);
		this.list = (XListView) rootView.findViewById(R.id.xlist);
		// Load-more stays off until onLoad sees at least one file.
		list.setPullLoadEnable(false);
		list.setAdapter(adapter);
		list.setXListViewListener(this);
		this.firstloading = firstloading;
		this.nodata = nodata;
		
		float density = WindowUtils.getDisplayMetrics(context).density;
		
		WBSysUtils.showWatermarkBackground(list, density);
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the type and personId that every later page request sends, then loads page 1 straight
	 * away.
	 */
	public void init(int personId, FileQueryType type) {
		this.personId = personId;
		this.type = type;
		firstloading.setVisibility(View.VISIBLE);
		onRefresh();
	}

	public void init(int topicId) {
		this.topicId = topicId;
		this.type = FileQueryType.FILE_ABOUT_TOPIC;
		firstloading.setVisibility(View.VISIBLE);
		onRefresh();
	}

	public FileComplexAdapter getAdapter() {
		return adapter;
	}

	public ArrayList<DecorateFilePO> getFiles() {
		return files;
	}

	/**
	 * A message change only redraws the list. The other listener callbacks below do nothing.
	 */
	@Override
	public void messageDataChange(Object message) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void messageRemoved(final MessagePO message) {

	}

	@Override
	public void messageReplyRemoved(final MessagePO message,
			final MessagePO reply) {

	}

	@Override
	public void messageShare(final MessagePO message) {
	}

	@Override
	public void onScrollTo(MessagePO message) {
	}

	private void onLoad() {
		firstloading.setVisibility(View.GONE);
		list.stopRefresh();
		list.stopLoadMore();
		String nowTime = WBSysUtils.getNowTime(context
				.getString(R.string.mx_refresh_format_m_d));
		list.setRefreshTime(nowTime);
		// When this screen isn't showing, the nodata view and the load-more switch are left as
		// they were. The indicators are stopped before this check either way.
		if (!DetailFileListScreen.this.isShown()) {
			return;
		}

		if (files.size() > 0) {
			list.setPullLoadEnable(true);
			nodata.setVisibility(View.GONE);
		} else {
			list.setPullLoadEnable(false);
			nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// Page numbering starts at 1, and onLoadMore increments from here, so the first load-more
		// after a refresh asks for page 2.
		currentSize = 1;
		service.getFileList(type, groupId, personId, topicId, 1,
				new WBViewCallBack(context) {

					@Override
					public void success(Object data) {
						super.success(data);
						// Each item is treated as a FilePO, and its download status is filled in
						// from DownloaderManager before the list is shown.
						ArrayList files = (ArrayList) data;
						for (FilePO file : (ArrayList<FilePO>) files) {
							file.setStatus(DownloaderManager.getInstance(
									context).getFileStauts(file));
						}
						// Old files are replaced only after a successful response.
						DetailFileListScreen.this.files.clear();
						DetailFileListScreen.this.files.addAll(files);
						adapter.notifyDataSetChanged();
						onLoad();
					}

					@Override
					public void failure(MXError error) {
						// On failure the refresh indicator and firstloading stop, and the old files
						// remain.
						super.failure(error);
						firstloading.setVisibility(View.GONE);
						list.stopRefresh();
					}

				});
	}

	@Override
	public void onLoadMore() {
		currentSize++;
		// p remembers which page this request asked for, because currentSize may move again before
		// the reply arrives.
		final int p = currentSize;
		service.getFileList(type, -1, personId, topicId, p,
				new WBViewCallBack(context) {

					@Override
					public void success(Object data) {
						ArrayList f = (ArrayList) data;

						// A null or empty page ends paging: the indicators stop and load-more is
						// switched off. onLoad isn't called, so the nodata view isn't touched.
						if (f != null && !f.isEmpty()) {
							for (FilePO file : (ArrayList<FilePO>) f) {
								file.setStatus(DownloaderManager.getInstance(
										context).getFileStauts(file));
							}
							int tempsize = files.size();
							files.addAll(tempsize, f);

							adapter.notifyDataSetChanged();
							onLoad();
						} else {
							firstloading.setVisibility(View.GONE);
							list.stopRefresh();
							list.stopLoadMore();
							list.setPullLoadEnable(false);
						}
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
						// Steps the page back only if no newer request has moved currentSize, so
						// the next load-more asks for the failed page again. For example, if page
						// 3 fails while it is still current, currentSize returns to 2 and the next
						// load-more requests 3.
						if (currentSize == p) {
							currentSize--;
						}
						list.stopLoadMore();
					}

				});
	}

	public void setOnFileClickListener(FileClickListener listener) {
		adapter.setOnFileClickListener(listener);
	}

	public void downloadOrOpenFile(final ProgressBar progress_bar,
			final FilePO file) {
		adapter.downloadOrOpenFile(progress_bar, file);
	}
	
	@Override
	public void messageMoreOption(MessagePO message) {}

	@Override
	public void onMessageAttachClick(WBNormalMessageAttachmentPO attachment,
			int status, int msg_id) {}
}
