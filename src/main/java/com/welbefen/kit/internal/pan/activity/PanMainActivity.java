/*
 * Shows one folder of a per-user file store at a time, lets the user browse, search, sort, upload,
 * download, preview, create folders and move files, and handles the modes for saving chat files
 * into the store and sending a file to a conversation. Every view change builds a Bundle and
 * restarts the single loader. onCreateLoader turns that Bundle into a PanQueryDetail, and
 * onLoadFinished takes the folder id, title, group flag and search condition back from the result.
 * parseCursor then splits the rows into group, dir and file lists, and these are merged into
 * allDatas, which the adapter displays. Fields such as currentParentId, GROUP_TAG, isSearchFlag
 * and the adapter's moving and save flags carry the mode between loads. The mode is chosen once
 * from the intent extras in initView.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.GetPYUntl;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.PanService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.pan.PanBaseAdapter;
import com.welbefen.kit.internal.pan.PanDataLoader;
import com.welbefen.kit.internal.pan.PanDownloadQueue;
import com.welbefen.kit.internal.pan.PanUploadQueue;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.object.PanQueryDetail;
import com.welbefen.kit.internal.pan.object.PanQueryResult;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.internal.pan.panBean.PanDetails;
import com.welbefen.kit.internal.pan.utils.PanUtils;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs in one of several modes picked from intent extras: normal browsing, moving a file (a second
 * instance of this activity started by the move callback), saving files into the store, or
 * choosing a file to send to a conversation. Loader results drive most of the UI state, and the
 * click handlers mostly just restart the loader.
 */
