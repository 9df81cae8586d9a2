/*
 * Binds a list of cloud-drive entries (folders, files and shared group areas) into list rows and
 * handles the actions started from those rows. getView picks each row's icon and section header by
 * comparing its type with the previous row's type. For files, it reads live upload and download
 * states from PanUploadQueue and PanDownloadQueue to choose between progress bars, status text and
 * size/creator/time info. The more-option button opens OnMoreOptionClickListener, whose menu
 * depends on upload status and leads to forward, move, rename, delete, stop or resume; each action
 * goes through PanService, the local content provider or the queues, then asks the shared
 * PanUiChangeListener to refresh. While movingFlag or saveFlag is set, getView dims and isEnabled
 * disables the rows that cannot be picked as a destination, using finalPosition and moveFromParent
 * recorded when a move starts.
 */
package com.welbefen.kit.internal.pan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.PanService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.activity.PanSubareaDetailsActivity;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.db.PanStoreService;
import com.welbefen.kit.internal.pan.object.PanDownLoadProgressWrapper;
import com.welbefen.kit.internal.pan.object.PanUploadProgressWrapper;
import com.welbefen.kit.internal.pan.panBean.PanDetails;
import com.welbefen.kit.internal.pan.utils.PanUtils;
import com.welbefen.kit.internal.pan.view.CircleProgressBarView;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.ui.widget.MXDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Section headers appear where an entry's type differs from the one before it, so the list is
 * expected to be grouped by type, for example all folders and then all files.
 */
public class PanBaseAdapter extends BaseAdapter {

	/**
	 * Kept by reference rather than copied, so changes the caller makes appear after
	 * notifyDataSetChanged; every position handed to a listener indexes into this list.
	 */
	private List<PanDetails> panDetailsList;
	private Activity context;

	private long currentParentId; // when move, current parentId

	/**
	 * Holder of the row most recently bound in getView; resetFileinfo writes into this field
	 * rather than taking a holder, so it must be called while getView is binding that row.
	 */
	private ViewHolder holder;
	/**
	 * Position of the folder chosen for a move, set from the Move menu item; getView and isEnabled
	 * compare it so that folder cannot be picked as its own destination.
	 */
	private int finalPosition;
	private long moveFromParent; // when move, original parentId

	private int dirCount = 0;
	private int fileCount = 0;

	/**
	 * True while the user picks a destination for a move: file rows and the folder being moved are
	 * dimmed and cannot be tapped.
	 */
	private boolean movingFlag = false;
	/**
	 * True while the user picks a folder to save into: file rows are dimmed and cannot be tapped.
	 */
	private boolean saveFlag = false;
	/**
	 * When true, the folder and file section headers use the R.string.mx_pan_dir and mx_pan_file
	 * texts instead of the personal-area texts.
	 */
	private boolean isInside = false;

	protected Handler handler = null;

	private String fileSuffix = null; // suffix of the file being renamed
	private String filePrefix = null; // name without suffix of the item being renamed

	/** conversation id, -1 when not selecting for a conversation */
	private int conversationID = -1;

	/**
	 * currentParentId is the folder whose contents are listed; while moving, it is compared with
	 * moveFromParent to decide whether the moved folder is on screen.
	 */
	public PanBaseAdapter(Activity context, List<PanDetails> panDetailsList, long currentParentId) {
		this.context = context;
		this.panDetailsList = panDetailsList;
		this.currentParentId = currentParentId;
	}

	public boolean isInside() {
		return isInside;
	}

	public void setInside(boolean inside) {
		isInside = inside;
	}

	public long getMoveFromParent() {
		return moveFromParent;
	}

