/*
 * Runs a two-tab file picker, with tab 0 listing downloaded files and tab 1 browsing local
 * storage, and returns or shares the files the user chose. The listeners created in setOnClick put
 * each chosen file into four parallel lists and a running byte total. When the user confirms, or
 * at once in single-select mode, the lists go into a FilePickerParcelObject. complete() returns
 * that object as the activity result, while handleShareDocFile() either returns it or sends it to
 * ConversationSelecterActivity.
 */
package com.welbefen.kit.internal.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DownloadFileScreen;
import com.welbefen.kit.internal.common.view.DownloadFileScreen.OnSelectItemListener;
import com.welbefen.kit.internal.common.view.LocalFilePickScreen;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.common.view.TabSwitcher.OnItemClickLisener;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class FilePickerActivity extends BaseActivity {
	private final boolean DEBUG = false;
	private final String TAG = FilePickerActivity.class.getSimpleName();
	private TabSwitcher tabSwitcher;
	private DownloadFileScreen downloadFileScreen;
	private LocalFilePickScreen localFilePickScreen;
	private LinearLayout contentLayout;
	private TextView file_selected_size;
	private Button file_selected_size_btn;
	private TextView mHeaderTitle;
	private ImageButton mBackBtn;
	/**
	 * The four selection lists stay index-aligned: entry i in each list describes the same file,
	 * and unselect depends on that to remove one file from all four.
	 */
	private List<String> allSelectedFilePath = new ArrayList<>();
	private List<String> allSelectedFileName = new ArrayList<>();
	private List<String> allSelectedFileOrignType = new ArrayList<>();
	private List<String> allSelectedFileDownloadUrl = new ArrayList<>();
	private double sumSelectedSize;
	/**
	 * Entries are lowercase because getFileExtension lowercases before matching; a video match
	 * wins over an image match.
	 */
	private String[] mVideoExtensions = new String[] { "avi", "mp4", "3gp", "mov" };
	private String[] mImagesExtensions = new String[] { "jpeg", "jpg", "png", "gif", "bmp", "wbmp" };

	/**
	 * Sets only the multi-select flag; the count limit stays at Integer.MAX_VALUE, the default in
	 * handleIntentData.
	 */
	public static void startFilePickActivityForResult(Activity activity, boolean isMulti, int code) {
		Intent intent = new Intent(activity, FilePickerActivity.class);
		intent.putExtra("MultiFileItem", isMulti);
		activity.startActivityForResult(intent, code);
	}
	/**
	 * The value under INTENT_KEY_FILE_MAX_SIZE is read as the most files that may be selected, not
	 * as a byte size. MultiFileItem is not set, so multi-select stays on.
	 */
	public static void cordovaStartFilePickActivityForResult(CordovaPlugin plugin, Activity activity, CordovaInterface cordova, int maxSize, int code) {
		Intent intent = new Intent(activity, FilePickerActivity.class);
		intent.putExtra("INTENT_KEY_FILE_MAX_SIZE", maxSize);
		cordova.startActivityForResult(plugin, intent, code);
	}
	/**
	 * A true isDocView forces single-select in handleIntentData, whatever MultiFileItem says.
	 */
	public static void docViewStartFilePickActivityForResult(Activity activity, boolean isDocView, String conversationId, int code) {
		Intent intent = new Intent(activity, FilePickerActivity.class);
		intent.putExtra("from_docview", isDocView);
		intent.putExtra("conversation_id", conversationId);
		activity.startActivityForResult(intent, code);
	}

	private boolean mOptMultiFileItem = true;

	private LocalFilePickScreen.OnItemSelectListener onItemSelectListenerLocal;

	/**
	 * Set from the from_docview extra; when true, picking a file shares it as a document instead
	 * of simply returning it.
	 */
	private boolean isFromDowView = false;
	/**
	 * True while tab 0 is shown; onBack uses it to choose between closing and going up a folder.
	 */
	private boolean isDownloadPart = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mx_activity_file_picker);
		// The order matters. handleIntentData must run first because findViewById reads
		// mOptMultiFileItem and the local screen needs startPath. setOnClick must come before the
		// screens are built, because it creates the listeners passed to their constructors, and
		// those would otherwise be null.
		handleIntentData();
		findViewById();
		setOnClick();
		downloadFileScreen = new DownloadFileScreen(this, onSelectItemListenerDown, mOptMultiFileItem, isFromDowView);
		contentLayout.addView(downloadFileScreen, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The local screen is built but not attached; switchTab adds it when tab 1 is chosen.
		localFilePickScreen = new LocalFilePickScreen(this, startPath, onItemSelectListenerLocal, mOptMultiFileItem);
	}

	private void setOnClick() {
		tabSwitcher.setOnItemClickLisener(new OnItemClickLisener() {
			@Override
			public void onItemClickLisener(View parent, int position) {
				switchTab(position);
			}
		});
		onSelectItemListenerDown = new DownloadFileScreen.OnSelectItemListener() {
			@Override
			public void onItemAddListener(FilePO po) {
				// The limit counts files, not bytes; with mMaxCount 3 and three files chosen, a
				// fourth add only shows the max alert.
				if(allSelectedFileName.size() < mMaxCount) {
					// The file is recorded only when the download screen accepts it; otherwise a
					// toast says the download file was deleted.
					if(downloadFileScreen.handleSelectedFile(FilePickerActivity.this, po)){
						allSelectedFilePath.add(po.getLocal_file_path());
						allSelectedFileName.add(po.getName());
						allSelectedFileOrignType.add(po.getOriginal_type());
						allSelectedFileDownloadUrl.add(po.getDownload_url());
						sumSelectedSize += po.getSize();
						file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
						file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(sumSelectedSize)));
					} else {
						WBSysUtils.toast(FilePickerActivity.this, getString(R.string.mx_toast_download_file_delete), Toast.LENGTH_SHORT);
					}
				} else {
					WBSysUtils.toast(FilePickerActivity.this, String.format(getString(R.string.mx_work_circle_attachments_max_alert), mMaxCount), Toast.LENGTH_SHORT);
				}
				// In single-select mode the picker ends right after the tap even if the add
				// failed. In that case complete() shows the empty toast and stays open, and
				// handleShareDocFile sends a result with no parcel.
				if (!mOptMultiFileItem){
					if(isFromDowView){ 
						handleShareDocFile(); 
					} else { complete();}
				}
			}
			@Override
			public void onItemReduceListener(FilePO po) {
				// The size is subtracted before unselect, which does nothing when the path is not
				// in the list.
				sumSelectedSize -= po.getSize();
				unselect(po.getLocal_file_path());
				file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
				file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(sumSelectedSize)));
			}
		};
		onItemSelectListenerLocal = new LocalFilePickScreen.OnItemSelectListener() {
			@Override
			public void onItemAddListener(File file) {
				if(allSelectedFileName.size() < mMaxCount) {
					// For local files there are no original type or download URL, so the absolute
					// path is stored in those two lists too.
					localFilePickScreen.handleSelectedFile(file);
					if(mOptMultiFileItem){ 
						allSelectedFilePath.add(file.getAbsolutePath());
						allSelectedFileName.add(file.getName());
						allSelectedFileOrignType.add(file.getAbsolutePath());
						allSelectedFileDownloadUrl.add(file.getAbsolutePath());
						sumSelectedSize += file.length();
						file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
						file_selected_size.setText(String. format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(sumSelectedSize)));
					}else if(!mOptMultiFileItem && isFromDowView){
						if(file.getName().lastIndexOf(".")!=-1){
							String postfix = file.getName().substring(file.getName().lastIndexOf("."));
							if(postfix.contains("doc") || postfix.contains("ppt")){
								allSelectedFilePath.add(file.getAbsolutePath());
								allSelectedFileName.add(file.getName());
								allSelectedFileOrignType.add(file.getAbsolutePath());
								allSelectedFileDownloadUrl.add(file.getAbsolutePath());
								sumSelectedSize += file.length();
								file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
								file_selected_size.setText(String. format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(sumSelectedSize)));
							}
						}
					}else {
						allSelectedFilePath.add(file.getAbsolutePath());
						allSelectedFileName.add(file.getName());
						allSelectedFileOrignType.add(file.getAbsolutePath());
						allSelectedFileDownloadUrl.add(file.getAbsolutePath());
						sumSelectedSize += file.length();
						file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
						file_selected_size.setText(String. format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(sumSelectedSize)));
					}
				} else {
					WBSysUtils.toast(FilePickerActivity.this, String.format(getString(R.string.mx_work_circle_attachments_max_alert), mMaxCount), Toast.LENGTH_SHORT);
				}
				// This repeats the doc/ppt test to choose between sharing and the not-supported
				// toast. A skipped file leaves the lists empty, so no share happens.
				if (!mOptMultiFileItem){
					if(isFromDowView){
						boolean contain=false;
						if(file.getName().lastIndexOf(".")!=-1){
							String postfix = file.getName().substring(file.getName().lastIndexOf("."));
							if(postfix.contains("doc") || postfix.contains("ppt")){contain=true;}
						}
						if(contain) { handleShareDocFile(); }else{ WBSysUtils.toast(FilePickerActivity.this, getString(R.string.mx_share_notsupport), Toast.LENGTH_SHORT); }
					}else{
						complete();
					}
				}
			}
			@Override
			public void onItemReduceListener(File file) {
				unselect(file.getAbsolutePath());
				sumSelectedSize -= file.length();
				file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(sumSelectedSize)));
				file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
			}
		};
		// The bottom bar that holds this button is shown only in multi-select mode, so this
		// confirm path applies there. In single-select mode complete() is called from the item
		// listeners.
		file_selected_size_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				complete();
			}
		});
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	private OnSelectItemListener onSelectItemListenerDown;

	/** The entry is found by its path, and the same index is dropped from each list. */
	private void unselect(String path) {
		int index = allSelectedFilePath.indexOf(path);
		if (index >= 0) {
			allSelectedFilePath.remove(index);
			allSelectedFileName.remove(index);
			allSelectedFileOrignType.remove(index);
			allSelectedFileDownloadUrl.remove(index);
		}
	}

	/**
	 * A conversation_id extra means the caller already has a target conversation, so the parcel
	 * goes back as the result. Without one, the user is sent to ConversationSelecterActivity to
	 * choose a conversation, and this picker closes.
	 */
	private void handleShareDocFile() {
		String conversation_id = getIntent().getStringExtra("conversation_id");
		if(conversation_id!=null) {
			// 当前只允许分享doc、ppt文件
			Intent intent = new Intent();
			if(allSelectedFileName!=null && !allSelectedFileName.isEmpty()){
				// The image and video flags are built per index to match allSelectedFileName, the
				// same way as in complete().
				boolean image[] = new boolean[allSelectedFileName.size()];
				boolean video[] = new boolean[allSelectedFileName.size()];
				for (int i=0;i<allSelectedFileName.size();i++){
					String fileName = allSelectedFileName.get(i);
					String fileExtension = getFileExtension(fileName);
					if(Arrays.asList(mVideoExtensions).contains(fileExtension)){
						video[i] = true;
					}else if(Arrays.asList(mImagesExtensions).contains(fileExtension)){
						image[i] = true;
					}
				}
				FilePickerParcelObject parcelObject = new FilePickerParcelObject(allSelectedFilePath, allSelectedFileName,allSelectedFileOrignType, allSelectedFileDownloadUrl,image ,video,allSelectedFileName.size());
				intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), parcelObject);
			}
			setResult(RESULT_OK, intent);
			finish();
		}else {
			// 当前只允许分享doc、ppt文件
			Intent intent = new Intent(this,ConversationSelecterActivity.class);
			if(allSelectedFileName!=null && !allSelectedFileName.isEmpty()){
				boolean image[] = new boolean[allSelectedFileName.size()];
				boolean video[] = new boolean[allSelectedFileName.size()];
				for (int i=0;i<allSelectedFileName.size();i++){
					String fileName = allSelectedFileName.get(i);
					String fileExtension = getFileExtension(fileName);
					if(Arrays.asList(mVideoExtensions).contains(fileExtension)){
						video[i] = true;
					}else if(Arrays.asList(mImagesExtensions).contains(fileExtension)){
						image[i] = true;
					}
				}
				FilePickerParcelObject parcelObject = new FilePickerParcelObject(allSelectedFilePath, allSelectedFileName,allSelectedFileOrignType, allSelectedFileDownloadUrl,image ,video,allSelectedFileName.size());
				intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), parcelObject);
			}
			// from_docview tells ConversationSelecterActivity that the files come from this
			// document-share flow.
			intent.putExtra("from_docview", true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The same two screen objects are detached and reattached rather than rebuilt, so whatever
	 * state they hold survives a tab switch. Positions other than 0 and 1 change nothing.
	 */
	private void switchTab(int index) {
		switch (index) {
		case 0:
			contentLayout.removeAllViews();
			contentLayout.addView(downloadFileScreen, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			isDownloadPart = true;
			break;
		case 1:
			contentLayout.removeAllViews();
			contentLayout.addView(localFilePickScreen, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			isDownloadPart = false;
			break;
		}
	}

	private void findViewById() {
		mHeaderTitle = (TextView) findViewById(R.id.title_name);
		tabSwitcher = (TabSwitcher) findViewById(R.id.file_pick_switcher);
		contentLayout = (LinearLayout) findViewById(R.id.mx_file_pick_content);
		file_selected_size = (TextView) findViewById(R.id.file_selected_size);
		file_selected_size_btn = (Button) findViewById(R.id.file_selected_size_btn);
		mBackBtn = (ImageButton) findViewById(R.id.title_left_button);
		bottomSelectedLayout = (RelativeLayout) findViewById(R.id.mx_file_pick_bottom_selected);
		// The selected-size bar with its confirm button is shown only for multi-select, so
		// mOptMultiFileItem must already be set by handleIntentData.
		if(mOptMultiFileItem) {
			bottomSelectedLayout.setVisibility(View.VISIBLE);
		} else {
			bottomSelectedLayout.setVisibility(View.GONE);
		}
		file_selected_size_btn.setText(String.format(getResources().getString(R.string.mx_common_ok_number), allSelectedFileName.size()));
		file_selected_size.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(sumSelectedSize)));
	}

	private RelativeLayout bottomSelectedLayout;
	private int mMaxCount;
	private void handleIntentData() {
		// The field default of true applies when the extra is missing, as with the cordova and
		// docview launchers.
		mOptMultiFileItem = getIntent().getBooleanExtra("MultiFileItem", mOptMultiFileItem);
		mMaxCount = getIntent().getIntExtra("INTENT_KEY_FILE_MAX_SIZE", Integer.MAX_VALUE);
		// A start directory that does not exist or is not a directory is dropped, so the fallback
		// below is used instead.
		if(getIntent().hasExtra("StartDirectory")) {
			startPath = getIntent().getStringExtra("StartDirectory");
			if (startPath != null && startPath.length() > 0) {
				File f = new File(startPath);
				if (!f.exists() || !f.isDirectory()) {
					startPath = null;
				}
			}
		}
		// The fallback is external storage when it is mounted, and otherwise the filesystem root
		// "/".
		if(TextUtils.isEmpty(startPath)) {
			startPath = "/";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		}
		isFromDowView = getIntent().getBooleanExtra("from_docview", false);
		// Share mode overrides any MultiFileItem extra, so it always picks exactly one file.
		if (isFromDowView){
			mOptMultiFileItem = false;
		}
	}

	private String startPath;

	private void complete() {
		// When nothing is selected the picker stays open and only shows a toast, so no empty
		// result is returned.
		if(allSelectedFilePath.isEmpty()||allSelectedFileName.isEmpty()) {
			WBSysUtils.toast(FilePickerActivity.this, getString(R.string.mx_conversation_file_pick_empty), Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent();
		if(allSelectedFileName!=null && !allSelectedFileName.isEmpty()){
			// Each flag is set from the file's extension. For example, "Clip.MP4" becomes "mp4",
			// which is a video, and "scan.PNG" becomes "png", which is an image.
			boolean image[] = new boolean[allSelectedFileName.size()];
			boolean video[] = new boolean[allSelectedFileName.size()];
			for (int i=0;i<allSelectedFileName.size();i++){
				String fileName = allSelectedFileName.get(i);
				String fileExtension = getFileExtension(fileName);
				if(Arrays.asList(mVideoExtensions).contains(fileExtension)){
					video[i] = true;
				}else if(Arrays.asList(mImagesExtensions).contains(fileExtension)){
					image[i] = true;
				}
			}
			FilePickerParcelObject parcelObject = new FilePickerParcelObject(allSelectedFilePath, allSelectedFileName, allSelectedFileOrignType,allSelectedFileDownloadUrl,image,video,allSelectedFileName.size());
			intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), parcelObject);
		}
		// The result carries the parcel under the canonical class name of FilePickerParcelObject,
		// so the caller must read it with that key.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the lowercased text after the last dot, or an empty string when there is no dot. For
	 * example "a.tar.gz" gives "gz" and "file." gives "".
	 */
	private String getFileExtension(String file) {
		String ext = "";
		int i = file.lastIndexOf(".");
		if (i == -1) {
			return ext;
		}
		return file.substring(i + 1, file.length()).toLowerCase(Locale.getDefault());
	}

	@Override
	public void onBackPressed() {
		this.onBack();
	}

	/**
	 * On the local tab, back climbs one folder until the current path equals the start path or
	 * "/", and only then closes. Leaving from the downloads tab closes at once.
	 */
	private void onBack() {
		if(isDownloadPart) {
			this.finish();
		} else {
			if(TextUtils.equals(startPath, localFilePickScreen.getCurrentPath()) || TextUtils.equals("/", localFilePickScreen.getCurrentPath())) {
				this.finish();
			} else {
				this.localFilePickScreen.goParentDir();
			}
		}
	}

	/**
	 * After a configuration change the tab switcher recalculates its indicator, runs its animation
	 * and then forces a redraw.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.tabSwitcher.setLineWidth();
		this.tabSwitcher.doAnimation();
		this.tabSwitcher.invalidate();
	}
}