public class PanMainActivity extends TakePhotoActivity implements
		LoaderManager.LoaderCallbacks<PanQueryResult>, View.OnClickListener,
		IXListViewListener {

	/**
	 * Preference key that stores the index last chosen in the sort dialog; the dialog reads it
	 * back to preselect that option.
	 */
	private static final String PAN_DIALOG_KEY = "pan_dialog_key";
	/**
	 * Built over the same allDatas list object, so clearing and refilling allDatas in place
	 * changes what the adapter shows once it is notified.
	 */
	private PanBaseAdapter panBaseAdapter;
	private ImageButton sort_btn, add_btn, title_left_button, pan_title_left_button,search_btn;
	private XListView pan_list;

	/**
	 * Displayed rows, always rebuilt in the order groups, dirs, files. Click handlers and dialogs
	 * look entries up by index in this list, so it must not change between building a dialog and
	 * its callback.
	 */
	private List<PanDetails> allDatas = new ArrayList<>();

	/**
	 * Group entries from the last load; parseCursor refills it, and the sort methods put it first
	 * without reordering it.
	 */
	private List<PanDetails> groupDatas = new ArrayList<>();

	/**
	 * Directory entries from the last load; sorted by name or time, but not by size.
	 */
	private List<PanDetails> dirDatas = new ArrayList<>();

	/**
	 * File entries from the last load; these are the only rows the size sort reorders.
	 */
	private List<PanDetails> fileDatas = new ArrayList<>();
	/**
	 * Maps a search keyword to the fid of the folder opened from its results, so handleBack can
	 * tell when the user is leaving that folder and should get the results again.
	 */
	private Map<String,Long> searchMap = new HashMap<>();

	private TextView files_info, title, moveOptionClose, moveOptionSave;

	private View panListHead, default_header, search_header;

	private EditText search_input;
	/**
	 * Empty-state views for the store root, the sharing subarea, a folder, the search prompt and a
	 * search with no matches; onLoadFinished picks which one is visible.
	 */
	private RelativeLayout file_sharing_layout, pan_empty_search, pan_empty_folder, pan_empty_result, pan_empty_share,
			pan_empty_start;
	//移动文件的ID和父级目录ID
	private String moveFilesID,moveFilesParent;
	/**
	 * Bottom bar with the close and save or move buttons, shown in moving and save-to-store modes.
	 */
	private LinearLayout moveOption;
	private LoaderManager loaderManager;

	/**
	 * Row type strings matched against the cursor's type column and in item clicks; a row with any
	 * other type is placed in no list and is not shown.
	 */
	public static final String GROUP_TYPE = "group";

	public static final String FILE_TYPE = "file";
	/**
	 * The one loader id; every reload uses restartLoader with it, so the newest Bundle replaces
	 * any query still running.
	 */
	private static final int LOADER_KEY = 1001;
	/**
	 * Result code whose handler uploads the picture path stored in the shared MXContext.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 1;
	/**
	 * Result code for the gallery started from selectImageFromAlbum; each returned image path is
	 * uploaded.
	 */
	private static final int REQUEST_CODE_IMAGE_PIC = 2;

	// 是否在子区域的标记
	private boolean GROUP_TAG = false;
	// 当前显示条目对应的id
	private long currentParentId = 0;
	//当前menu的title
	private String currentTitle;
	//搜索关键字
	private String searchKey;
	/**
	 * Matched to open a directory on tap and to put rows into dirDatas.
	 */
	public static final String DIR_TYPE = "dir";

	/**
	 * Sort codes saved per account and mapped back in initDefaultSort; each equals the index of
	 * its option in the sort dialog, so the chosen index and the saved code are the same number.
	 */
	private static int SORT_BY_TIME_DESC = 3; // 按时间排序
	private static int SORT_BY_SIZE_DESC = 5;
	private static int SORT_BY_NAME_ASC = 0; // 按名字排序
	private static int SORT_BY_NAME_DESC = 1;
	private static int SORT_BY_TIME_ASC = 2;
	private static int SORT_BY_SIZE_ASC = 4;
	/**
	 * Created by ready() before the gallery opens; it stays null while storage is not mounted, and
	 * the gallery is then not opened.
	 */
	private File targetFile = null;

	/**
	 * Opens files already present in the local download folder.
	 */
	private FileViewTool fileViewTool;

	/**
	 * Set from each download-URL response just before downloadFiles is called.
	 */
	private String downloadFileUrl;

	private String downloadFileName;
	private InputMethodManager inputManager;

	/**
	 * Extra key; when it is false, the activity stays open after saved chat files finish
	 * uploading.
	 */
	public static final String SAVE_AFTER_FINISH_PAGE = "saveAfterFinish";
	/**
	 * Search condition echoed back by the loader result; when empty, the root branch of
	 * onLoadFinished treats the result as a plain listing.
	 */
	private String currentCondition;
	/**
	 * Local files passed in under SAVE_PAN_RES_KEY; saveFile uploads them into the folder shown
	 * when save is pressed.
	 */
	private List<SavePanFileInfo> saveFileInfos;
	public static final String SAVE_PAN_RES_KEY = "savePanResKey";

	/**
	 * Passed to the adapter after every load; set true by search and group views, and set false
	 * when a dir is opened from the root.
	 */
	private boolean isInsideFlag; //判断当前是否在子目录里面
	private boolean isSaveToPan; //保存到Pan里面
	private boolean isSearchFlag; //判断当前是否是搜索状态
	/**
	 * Consumed from the front by saveMXFileId, one request per id.
	 */
	private ArrayList<Integer> cmFids; //当前从IM中保存文件的id的集合
	private boolean saveAfterFinish = true;
	/**
	 * Set false once saveFile has run, which keeps updateBottomMoveOption from enabling the save
	 * button again.
	 */
	private boolean saveBtnEnable = true;
	/**
	 * -1 means no target conversation; 0 or more makes a file tap send that file to the
	 * conversation, and hides the sort and add buttons.
	 */
	private int conversationID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initView looks up views, and initView starts the
		// loader before the item click handler is attached.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pan_main_layout);
		initPanListener();
		initView();
		handleItemClick();
	}

	/**
	 * Registers this instance with the PanUtils singleton. onResume calls this again, so the
	 * instance in front registers anew, including after the move screen (also a PanMainActivity)
	 * has registered its own listener.
	 */
	private void initPanListener() {
		PanUtils.getInstance().setPanUiChangeListener(
				new PanUtils.PanUiChangeListener() {
					@Override
					public void refreshData() {
						// Posts to the main looper so the loader restart and view changes run on
						// the UI thread, whatever thread calls refreshData.
						Handler handler = new Handler(getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Refreshing keeps the current mode: a search reruns with the same
								// keyword, and otherwise the current folder reloads.
								if(isSearchFlag) {
									initSearchLoad();
								}else {
									initLoad(currentParentId, GROUP_TAG, currentTitle, PanQueryDetail.QUERY_MODEL_FORWARD);
								}
							}
						});
					}

					@Override
					public void transmit(int position) {
						// Forwarding opens the conversation picker with the fid of the entry at
						// that index in allDatas.
						Intent intent = new Intent(PanMainActivity.this, ConversationSelecterActivity.class);
						intent.putExtra("pan_forward", true);
						intent.putExtra("file_id", allDatas.get(position).getFid());
						startActivity(intent);
					}
					@Override
					public void move(int position,String moveFileId,String moveFileParent){
						// The mark is cleared here and saved only after a successful move, so the
						// onResume check reloads this screen only when a move actually happened.
						PanUtils.getInstance().clearMoveRefreshMark();
						// Starts a new instance of this activity in moving mode and passes the
						// file id, its parent folder and its list position through the intent
						// extras that initView reads.
						Intent intent = new Intent(PanMainActivity.this,PanMainActivity.class);
						intent.putExtra("moveFilesID",moveFileId);
						intent.putExtra("moveFilesParent",moveFileParent);
						intent.putExtra("position",position);
						intent.putExtra("movingFlag",true);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initPanListener();
		// The mark is set by the move instance after a successful move. The reload uses the title
		// text on screen rather than currentTitle.
		if(PanUtils.getInstance().checkMoveRefreshMark()){
			initLoad(currentParentId, GROUP_TAG, title.getText().toString(), PanQueryDetail.QUERY_MODEL_FORWARD);
		}
	}
	/**
	 * Asks for confirmation before a transfer and shows the file size. On confirm it fetches a
	 * download URL and downloads to downloadTargetPath; a null path means the default folder.
	 */
	private void transmitDialog(final int position,final String downloadTargetPath) {
		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.mx_pan_transfer_dialog_title));

		// bytesToHuman turns the byte count into readable text, which fills the format slot in the
		// dialog message.
		String sizeText = FileUtils.bytesToHuman(allDatas.get(position).getSize());
		String emptyMsg = getResources().getString(R.string.mx_pan_transfer_dialog_message);
		emptyMsg = String.format(emptyMsg, sizeText);

		builder.setMessage(emptyMsg);
		builder.setPositiveButton(R.string.mx_pan_transfer_dialog_download,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PanService panService = new PanService();

				final String fileId = String.valueOf(allDatas.get(position).getFid());

				panService.getDownloadUrl(fileId, new WBViewCallBack(PanMainActivity.this) {
					@Override
					public void success(Object obj) {
						super.success(obj);
						// The response is a JSON object whose downloadUrl field is the address
						// handed to the download queue.
						downloadFileUrl = ((JSONObject)obj).getString("downloadUrl");
						downloadFileName = allDatas.get(position).getName();
						downloadFiles(position, downloadFileUrl, downloadFileName,downloadTargetPath);
					}
					@Override
					public void failure(MXError error) {
						super.failure(error);
					}
				});

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.mx_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog messageDialog = builder.create();
		messageDialog.setCancelable(true);
		messageDialog.show();
	}

	private void initView() {
		// The header is inflated without a parent because addHeaderView attaches it to the list
		// later.
		panListHead = LayoutInflater.from(this).inflate(
				R.layout.pan_main_list_head_layout, null);
		file_sharing_layout = (RelativeLayout) panListHead
				.findViewById(R.id.file_sharing_layout);
		pan_title_left_button = (ImageButton)findViewById(R.id.pan_title_left_button);
		title_left_button = (ImageButton)findViewById(R.id.title_left_button);
		files_info = (TextView) findViewById(R.id.files_info);
		add_btn = (ImageButton) findViewById(R.id.add_btn);
		sort_btn = (ImageButton) findViewById(R.id.sort_btn);
		pan_list = (XListView) findViewById(R.id.pan_list);
		title = (TextView)findViewById(R.id.title);
		moveOption = (LinearLayout)findViewById(R.id.ll_pan_main_option_move);
		moveOptionClose = (TextView)findViewById(R.id.tv_pan_main_option_move_close);
		moveOptionSave = (TextView)findViewById(R.id.tv_pan_main_option_move_save);
		search_btn = (ImageButton)findViewById(R.id.search_btn);
		default_header = findViewById(R.id.default_header);
		search_header = findViewById(R.id.search_header);
		search_input = (EditText)findViewById(R.id.search_input);
		pan_empty_folder = (RelativeLayout)findViewById(R.id.pan_empty_folder);
		pan_empty_search = (RelativeLayout)findViewById(R.id.pan_empty_search);
		pan_empty_result = (RelativeLayout)findViewById(R.id.pan_search_result_empty);
		pan_empty_share = (RelativeLayout)findViewById(R.id.pan_empty_share);
		pan_empty_start = (RelativeLayout)findViewById(R.id.pan_empty_start);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden until search is chosen.
		inputManager.hideSoftInputFromWindow(search_input.getWindowToken(),0);

		// Only pull-to-refresh is active: load-more stays off, and a refresh calls onRefresh on
		// this activity.
		pan_list.setHasMore(false);
		pan_list.setPullLoadEnable(false);
		pan_list.setPullRefreshEnable(true);
		pan_list.setHeaderDividersEnabled(false);
		pan_list.setXListViewListener(this);
		long time = System.currentTimeMillis();
		// Refresh time is shown as hours and minutes, for example 09:05.
		String date = new SimpleDateFormat("HH:mm").format(time);
		pan_list.setRefreshTime(date);
		moveOptionClose.setOnClickListener(this);
		moveOptionSave.setOnClickListener(this);
		file_sharing_layout.setOnClickListener(this);
		pan_title_left_button.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		sort_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		title_left_button.setOnClickListener(this);
		// Moving mode is driven by the extras the move callback puts on the intent; the position
		// defaults to 0 when absent.
		final boolean moveFile = getIntent().getBooleanExtra("movingFlag",false);
		moveFilesID = getIntent().getStringExtra("moveFilesID");
		moveFilesParent = getIntent().getStringExtra("moveFilesParent");
		int movePosition = getIntent().getIntExtra("position",0);

		// Normal start opens the store root (parent 0). initLoader reuses a loader that already
		// exists under this id instead of querying again.
		if(!moveFile){
			Bundle bundle = new Bundle();
			bundle.putLong("parent_id", 0);
			bundle.putBoolean("isGroup", false);
			bundle.putString("title_name",title.getText().toString());
			loaderManager = getLoaderManager();
			loaderManager.initLoader(LOADER_KEY,bundle,this);
		}else{
			//从loader中获取当前页面数据
			Bundle bundle = new Bundle();
			if(moveFilesParent!=null) {
				bundle.putLong("parent_id", Long.parseLong(moveFilesParent));
			}
			bundle.putBoolean("isGroup", false);
			bundle.putString("title_name", getString(R.string.mx_pan_move_title));
			loaderManager = getLoaderManager();
			loaderManager.initLoader(LOADER_KEY,bundle,this);

		}
		// currentParentId is still 0 here; the real folder id arrives in onLoadFinished, which
		// then passes it to the adapter.
		panBaseAdapter = new PanBaseAdapter(this, allDatas, currentParentId);
		pan_list.setAdapter(panBaseAdapter);
		pan_list.addHeaderView(panListHead);
		// Tells the adapter which row is being moved and from where. It hides sorting and every
		// empty view, and relabels the bottom button as move.
		if(moveFile){
			panBaseAdapter.setFinalPosition(movePosition);
			panBaseAdapter.setMoveFromParent(Long.parseLong(moveFilesParent));
			panBaseAdapter.setMovingFlag(true);
			panBaseAdapter.setSaveFlag(false);
			moveOption.setVisibility(View.VISIBLE);
			sort_btn.setVisibility(View.GONE);
			pan_empty_search.setVisibility(View.GONE);
			pan_empty_folder.setVisibility(View.GONE);
			pan_empty_result.setVisibility(View.GONE);
			pan_empty_share.setVisibility(View.GONE);
			pan_empty_start.setVisibility(View.GONE);
			moveOptionSave.setText(R.string.mx_pan_option_move_title);
			title.setText(R.string.mx_pan_move_title);
			// Compares against currentParentId, which is still 0 here, so the button starts
			// disabled only when moving from the root. For example, a parent of "0" gives
			// disabled, and "42" stays enabled until onLoadFinished reports folder 42.
			if(moveFilesParent!=null&&moveFilesParent.equals(String.valueOf(currentParentId))){
				moveOptionSave.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
				moveOptionSave.setEnabled(false);
			}else {
				moveOptionSave.setTextColor(getResources().getColor(R.color.mx_pan_save_button_text_color));
				moveOptionSave.setEnabled(true);
			}
		}
		// Save-to-store mode shows the bottom bar with a save label and puts the adapter into its
		// save state.
		isSaveToPan = getIntent().getBooleanExtra("save_to_pan",false);
		if(isSaveToPan){
			moveOption.setVisibility(View.VISIBLE);
			moveOptionSave.setText(R.string.mx_pan_move_save);
			panBaseAdapter.setSaveFlag(true);
			panBaseAdapter.notifyDataSetChanged();
		}
		cmFids = getIntent().getIntegerArrayListExtra("pan_file_id");
		saveFileInfos = (List<SavePanFileInfo>)getIntent().getSerializableExtra(SAVE_PAN_RES_KEY);
		saveAfterFinish = getIntent().getBooleanExtra(SAVE_AFTER_FINISH_PAGE,true);
		fileViewTool = new FileViewTool(this);
		// A conversation id of 0 or more switches file taps to sending, handled in
		// handleItemClick.
		conversationID = getIntent().getIntExtra("conversation_id_to_start_pan",-1);
		if(conversationID>=0){
			panBaseAdapter.setConversationID(conversationID);
			panBaseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies the current account's saved sort code. -1 is handled like code 3 (time descending),
	 * and any other unknown code leaves the cursor order. Runs at the end of every load, so the
	 * chosen order survives reloads.
	 */
	private void initDefaultSort(){
		int sortType = MXPreferenceEngine.getInstance(this).getPanSortType(getCurrentId());
		switch (sortType){
			case -1:
				sortAndRefreshByTime("DESC");
				break;
			case 0:
				sortAndRefreshByName("ASC");
				break;
			case 1:
				sortAndRefreshByName("DESC");
				break;
			case 2:
				sortAndRefreshByTime("ASC");
				break;
			case 3:
				sortAndRefreshByTime("DESC");
				break;
			case 4:
				sortAndRefreshBySize("ASC");
				break;
			case 5:
				sortAndRefreshBySize("DESC");
				break;
			default:
				break;
		}
	}

	/**
	 * Account id of the current user, used as the key for the saved sort code and for the
	 * conversation update; it expects a current user to be cached.
	 */
	private int getCurrentId(){
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		return userAccount.getAccount_id();
	}

	/**
	 * Reruns the search for searchKey inside the current folder with the search query model.
	 */
	private void initSearchLoad(){
		Bundle bundle = new Bundle();
		bundle.putLong("parent_id", currentParentId);
		bundle.putBoolean("isGroup", false);
		bundle.putInt("query_model", PanQueryDetail.QUERY_MODEL_SEARCH);
		bundle.putString("title_name",currentTitle);
		bundle.putString("condition",searchKey);
		loaderManager = getLoaderManager();
		loaderManager.restartLoader(LOADER_KEY,bundle,this);
	}

	/**
	 * Restarts the loader for one folder. The title is passed in so the result can carry it back,
	 * and the model tells the loader whether to go forward or back.
	 */
	private void initLoad(Long parent,boolean isGroup,String titlename,int model) {
		Bundle bundle = new Bundle();
		bundle.putLong("parent_id", parent);
		bundle.putBoolean("isGroup", isGroup);
		bundle.putInt("query_model", model);
		bundle.putString("title_name",titlename);
		loaderManager = getLoaderManager();
		loaderManager.restartLoader(LOADER_KEY,bundle,this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Each query gets a fresh loader pointed at the store's content URI and scoped to the
		// current identity's id.
		PanDataLoader loader = new PanDataLoader(this);
		loader.setUri(PanStoreContract.PanEntry.getPanStoreUri(this) );
		PanQueryDetail queryDetail=new PanQueryDetail();
		queryDetail.setCurrentUserId(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
		if(args!=null){
			queryDetail.setParent_id(args.getLong("parent_id"));
			queryDetail.setGroup(args.getBoolean("isGroup"));
			queryDetail.setTitle(args.getString("title_name"));
			// A blank condition is not set, so an empty search box leaves the query detail's own
			// default condition.
			if(!TextUtils.isEmpty(args.getString("condition"))) {
				queryDetail.setCondition(args.getString("condition"));
			}
			// Bundles without query_model, such as the first load in initView, leave the query
			// detail's own default model.
			int model = args.getInt("query_model",-1);
			if(model!=-1){
				queryDetail.setQueryModel(model);
			}
		}
		loader.setQueryDetail(queryDetail);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<PanQueryResult> loader, PanQueryResult data) {
		// A null result ends the activity instead of showing an empty list.
		if(data==null){
			finish();
			return;
		}
		if(isSearchFlag){
			// In search mode onRefresh reruns the search instead of syncing, so the
			// pull-to-refresh indicator is stopped here when the search result arrives.
			pan_list.stopRefresh();
		}

		long time = System.currentTimeMillis();
		String date = new SimpleDateFormat("HH:mm").format(time);
		pan_list.setRefreshTime(date);

		// Folder id, title, group flag and condition are taken from the result rather than from
		// what was requested, so the screen matches the data that was actually loaded.
		Cursor cursor = data.getCursor();
		currentTitle = data.getTitle();
		currentParentId = data.getParent_id();
		// Runs after currentParentId is updated, so the move button is judged against the folder
		// now shown.
		updateBottomMoveOption();
		GROUP_TAG = data.isGroup();
		currentCondition = data.getCondition();
		// A result with no title gets the sharing-subarea name in group mode, and the store's
		// default name otherwise.
		if(TextUtils.isEmpty(currentTitle)){
			if(GROUP_TAG) {
				currentTitle = getResources().getString(R.string.mx_pan_file_sharing_subarea);
			}else{
				currentTitle = getResources().getString(R.string.mx_pan_default_title_name);
			}
		}
		// Parsed before the branches below because each of them tests whether allDatas is empty.
		parseCursor(cursor);
		// Root-level empty states: the sharing area, the plain root, the search prompt (the list
		// is hidden until a keyword gives results) and a search with no matches.
		if(currentParentId == 0){
			if(GROUP_TAG) {
				if(allDatas==null||allDatas.size()==0){
					pan_list.setVisibility(View.VISIBLE);
					pan_empty_start.setVisibility(View.GONE);
					pan_empty_search.setVisibility(View.GONE);
					pan_empty_folder.setVisibility(View.GONE);
					pan_empty_result.setVisibility(View.GONE);
					pan_empty_share.setVisibility(View.VISIBLE);
				}
				add_btn.setVisibility(View.GONE);
				sort_btn.setVisibility(View.GONE);
				search_btn.setVisibility(View.GONE);
			}else if(TextUtils.isEmpty(currentCondition)){
				if(!isSearchFlag){
					if(allDatas==null||allDatas.size()==0){
						pan_list.setVisibility(View.VISIBLE);
						pan_empty_start.setVisibility(View.VISIBLE);
						pan_empty_share.setVisibility(View.GONE);
						pan_empty_search.setVisibility(View.GONE);
						pan_empty_folder.setVisibility(View.GONE);
						pan_empty_result.setVisibility(View.GONE);
					}
					// Moving mode at the root keeps the sharing entry and search, hides every
					// empty view and uses the move title.
					if(panBaseAdapter.isMovingFlag()){
						moveOption.setVisibility(View.VISIBLE);
						sort_btn.setVisibility(View.GONE);
						search_btn.setVisibility(View.VISIBLE);
						file_sharing_layout.setVisibility(View.VISIBLE);
						pan_empty_search.setVisibility(View.GONE);
						pan_empty_folder.setVisibility(View.GONE);
						pan_empty_result.setVisibility(View.GONE);
						pan_empty_share.setVisibility(View.GONE);
						pan_empty_start.setVisibility(View.GONE);
						currentTitle = getResources().getString(R.string.mx_pan_move_title);
					}else {
						default_header.setVisibility(View.VISIBLE);
						search_header.setVisibility(View.GONE);
						file_sharing_layout.setVisibility(View.VISIBLE);
						currentTitle = getResources().getString(R.string.mx_pan_default_title_name);
						search_btn.setVisibility(View.VISIBLE);
						add_btn.setVisibility(View.VISIBLE);
						sort_btn.setVisibility(View.VISIBLE);
					}
				}else {
					isInsideFlag = true;
					if(allDatas==null||allDatas.size()==0){
						pan_list.setVisibility(View.GONE);
						pan_empty_start.setVisibility(View.GONE);
						pan_empty_search.setVisibility(View.VISIBLE);
						pan_empty_folder.setVisibility(View.GONE);
						pan_empty_result.setVisibility(View.GONE);
						pan_empty_share.setVisibility(View.GONE);

					}
				}
			}else {
				// A root result with a condition is a search result, so an empty one shows the
				// no-match view.
				isInsideFlag = true;
				if(allDatas==null||allDatas.size()==0){
					pan_list.setVisibility(View.VISIBLE);
					pan_empty_start.setVisibility(View.GONE);
					pan_empty_share.setVisibility(View.GONE);
					pan_empty_search.setVisibility(View.GONE);
					pan_empty_folder.setVisibility(View.GONE);
					pan_empty_result.setVisibility(View.VISIBLE);

				}
			}
		}else {
			// Inside a folder, an empty list shows the empty-folder view and search is hidden.
			if(allDatas==null||allDatas.size()==0){
				pan_list.setVisibility(View.VISIBLE);
				pan_empty_start.setVisibility(View.GONE);
				pan_empty_search.setVisibility(View.GONE);
				pan_empty_folder.setVisibility(View.VISIBLE);
				pan_empty_result.setVisibility(View.GONE);
				pan_empty_share.setVisibility(View.GONE);
			}
			add_btn.setVisibility(View.VISIBLE);
			if(!panBaseAdapter.isMovingFlag()) {
				sort_btn.setVisibility(View.VISIBLE);
			}else{
				// When a file is moved from a subfolder, the sharing entry is hidden inside
				// folders.
				if(!TextUtils.isEmpty(moveFilesParent)&&!"0".equals(moveFilesParent)){
					file_sharing_layout.setVisibility(View.GONE);
				}
			}

			search_btn.setVisibility(View.GONE);
		}
		// Save mode overrides the buttons from the branches above and always uses the save title;
		// search is offered only at the non-group root.
		if(isSaveToPan){
			search_btn.setVisibility(View.GONE);
			sort_btn.setVisibility(View.GONE);
			currentTitle = getString(R.string.mx_pan_save_title);
			if(currentParentId==0&&!GROUP_TAG){
				search_btn.setVisibility(View.VISIBLE);
				sort_btn.setVisibility(View.GONE);
				add_btn.setVisibility(View.VISIBLE);
			}else{
				search_btn.setVisibility(View.GONE);
				sort_btn.setVisibility(View.GONE);
				add_btn.setVisibility(View.VISIBLE);
			}
		}
		// Conversation mode only picks a file to send, so uploading and sorting are hidden.
		if(conversationID>=0){
			sort_btn.setVisibility(View.GONE);
			add_btn.setVisibility(View.GONE);
		}

		title.setText(currentTitle);
		// Any data hides every empty view, whichever branch ran above.
		if(allDatas!=null&&allDatas.size()!=0){
			pan_list.setVisibility(View.VISIBLE);
			pan_empty_folder.setVisibility(View.GONE);
			pan_empty_share.setVisibility(View.GONE);
			pan_empty_search.setVisibility(View.GONE);
			pan_empty_start.setVisibility(View.GONE);
			pan_empty_result.setVisibility(View.GONE);
		}
		// Sorting runs after the lists are filled and before the adapter is notified, so the first
		// draw already uses the saved order.
		initDefaultSort();
		panBaseAdapter.setInside(isInsideFlag);
		panBaseAdapter.setPanDetailsList(allDatas);
		panBaseAdapter.setCurrentParentId(currentParentId);
		panBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<PanQueryResult> loader) {
	}

	private void handleItemClick() {
		pan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
				// Both group and dir opens load with isGroup false, so the sharing-area flag is
				// cleared on every tap.
				GROUP_TAG = false;
				// Looks up the entry by the row id instead of the position, so the adapter's item
				// id must equal the entry's index in allDatas; the position would also count the
				// header views.
				switch (allDatas.get((int) id).getType()) {
					case GROUP_TYPE:
						isInsideFlag = true;
						file_sharing_layout.setVisibility(View.GONE);
						currentParentId = allDatas.get((int) id).getFid();
						initLoad(currentParentId,false,allDatas.get((int) id).getName(),PanQueryDetail.QUERY_MODEL_FORWARD);
						break;
					case DIR_TYPE:
						if(currentParentId==0){
							isInsideFlag = false;
						}
						// Opening a folder from search results records the keyword and that
						// folder's fid, which handleBack uses to return to the results.
						if (search_header.getVisibility() == View.VISIBLE){
							searchMap.put(searchKey,allDatas.get((int) id).getFid());
						}
						file_sharing_layout.setVisibility(View.GONE);
						currentParentId = allDatas.get((int) id).getFid();
						initLoad(currentParentId,false,allDatas.get((int) id).getName(),PanQueryDetail.QUERY_MODEL_FORWARD);
						// Updates the move button right away for the new folder id, before the
						// loader result confirms it.
						updateBottomMoveOption();
						break;
					case FILE_TYPE:
						// In conversation mode a file tap asks for confirmation, sends the file
						// and saves the returned message locally. It marks conversations for
						// refresh, broadcasts a forced refresh with the kit's signature
						// permission, then finishes.
						if(conversationID>=0){
							final long fid = allDatas.get((int) id).getFid();
							new MXDialog.Builder(PanMainActivity.this)
									.setMessage(getResources().getString(R.string.mx_pan_send_file_to_conversation))
									.setPositiveButton(getResources().getString(R.string.mx_dialog_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											final ProgressDialog progressDialog = ProgressDialog.show(PanMainActivity.this, getResources().getString(R.string.mx_warning_dialog_title),
													getResources().getString(R.string.mx_dialog_sending), true);
											new PanService().sendToChat(fid, String.valueOf(conversationID), false, new WBViewCallBack(PanMainActivity.this){
												@Override
												public void success(Object obj) {
													super.success(obj);
													JSONObject jsonObject = (JSONObject) obj;
													ConversationParser parser = new ConversationParser();
													ConversationMessage message = parser.parseMessage(jsonObject);
													DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(PanMainActivity.this);
													// The local row id returned by the insert is stored
													// on the message before it becomes the
													// conversation's last message.
													message.setId(dbStoreHelper.insertLocalMessage(message));
													dbStoreHelper.updateConversationLastMessage(message, conversationID, getCurrentId());
													MXContext.getInstance().saveConversationRefreshMark();
													if (progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													Intent intent = new Intent("com.welbefen.action.message.refresh");
													intent.putExtra("com.welbefen.action.message.refresh.force", true);
													context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
													finish();
												}
												@Override
												public void failure(MXError error) {
													progressDialog.dismiss();
													super.failure(error);
												}
											});


										}
									}).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
							break;
						}
						PanDetails panDetails = allDatas.get((int)id);
						String uploadFileId = PanStoreContract.PanEntry.buildUri(PanMainActivity.this,panDetails.get_id()).toString();
						// The upload queue's live status is used first, with the stored status as
						// fallback; a file still uploading ignores the tap.
						String fileUploadStatus = PanUploadQueue.getInstance().getFileUploadStatus(uploadFileId,panDetails.getUploadStatus());
						if(!TextUtils.equals(fileUploadStatus,"upload_complete")){
							// file is not upload finish yet
							return;
						}
						// A file that is downloading offers to stop; any other state opens,
						// previews or downloads it.
						String fileDownloadStatus = PanDownloadQueue.getInstance().getDownloadStatus(uploadFileId,panDetails.getFileDownloadStatus());
						if(TextUtils.equals(fileDownloadStatus,"download_loading")){
							showStopDownload(panDetails);
						}else{
							show((int)id);
						}
						break;
				}
			}
		});
	}

	/**
	 * The save/move button is enabled only when the folder shown differs from the moved file's
	 * parent and saveFile has not run. String.valueOf turns a null parent into "null", which
	 * matches no folder id. Example: parent "7" with folder 7 gives disabled, and folder 0 gives
	 * enabled.
	 */
	private void updateBottomMoveOption() {
		if((!String.valueOf(moveFilesParent).equals(String.valueOf(currentParentId)))&&saveBtnEnable){
			moveOptionSave.setTextColor(getResources().getColor(R.color.mx_pan_save_button_text_color));
			moveOptionSave.setEnabled(true);
		}else{
			moveOptionSave.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
			moveOptionSave.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.file_sharing_layout) {
			// Switches to the sharing subarea: hides the entry and upload controls, then loads its
			// root with isGroup true.
			GROUP_TAG = true;
			file_sharing_layout.setVisibility(View.GONE);
			add_btn.setVisibility(View.GONE);
			sort_btn.setVisibility(View.GONE);
			title.setText(getResources().getString(
					R.string.mx_pan_file_sharing_subarea));
			Bundle bundle = new Bundle();
			bundle.putInt("parent_id", 0);
			bundle.putBoolean("isGroup", GROUP_TAG);
			bundle.putString("title_name", getResources().getString(
					R.string.mx_pan_file_sharing_subarea));
			loaderManager = getLoaderManager();
			loaderManager.restartLoader(LOADER_KEY,bundle,this);
		} else if (viewId == R.id.pan_title_left_button) {
			handleBack();
		} else if (viewId == R.id.title_left_button) {
			handleBack();
		} else if (viewId == R.id.add_btn) {
			MXDialog.Builder builder = new MXDialog.Builder(this);
			final List<String> optionLists = new ArrayList<>();
			// Upload sources are offered only when neither moving nor saving; creating a folder is
			// always offered.
			if (!panBaseAdapter.isMovingFlag()&&!panBaseAdapter.isSaveFlag()) {
				optionLists.add(getResources().getString(R.string.mx_pan_upload_files));
				optionLists.add(getResources().getString(R.string.mx_pan_upload_files_from_album));
				optionLists.add(getResources().getString(R.string.mx_pan_upload_files_from_camera));
			}
			optionLists.add(getResources().getString(R.string.mx_pan_create_new_files));
			builder.setItems(optionLists.toArray(new String[optionLists.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The choice is dispatched by comparing the chosen label with each resource
					// string, so it does not depend on where an option sits in the list.
					if (optionLists.get(i).equals(getResources().getString(R.string.mx_pan_upload_files))) {
						FilePickerActivity.startFilePickActivityForResult(PanMainActivity.this, true, Constant.File_PICKER);
					} else if (optionLists.get(i).equals(getResources().getString(R.string.mx_pan_upload_files_from_album))) {
						selectImageFromAlbum();
					} else if (optionLists.get(i).equals(getResources().getString(R.string.mx_pan_upload_files_from_camera))) {
						selectImageFromCamera();
					} else if (optionLists.get(i).equals(getResources().getString(R.string.mx_pan_create_new_files))) {
						MXDialog.Builder builder = new MXDialog.Builder(PanMainActivity.this);
						builder.setMessage(R.string.mx_pan_create_new_files);
						final EditText editText = new EditText(PanMainActivity.this);
						editText.setHint(getResources().getString(R.string.mx_pan_please_input_dir_name));
						editText.setBackground(getResources().getDrawable(R.drawable.mx_pan_create_new_file_bg));
						editText.setTextSize(13);
						editText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						editText.requestFocus();

						builder.setView(editText);
						builder.setPositiveButton(R.string.mx_pan_create, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
								// The folder is created under the folder shown, named with
								// whatever text was entered.
								PanService panService = new PanService();
								panService.createDir(String.valueOf(currentParentId), editText.getText().toString(), new WBViewCallBack(PanMainActivity.this) {
									@Override
									public void success(Object obj) {
										super.success(obj);
										// The new folder is placed first, which moves every other
										// row down one, so the moved row's index in the adapter is
										// raised by one.
										panBaseAdapter.setFinalPosition(panBaseAdapter.getFinalPosition() + 1);
										ContentResolver contentResolver = getContentResolver();
										UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
										JSONObject newDirObject = (JSONObject) obj;
										// The new folder is written to the content provider as
										// well as added to the list, so later loads contain it.
										ContentValues newDirValues = PanDetails.setContentValues(newDirObject, userAccount);
										contentResolver.insert(PanStoreContract.PanEntry.getPanStoreUri(PanMainActivity.this), newDirValues);
										PanDetails panDetails = new PanDetails();
										panDetails.setFid(newDirObject.getLong("fid"));
										panDetails.setParent(newDirObject.getLong("parent"));
										panDetails.setName(newDirObject.getString("name"));
										panDetails.setSize(newDirObject.getLong("size"));
										panDetails.setC_atime(newDirObject.getLong("c_atime"));
										panDetails.setC_ctime(newDirObject.getLong("c_ctime"));
										panDetails.setC_mtime(newDirObject.getLong("c_mtime"));
										panDetails.setCreator(newDirObject.getString("creator"));
										panDetails.setEditor(newDirObject.getString("editor"));
										panDetails.setType(newDirObject.getString("type"));
										panDetails.setUploadStatus("upload_complete");
										panDetails.setIcon(FileUtils.getFileIconByServerType(newDirObject.getString("icon")));
										// Inserts into dirDatas and rebuilds allDatas from
										// dirDatas and fileDatas only, without waiting for a
										// reload.
										dirDatas.add(0, panDetails);
										allDatas.clear();
										allDatas.addAll(dirDatas);
										allDatas.addAll(fileDatas);
										panBaseAdapter.notifyDataSetChanged();
										pan_list.setVisibility(View.VISIBLE);
										pan_empty_folder.setVisibility(View.GONE);
									}

									@Override
									public void failure(MXError error) {
										inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
										super.failure(error);
									}
								});
							}
						});
						builder.setNegativeButton(R.string.mx_pan_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog messageDialog = builder.create();
						// Opens the keyboard together with the name dialog.
						messageDialog.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						messageDialog.show();
					}
				}
			});
			builder.create();
			builder.show();
		} else if (viewId == R.id.sort_btn) {
			// The last chosen index preselects its option; the index saved on selection also
			// serves as the account's sort code.
			int lastPosition = MXPreferenceEngine.getInstance(PanMainActivity.this).getLastPosition(PAN_DIALOG_KEY);
			MXDialog.Builder builder = new MXDialog.Builder(this);
			final List<String> optionList = new ArrayList<>();
			optionList.add(getResources().getString(R.string.mx_pan_sort_by_name_asc));
			optionList.add(getResources().getString(R.string.mx_pan_sort_by_name_desc));
			optionList.add(getResources().getString(R.string.mx_pan_sort_by_time_asc));
			optionList.add(getResources().getString(R.string.mx_pan_sort_by_time_desc));
			optionList.add(getResources().getString(R.string.mx_pan_sort_by_size_asc));
			optionList.add(getResources().getString(R.string.mx_pan_sort_by_size_desc));
			builder.setCustomSelectedView(optionList, lastPosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					MXPreferenceEngine.getInstance(PanMainActivity.this).saveLastPositon(PAN_DIALOG_KEY, which);

					switch (which) {
						case 0:
							sortAndRefreshByName("ASC");
							Toast.makeText(PanMainActivity.this, getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT).show();
							MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getCurrentId(), SORT_BY_NAME_ASC);
							break;
						case 1:
							sortAndRefreshByName("DESC");
							Toast.makeText(PanMainActivity.this, getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT).show();
							MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getCurrentId(), SORT_BY_NAME_DESC);
							break;
						case 2:
							sortAndRefreshByTime("ASC");
							Toast.makeText(PanMainActivity.this, getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT).show();
							MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getCurrentId(), SORT_BY_TIME_ASC);
							break;
						case 3:
							sortAndRefreshByTime("DESC");
							Toast.makeText(PanMainActivity.this, getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT).show();
							MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getCurrentId(), SORT_BY_TIME_DESC);
							break;
						case 4:
							sortAndRefreshBySize("ASC");
							Toast.makeText(PanMainActivity.this, getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT).show();
							MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getCurrentId(), SORT_BY_SIZE_ASC);
							break;
						case 5:
							sortAndRefreshBySize("DESC");
							Toast.makeText(PanMainActivity.this, getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT).show();
							MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(getCurrentId(), SORT_BY_SIZE_DESC);
							break;
					}
				}
			});
			builder.create();
			builder.show();
		} else if (viewId == R.id.tv_pan_main_option_move_close) {
			// In save mode closing just finishes. Otherwise a back-model load is started before
			// finishing.
			if(panBaseAdapter.isSaveFlag()){
				finish();
			}else {
				Bundle bun = new Bundle();
				bun.putLong("parent_id", currentParentId);
				bun.putBoolean("isGroup", false);
				bun.putInt("query_model", PanQueryDetail.QUERY_MODEL_BACK);
				bun.putString("title_name", currentTitle);
				loaderManager = getLoaderManager();
				loaderManager.restartLoader(LOADER_KEY, bun, this);
				finish();
			}
		} else if (viewId == R.id.tv_pan_main_option_move_save) {
			// Save mode uploads the passed local files and then saves the chat file ids; otherwise
			// the file is moved into the folder shown.
			if(isSaveToPan){
				saveFile();
				saveMXFileId();
			}else {
				PanService panService = new PanService();
				panService.move("", moveFilesID, String.valueOf(currentParentId), false, new WBViewCallBack(PanMainActivity.this) {
					@Override
					public void success(Object obj) {
						super.success(obj);
						moveOption.setVisibility(View.GONE);
						panBaseAdapter.setMovingFlag(false);
						panBaseAdapter.notifyDataSetChanged();
						ContentResolver contentResolver = getContentResolver();
						UserAccount user = MXCacheManager.getInstance().getCurrentUser();
						// The server's response for the moved file updates its local row, matched
						// by fid.
						ContentValues contentValues = PanDetails.setContentValues((JSONObject) obj, user);
						contentResolver.update(PanStoreContract.PanEntry.getPanStoreUri(PanMainActivity.this), contentValues,
								"fid = ?", new String[]{moveFilesID});
						finish();
						// The mark lets the instance underneath, which started this one, reload in
						// onResume.
						PanUtils.getInstance().saveMoveRefreshMark();
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
					}
				});
			}
		} else if (viewId == R.id.search_btn) {
			// Entering search clears the list and shows the search prompt until a keyword returns
			// results.
			isSearchFlag = true;
			search_input.setText("");
			default_header.setVisibility(View.GONE);
			search_header.setVisibility(View.VISIBLE);
			file_sharing_layout.setVisibility(View.GONE);
			pan_empty_search.setVisibility(View.VISIBLE);
			pan_empty_result.setVisibility(View.GONE);
			pan_empty_share.setVisibility(View.GONE);
			pan_empty_folder.setVisibility(View.GONE);
			pan_empty_start.setVisibility(View.GONE);
			search_input.requestFocus();
			inputManager.showSoftInput(search_input,InputMethodManager.SHOW_FORCED);
			if(allDatas!=null && allDatas.size()!=0){
				allDatas.clear();
			}
			panBaseAdapter.notifyDataSetChanged();
			// Each text change restarts the search loader with the whole current text, so every
			// keystroke starts a new query. A watcher is added on every press of the search
			// button.
			search_input.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					searchKey = s.toString();
					Bundle bundle = new Bundle();
					bundle.putLong("parent_id", currentParentId);
					bundle.putBoolean("isGroup", false);
					bundle.putInt("query_model", PanQueryDetail.QUERY_MODEL_SEARCH);
					bundle.putString("title_name",currentTitle);
					bundle.putString("condition",searchKey);
					loaderManager = getLoaderManager();
					loaderManager.restartLoader(LOADER_KEY,bundle,PanMainActivity.this);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * Offers one action, stopping the download. The queue task is cancelled by the row URI string
	 * (the same key downloadFiles starts it with), the stored status is cleared, and the folder
	 * reloads.
	 */
	private void showStopDownload(final PanDetails panDetails) {
		String items[] = new String[]{getResources().getString(R.string.mx_pan_downaload_stop)};
		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case 0:
						if(panDetails==null){
							return;
						}
						Uri uri = PanStoreContract.PanEntry.buildUri(PanMainActivity.this,panDetails.get_id());
						PanDownloadQueue.getInstance().cancelDownloadTask(uri.toString());

						UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
						if(currentUser!=null&&currentUser.getCurrentIdentity()!=null){
							String selection = "current_user_id = ? and _id = ? ";
							String[] selectionArgs = new String[] { String.valueOf(currentUser.getCurrentIdentity().getId()),
									String.valueOf(panDetails.get_id()) };
							ContentValues value = new ContentValues();
							value.put("file_download_status", "");
							getContentResolver().update(PanStoreContract.PanEntry.getPanStoreUri(PanMainActivity.this),value,selection,selectionArgs);
						}
						initLoad(currentParentId, GROUP_TAG, currentTitle,PanQueryDetail.QUERY_MODEL_FORWARD);
						break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * A file already in the local download folder opens directly with a MIME type guessed from its
	 * name; otherwise a dialog offers preview or download.
	 */
	public void show(final int position) {
		// 弹出对话框列出不同的操作 预览，保存
		PanService panService = new PanService();
		String fileDir = panService.getSDPath(this, String.valueOf(currentParentId));
		// The local path is the kit's SD card folder, then "/panfiles/", then the folder path from
		// getSDPath for the current parent, then the file name; downloadFiles writes to this same
		// folder by default.
		String existPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + fileDir + File.separator + allDatas.get(position).getName();
		String filePath = allDatas.get(position).getName();
		File file = new File(existPath);
		if(file.exists()){
			String mimeType = FileUtils.guessContentTypeFromName(filePath);
			fileViewTool.show(existPath, mimeType, PanMainActivity.this);
		}else {
			String items[] = new String[]{getResources().getString(R.string.mx_pan_preview), getResources().getString(R.string.mx_pan_download)};
			MXDialog.Builder builder = new MXDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							PanService pan = new PanService();
							pan.preview(String.valueOf(allDatas.get(position).getFid()), new WBViewCallBack(PanMainActivity.this) {
								@Override
								public void success(Object obj) {
									super.success(obj);
									JSONObject jsonObject = (JSONObject) obj;
									// Preview opens the server's previewUrl in the web activity
									// instead of downloading the file.
									String previewUrl = jsonObject.getString("previewUrl");
									Intent intent = new Intent(PanMainActivity.this, MXWebActivity.class);
									intent.putExtra("MXKIT_WEB_LAUNCH_URL", previewUrl);
									startActivity(intent);
								}
								@Override
								public void failure(MXError error) {
									super.failure(error);
								}
							});
							break;
						case 1:
							final long fid = allDatas.get(position).getFid();
							PanService panService = new PanService();
							panService.getDownloadUrl(String.valueOf(fid), new WBViewCallBack(PanMainActivity.this) {
								@Override
								public void success(Object obj) {
									super.success(obj);
									JSONObject downloadUrl = (JSONObject) obj;
									downloadFileUrl = downloadUrl.getString("downloadUrl");
									downloadFileName = allDatas.get(position).getName();
									// Goes through the three-argument overload, so the file lands
									// in the default folder that show() checks next time.
									downloadFiles(position, downloadFileUrl, downloadFileName);
								}
								@Override
								public void failure(MXError error) {
									super.failure(error);
								}
							});
							break;
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Back handling never calls finish itself; it only restarts the loader. When the current
	 * folder is the one recorded for the search keyword, the search results load again. Otherwise
	 * it loads with the back query model from the current folder, with isGroup true after the subarea
	 * or a search.
	 */
	private void handleBack() {
		if(searchMap != null && searchMap.size() != 0){
			// Long.valueOf is compared with the boxed value from the map; a keyword that is not in
			// the map gives null, which never matches.
			if (Long.valueOf(currentParentId).equals(searchMap.get(searchKey))){
				Bundle bundle = new Bundle();
				bundle.putLong("parent_id", currentParentId);
				bundle.putBoolean("isGroup", false);
				bundle.putInt("query_model", PanQueryDetail.QUERY_MODEL_SEARCH);
				bundle.putString("title_name",currentTitle);
				bundle.putString("condition",searchKey);
				loaderManager = getLoaderManager();
				loaderManager.restartLoader(LOADER_KEY,bundle,this);
				// Clearing the map lets the next back press from the results take the normal back
				// path.
				searchMap.clear();
				return;
			}
		} else if (GROUP_TAG) {
			file_sharing_layout.setVisibility(View.VISIBLE);
			initLoad(currentParentId,true,null,PanQueryDetail.QUERY_MODEL_BACK);
		}else {
			if(TextUtils.isEmpty(searchKey) && search_header.getVisibility() == View.VISIBLE) {
				inputManager.hideSoftInputFromWindow(search_input.getWindowToken(),0);
				initLoad(currentParentId,true,null,PanQueryDetail.QUERY_MODEL_BACK);
			}else{
				inputManager.hideSoftInputFromWindow(search_input.getWindowToken(),0);
				if(isSearchFlag){
					initLoad(currentParentId,true,null,PanQueryDetail.QUERY_MODEL_BACK);
				}else {
					initLoad(currentParentId, false,null,PanQueryDetail.QUERY_MODEL_BACK);
				}
			}
		}
		// Search mode ends after every back press, whichever branch ran.
		isSearchFlag = false;
	}
	/**
	 * from camera
	 */
	private void selectImageFromCamera() {
		// Capturing needs mounted external storage; the photo file in the cache root is named by
		// the current time in milliseconds, and the result arrives in takeSuccess.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return;
		File file = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(),System.currentTimeMillis() + ".jpg");

		Uri imageUri = Uri.fromFile(file);
		getTakePhoto().onPickFromCapture(imageUri);
	}

	/**
	 * from album
	 */
	public void selectImageFromAlbum() {
		MXDialog.Builder builder = new MXDialog.Builder(this);
		builder.setItems(new String[]{getResources().getString(R.string.mx_pan_upload_photos),
						getResources().getString(R.string.mx_pan_upload_videos)},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						switch (index){
							case 0:
								// Only runs when ready() produced a file; its path is stored in
								// MXContext before the gallery opens.
								ready();
								if (targetFile == null) {
									break;
								}
								MXContext.getInstance().saveConversationPicPath(targetFile.getAbsolutePath());
								Intent intent = new Intent(PanMainActivity.this, GalleryActivity.class);
								startActivityForResult(intent,REQUEST_CODE_IMAGE_PIC);
								break;
							case 1:
								Intent videoIntent = new Intent(PanMainActivity.this,VideoActivity.class);
								// Handled as a video result in onActivityResult.
								startActivityForResult(videoIntent,Constant.VIDEO_PIC);
								break;
						}
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Creates an empty JPEG file named by the current time in the cache root. If creation fails,
	 * the stack trace is printed and targetFile stays set anyway.
	 */
	public void ready() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return;
		targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(),
				System.currentTimeMillis() + ".jpg");
		try {
			targetFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups keep their order and stay first; dirs and files are each sorted by name, then all
	 * three are joined again.
	 */
	private void sortAndRefreshByName(final String type) {
		sortByName(dirDatas, type);
		sortByName(fileDatas, type);
		allDatas.clear();
		allDatas.addAll(groupDatas);
		allDatas.addAll(dirDatas);
		allDatas.addAll(fileDatas);
		panBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Same join as the name sort, ordering dirs and files by modification time.
	 */
	private void sortAndRefreshByTime(final String type) {
		sortByTime(dirDatas, type);
		sortByTime(fileDatas, type);
		allDatas.clear();
		allDatas.addAll(groupDatas);
		allDatas.addAll(dirDatas);
		allDatas.addAll(fileDatas);
		panBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Only files are reordered by size; dirs keep whatever order they had.
	 */
	private void sortAndRefreshBySize(final String type) {
		sortBySize(fileDatas, type);
		allDatas.clear();
		allDatas.addAll(groupDatas);
		allDatas.addAll(dirDatas);
		allDatas.addAll(fileDatas);
		panBaseAdapter.notifyDataSetChanged();
	}

	private void sortByName(final List<PanDetails> resultLists, final String type) {
		Collections.sort(resultLists, new Comparator<PanDetails>() {
			@Override
			public int compare(PanDetails o1, PanDetails o2) {
				// Any type other than "DESC" sorts ascending; descending swaps the arguments
				// instead of negating the result.
				if ("DESC".equals(type)) {
					return GetPYUntl.compareDistinguishNumbers(o2.getName(), o1.getName());
				}
				return GetPYUntl.compareDistinguishNumbers(o1.getName(), o2.getName());
			}
		});
	}

	private void sortByTime(final List<PanDetails> resultList, final String type) {
		Collections.sort(resultList, new Comparator<PanDetails>() {
			@Override
			public int compare(PanDetails o1, PanDetails o2) {
				if ("DESC".equals(type)) {
					// Long.compare avoids the overflow that subtracting two long times could
					// cause.
					return Long.compare(o2.getC_mtime(), o1.getC_mtime());
				} else {
					return Long.compare(o1.getC_mtime(), o2.getC_mtime());
				}
			}
		});
	}

	private void sortBySize(final List<PanDetails> resultList, final String type) {
		Collections.sort(resultList, new Comparator<PanDetails>() {
			@Override
			public int compare(PanDetails o1, PanDetails o2) {
				if ("DESC".equals(type)) {
					return Long.compare(o2.getSize(), o1.getSize());
				} else {
					return Long.compare(o1.getSize(), o2.getSize());
				}
			}
		});
	}

	private void parseCursor(Cursor cursor) {
		// Clears the lists in place instead of replacing them, because the adapter holds the same
		// allDatas object.
		if ( groupDatas!=null&& groupDatas.size()!=0){
			groupDatas.clear();
		}
		if (dirDatas!=null&& dirDatas.size()!=0){
			dirDatas.clear();
		}
		if (fileDatas!=null&& fileDatas.size()!=0){
			fileDatas.clear();
		}
		if (allDatas!=null&& allDatas.size()!=0){
			allDatas.clear();
		}
		// A null cursor leaves every list empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String type = cursor.getString(cursor.getColumnIndex("type"));
			PanDetails panDetails = new PanDetails();
			panDetails.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			panDetails.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
			panDetails.setParent(cursor.getLong(cursor.getColumnIndex("parent")));
			panDetails.setName((cursor.getString(cursor.getColumnIndex("name"))));
			panDetails.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			panDetails.setC_ctime(cursor.getLong(cursor.getColumnIndex("c_ctime")));
			panDetails.setC_atime(cursor.getLong(cursor.getColumnIndex("c_atime")));
			panDetails.setC_mtime(cursor.getLong(cursor.getColumnIndex("c_mtime")));
			panDetails.setCreator((cursor.getString(cursor.getColumnIndex("creator"))));
			panDetails.setEditor(cursor.getString(cursor.getColumnIndex("editor")));
			panDetails.setUploadStatus(cursor.getString(cursor.getColumnIndex("file_upload_status")));
			panDetails.setUpload_original_path(cursor.getString(cursor.getColumnIndex("file_local_original_path")));
			panDetails.setFileDownloadStatus(cursor.getString(cursor.getColumnIndex("file_download_status")));
			panDetails.setFilePanLocalPath(cursor.getString(cursor.getColumnIndex("file_pan_local_path")));

			panDetails.setType(type);
			panDetails.setDownload(false);
			panDetails.setIcon(FileUtils.getFileIconByServerType(cursor.getString(cursor.getColumnIndex("icon"))));
			// The switch files each row under its type; a row whose type matches none of the three
			// is not shown.
			switch (panDetails.getType()) {
				case DIR_TYPE:
					dirDatas.add(panDetails);
					break;
				case GROUP_TYPE:
					groupDatas.add(panDetails);
					break;
				case FILE_TYPE:
					fileDatas.add(panDetails);
					break;
			}
		}

		allDatas.addAll(groupDatas);
		allDatas.addAll(dirDatas);
		allDatas.addAll(fileDatas);
		// The cursor is closed once read, so it cannot be read again from the same result.
		cursor.close();
	}

	private void downloadFiles(final int position, String fileDownloadUrl,
							   final String newName,String downloadTargetPath) {
		// A null target means the default download folder, built the same way as the path show()
		// checks.
		if(downloadTargetPath==null){
			PanService panService = new PanService();
			String fileDir = panService.getSDPath(this, String.valueOf(currentParentId));
			downloadTargetPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + fileDir;
		}
		PanDetails panDetails = allDatas.get(position);
		// The lookup by position throws before this check when the index is out of range.
		if(panDetails==null)
			return;
		Uri uri = PanStoreContract.PanEntry.buildUri(this,panDetails.get_id());
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if(userAccount!=null&&userAccount.getCurrentIdentity()!=null){
			String selection = "current_user_id = ? and _id = ? ";
			String[] selectionArgs = new String[] { String.valueOf(userAccount.getCurrentIdentity().getId()),
					String.valueOf(panDetails.get_id()) };
			ContentValues value = new ContentValues();
			// The row is marked as loading before the queue starts, so a tap meanwhile gets the
			// stop dialog instead of a second download.
			value.put("file_download_status", "download_loading");
			getContentResolver().update(PanStoreContract.PanEntry.getPanStoreUri(this), value, selection, selectionArgs);
		}
		// The row's content URI string keys the download task, which lets showStopDownload cancel
		// it.
		PanDownloadQueue.getInstance().startDownload(this,uri.toString(),newName,downloadTargetPath,fileDownloadUrl);
	}

	private void downloadFiles(final int position, String fileDownloadUrl,
							   final String newName) {
		downloadFiles(position,fileDownloadUrl,newName,null);
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		ArrayList<TImage> images = result.getImages();
		// Only the first captured image is uploaded.
		if(images!=null&&!images.isEmpty()){
			String originalPath = images.get(0).getOriginalPath();
			handleCapture(originalPath);
		}
	}

	private void handleCapture(String path) {
		// The path is replaced by the scaled copy from prepareSmallBitmap; a null result means no
		// usable image and shows a toast.
		path = WBSysUtils.prepareSmallBitmap(path, 0, 0);
		if (path != null) {
			// Any nonzero size check counts as oversize here, and the upload is skipped.
			if (WBSysUtils.checkAttachementSize(this,path) != 0) {
				WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT,true);
				return;
			}
			startUpload(new File(path).getName(),"image",path);
		} else {
			WBSysUtils.toast(this, R.string.mx_pan_upload_no_image,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode,resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		String name = "";
		String pic_path = MXContext.getInstance().getConversationPicPath();
		switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				if(!TextUtils.isEmpty(pic_path)) {
					name = new File(pic_path).getName();
					startUpload(name,"image",pic_path);
				} else {
					WBSysUtils.toast(this,
							R.string.mx_pan_upload_no_image,
							Toast.LENGTH_SHORT);
					return;
				}
				break;

			case Constant.VIDEO_PIC:
				if ( data == null) {
					return ;
				}
				String[] allPath = data.getStringArrayExtra("all_path");
				// Each video is checked on its own; an oversize one is skipped with a toast, and
				// the others still upload.
				for(String videoPath:allPath){
					if(!TextUtils.isEmpty(videoPath)) {
						name = new File(videoPath).getName();
						if (WBSysUtils.checkAttachementSize(this, videoPath) != 0) {
							WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
							continue;
						}
						startUpload(name,"video",videoPath);
					} else {
						WBSysUtils.toast(this,
								R.string.mx_pan_upload_no_video,
								Toast.LENGTH_SHORT);
					}
				}
				break;
			case REQUEST_CODE_IMAGE_PIC:
				if (data == null) {
					return;
				}
				String[] allImagePath = data.getStringArrayExtra("all_path");
				boolean original = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
				for(String imagePath:allImagePath){
					// Images are scaled down unless the gallery reported the original-image
					// option.
					if(!original) {
						imagePath = WBSysUtils.prepareSmallBitmap(imagePath, 0, 0);
					}
					if (!TextUtils.isEmpty(imagePath)) {
						name = new File(imagePath).getName();
						if (WBSysUtils.checkAttachementSize(this,imagePath) != 0) {
							WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT,true);
							continue;
						}
						startUpload(name,"image",imagePath);
					} else {
						WBSysUtils.toast(this, R.string.mx_pan_upload_no_image, Toast.LENGTH_SHORT);
					}
				}
				break;
			case Constant.File_PICKER:
				if(data==null){
					return;
				}
				FilePickerParcelObject picker = data.getParcelableExtra(FilePickerParcelObject.class
						.getCanonicalName());
				handlePickerFiles(picker);
		}
	}

	private void handlePickerFiles(FilePickerParcelObject picker) {
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		// Needs a current identity and at least one picked file.
		if(currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}
		if (picker == null || picker.count <= 0) {
			return;
		}

		boolean[] image = picker.image;
		boolean[] video = picker.video;
		List<String> filePaths = picker.filePaths;
		List<String> fileNames = picker.fileNames;
		List<String> fileTypes = picker.fileOriginalTypes;
		List<String> fileDownLoadUrls = picker.fileDownLoadUrls;
		String path = "";
		String name = "";
		String filetype = "";
		String downloadurl = "";
		if (filePaths != null) {
			// The picker's image, video, path, name, type and URL collections are read by the same
			// index, so they must all be at least as long as filePaths.
			for (int i = 0; i < filePaths.size(); i++) {
				if (image[i]) { // 图片
					path = filePaths.get(i);
					if (path != null
							&& WBSysUtils.checkAttachementSize(this, path) != 0) {
						WBSysUtils.toast(this, R.string.mx_attachement_oversize,
								Toast.LENGTH_SHORT,true);
						continue;
					}
				} else if(video[i]){
					path = filePaths.get(i);
					if (path != null
							&& !"".equals(path)
							&& WBSysUtils.checkAttachementSize(this, path) != 0) {
						WBSysUtils.toast(this, R.string.mx_attachement_oversize,
								Toast.LENGTH_SHORT,true);
						continue;
					}
				}else {
					int isoUt = WBSysUtils.checkAttachementSize(this,
							filePaths.get(i));
					path = filePaths.get(i);
					// For other files a positive check means too large and the file is skipped; a
					// negative one marks an external file, whose type and download URL are then
					// read.
					if (isoUt > 0) {// too large
						WBSysUtils.toast(this, R.string.mx_attachement_oversize,
								Toast.LENGTH_SHORT,true);
						continue;
					} else if (isoUt < 0) { // 外部文件
						filetype = fileTypes.get(i);
						downloadurl = fileDownLoadUrls.get(i);
					}
				}

				name = fileNames.get(i);
				// filetype is reloaded from the picker's types for every file, whatever branch
				// ran.
				filetype = fileTypes.get(i);
				// An empty path stops the whole loop, so files after it are not uploaded.
				if (TextUtils.isEmpty(path)) {
					WBSysUtils.toast(this, R.string.mx_pan_upload_no_file, Toast.LENGTH_SHORT);
					return;
				}
			startUpload(name,filetype,path);
			}
		}

	}

	/**
	 * Local uploads have no uniqueness key.
	 */
	private void startUpload(String name, String filetype, String path) {
		startUpload(name,filetype,path,null);
	}

	private void startUpload(String name, String filetype, String path,String fileUniqueKey) {
		UserAccount currentUser = MXCacheManager
				.getInstance().getCurrentUser();
		// Inserts a row in the uploading state under the folder shown, queues the upload keyed by
		// the new row's URI, and reloads so the row appears at once; without a current identity
		// nothing happens.
		if(currentUser!=null&&currentUser.getCurrentIdentity()!=null) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("parent", String.valueOf(currentParentId));
			values.put("c_ctime", String.valueOf(System.currentTimeMillis()));
			values.put("creator", currentUser.getCurrentIdentity().getName());
			values.put("type", "file");
			values.put("icon", filetype);
			values.put("current_user_id",
					currentUser.getCurrentIdentity().getId());
			values.put("file_local_original_path", path);
			values.put("file_upload_status", "uploading");
			values.put("exist_status", "Y");
			Uri uri = getContentResolver().insert(PanStoreContract.PanEntry.getPanStoreUri(this),values);
			PanUploadQueue.getInstance().startUpload(this,uri.toString(),currentParentId,name,path,fileUniqueKey);
			initLoad(currentParentId,GROUP_TAG,currentTitle,PanQueryDetail.QUERY_MODEL_FORWARD);
		}
	}

	/**
	 * Queues every passed file with its uniqueness key. The save button is then disabled for good
	 * through saveBtnEnable.
	 */
	private void saveFile() {
		if(saveFileInfos==null||saveFileInfos.isEmpty()){
			return;
		}
		for(SavePanFileInfo info:saveFileInfos){
			startUpload(info.getFileName(),info.getFileType(),info.getFilePath(), info.getUniqueness());
		}
		saveBtnEnable = false;
		moveOptionSave.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
		moveOptionSave.setEnabled(false);
	}
	/**
	 * Sends one chat file id at a time and calls itself from the success callback until the list
	 * is empty. For example, [11, 12] uploads 11, leaves [12], then uploads 12 and finishes. A
	 * failure stops the chain and the remaining ids stay in cmFids.
	 */
	private void saveMXFileId(){
		if(cmFids == null || cmFids.isEmpty()){
			return;
		}
		PanService panService = new PanService();
		panService.mxUploadToPan(cmFids.get(0), currentParentId, new WBViewCallBack(this){
			@Override
			public void success(Object obj) {
				super.success(obj);
				cmFids.remove(0);
				// After the last id it leaves save mode, reloads the folder, shows a toast, and
				// finishes unless SAVE_AFTER_FINISH_PAGE was false.
				if(cmFids.isEmpty()){
					panBaseAdapter.setMovingFlag(false);
					moveOption.setVisibility(View.GONE);
					initLoad(currentParentId, false, currentTitle, PanQueryDetail.QUERY_MODEL_FORWARD);
					WBSysUtils.toast(PanMainActivity.this,getString(R.string.mx_pan_save_toast_text),Toast.LENGTH_SHORT);
					if(saveAfterFinish){
						finish();
					}
				}else{
					saveMXFileId();
				}
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and passed to handleBack, which only restarts the loader; the
		// activity closes only through finish calls elsewhere, such as a null load result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			handleBack();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// In search mode a pull reruns the search, and onLoadFinished stops the indicator.
		// Otherwise it syncs from the server and then reloads the current folder.
		if(isSearchFlag){
			initSearchLoad();
		}else {
			WBUserService userService = new WBUserService();
			userService.syncPanData(false, false, new WBViewCallBack(this) {
				@Override
				public void success(Object obj) {
					super.success(obj);
					Handler handler = new Handler(getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							pan_list.stopRefresh();
							initLoad(currentParentId, GROUP_TAG, currentTitle, PanQueryDetail.QUERY_MODEL_FORWARD);
						}
					});
				}

				@Override
				public void failure(MXError error) {
					super.failure(error);
					// On failure the indicator is still stopped on the main thread, so the list
					// does not stay in the refreshing state.
					Handler handler = new Handler(getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							pan_list.stopRefresh();
						}
					});
				}
			});
		}
	}

	/**
	 * Load-more is disabled in initView, so this callback has nothing to do.
	 */
	@Override
	public void onLoadMore() {

	}
}