	public void setMoveFromParent(long moveFromParent) {
		this.moveFromParent = moveFromParent;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isMovingFlag() {
		return movingFlag;
	}

	public boolean isSaveFlag() {
		return saveFlag;
	}

	public void setSaveFlag(boolean saveFlag) {
		this.saveFlag = saveFlag;
	}

	public void setMovingFlag(boolean movingFlag) {
		this.movingFlag = movingFlag;
	}

	public int getFinalPosition() {
		return finalPosition;
	}

	public void setFinalPosition(int finalPosition) {
		this.finalPosition = finalPosition;
	}

	public long getCurrentParentId() {
		return currentParentId;
	}

	public void setCurrentParentId(long currentParentId) {
		this.currentParentId = currentParentId;
	}

	public List<PanDetails> getPanDetailsList() {
		return panDetailsList;
	}

	public void setPanDetailsList(List<PanDetails> panDetailsList) {
		this.panDetailsList = panDetailsList;
	}

	/**
	 * Any value of 0 or more hides the more-option button on folder and file rows, so rows offer
	 * no menu during conversation selection.
	 */
	public void setConversationID(int conversationID) { this.conversationID = conversationID; }

	@Override
	public int getCount() {
		return panDetailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return panDetailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id refers to a different entry once the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each case below sets every visibility it depends on; a reused row
		// otherwise keeps the state of the entry it showed before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pan_personal_fils_item, null);
			holder = new ViewHolder();
			holder.file_bg = (RelativeLayout) convertView.findViewById(R.id.file_sharing_layout);
			holder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
			holder.files_info = (TextView) convertView.findViewById(R.id.files_info);
			holder.more_option = (ImageView) convertView.findViewById(R.id.more_option);
			holder.pan_subarea_details = (ImageView) convertView.findViewById(R.id.pan_subarea_details);
			holder.download_completed_icon = (ImageView) convertView.findViewById(R.id.download_completed_icon);
			holder.area_name = (TextView) convertView.findViewById(R.id.area_name);
			holder.upload_progress_bar = (ProgressBar) convertView.findViewById(R.id.mx_pan_upload_progress_bar);
			holder.download_progress = (CircleProgressBarView) convertView.findViewById(R.id.mx_pan_download_progress);
			holder.file_info_container = (RelativeLayout) convertView.findViewById(R.id.file_info_container);
			holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
			holder.file_creator = (TextView) convertView.findViewById(R.id.file_creator);
			holder.file_time = (TextView) convertView.findViewById(R.id.file_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.file_name.setText(panDetailsList.get(position).getName());

		// last_type stays null for the first row, which always gets a header; later rows get one
		// only when their type differs from the previous row's. Example: types dir, dir, file give
		// header, no header, header.
		String now_type = panDetailsList.get(position).getType();
		String last_type = null;
		if (position != 0) {
			last_type = panDetailsList.get(position - 1).getType();
		}

		// Only file entries whose icon is the image drawable try a thumbnail of their local copy;
		// every other case, including a missing or vanished local file, shows the icon resource
		// through the image loader.
		if (TextUtils.equals(now_type, "file")
				&& panDetailsList.get(position).getIcon() == R.drawable.mx_file_image_90x90) {

			String filePanLocalPath = panDetailsList.get(position).getFilePanLocalPath();
			if (!TextUtils.isEmpty(filePanLocalPath)) {
				File file = new File(filePanLocalPath);
				if (file.exists()) {
					// The tag records the URI this view should now show; the completion listener
					// compares it so that a slow load started for an earlier entry does not
					// overwrite a recycled row.
					holder.file_icon.setTag("file://" + panDetailsList.get(position).getFilePanLocalPath());
					ImageLoader.getInstance().displayImage("file://" + panDetailsList.get(position).getFilePanLocalPath(), holder.file_icon, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							// only apply the bitmap if the view still shows this image
							if (TextUtils.equals((String) view.getTag(), s)) {
								((ImageView) view).setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
				} else {
					// The drawable-scheme URI wraps the resource id; the tag is changed to that id
					// so a thumbnail load still pending for this view no longer matches in its
					// listener.
					String imageUri = ImageDownloader.Scheme.DRAWABLE
							.wrap("" + panDetailsList.get(position).getIcon());
					holder.file_icon.setTag(String.valueOf(panDetailsList.get(position).getIcon()));
					ImageLoader.getInstance().displayImage(imageUri, holder.file_icon);
				}
			} else {
				String imageUri = ImageDownloader.Scheme.DRAWABLE
						.wrap("" + panDetailsList.get(position).getIcon());
				holder.file_icon.setTag(String.valueOf(panDetailsList.get(position).getIcon()));
				ImageLoader.getInstance().displayImage(imageUri, holder.file_icon);
			}
		} else {
			String imageUri = ImageDownloader.Scheme.DRAWABLE
					.wrap("" + panDetailsList.get(position).getIcon());
			holder.file_icon.setTag(String.valueOf(panDetailsList.get(position).getIcon()));
			ImageLoader.getInstance().displayImage(imageUri, holder.file_icon);
		}

		// A type other than dir, file or group leaves the recycled row's visibilities as they
		// were, apart from the name and icon.
		switch (now_type) {
		case "dir":
			// The header text is set before visibility is decided, so a recycled row that later
			// shows its header never shows a stale label.
			holder.area_name.setText(context.getResources().getString(R.string.mx_pan_personal_dirs));
			holder.files_info.setVisibility(View.GONE);
			holder.file_info_container.setVisibility(View.GONE);
			if (last_type == null) {
				holder.area_name.setVisibility(View.VISIBLE);
				if (isInside) {
					holder.area_name.setText(context.getResources().getString(R.string.mx_pan_dir));
				}
			}
			else {
				if (now_type.equals(last_type)) {
					holder.area_name.setVisibility(View.GONE);
				} else {
					if (isInside) {
						holder.area_name.setText(context.getResources().getString(R.string.mx_pan_dir));
					}
					holder.area_name.setVisibility(View.VISIBLE);
				}
			}

			holder.more_option.setVisibility(View.VISIBLE);
			holder.pan_subarea_details.setVisibility(View.GONE);
			holder.download_completed_icon.setVisibility(View.GONE);
			holder.upload_progress_bar.setVisibility(View.GONE);
			holder.download_progress.setVisibility(View.GONE);
			// During conversation selection the menu button is hidden after being made visible
			// above.
			if (conversationID >= 0) {
				holder.more_option.setVisibility(View.GONE);
			}

			// A new listener is created on each bind so it captures this position and holder
			// rather than those of the entry the recycled row showed before.
			holder.more_option.setOnClickListener(new OnMoreOptionClickListener(holder, now_type, position));

			break;
		case "file":
			holder.area_name.setText(context.getResources().getString(R.string.mx_pan_personal_files));
			if (last_type == null) {
				holder.area_name.setVisibility(View.VISIBLE);
				if (isInside) {
					holder.area_name.setText(context.getResources().getString(R.string.mx_pan_file));
				}
			}
			else {
				if (now_type.equals(last_type)) {
					holder.area_name.setVisibility(View.GONE);
				} else {
					holder.area_name.setVisibility(View.VISIBLE);
					if (isInside) {
						holder.area_name.setText(context.getResources().getString(R.string.mx_pan_file));
					}
				}
			}

			// The download circle starts out visible and is hidden or kept by the status checks
			// below.
			holder.download_progress.setVisibility(View.VISIBLE);
			if (panDetailsList.get(position).isDownload()) {
				holder.download_completed_icon.setVisibility(View.VISIBLE);
			} else {
				holder.download_completed_icon.setVisibility(View.GONE);
			}
			holder.pan_subarea_details.setVisibility(View.GONE);
			holder.more_option.setVisibility(View.VISIBLE);

			// The provider URI built from the entry's local _id is the key shared by both queues
			// and both progress helpers; the queues are also given the status stored on the entry
			// along with it.
			Uri fileUri = PanStoreContract.PanEntry.buildUri(context, panDetailsList.get(position).get_id());
			String strUri = fileUri.toString();
			String uploadStatus = PanUploadQueue.getInstance()
					.getFileUploadStatus(strUri, panDetailsList.get(position).getUploadStatus());
			String downloadStatus = PanDownloadQueue.getInstance()
					.getDownloadStatus(strUri, panDetailsList.get(position).getFileDownloadStatus());
			// This row's progress bars are registered with the helpers under the URI before start
			// or stop is called for it below.
			PanUploadProgressUpdateHelper.getInstance()
					.initView(strUri, new PanUploadProgressWrapper(holder.upload_progress_bar, false));
			PanDownloadProgressUpdateHelper.getInstance()
					.initView(strUri, new PanDownLoadProgressWrapper(holder.download_progress, false));

			// Size, creator and time are shown only for fully uploaded files; the download status
			// then chooses between the done icon, a running circle, or neither.
			if (TextUtils.equals(uploadStatus, "upload_complete")) {
				if (TextUtils.equals(downloadStatus, "download_complete")) {
					holder.download_progress.setVisibility(View.GONE);
					String localPath = panDetailsList.get(position).getFilePanLocalPath();
					// The done icon also requires the local file to exist, so a copy removed from
					// storage shows no icon even though its status reads complete.
					File file = new File(localPath);
					if (file.exists()) {
						holder.download_completed_icon.setVisibility(View.VISIBLE);
					} else {
						holder.download_completed_icon.setVisibility(View.GONE);
					}
					PanDownloadProgressUpdateHelper.getInstance().stop(strUri);
				} else if (TextUtils.equals(downloadStatus, "download_loading")) {
					holder.download_completed_icon.setVisibility(View.GONE);
					holder.download_progress.setVisibility(View.VISIBLE);
					PanDownloadProgressUpdateHelper.getInstance().start(strUri);
				} else {
					holder.download_progress.setVisibility(View.GONE);
					holder.download_completed_icon.setVisibility(View.GONE);
					PanDownloadProgressUpdateHelper.getInstance().stop(strUri);
				}

				PanUploadProgressUpdateHelper.getInstance().stop(strUri);
				String fileSize = WBSysUtils.getFileSize(panDetailsList.get(position).getSize());
				String fileCreator = panDetailsList.get(position).getCreator();
				String fileTime = SystemDateUtils
						.formateTime(context, panDetailsList.get(position).getC_mtime());
				// resetFileinfo fills the shared holder field, which at this point holds this
				// row's views.
				resetFileinfo(fileSize, fileCreator, fileTime);
				holder.upload_progress_bar.setVisibility(View.GONE);
				holder.files_info.setTextColor(context.getResources().getColor(R.color.mx_grey_light));
			} else if (TextUtils.equals(uploadStatus, "uploading")) {
				holder.files_info.setVisibility(View.GONE);
				holder.file_info_container.setVisibility(View.GONE);
				holder.upload_progress_bar.setVisibility(View.VISIBLE);
				holder.download_progress.setVisibility(View.GONE);
				PanUploadProgressUpdateHelper.getInstance().start(strUri);
			} else if (TextUtils.equals(uploadStatus, "upload_error")) {
				holder.files_info.setVisibility(View.VISIBLE);
				holder.file_info_container.setVisibility(View.GONE);
				holder.upload_progress_bar.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				holder.files_info.setText(R.string.mx_pan_upload_error);
				holder.files_info
						.setTextColor(context.getResources().getColor(R.color.mx_pan_upload_error_or_stop_color));
				PanUploadProgressUpdateHelper.getInstance().stop(strUri);
			} else if (TextUtils.equals(uploadStatus, "upload_stop")) {
				holder.files_info.setVisibility(View.VISIBLE);
				holder.file_info_container.setVisibility(View.GONE);
				holder.upload_progress_bar.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				holder.files_info.setText(R.string.mx_pan_upload_stop);
				holder.files_info
						.setTextColor(context.getResources().getColor(R.color.mx_pan_upload_error_or_stop_color));
				PanUploadProgressUpdateHelper.getInstance().stop(strUri);
			}

			holder.more_option.setOnClickListener(new OnMoreOptionClickListener(holder, now_type, position));
			// Tapping the download circle cancels that entry's download through stopDownload.
			final int panPos = position;
			holder.download_progress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopDownload(panPos);
				}
			});

			if (conversationID >= 0) {
				holder.more_option.setVisibility(View.GONE);
			}

			break;
		// Shared group areas show only the details button, with no header; tapping it fetches the
		// group by fid and opens PanSubareaDetailsActivity with the returned name and membership.
		case "group":
			holder.area_name.setText(context.getResources().getString(R.string.mx_pan_file_sharing));
			holder.area_name.setVisibility(View.GONE);
			holder.pan_subarea_details.setVisibility(View.VISIBLE);
			holder.more_option.setVisibility(View.GONE);
			holder.files_info.setVisibility(View.GONE);
			holder.upload_progress_bar.setVisibility(View.GONE);
			holder.download_progress.setVisibility(View.GONE);
			holder.download_completed_icon.setVisibility(View.GONE);
			holder.file_info_container.setVisibility(View.GONE);
			holder.pan_subarea_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PanService panService = new PanService();
					String fid = String.valueOf(panDetailsList.get(position).getFid());
					panService.group(fid, new WBViewCallBack(context) {
						@Override
						public void success(final Object obj) {
							// The base callback runs first; the response is then read as a JSON
							// object with name and membership fields.
							super.success(obj);
							JSONObject jo = (JSONObject) obj;
							String name = jo.getString("name");
							String membership = jo.getString("membership");
							Intent intent = new Intent(context, PanSubareaDetailsActivity.class);
							intent.putExtra("group_name", name);
							intent.putExtra("group_member", membership);
							context.startActivity(intent);
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);
						}
					});
				}
			});
			break;
		default:
			break;
		}

		// The dimming here must agree with isEnabled. The folder check compares parent ids as
		// strings, so the moved folder is dimmed only while the list still shows its source
		// folder. Example: a folder at position 3 moved from parent 10 is dimmed while
		// currentParentId is 10; after opening another folder, position 3 is bright.
		if (movingFlag) {
			if (panDetailsList.get(position).getType().equals("dir") && finalPosition == position
					&& String.valueOf(moveFromParent).equals(String.valueOf(currentParentId))) {
				holder.file_bg.setAlpha(0.6f);
			} else if (panDetailsList.get(position).getType().equals("file")) {
				holder.file_bg.setAlpha(0.6f);
			} else {
				holder.file_bg.setAlpha(1.0f);
			}
			holder.more_option.setVisibility(View.GONE);
		} else if (isSaveFlag()) {
			if (panDetailsList.get(position).getType().equals("file")) {
				holder.file_bg.setAlpha(0.6f);
			} else {
				holder.file_bg.setAlpha(1.0f);
			}
			// Move and save selection both hide the menu so no other action can start during
			// selection.
			holder.more_option.setVisibility(View.GONE);
		} else {
			holder.file_bg.setAlpha(1.0f);
		}
		return convertView;
	}

	/**
	 * rename
	 * @param position
	 * @param type
	 * @param holder
	 */
	private void reName(final int position, final String type, final TextView holder) {
		// Opens a rename dialog. For a file with a dot, only the text before the last dot can be
		// edited and the extension is added back on OK. Example: report.v2.pdf shows report.v2,
		// and typing final saves final.pdf.
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.mx_rename));
		final EditText editText = new EditText(context);
		String fileName = panDetailsList.get(position).getName();
		// fileSuffix and filePrefix are fields set here and read later by the OK listener, so each
		// dialog overwrites the values left by the previous one.
		if (!TextUtils.isEmpty(type) && "file".equals(type) && fileName.lastIndexOf(".") != -1) {
			fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
			filePrefix = fileName.substring(0, fileName.lastIndexOf("."));
		} else {
			fileSuffix = null;
			filePrefix = panDetailsList.get(position).getName();
		}
		String hintString = null;
		if (!TextUtils.isEmpty(type) && "file".equals(type)) {
			hintString = context.getResources().getString(R.string.mx_pan_please_input_file_name);
		} else if (!TextUtils.isEmpty(type) && "dir".equals(type)) {
			hintString = context.getResources().getString(R.string.mx_pan_please_input_dir_name);
		}
		editText.setHint(hintString);
		editText.setText(filePrefix);
		editText.setBackground(context.getResources().getDrawable(R.drawable.mx_pan_create_new_file_bg));
		editText.setTextSize(13f);
		// The cursor is placed after the prefilled name so typing extends it.
		editText.setSelection(editText.getText().length());
		editText.requestFocus();
		editText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setView(editText);
		builder.setPositiveButton(context.getResources().getString(R.string.mx_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String name = null;
						// A file without a dot, or one ending in a dot (empty suffix), keeps the
						// typed text as its full name.
						if (!TextUtils.isEmpty(type) && "file".equals(type) && !TextUtils.isEmpty(fileSuffix)) {
							String pre = editText.getText().toString();
							name = pre + "." + fileSuffix;
						} else {
							name = editText.getText().toString();
						}
						// The empty check looks at the typed text, not the built name, so a blank
						// prefix warns even when an extension would be added.
						if (TextUtils.isEmpty(editText.getText().toString())) {
							WBSysUtils.toast(context, context.getResources().getString(R.string.mx_pan_rename_warning),
									Toast.LENGTH_SHORT);
						} else {
							PanService panService = new PanService();
							panService.reName(name, String.valueOf(panDetailsList.get(position).getFid()),
									new WBViewCallBack(context) {
										@Override
										public void success(final Object obj) {
											super.success(obj);
											// The row label receives the typed text, without the
											// extension, before the list is refreshed.
											holder.setText(editText.getText().toString());
											ContentResolver resolver = context.getContentResolver();
											UserAccount current_user = MXCacheManager.getInstance().getCurrentUser();
											// The server response is turned into column values for
											// the current user and written over the local row with
											// the same fid, then the list is refreshed.
											ContentValues values = PanDetails.setContentValues((JSONObject) obj, current_user);
											resolver.update(
													PanStoreContract.PanEntry.getPanStoreUri(context), values,
													"fid=" + panDetailsList.get(position).getFid(), null);
											PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance()
													.getPanUiChangeListener();
											if (null != panUiChangeListener) {
												panUiChangeListener.refreshData();
											}
										}

										@Override
										public void failure(MXError error) {
											super.failure(error);
										}
									});
						}
					}
				});
		builder.setNegativeButton(context.getResources().getString(R.string.mx_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		// Asks for the soft keyboard to be shown together with the dialog so the focused field can
		// be edited at once.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
	}

	/**
	 * Cancels the queued download keyed by the entry's provider URI, clears the stored download
	 * status for the current identity, and refreshes the list; without a signed-in identity, only
	 * the queue task is cancelled before the refresh.
	 */
	private void stopDownload(int position) {
		PanDetails panDetails = panDetailsList.get(position);
		if (null == panDetails) {
			return;
		}
		Uri uri = PanStoreContract.PanEntry.buildUri(context, panDetails.get_id());
		PanDownloadQueue.getInstance().cancelDownloadTask(uri.toString());

		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		if (user != null && null != user.getCurrentIdentity()) {
			String userId = String.valueOf(user.getCurrentIdentity().getId());
			String panId = String.valueOf(panDetails.get_id());
			String selection = "current_user_id = ? and _id = ? ";
			String[] selectionArgs = new String[] {userId, panId};
			ContentValues values = new ContentValues();
			values.put("file_download_status", "");
			ContentResolver resolver = context.getContentResolver();
			resolver.update(PanStoreContract.PanEntry.getPanStoreUri(context), values, selection, selectionArgs);
		}

		PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance().getPanUiChangeListener();
		if (panUiChangeListener != null) {
			panUiChangeListener.refreshData();
		}
	}

	/**
	 * Serves both continue and re-upload. Returns unchanged when no identity is signed in;
	 * otherwise it checks that the original local file still exists, marks the stored row as
	 * uploading, starts a queue upload with the same parent, name and path, and refreshes.
	 */
	private void reUpload(Context context, int position) {
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		if (user == null || null == user.getCurrentIdentity()) {
			return;
		}
		PanDetails panDetails = panDetailsList.get(position);
		Uri uri = PanStoreContract.PanEntry.buildUri(context, panDetails.get_id());
		String strUri = uri.toString();
		if (null != panDetails) {
			File file = new File(panDetails.getUpload_original_path());
			if (!file.exists()) {
				Toast.makeText(context, context.getResources().getString(R.string.mx_file_not_exist), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String selection = "current_user_id = ? and _id = ? ";
			String[] selectionArgs = new String[] { String.valueOf(user.getCurrentIdentity().getId()),
					String.valueOf(panDetails.get_id()) };
			ContentValues values = new ContentValues();
			// The status is stored before the upload starts so that a rebind during the refresh
			// shows the row as uploading.
			values.put("file_upload_status", "uploading");
			ContentResolver resolver = context.getContentResolver();
			resolver.update(PanStoreContract.PanEntry.getPanStoreUri(context), values, selection, selectionArgs);
			PanUploadQueue.getInstance().startUpload(context, strUri, panDetails.getParent(), panDetails.getName(),
					panDetails.getUpload_original_path());

			PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance().getPanUiChangeListener();
			if (null != panUiChangeListener) {
				panUiChangeListener.refreshData();
			}
		}
	}

	/**
	 * Matches the dimming in getView: during a move, files and the moved folder (while its source
	 * folder is listed) cannot be tapped; during save, files cannot.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (movingFlag) {
			if (panDetailsList.get(position).getType().equals("file")
					|| (panDetailsList.get(position).getType().equals("dir") && finalPosition == position
							&& String.valueOf(moveFromParent).equals(String.valueOf(currentParentId)))) {
				return false;
			} else {
				return true;
			}
		} else {
			if (isSaveFlag() && panDetailsList.get(position).getType().equals("file")) {
				return false;
			} else {
				return true;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void resetFileinfo(final String fileSize, final String fileCreator, final String fileTime) {
		String info = fileSize + " · " + fileCreator + " · " + fileTime;
		holder.files_info.setVisibility(View.GONE);
		holder.files_info.setText(info);
		int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
				- context.getResources().getDimensionPixelOffset(R.dimen.mx_item_only_text_padding_left)
				- context.getResources().getDimensionPixelSize(R.dimen.mx_pan_icon_size)
				- context.getResources().getDimensionPixelOffset(R.dimen.mx_pan_file_info_margin_right);

		// measure the single-line info text to decide whether it has to be split up
		holder.files_info.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The line count comes from the layout built by the measure call above, so it reflects the
		// computed width rather than the row's on-screen size.
		if (holder.files_info.getLineCount() >= 2) {
			holder.files_info.setVisibility(View.GONE);
			holder.file_info_container.setVisibility(View.VISIBLE);
			holder.file_size.setVisibility(View.VISIBLE);
			holder.file_creator.setVisibility(View.VISIBLE);
			holder.file_time.setVisibility(View.VISIBLE);
			holder.file_size.setText(fileSize);
			// Each later part starts with its own separator so the three views read like the
			// single joined line.
			holder.file_time.setText(" · " + fileTime);
			holder.file_creator.setText(" · " + fileCreator);
		} else {
			holder.files_info.setVisibility(View.VISIBLE);
			holder.file_info_container.setVisibility(View.GONE);
			holder.file_size.setVisibility(View.GONE);
			holder.file_time.setVisibility(View.GONE);
			holder.file_creator.setVisibility(View.GONE);
			holder.files_info.setText(info);
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView area_name;
		TextView files_info;
		TextView file_name;
		TextView file_size;
		TextView file_creator;
		TextView file_time;
		ImageView file_icon;
		ImageView more_option;
		ImageView pan_subarea_details;
		ImageView download_completed_icon;
		RelativeLayout file_info_container;
		ProgressBar upload_progress_bar;
		CircleProgressBarView download_progress;
		RelativeLayout file_bg;
	}

	/**
	 * Builds the per-row action menu. The chosen item is identified by comparing its label with
	 * the string resources, so these labels must stay distinct from one another.
	 */
	class OnMoreOptionClickListener implements View.OnClickListener {
		private int mPosition;
		private ViewHolder holder;
		private String mStrType;

		public OnMoreOptionClickListener(ViewHolder holder, String type, int position) {
			this.holder = holder;
			this.mPosition = position;
			this.mStrType = type;
		}

		@Override
		public void onClick(final View v) {
			final List<String> optionLists = new ArrayList<String>();
			PanDetails panDetails = panDetailsList.get(mPosition);
			Uri fileUri = PanStoreContract.PanEntry.buildUri(context, panDetails.get_id());
			final String strUri = fileUri.toString();
			// The upload status is read at click time and reused by the delete confirmation, which
			// therefore acts on the status seen when the menu opened.
			final String uploadStatus = PanUploadQueue.getInstance()
					.getFileUploadStatus(strUri, panDetails.getUploadStatus());
			// Complete entries get forward (files only), move, rename and delete; uploading,
			// stopped and failed entries get one upload action plus delete; any other status gives
			// an empty menu.
			if (TextUtils.equals(uploadStatus, "upload_complete")) {
				if (!TextUtils.isEmpty(mStrType) && "file".equals(mStrType)) {
					optionLists.add(context.getResources().getString(R.string.mx_pan_forward));
				}
				optionLists.add(context.getResources().getString(R.string.mx_move));
				optionLists.add(context.getResources().getString(R.string.mx_rename));
				optionLists.add(context.getResources().getString(R.string.mx_delete));
			} else if (TextUtils.equals(uploadStatus, "uploading")) {
				optionLists.add(context.getResources().getString(R.string.mx_pan_upload_stop_item));
				optionLists.add(context.getResources().getString(R.string.mx_delete));
			} else if (TextUtils.equals(uploadStatus, "upload_stop")) {
				optionLists.add(context.getResources().getString(R.string.mx_pan_upload_continue_upload_item));
				optionLists.add(context.getResources().getString(R.string.mx_delete));
			} else if (TextUtils.equals(uploadStatus, "upload_error")) {
				optionLists.add(context.getResources().getString(R.string.mx_pan_upload_reupload_item));
				optionLists.add(context.getResources().getString(R.string.mx_delete));
			}
			MXDialog.Builder builder = new MXDialog.Builder(context);
			builder.setItems(optionLists.toArray(new String[optionLists.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (optionLists.get(which).equals(context.getResources().getString(R.string.mx_pan_forward))) {
						PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance().getPanUiChangeListener();
						if (null != panUiChangeListener) {
							panUiChangeListener.transmit(mPosition);
						}
					} else if (optionLists.get(which).equals(context.getResources().getString(R.string.mx_move))) {
						// Recording the moved position and source parent lets getView and
						// isEnabled block that folder while a destination is chosen; the listener
						// receives the position, fid and parent id.
						finalPosition = mPosition;
						moveFromParent = panDetailsList.get(mPosition).getParent();
						PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance().getPanUiChangeListener();
						if (null != panUiChangeListener) {
							panUiChangeListener.move(finalPosition,
									String.valueOf(panDetailsList.get(mPosition).getFid()),
									String.valueOf(panDetailsList.get(mPosition).getParent()));
						}
					} else if (optionLists.get(which).equals(context.getResources().getString(R.string.mx_rename))) {
						reName(mPosition, mStrType, holder.file_name);
					} else if (optionLists.get(which).equals(context.getResources().getString(R.string.mx_delete))) {
						MXDialog.Builder builder = new MXDialog.Builder(context);
						builder.setTitle(context.getResources().getString(R.string.mx_warning_dialog_title));
						String message = null;
						if (!TextUtils.isEmpty(mStrType) && "file".equals(mStrType)) {
							message = context.getResources().getString(R.string.mx_pan_delete_file_message);
						} else if (!TextUtils.isEmpty(mStrType) && "dir".equals(mStrType)) {
							message = context.getResources().getString(R.string.mx_pan_delete_message);
						}
						builder.setMessage(message);

						builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Entries not yet fully uploaded are removed only locally: the
								// uploader is stopped and dropped, the provider row for the
								// current identity is deleted, and the list is refreshed, with no
								// server call.
								if (TextUtils.equals(uploadStatus, "upload_error")
										|| TextUtils.equals(uploadStatus, "upload_stop")
										|| TextUtils.equals(uploadStatus, "uploading")) {

									UserAccount user = MXCacheManager.getInstance().getCurrentUser();
									if (user == null || null == user.getCurrentIdentity()) {
										return;
									}

									HttpFileUploader uploader = PanUploadQueue.getInstance()
											.getHttpFileUploader(strUri);
									if (uploader != null) {
										uploader.stopUpload();
									}
									PanUploadQueue.getInstance().removeHttpFileUploader(strUri);
									String userID = String.valueOf(user.getCurrentIdentity().getId());
									String panId = String.valueOf(panDetailsList.get(mPosition).get_id());
									String selection = "_id = ? and current_user_id = ?";
									String[] selectionArgs = new String[] { panId, userID };
									context.getContentResolver().delete(PanStoreContract.PanEntry.getPanStoreUri(context), selection, selectionArgs);

									PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance()
											.getPanUiChangeListener();
									if (null != panUiChangeListener) {
										panUiChangeListener.refreshData();
									}
								} else {
									// Uploaded entries are deleted on the server first; on
									// success, the stored entry is removed by fid through
									// PanStoreService and the downloaded copy is deleted from the
									// drive folder built from the parent's SD path.
									PanService panService = new PanService();
									String fid = String.valueOf(panDetailsList.get(mPosition).getFid());
									panService.delete(fid, new WBViewCallBack(context) {
										@Override
										public void success(final Object obj) {
											super.success(obj);
											WBSysUtils.toast(context,
													context.getResources()
															.getString(R.string.mx_pan_delete_toast_text),
													Toast.LENGTH_SHORT);
											context.getContentResolver();
											UserAccount current_user = MXCacheManager.getInstance().getCurrentUser();
											if (current_user == null || null == current_user.getCurrentIdentity()) {
												return;
											}

											PanStoreService.getInstance(context)
													.deleteFileAndDir(panDetailsList.get(mPosition).getFid());
											PanService panService = new PanService();
											String dirS = panService.getSDPath(context,
													String.valueOf(panDetailsList.get(mPosition).getParent()));
											String targetPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles"
													+ File.separator + dirS;
											// A relative path that already starts with a separator
											// is appended directly, avoiding a doubled separator
											// such as /panfiles//a.
											if (dirS.startsWith(File.separator)) {
												targetPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles" + dirS;
											}
											File deleteFile = new File(
													targetPath + File.separator + panDetailsList.get(mPosition).getName());
											if (deleteFile.exists()) {
												deleteFile.delete();
											}

											PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance()
													.getPanUiChangeListener();
											if (null != panUiChangeListener) {
												panUiChangeListener.refreshData();
											}
										}

										@Override
										public void failure(MXError error) {
											super.failure(error);
										}
									});
								}
								// The confirmation closes right after the delete starts; the
								// server result arrives later in the callback.
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog deleteDialog = builder.create();
						deleteDialog.setCancelable(true);
						deleteDialog.show();
					} else if (optionLists.get(which)
							.equals(context.getResources().getString(R.string.mx_pan_upload_stop_item))) {
						// Stopping halts and drops the uploader, then stores upload_stop so the
						// row shows the stopped text and its menu offers continue.
						UserAccount user = MXCacheManager.getInstance().getCurrentUser();
						if (user == null || null == user.getCurrentIdentity()) {
							return;
						}

						HttpFileUploader uploader = PanUploadQueue.getInstance().getHttpFileUploader(strUri);
						if (uploader != null) {
							uploader.stopUpload();
						}
						PanUploadQueue.getInstance().removeHttpFileUploader(strUri);
						String selection = "current_user_id = ? and _id = ? ";
						String[] selectionArgs = new String[] {
								String.valueOf(user.getCurrentIdentity().getId()),
								String.valueOf(panDetailsList.get(mPosition).get_id())
						};
						ContentValues values = new ContentValues();
						values.put("file_upload_status", "upload_stop");
						ContentResolver resolver = context.getContentResolver();
						resolver.update(PanStoreContract.PanEntry.getPanStoreUri(context), values, selection, selectionArgs);

						PanUtils.PanUiChangeListener panUiChangeListener = PanUtils.getInstance().getPanUiChangeListener();
						if (null != panUiChangeListener) {
							panUiChangeListener.refreshData();
						}
					} else if (optionLists.get(which)
							.equals(context.getResources().getString(R.string.mx_pan_upload_continue_upload_item))) {

						// Continue and re-upload both restart the whole upload through reUpload.
						reUpload(context, mPosition);
					} else if (optionLists.get(which)
							.equals(context.getResources().getString(R.string.mx_pan_upload_reupload_item))) {
						reUpload(context, mPosition);
					}
				}
			});
			builder.create();
			builder.show();
		}
	}
}
