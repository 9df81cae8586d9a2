package com.welbefen.kit.internal.common.view.pop;

import android.Manifest;
import android.app.Activity;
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
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.util.List;

public class CollectionsFileClickPopMenu extends PopupWindow {

	private View contentView = null;

	private Context mContext;

	private TextView remote_view_btn = null;
	private TextView download_btn = null;
	private TextView mTvStorageSave;

	/**
	 * Created in the constructor from the context cast to Activity, so the menu must be built with
	 * an Activity context or the cast throws ClassCastException.
	 */
	private PermissionRequest permissionRequest;

	public CollectionsFileClickPopMenu(final Context context,
			final CollectionObject co, final int currentUserID,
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

		permissionRequest = new PermissionRequest((Activity) context);

		setContentView(contentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.mx_popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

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
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		if ((FileDBService.getInstance(mContext).isExistTheFile(
				co.getDownload_url()) && isExistLocalFile(co.getFile_name()))
				|| co.getDownload_url().startsWith("file://")) {
			download_btn.setText(R.string.mx_chat_file_look);
		}

		// Same codes as the attachment menu: 5 shows cloud save, 6 hides it, and anything else
		// keeps the layout default.
		if (isShowSaveToCloud == 5) {
			mTvStorageSave.setVisibility(View.VISIBLE);
		} else if (isShowSaveToCloud == 6) {
			mTvStorageSave.setVisibility(View.GONE);
		}

		// Same tag table as the attachment menu: 1 both, 2 remote view only, 3 download only, 4
		// download only labelled as view, 7 neither.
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
				// Opening the preview is gated on READ_PHONE_STATE, and the URL is built only
				// inside onGranted; dismiss() below runs as soon as the request is issued, so the
				// popup is already closed when the grant arrives.
				permissionRequest
						.requestPermissions(
								new String[] {
										Manifest.permission.READ_PHONE_STATE,
								}, new PermissionListener() {
									@Override
									public void onGranted() {
										String url = co.getOwa_url();
										// A relative preview path gets the server host prepended,
										// as in the attachment menu; null, empty and "http…" URLs
										// pass through unchanged.
										if (!TextUtils.isEmpty(co.getOwa_url())
												&& !co.getOwa_url().startsWith(
														"http")) {
											url = MXKit.getInstance()
													.getKitConfiguration()
													.getServerHost()
													+ co.getOwa_url();
										}
										MXWebActivity.loadUrl(mContext, url);
									}

									@Override
									public void onDenied(
											List<String> deniedPermission) {
									}

									// When the platform asks for a rationale, a dialog is shown
									// with a message built from the denied permissions; a plain
									// denial does nothing.
									@Override
									public void onShouldShowRationale(
											List<String> deniedPermission) {
										PermissionRequest.showDialog(context,
												PermissionRequest
														.deniedPermissionToMsg(deniedPermission));
									}
								});
				dismiss();
			}
		});

		mTvStorageSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UrlAppLaunchHelper.getInstance().launchCloudDriveApp(context,
						co.getFile_id());
				dismiss();
			}
		});

		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionRequest
						.requestPermissions(
								new String[] {
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
								}, new PermissionListener() {
									@Override
									public void onGranted() {
										FileViewTool ft = new FileViewTool(context);
										if (co.getDownload_url().startsWith(
												"file://")) {
											ft.show(co.getDownload_url()
															.replaceFirst("file://",
																	""),
													co.getContent_type(),
													context);
											return;
										}
										// Otherwise the collection fields are copied into a FilePO
										// for download; created_at must be a decimal number
										// string, because Long.parseLong throws
										// NumberFormatException on anything else.
										FilePO filepo = new FilePO();
										filepo.setName(co.getFile_name());
										filepo.setCreated_at(SystemDateUtils
												.dateLongToiso8601(Long
														.parseLong(co
																.getCreated_at())));
										filepo.setDownload_url(co
												.getDownload_url());
										filepo.setThumbnail_url(co
												.getThumbnail_url());
										filepo.setSize(co.getFile_size());
										filepo.setContent_type(co
												.getContent_type());
										filepo.setCreator_id(co.getSender_id());
										WBSysUtils.downloadFile(mContext,
												filepo, true);
									}

									@Override
									public void onDenied(
											List<String> deniedPermission) {
									}

									@Override
									public void onShouldShowRationale(
											List<String> deniedPermission) {
										PermissionRequest.showDialog(context,
												PermissionRequest
														.deniedPermissionToMsg(deniedPermission));
									}
								});
				dismiss();
			}
		});

	}

	/**
	 * Joins the download root and file name with no separator added, so the root must end in one:
	 * root "/dl/" and "a.pdf" check "/dl/a.pdf". The result is simply File.exists().
	 */
	private boolean isExistLocalFile(String filename) {
		File file = new java.io.File(MXKit.getInstance().getKitConfiguration()
				.getDownloadFileRoot()
				+ filename);
		if (!file.exists()) {
			return false;
		} else {
			return true;
		}
	}
}
