/*
 * Shows one person's files. The person ID comes from the launching intent, and a
 * DetailFileListScreen is built with the page's loading bar and empty view. That screen is queried
 * for files owned by that person and then added to the root layout. Tapping a file opens a bottom
 * pop-up menu whose download action hands the file back to the same list screen to download or
 * open it. onCreate must read the intent before building the view, because the list is initialised
 * with personID.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.FileClickListener;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;
import com.welbefen.kit.internal.common.view.pop.FileClickPopMenu;

/**
 * 通信录模块-个人文件
 */

public class ContactPersonalFileActivity extends BaseActivity {

	private int personID = -999; // 用户ID

	private ImageButton titleLeftButton;
	private TextView titleName;
	private LinearLayout nodata;
	private ProgressBar firstloading;
	private LinearLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_personal_root_circle_file);
		initIntentData();
		initView();
	}

	/**
	 * 获取用户ID
	 */
	private void initIntentData(){
		// Falls back to -999 when the launching intent has no "person_id" extra, which matches the
		// field's initial value.
		personID = getIntent().getIntExtra("person_id", -999); // 用户id
	}

	/**
	 * 页面初始化
	 */
	private void initView(){
		titleName = (TextView) findViewById(R.id.title_name);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleName.setText(R.string.mx_personal_files);

		nodata = (LinearLayout) findViewById(R.id.nodata);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
		root = (LinearLayout) findViewById(R.id.root);

		// Makes the list screen fill root in both directions when it is added at the end of
		// initView.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		/**
		 * 加载个人文件视图
		 */
		final DetailFileListScreen fileList = new DetailFileListScreen(this, firstloading, nodata);
		fileList.setOnFileClickListener(new FileClickListener() {
			@Override
			public void onFileOpenTypeChange(final ProgressBar progress_bar, final FilePO file) {
				// The system setting picks which of two menu variants is built; the two branches
				// differ only in the second constructor argument.
				if (WBSysUtils.isDisplaySaveToCloudDiskOption(ContactPersonalFileActivity.this)) {
					FileClickPopMenu popMenu = new FileClickPopMenu(ContactPersonalFileActivity.this, file, 5, 1);
					popMenu.setOnDownloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// progress_bar is the indicator handed to onFileOpenTypeChange
							// together with the file, so downloadOrOpenFile works on that pair.
							fileList.downloadOrOpenFile(progress_bar, file);
						}
					});

					if (!popMenu.isShowing()) {
						// Offset upward by the soft-button bar height so the menu sits above the
						// navigation bar.
						popMenu.showAtLocation(fileList, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(ContactPersonalFileActivity.this));
					}
				} else {
					FileClickPopMenu popMenu = new FileClickPopMenu(ContactPersonalFileActivity.this, file, 6, 1);
					popMenu.setOnDownloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fileList.downloadOrOpenFile(progress_bar, file);
						}
					});

					if (!popMenu.isShowing()) {
						popMenu.showAtLocation(fileList, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(ContactPersonalFileActivity.this));
					}
				}
			}
		});
		fileList.init(personID, FileQueryType.FILE_OWN_BY_USERS);
		root.addView(fileList, p);
	}

}
