/*
 * Collects draft attachments (camera photos, picked images, recorded or picked videos, audio
 * files) into the shared attachments list, builds a thumbnail view for each and passes it to the
 * subclass through onSelectedFile. Every later removal, whether from a delete button or a preview
 * screen's result, reaches the subclass as an index into that same list through onUnSelectedFile.
 * The public uploadAttach checks the network and may ask for confirmation on non-WiFi when the
 * video byte total exceeds a configured limit. The private overload then shows a progress dialog
 * and hands the list to WBMessageService, ending in uploadAttachSuccess. The service is created in
 * onCreate, so uploads need onCreate to have run first.
 */
package com.welbefen.kit.internal.circle;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class NewMessageBottomBarActivity extends TakePhotoActivity implements NewMessageBottomBarListener {

	/**
	 * Ordered list of every pending attachment; the index of a wrapper here is the position
	 * reported to onUnSelectedFile and sent to the video preview, so it must stay in step with the
	 * subclass's views.
	 */
	protected List<UploadFileWrapper> attachments = new ArrayList<UploadFileWrapper>();

	/**
	 * Image-only subset, rebuilt each time an image preview opens; the index returned in an
	 * IMAGE_PIC_GALLERY result refers to this list as it was at that click.
	 */
	protected List<UploadFileWrapper> imageAttachments = new ArrayList<UploadFileWrapper>();

	/**
	 * Each entry becomes an "uploaded_file:<id>" string in uploadAttachSuccess; for example an id
	 * of 57 gives "uploaded_file:57".
	 */
	private ArrayList<FilePO> selectedFiles = new ArrayList<FilePO>();

	/**
	 * Running total of getFileLength for video attachments only; videos add to it when chosen and
	 * the delete listener subtracts them, and uploadAttach compares it with the configured limit.
	 */
	private long upLoadFileLimitSize = 0;

	/**
	 * Replaced by a new dialog on every upload run.
	 */
	private FullScreenProgressDialog progressDialog;

	private WBMessageService service;

	protected NewMessageBottomBar newMessageBottomBar;

	/**
	 * Extra sent to both preview screens.
	 */
	public static final String INTENT_KEY_CANCELABLE = "INTENT_KEY_CANCELABLE";

	/**
	 * Carries the attachment's index in attachments to the video preview.
	 */
	public static final String INTENT_KEY_FILE_INDEX = "INTENT_KEY_FILE_INDEX";

	/**
	 * Read back from preview results as the index to remove; -1 means nothing was removed.
	 */
	public static final String IMAGE_REMOVE_POSITION = "IMAGE_REMOVE_POSITION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new WBMessageService();
	}

	/**
	 * 拍照成功回调，取第一张图片作为附件。
	 * 
	 * @param result
	 */
	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		ArrayList<TImage> images = result.getImages();
		// Only the first returned image is used; a null or empty list adds nothing.
		if (images != null && !images.isEmpty()) {
			handleCapture(images.get(0).getOriginalPath());
		}
	}

	/**
	 * 处理拍照成功的图片
	 */
	private void handleCapture(final String filePath) {
		// A non-zero result means the file is rejected; returning here leaves the captured file
		// untouched.
		if (WBSysUtils.checkAttachementSize(this, filePath) != 0) {
			WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
			return;
		}

		/* -------压缩图片------- */
		int degree = ImageUtil.getBitmapDegree(filePath);
		// Rotates by the photo's recorded orientation and writes the compressed result back over
		// the same path, so the uploaded file is the reduced copy.
		Bitmap bm = ImageUtil.rotateBitmapByDegree(BitmapFactory.decodeFile(filePath), degree);
		ImageUtil.compressBmpToFile(bm, filePath);
		/* -------压缩图片------- */

		UploadFile uploadFile = new UploadFile(new File(filePath));
		// The upload name is the current millisecond count plus the extension after the last '.',
		// so a path ending in "a.jpg" gives "<millis>.jpg".
		uploadFile.setFileName(System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf(".")));
		uploadFile.setFileType(FileType.IMAGE);
		uploadFile.setImageUris("file://" + filePath);
		uploadFile.setImageThumbnailUris("file://" + filePath);
		final UploadFileWrapper uploadFileWrapper = new UploadFileWrapper(uploadFile);
		attachments.add(uploadFileWrapper);
		RelativeLayout ll = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
		ImageView imageView = (ImageView) ll.findViewById(R.id.attach_icon);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(NewMessageBottomBarActivity.this, ImageDetailsActivity.class);
				// Rebuilt on every click so the preview list and the IMAGE_PIC_GALLERY result index refer
				// to the current images only.
				imageAttachments = getImageAttachments(attachments);
				ArrayList<ImageUrl> urls = new ArrayList<ImageUrl>();
				int pos = generateImageUrlsForWorkMessage(imageAttachments, "file://" + filePath, urls);
				newIntent.putExtra("image_position", pos);
				newIntent.putExtra("intent_key_to_image_details", true);
				newIntent.putExtra("image_urls", urls);
				newIntent.putExtra(INTENT_KEY_CANCELABLE, true);
				// The preview may return IMAGE_REMOVE_POSITION, handled in the IMAGE_PIC_GALLERY
				// case.
				startActivityForResult(newIntent, Constant.IMAGE_PIC_GALLERY);
			}
		});
		ImageView deleteButton = (ImageView) ll.findViewById(R.id.del_btn);
		deleteButton.setOnClickListener(new OnAttachementDeleteClickListener(uploadFileWrapper));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 8 decodes one eighth of the width and height, 1/64 of the pixels, which
		// is enough for the small icon.
		options.inSampleSize = 8;
		imageView.setImageBitmap(BitmapFactory.decodeFile(filePath, options));
		// The view is handed over after the wrapper was appended, so it corresponds to the last
		// index of attachments.
		onSelectedFile(ll);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results arrive with null data and end every case here.
		if (data == null)
			return;
		ImageLoader il = ImageLoader.getInstance();
		switch (requestCode) {
		case Constant.IMAGE_PIC:
			String[] allpaths = data.getStringArrayExtra("all_path");// 获取所有图片的地址
			boolean isOrginImage = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);

			// Each path is handled on its own; a rejected entry is skipped with continue, so the
			// rest of the batch is still added.
			for (int i = 0; i < allpaths.length; i++) {
				final String imageUri = allpaths[i];
				if (imageUri != null && !"".equals(imageUri.trim())) {// 跳过空路径
					String newPath = null;
					if (!isOrginImage) {// 非原图时使用缩小后的图片
						newPath = WBSysUtils.prepareSmallBitmap(imageUri);
					} else {
						newPath = imageUri;
					}
					// prepareSmallBitmap returning null drops only this entry.
					if (newPath == null) {
						continue;
					}
					if (WBSysUtils.checkAttachementSize(this, newPath) != 0) {
						WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
						continue;
					}
					if (!isOrginImage) {// 非原图时旋转并压缩
						int degree = ImageUtil.getBitmapDegree(newPath);
						Bitmap bm = ImageUtil.rotateBitmapByDegree(BitmapFactory.decodeFile(newPath), degree);
						ImageUtil.compressBmpToFile(bm, newPath);
					}
					File file = new File(newPath);
					UploadFile uploadFile = new UploadFile(file);
					uploadFile.setOriginal_image(isOrginImage);
					// Unlike the other cases, a path without '.' is accepted here and the name is
					// then just the millisecond count.
					uploadFile.setFileName(System.currentTimeMillis() + (imageUri.lastIndexOf(".") >= 0 ? imageUri.substring(imageUri.lastIndexOf(".")) : ""));
					uploadFile.setFileType(FileType.IMAGE);
					// Display URIs use the picked path, not newPath, so the preview shows the
					// source image while the uploaded file may be the reduced copy.
					uploadFile.setImageUris("file://" + imageUri);
					uploadFile.setImageThumbnailUris("file://" + imageUri);
					UploadFileWrapper uploadFileWrapper = new UploadFileWrapper(uploadFile);
					attachments.add(uploadFileWrapper);

					RelativeLayout ll = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon,
							null);
					ImageView imageView = (ImageView) ll.findViewById(R.id.attach_icon);
					// Loads the thumbnail asynchronously with the shared gallery options.
					il.displayImage("file://" + imageUri, imageView, Constant.GALLERY_OPTIONS);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent newIntent = new Intent(NewMessageBottomBarActivity.this, ImageDetailsActivity.class);
							imageAttachments = getImageAttachments(attachments);
							ArrayList<ImageUrl> urls = new ArrayList<ImageUrl>();
							int pos = generateImageUrlsForWorkMessage(imageAttachments, "file://" + imageUri,
									urls);
							newIntent.putExtra("image_position", pos);
							newIntent.putExtra("intent_key_to_image_details", true);
							newIntent.putExtra("image_urls", urls);
							newIntent.putExtra(INTENT_KEY_CANCELABLE, true);
							startActivityForResult(newIntent, Constant.IMAGE_PIC_GALLERY);
						}
					});

					ImageView deleteButton = (ImageView) ll.findViewById(R.id.del_btn);
					deleteButton.setOnClickListener(new OnAttachementDeleteClickListener(uploadFileWrapper));

					onSelectedFile(ll);
				}
			}
			break;
		case Constant.VIDEO_CAPTURE:
			// The recorder returns the video path and a separate thumbnail path; without a video
			// path nothing is added.
			String videoFilePath = data.getStringExtra("send_file_path");
			if (videoFilePath != null) {
				// An oversize video returns from onActivityResult, not just from the case.
				if (WBSysUtils.checkAttachementSize(this, videoFilePath) != 0) {
					WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
					return;
				}
				String thumbail_path = data.getStringExtra("thumbail_path");
				final UploadFile file = new UploadFile(new File(videoFilePath));
				file.setFileName(System.currentTimeMillis() + videoFilePath.substring(videoFilePath.lastIndexOf(".")));
				file.setFileType(FileType.VIDEO);
				file.setImageUris("file://" + videoFilePath);
				file.setImageThumbnailUris("file://" + thumbail_path);
				final UploadFileWrapper uploadFileWrapper = new UploadFileWrapper(file);
				// Only videos count toward the non-WiFi confirmation total.
				upLoadFileLimitSize += uploadFileWrapper.getFileLength();
				attachments.add(uploadFileWrapper);
				RelativeLayout ll = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
				final ImageView imageView = (ImageView) ll.findViewById(R.id.attach_icon);
				// 使用录制时生成的缩略图显示视频
				il.displayImage("file://" + thumbail_path, imageView);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent mIntent = new Intent(NewMessageBottomBarActivity.this, ConversationMessageRecordPreviewActivity.class);
						mIntent.putExtra("previewFilePath", videoFilePath);
						mIntent.putExtra(INTENT_KEY_CANCELABLE, true);
						mIntent.putExtra(INTENT_KEY_FILE_INDEX, attachments.indexOf(file));
						startActivityForResult(mIntent, Constant.VIDEO_PLAY);
					}
				});
				ImageView deleteButton = (ImageView) ll.findViewById(R.id.del_btn);
				deleteButton.setOnClickListener(new OnAttachementDeleteClickListener(uploadFileWrapper));
				onSelectedFile(ll);
			}
			break;
		case Constant.VIDEO_PIC:
			String[] videopaths = data.getStringArrayExtra("all_path");
			for (String allpath : videopaths) {
				// Uri.fromFile gives a "file" URI, which isDocumentUri does not recognise, so the
				// final else branch normally applies and videoPath is the URI's path.
				Uri videoUri = Uri.fromFile(new File(allpath));
				if (videoUri != null) {
					String videoPath = null;
					Bitmap bitmap = null;

					// DocumentsContract exists only from KitKat on, so document URIs are resolved
					// only there.
					final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
					if (isKitKat && DocumentsContract.isDocumentUri(this, videoUri)) {
						// ExternalStorageProvider
						if ("com.android.externalstorage.documents".equals(videoUri.getAuthority())) {
							final String docId = DocumentsContract.getDocumentId(videoUri);
							// A document id has the form "type:rest"; for example
							// "primary:Movies/v.mp4" yields type "primary" and a path of the
							// configured SD card folder + "/Movies/v.mp4".
							final String[] split = docId.split(":");
							final String type = split[0];

							if ("primary".equalsIgnoreCase(type)) {
								String sdcardFolder = MXKit.getInstance().getKitConfiguration().getSdCardFolder();
								videoPath = sdcardFolder + "/" + split[1];
							}
						}
						// DownloadsProvider
						else if ("com.android.providers.downloads.documents".equals(videoUri.getAuthority())) {

							final String id = DocumentsContract.getDocumentId(videoUri);
							// The downloads document id is parsed as a long row id and appended to
							// the public downloads URI before the "_data" lookup.
							final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
									Long.valueOf(id));

							videoPath = getDataColumn(this, contentUri, null, null);
						}
						// MediaProvider
						else if ("com.android.providers.media.documents".equals(videoUri.getAuthority())) {
							final String docId = DocumentsContract.getDocumentId(videoUri);
							final String[] split = docId.split(":");

							final String selection = "_id=?";
							// A media document id such as "video:42" becomes the selection _id=42
							// in the external video table.
							final String[] selectionArgs = new String[] { split[1] };

							videoPath = getDataColumn(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
						}
					} else {
						if ("content".equalsIgnoreCase(videoUri.getScheme())) {
							videoPath = getDataColumn(this, videoUri, null, null);
						} else if ("file".equalsIgnoreCase(videoUri.getScheme())) {
							videoPath = videoUri.getPath();
						}
					}

					if (videoPath != null && !"".equals(videoPath)) {
						if (WBSysUtils.checkAttachementSize(this, videoPath) != 0) {
							WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
							// An oversize video returns, abandoning the remaining paths in this
							// batch.
							return;
						}
						// The thumbnail is built only for a resolved, size-checked path; otherwise
						// bitmap stays null.
						bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					}
					// A null bitmap covers both an unresolved path and an unreadable video; the
					// toast is shown and the rest of the batch is dropped.
					if (bitmap == null) {
						WBSysUtils.toast(this, getString(R.string.mx_toast_video_read_fail_send_fail), Toast.LENGTH_SHORT);
						return;
					}

					// videoPath is non-null here because bitmap can only be set after videoPath
					// was checked.
					final UploadFile file = new UploadFile(new File(videoPath));
					// Picked videos get no image URIs; their preview uses the resolved path
					// captured in path below.
					file.setFileName(System.currentTimeMillis() + videoPath.substring(videoPath.lastIndexOf(".")));
					file.setFileType(FileType.VIDEO);
					UploadFileWrapper uploadFileWrapper = new UploadFileWrapper(file);
					upLoadFileLimitSize += uploadFileWrapper.getFileLength();
					attachments.add(uploadFileWrapper);
					RelativeLayout ll = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
					ImageView imageView = (ImageView) ll.findViewById(R.id.attach_icon);
					imageView.setImageBitmap(bitmap);
					final String path = videoPath;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(NewMessageBottomBarActivity.this, ConversationMessageRecordPreviewActivity.class);
							mIntent.putExtra("previewFilePath", path);
							mIntent.putExtra(INTENT_KEY_CANCELABLE, true);
							mIntent.putExtra(INTENT_KEY_FILE_INDEX, attachments.indexOf(file));
							startActivityForResult(mIntent, Constant.VIDEO_PLAY);
						}
					});

					ImageView deleteButton = (ImageView) ll.findViewById(R.id.del_btn);
					deleteButton.setOnClickListener(new OnAttachementDeleteClickListener(uploadFileWrapper));

					onSelectedFile(ll);
				}
			}
			break;
		case Constant.ADD_AT: {
			// The contact chooser's result is passed straight to the subclass.
			ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
			onSelectedContact(contactsResult.getPersonResult());
		}
			break;
		case Constant.AUDIO_CAPTURE:
		case Constant.AUDIO_PIC: {
			Uri uri = data.getData();
			if (uri != null) {
				String fileName = uri.toString();
				if (fileName.startsWith("content:")) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						// The "_data" column is taken as the file path. A missing column or
						// file then ends the request silently below.
						int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
						fileName = dataIndex >= 0 ? cursor.getString(dataIndex) : fileName;
						cursor.close();
					}
				} else if (fileName.startsWith("file://")) {
					fileName = fileName.replace("file://", "");
					fileName = Uri.decode(fileName);
				}
				File file = new File(fileName);
				// A path that does not exist ends the request with no message.
				if (!file.exists())
					return;
				if (WBSysUtils.checkAttachementSize(this, fileName) != 0) {
					WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
					return;
				}
				UploadFile uploadFile = new UploadFile(file);
				uploadFile.setFileName(System.currentTimeMillis() + fileName.substring(fileName.lastIndexOf(".")));
				uploadFile.setFileType(FileType.AUDIO);
				final UploadFileWrapper uploadFileWrapper = new UploadFileWrapper(uploadFile);
				attachments.add(uploadFileWrapper);
				RelativeLayout ll = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
				ImageView imageView = (ImageView) ll.findViewById(R.id.attach_icon);
				// Audio gets a fixed icon and no preview click, only a delete button.
				imageView.setImageResource(R.drawable.mx_audio_icon);
				ImageView deleteButton = (ImageView) ll.findViewById(R.id.del_btn);
				deleteButton.setOnClickListener(new OnAttachementDeleteClickListener(uploadFileWrapper));
				onSelectedFile(ll);
			}
		}
			break;
		case Constant.IMAGE_PIC_GALLERY: {
			// This position indexes imageAttachments and is mapped back to attachments before
			// removal; with attachments [video, imgA, imgB], position 1 is imgB and
			// onUnSelectedFile receives 2.
			int removePosition = data.getIntExtra(IMAGE_REMOVE_POSITION, -1);
			if (removePosition != -1) {
				UploadFileWrapper wrapper = imageAttachments.get(removePosition);
				int position = attachments.indexOf(wrapper);
				attachments.remove(wrapper);
				imageAttachments.remove(wrapper);
				onUnSelectedFile(position);
			}
		}
			break;
		case Constant.VIDEO_PLAY: {
			// Unlike IMAGE_PIC_GALLERY, this position is used directly as an index into attachments,
			// which is the value sent as INTENT_KEY_FILE_INDEX.
			int removePosition = data.getIntExtra(IMAGE_REMOVE_POSITION, -1);
			if (removePosition != -1) {
				// The int argument selects List.remove(int), removing by index rather than by
				// object.
				attachments.remove(removePosition);
				onUnSelectedFile(removePosition);
			}
		}
			break;
		}
	}

	/**
	 * Queries only the "_data" column and returns its value from the first row, or null when the
	 * cursor is null or empty; the cursor is closed in every case, and getColumnIndexOrThrow
	 * throws if the provider lacks the column.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	protected ArrayList<String> addPrefixForImage(ArrayList<String> imageUrls) {
		ArrayList<String> sources = new ArrayList<String>();
		for (String imgUrl : imageUrls) {
			sources.add("file://" + imgUrl);
		}
		return sources;
	}

	/**
	 * Bound to one wrapper rather than to a fixed index, so it still removes the right entry after
	 * earlier attachments have shifted the list.
	 */
	public class OnAttachementDeleteClickListener implements View.OnClickListener {

		private UploadFileWrapper fileInfo;

		public OnAttachementDeleteClickListener(UploadFileWrapper fileInfo) {
			this.fileInfo = fileInfo;
		}

		@Override
		public void onClick(View v) {
			// The index is taken before removal so the subclass learns which view to drop; if the
			// wrapper was already removed elsewhere this is -1 and that value is passed on.
			int position = attachments.indexOf(fileInfo);
			attachments.remove(fileInfo);
			onUnSelectedFile(position);
			// Only videos were added to the size total, so only videos are subtracted.
			if (fileInfo.getUploadFile() != null && fileInfo.getUploadFile().getFileType() == FileType.VIDEO) {
				upLoadFileLimitSize -= fileInfo.getFileLength();
			}
		}
	}

	public void uploadAttach(final boolean hasNoAttach) {
		final ArrayList<String> filesIds = new ArrayList<String>();
		// With nothing to upload, success is reported at once with an empty list, to which
		// uploadAttachSuccess still adds the selected files' ids.
		if (hasNoAttach || attachments == null || (attachments != null && attachments.size() == 0)) {
			uploadAttachSuccess(filesIds);
			return;
		}

		// 检查当前网络类型
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isNetOkay = WBSysUtils.isNetworkConnected(this);

		// When offline only a toast is shown and uploadAttachSuccess is never called, so the
		// caller gets no completion.
		if (!isNetOkay) {
			// 提示无网络
			WBSysUtils.toast(this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
		} else {
			// Stays 0 when the config string is empty, so then any video on a non-WiFi connection
			// triggers the confirmation; a non-numeric value makes parseInt throw.
			int limitSize = 0;
			// WiFi counts only when it is both available and fully connected.
			boolean isWifiAvailable = wifiNetInfo.isAvailable() && wifiNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
			String limitSizeText = ResourceUtil.getConfString(this, "mx_down_file_size_limit");
			if (!TextUtils.isEmpty(limitSizeText)) {
				limitSize = Integer.parseInt(limitSizeText);
			}
			// Example: with a limit of 100 and a video total of 150 off WiFi, the dialog appears;
			// its confirm button continues the upload, and the other button has no listener, so
			// nothing is uploaded.
			if (!isWifiAvailable && upLoadFileLimitSize > limitSize) {
				final Resources res = getResources();
				// 非 WiFi 且视频超过限制时先让用户确认
				WBSysUtils.showSystemDialog(NewMessageBottomBarActivity.this, res.getString(R.string.mx_system_tip), res
						.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadAttach(filesIds);
					}
				}, null, true);
			} else {
				uploadAttach(filesIds);
			}

		}
	}

	private void uploadAttach(final ArrayList<String> filesIds) {
		// The dialog's progress runs 0 to 100 and back-press cannot close it; only its cancel
		// listener dismisses it and stops the service.
		progressDialog = new FullScreenProgressDialog(this, R.style.dialog);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setOnUploadCancelListener(new FullScreenProgressDialog.OnUploadCancelListener() {

			@Override
			public void onCancel() {
				progressDialog.dismiss();
				service.stopUpload();
			}
		});

		// Sets each wrapper's status from how far it got: a start index of 0 means not started, a
		// partial one means resuming, and a wrapper whose start index has reached its length keeps
		// its current status.
		for (int i = 0; i < attachments.size(); i++) {
			if (attachments.get(i).getStartIndex() == 0) {
				attachments.get(i).updateStatus(UploadFileWrapper.UPLOAD_STATUS_NOT_START);
			} else if (attachments.get(i).getStartIndex() < attachments.get(i).getFileLength()) {
				attachments.get(i).updateStatus(UploadFileWrapper.UPLOAD_STATUS_UPLOADING);
			}
		}

		// Progress and failure callbacks are posted to the main looper before touching views;
		// onComplete is not posted, so its dismissal and uploadAttachSuccess run on whichever
		// thread delivers it.
		service.uploadAttachments(this, attachments, new HttpFileUploader.UploadUiCallback() {
			@Override
			public void onProgress(final UploadFileWrapper file, final int globalProgress, final String indicator) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						updateFileProgress(file);
						// globalProgress is shown against the dialog's maximum of 100.
						progressDialog.setProgress(globalProgress);
						progressDialog.setIndicator(indicator);
					}
				});

			}

			@Override
			public void onFail(UploadFileWrapper file, final MXError error) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A failure dismisses the dialog and reports the error;
						// uploadAttachSuccess is not called.
						WBSysUtils.toast(NewMessageBottomBarActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
						progressDialog.dismiss();
					}
				});
			}

			@Override
			public void onComplete(ArrayList<String> fileArray, List<UploadFileWrapper> attachments) {

				// Server ids are added to the same list that uploadAttachSuccess then extends with
				// the selected files' ids.
				filesIds.addAll(fileArray);

				progressDialog.dismiss();
				uploadAttachSuccess(filesIds);
			}
		});
	}

	/**
	 * Appends to the given list in place rather than returning a new one.
	 */
	public void uploadAttachSuccess(ArrayList<String> filesIds) {
		for (FilePO selectedFile : selectedFiles) {
			filesIds.add("uploaded_file:" + String.valueOf(selectedFile.getId()));
		}
	}

	/**
	 * Returns a new list of the image wrappers in their original order; the argument is not
	 * modified.
	 */
	protected List<UploadFileWrapper> getImageAttachments(List<UploadFileWrapper> attachments) {
		List<UploadFileWrapper> images = new ArrayList<UploadFileWrapper>();
		for (UploadFileWrapper uploadFile : attachments) {
			if (uploadFile.getUploadFile().getFileType() == FileType.IMAGE) {
				images.add(uploadFile);
			}
		}
		return images;
	}

	/**
	 * Appends one ImageUrl per image and returns the index of the wrapper whose thumbnail URI
	 * equals selectUri, the last match if several, or 0 when none match or the list is empty. The
	 * index counts every wrapper, so it equals the position in normalUrls only when the list holds
	 * images alone, as getImageAttachments provides. The thumbnail URL is taken from getImageUris
	 * and the normal URL from the thumbnail URI, falling back to getImageUris when that is empty.
	 */
	protected int generateImageUrlsForWorkMessage(List<UploadFileWrapper> wrappers, String selectUri, ArrayList<ImageUrl> normalUrls) {
		int position = 0;
		if (wrappers == null || wrappers.isEmpty())
			return position;
		int size = wrappers.size();
		for (int i = 0; i < size; i++) {
			UploadFileWrapper wrapper = wrappers.get(i);
			UploadFile uploadFile = wrapper.getUploadFile();
			if (uploadFile.getFileType() == FileType.IMAGE) {
				ImageUrl imageUrl = new ImageUrl();
				String normalUri = uploadFile.getImageThumbnailUris();
				imageUrl.setThumbnailUrl(uploadFile.getImageUris());
				if (normalUri != null && !"".equals(normalUri)) {
					imageUrl.setNormalUrl(normalUri);
					if (normalUri.equals(selectUri)) {
						position = i;
					}
				} else {
					imageUrl.setNormalUrl(uploadFile.getImageUris());
				}
				normalUrls.add(imageUrl);
			}
		}
		return position;
	}

	@Override
	abstract public void onSelectedFile(View attachedView);

	/**
	 * Receives the index the attachment had in attachments just before it was removed.
	 */
	public abstract void onUnSelectedFile(int position);

	@Override
	abstract public void onSelectedContact(List<WBPersonPO> selectedContact);

	/**
	 * Called on the main thread for each progress report, before the dialog's progress is updated.
	 */
	public abstract void updateFileProgress(UploadFileWrapper progressWrapper);

	public abstract void updateFileComplete();

	/**
	 * Returns the live list itself, so changes made through it change this activity's attachments.
	 */
	public List<UploadFileWrapper> getAttachments() {
		return attachments;
	}

}
