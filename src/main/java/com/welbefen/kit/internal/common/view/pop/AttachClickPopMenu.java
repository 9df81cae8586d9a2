/*
 * Builds a full-width popup with up to three actions for a message attachment: open its web
 * preview, download or open it, and save it to cloud storage. All the work happens in the
 * constructor. It inflates one layout, finds the three buttons and sets up the window so that
 * touches outside it, taps on empty space or the menu key close it. It then applies two integer
 * codes that choose which buttons show, and gives each button a handler that runs its action and
 * then dismisses the popup. The handlers keep the attachment and read its fields only when a
 * button is tapped.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class AttachClickPopMenu extends PopupWindow {

	private View contentView = null;

	private Context mContext;

	private TextView remote_view_btn = null;
	private TextView download_btn = null;
	private TextView mTvStorageSave = null;

	public AttachClickPopMenu(Context context,
			final WBNormalMessageAttachmentPO attachment,
			int isShowSaveToCloud, int tag) {
		super(context);
		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.mx_file_click_pop_menu_layout,
				null);

		remote_view_btn = (TextView) contentView
				.findViewById(R.id.remote_view_btn);
		download_btn = (TextView) contentView.findViewById(R.id.download_btn);
		mTvStorageSave = (TextView) contentView
				.findViewById(R.id.btn_storage_save);
		setContentView(contentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.mx_popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// An empty background drawable is set because some platform versions ignore
		// setOutsideTouchable, and never dismiss on an outside touch, while the background is
		// null.
		this.setBackgroundDrawable(new BitmapDrawable());

		contentView.setClickable(true);
		// A tap on the content view that no button consumes, such as padding around the buttons,
		// closes the menu.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// If the file database already records this download URL, the download button is
		// relabelled with mx_chat_file_look; its click handler still calls downloadAttachment
		// either way.
		if (FileDBService.getInstance(mContext).isExistTheFile(
				attachment.getDownload_url())) {
			download_btn.setText(R.string.mx_chat_file_look);
		}

		// The content view must be focusable in touch mode or it never receives key events, and
		// the menu-key listener below would never fire.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// Code 5 shows the cloud-save button and 6 hides it; any other value keeps the visibility
		// set in the layout.
		if (isShowSaveToCloud == 5) {
			mTvStorageSave.setVisibility(View.VISIBLE);
		} else if (isShowSaveToCloud == 6) {
			mTvStorageSave.setVisibility(View.GONE);
		}

		// The tag selects the other two buttons: 1 shows both, 2 shows only remote view, 3 shows
		// only download, 4 shows only download relabelled with mx_chat_file_look, and 7 hides
		// both; other values keep the layout defaults.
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
			download_btn.setText(R.string.mx_chat_file_look);
		} else if (tag == 7) {
			remote_view_btn.setVisibility(View.GONE);
			download_btn.setVisibility(View.GONE);
		}

		remote_view_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = attachment.getOwa_url();
				// A relative preview path is prefixed with the configured server host, so "/owa/x"
				// becomes host + "/owa/x"; URLs starting with "http" (including "https") and null
				// or empty values pass through unchanged.
				if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
					url = MXKit.getInstance().getKitConfiguration()
							.getServerHost()
							+ attachment.getOwa_url();
				}
				MXWebActivity.loadUrl(mContext, url);
				dismiss();
			}
		});

		mTvStorageSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UrlAppLaunchHelper.getInstance().launchCloudDriveApp(mContext,
						attachment.getId());
				dismiss();
			}
		});

		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WBSysUtils.downloadAttachment(mContext, attachment, true);
				dismiss();
			}
		});
	}
}
