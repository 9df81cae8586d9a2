/*
 * Lists the files the current identity has downloaded, read from FileDBService on a background
 * thread and handed to the UI through mHandler, with a search box that switches to a fuzzy name
 * query. Each query takes a new generation number, and the handler drops any reply whose number is
 * not the latest, so a slow older query cannot overwrite newer results. Tapping a row reports the
 * file to OnSelectItemListener. A file is added to selectedFiles only through handleSelectedFile,
 * which checks that the local file exists; in multi-select mode a second tap removes it.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.filepicker.DownLoadFilePluginAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileScreen extends LinearLayout {

	private Context mContext;
	private XListView listView;
	private ArrayList<FilePO> resultFiles = new ArrayList<>();
	private List<FilePO> selectedFiles = new ArrayList<>();
	private OnSelectItemListener onSelectItemListener;
	private ImageView nodata;
	private DownLoadFilePluginAdapter adapter;
	/**
	 * True makes taps toggle selection; false reports every tap as an add.
	 */
	private boolean mOptMultiFileItem = true;
	private EditText searchName;
	private ImageView searchRemoveIcon;
	/**
	 * When true, results are narrowed to names whose extension contains doc or ppt.
	 */
	private boolean mSelectFromDocView = false;

	public DownloadFileScreen(Context context, AttributeSet attrs,
			OnSelectItemListener onSelectItemListener, boolean mOptMultiFileItem) {
		super(context, attrs);
		mContext = context;
		this.onSelectItemListener = onSelectItemListener;
		this.mOptMultiFileItem = mOptMultiFileItem;
		init();
	}

	public DownloadFileScreen(Context context, OnSelectItemListener onSelectItemListener,
			boolean mOptMultiFileItem, boolean selectFromDocApp) {
		super(context);
		mContext = context;
		this.onSelectItemListener = onSelectItemListener;
		this.mOptMultiFileItem = mOptMultiFileItem;
		this.mSelectFromDocView = selectFromDocApp;
		init();
	}

	/**
	 * Disables both pull gestures, binds the adapter to resultFiles so the list and the handler
	 * work on the same list object, then starts the first query.
	 */
	private void init() {
		View view = View.inflate(mContext, R.layout.mx_download_file_screen,
				null);
		listView = (XListView) view.findViewById(R.id.overload_file_xlist);
		nodata = (ImageView) view.findViewById(R.id.mx_file_pick_download_nodata);
		searchName = (EditText) view.findViewById(R.id.searchName);
		searchRemoveIcon = (ImageView) view.findViewById(R.id.remove_icon);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new DownLoadFilePluginAdapter(mContext, resultFiles, mOptMultiFileItem);
		listView.setAdapter(adapter);
		getDownloadFileDataByDB();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilePO file = resultFiles.get(position);
				// Files above 50 MiB (52,428,800 bytes) are refused with a toast before any
				// selection logic runs.
				if (file.getSize() > 1024 * 1024 * 50) {
					WBSysUtils.toast(mContext, mContext.getString(R.string.mx_conversation_file_pick_limit), Toast.LENGTH_SHORT);
					return;
				}
				if (mOptMultiFileItem) {
					ImageView isChoose = (ImageView) view.findViewById(R.id.checkbox);
					// A selection is matched by file name, so two files with the same name count
					// as one.
					int containIndex = containObj(selectedFiles, file);
					if (containIndex != -1) {
						// remove item
						selectedFiles.remove(containIndex);
						adapter.setSelectedFiles(selectedFiles);
						onSelectItemListener.onItemReduceListener(file);
					} else {
						// add item
						onSelectItemListener.onItemAddListener(file);
					}
				} else {
					onSelectItemListener.onItemAddListener(file);
				}
			}
		});

		searchName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String limit = s.toString();
				// Non-empty text runs a fuzzy query; clearing the box reloads the full list and
				// hides the keyboard.
				if (!TextUtils.isEmpty(limit)) {
					searchRemoveIcon.setVisibility(VISIBLE);
					fuzzyQueryFileByName(limit);
				} else {
					searchRemoveIcon.setVisibility(GONE);
					getDownloadFileDataByDB();
					WBSysUtils.hideSoftInput(mContext, searchName);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchRemoveIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty text, which reloads the full
				// list.
				searchName.setText("");
			}
		});

		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Any change in scroll state hides the keyboard.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				WBSysUtils.hideSoftInput(mContext, searchName);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * Reads the identity and the service, and bumps the generation, on the calling thread, then
	 * queries on a new thread. The returned list must not be null, since isEmpty is called on it;
	 * an empty result sends QUERRY_FILE_EMPTY, which shows the empty image instead of the list.
	 */
	private void getDownloadFileDataByDB() {
		final int currentUserId = MXCacheManager.getInstance().getCurrentUser()
				.getCurrentIdentity().getId();
		final FileDBService localFileservice = FileDBService.getInstance(mContext);
		final int generation = ++mQueryGeneration;

		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<FilePO> files = localFileservice.getDownloadedFileByUser(currentUserId);
				if (!files.isEmpty()) {
					Message msg = Message.obtain();
					msg.obj = files;
					msg.what = QUERRY_FILE_BY_DB;
					msg.arg1 = generation;
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = QUERRY_FILE_EMPTY;
					msg.arg1 = generation;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private static final int QUERRY_FILE_BY_DB = 1;
	private static final int QUERRY_FILE_EMPTY = 0;
	/**
	 * Number of the latest query started on the UI thread; results of older queries are ignored.
	 */
	private int mQueryGeneration;

	/**
	 * Ignores any message tagged with an older generation. Results refill resultFiles in place,
	 * keeping the same list object that was passed to the adapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != mQueryGeneration) {
				return;
			}
			switch (msg.what) {
				case QUERRY_FILE_EMPTY:
					listView.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
					break;
				case QUERRY_FILE_BY_DB:
					listView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);

					resultFiles.clear();
					resultFiles.addAll((ArrayList<FilePO>) msg.obj);
					if(mSelectFromDocView) {
						ArrayList<FilePO> resolveDocFiles = new ArrayList<>();
						for(FilePO file : resultFiles) {
							// The extension starts at the last dot, e.g. report.docx gives .docx,
							// which contains doc and is kept; names without a dot are dropped.
							int index = file.getName().lastIndexOf(".");
							if(index != -1) {
								String fileNameExtension = file.getName().substring(index);
								if(fileNameExtension.contains("doc") || fileNameExtension.contains("ppt")) {
									resolveDocFiles.add(file);
								}
							}
						}
						resultFiles.clear();
						resultFiles.addAll(resolveDocFiles);
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	/**
	 * Same flow as the full load, but matches names against the search text; it shares the
	 * generation counter, so typing quickly leaves only the last query's result on screen.
	 */
	private void fuzzyQueryFileByName(final String limit) {
		final int currentUserId = MXCacheManager.getInstance().getCurrentUser()
				.getCurrentIdentity().getId();
		final FileDBService localFileservice = FileDBService.getInstance(mContext);
		final int generation = ++mQueryGeneration;

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<FilePO> matchFiles = localFileservice.fuzzyQueryFileByName(currentUserId, limit);
				if (!matchFiles.isEmpty()) {
					Message msg = Message.obtain();
					msg.obj = matchFiles;
					msg.what = QUERRY_FILE_BY_DB;
					msg.arg1 = generation;
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = QUERRY_FILE_EMPTY;
					msg.arg1 = generation;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	public interface OnSelectItemListener {
		void onItemAddListener(FilePO attachment);

		void onItemReduceListener(FilePO attachment);
	}

	/**
	 * Linear search by name using TextUtils.equals, which also treats two null names as equal;
	 * returns -1 when there is no match.
	 */
	public int containObj(List<FilePO> objs, FilePO src) {
		for (int i = 0; i < objs.size(); i++) {
			if (TextUtils.equals(objs.get(i).getName(), src.getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds the file only when its local path exists, then redraws the list with the new selection;
	 * the result tells the caller whether the file was added.
	 */
	public Boolean handleSelectedFile(Context context, FilePO file) {
		boolean exist = new File(file.getLocal_file_path()).exists();
		if (exist) {
			selectedFiles.add(file);
			adapter.setSelectedFiles(selectedFiles);
			adapter.notifyDataSetChanged();
		}
		return exist;
	}
}
