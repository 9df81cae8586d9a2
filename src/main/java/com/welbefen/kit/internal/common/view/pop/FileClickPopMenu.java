/*
 * Shows a popup of actions for one file: open it in a web view, download it, or save it to cloud
 * storage. The constructor arguments decide which buttons are visible. The open action builds a
 * full URL from the file's owa URL, and the save action passes the file id to a cloud-drive
 * launcher. Download is handed to a listener that is set after construction. Every action, a tap
 * on the background, and the MENU key all dismiss the popup.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class FileClickPopMenu extends PopupWindow {

	private View contentView = null;
	private Context mContext;

	private TextView remote_view_btn = null;

	private TextView download_btn = null;
	private TextView mTvStorageSave;

	/**
	 * isShowSaveToCloud and tag only choose which buttons are visible. Values other than the ones
	 * checked below leave each button's visibility as the layout defines it.
	 */
	public FileClickPopMenu(final Context context, final FilePO file, int isShowSaveToCloud,
			int tag) {
		super(context);
		this.mContext = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.mx_file_click_pop_menu_layout,
				null);
		remote_view_btn = (TextView) contentView.findViewById(R.id.remote_view_btn);
		download_btn = (TextView) contentView.findViewById(R.id.download_btn);
		mTvStorageSave = (TextView) contentView.findViewById(R.id.btn_storage_save);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.mx_popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

		// A tap on the content view outside the buttons closes the popup.
		contentView.setClickable(true);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}

				return false;
			}
		});

		// A value of 5 shows the save button and 6 hides it. For example, 5 together with tag 2
		// shows open and save but not download.
		if (isShowSaveToCloud == 5) {
			mTvStorageSave.setVisibility(View.VISIBLE);
		} else if (isShowSaveToCloud == 6) {
			mTvStorageSave.setVisibility(View.GONE);
		}
		if (tag == 1) {
			remote_view_btn.setVisibility(View.VISIBLE);
			download_btn.setVisibility(View.VISIBLE);
		} else if (tag == 2) {
			remote_view_btn.setVisibility(View.VISIBLE);
			download_btn.setVisibility(View.GONE);
		} else if (tag == 3) {
			remote_view_btn.setVisibility(View.GONE);
			download_btn.setVisibility(View.VISIBLE);
		} else if (tag == 4) {
			remote_view_btn.setVisibility(View.GONE);
			download_btn.setVisibility(View.VISIBLE);
			// With tag 4 the download button keeps its download listener but shows the look label
			// instead.
			download_btn.setText(R.string.mx_chat_file_look);
		} else if (tag == 7) {
			remote_view_btn.setVisibility(View.GONE);
			download_btn.setVisibility(View.GONE);
		}
		remote_view_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = file.getOwa_url();
				// A relative URL gets the configured server host prepended, so a path such as
				// /view/1 becomes that host followed by /view/1. Empty URLs and URLs starting with
				// http, which includes https, pass through unchanged.
				if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
					url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
				}

				MXWebActivity.loadUrl(mContext, url);
				dismiss();

			}
		});

		download_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The listener stays null if setOnDownloadClickListener was never called, and in
				// that case the tap only dismisses the popup.
				if (onDownloadClickListener != null) {
					onDownloadClickListener.onClick(view);
				}
				dismiss();
			}
		});
		mTvStorageSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UrlAppLaunchHelper.getInstance().launchCloudDriveApp(mContext, file.getId());
				dismiss();
			}
		});

	}

	/**
	 * This field is read when the button is clicked, so it can be set at any point after
	 * construction and before the user taps download.
	 */
	private View.OnClickListener onDownloadClickListener;

	public void setOnDownloadClickListener(View.OnClickListener onDownloadClickListener) {
		this.onDownloadClickListener = onDownloadClickListener;
	}

}
