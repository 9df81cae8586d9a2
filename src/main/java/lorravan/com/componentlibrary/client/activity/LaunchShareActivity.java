/*
 * Receives content that other apps share into this one and hands it to chat sharing. onResume
 * sorts the incoming intent by action, scheme and MIME type into text, links, single or multiple
 * streams, file paths or a custom share payload; single streams are first copied into the app's
 * external files directory. Each handler stores its payload on the MXContext singleton through
 * setHoldedShareContent and then calls startShare with a mode number. startShare reads that
 * payload back and casts it to the type its mode expects, so the stored object and the mode must
 * match. Before sharing, startShare may open a login, gesture or password screen instead.
 */
package lorravan.com.componentlibrary.client.activity;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.client.RootActivity;
import com.welbefen.kit.internal.core.MXContext;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.proxy.activity.ZWLoginActivity;
import lorravan.com.componentlibrary.unit.BackgroundDetector;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LaunchShareActivity extends RootActivity {

	static boolean isSharedTextAnUrl(String sharedText) {
		if (Patterns.WEB_URL.matcher(sharedText).matches()
				|| Pattern.matches("magnet:\\?xt=urn:btih:.*?", sharedText)
				|| sharedText.contains("http")
				|| sharedText.contains("https"))
			return true;
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, before the intent is read; with no connection the
		// activity toasts and finishes without handling anything.
		if (!Utils.checkConnectState(this)) {
			Utils.toast(this, getString(R.string.error_no_network), Toast.LENGTH_SHORT);
			finish();
			return;
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		String scheme = intent.getScheme();


		// Nothing is handled when either the MIME type or the action is null, so an intent
		// carrying only a data URI and no type is ignored.
		if (type != null && action != null) {
			try {
				// ACTION_SEND is tested before the scheme branches, so a send intent never reaches
				// them; when both text and a stream extra are present, the text wins.
				if (Intent.ACTION_SEND.equals(action)) {

					String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

					Uri sharedStreamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (sharedText != null) {
						if (isSharedTextAnUrl(sharedText)) {
							handleSendLink(Uri.parse(sharedText));
						} else {
							String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
							if (subject == null)
								subject = intent.getStringExtra(Intent.EXTRA_TITLE);
							// Subject, or title as a fallback, becomes the saved file name with
							// ".txt" appended; with neither extra present the name stays null.
							if (subject != null) {
								// use of .txt is not very smart, but we do what we can
								subject += ".txt";
							}
							InputStream textStream = new ByteArrayInputStream(sharedText.getBytes(StandardCharsets.UTF_8));

							promptNameAndSave(textStream, subject);
						}
					} else if (sharedStreamUri != null) {
						// Image streams are copied and then shared as an image if their extension
						// matches; any other type goes straight to handleUnKnow, which reads the
						// same stream extra itself.
						if (type.startsWith("image/")) {
							String title = intent.getStringExtra(Intent.EXTRA_TITLE);
							handleContentUri(sharedStreamUri, title);
						} else {
							//文件类型传递进来
							handleUnKnow(intent, null);
						}
					} else {
						showErrorDialogAndQuit("Send action without content - nothing to save.");
					}
				} else if ((ContentResolver.SCHEME_CONTENT.equals(scheme))) {
					// handle content:// URI, throwing away any mime type
					String title = intent.getStringExtra(Intent.EXTRA_TITLE);
					// Reached only for non-SEND actions whose data URI uses the content scheme.
					handleContentUri(intent.getData(), title);
				} else if ((ContentResolver.SCHEME_FILE.equals(scheme))) {
					// handle file:// URI
					String path = intent.getData().getPath();
					File file = new File(path);
					try {
						promptNameAndSave(new FileInputStream(file), file.getName());
					} catch (FileNotFoundException e) {
						showErrorDialogAndQuit("Cannot open file: " + e.getMessage() + ".");
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
					if (type.startsWith("image/")) {
						handleSendMultipleImages(intent);
					} else {
						handleSendMultipleFiles(intent);
					}

				} else if ("com.welbefen.intent.action.SHARE".equals(action) || "com.welbefen.intent.action.share.CHAT".equals(action)) {
					// The custom share actions are only acted on when the type is exactly
					// "application/mx-share".
					if ("application/mx-share".equals(type)) {
						handleMXShare(intent);
					}

				}
			} catch (Exception e) {
				// Exceptions are only logged, and this path does not finish the activity.
				e.printStackTrace();
			}
		}
	}

    /**
     * 多文件分享
     */
	private void handleSendMultipleFiles(Intent intent) {
		ArrayList<Uri> multi = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		boolean isPhoto = true;
		ArrayList<Uri> shareList = new ArrayList<>();
		for (Uri uri : multi) {
			if (uri.toString().startsWith("content://")) {
				String uriStr = uri.toString();
				Uri contentUri = Uri.parse(uriStr);
				String[] projection = {MediaStore.Files.FileColumns.MIME_TYPE};
				Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
					if (mimeType.startsWith("image/")) {
						shareList.add(uri);

					}
				}
			} else if (uri.toString().startsWith("file://")) {
				try {
					String uriPath = URLDecoder.decode(uri.toString().replaceAll("file://", ""), "UTF-8");
					File file = new File(uriPath);
					if (file.exists()) {
						shareList.add(uri);
						isPhoto = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Whether or not anything was kept, the activity finishes afterwards.
		if (shareList.isEmpty()) {
			Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
		} else {
			MXContext.getInstance().setHoldedShareContent(shareList);

			if (isPhoto) {
				startShare(2);
			} else {
				startShare(12);
			}
		}
		finish();
	}


	/**
	 * The intent's own EXTRA_STREAM takes precedence over the content argument, so the argument is
	 * only used when the intent carries no stream. The result is shared in mode 9 as a plain path
	 * string, not as a Uri.
	 */
	private void handleUnKnow(Intent intent, Uri content) {
		//先从流里面获取
		Uri sharedStreamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (sharedStreamUri == null) {
			sharedStreamUri = content;
		}
		if (sharedStreamUri != null) {

			try {
				if (sharedStreamUri.toString().startsWith("content://")) {
					// DATA holds a filesystem path for the content entry; the file must exist on
					// disk for the share to start.
					String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME};
					Cursor cursor = getContentResolver().query(sharedStreamUri, projection, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
						File file = new File(filePath);
						if (file.exists()) {
							MXContext.getInstance().setHoldedShareContent(filePath);
							startShare(9);
						} else {
							Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
						}
					} else {
						Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
					}

				} else if (sharedStreamUri.toString().startsWith("file://")) {
					// Same decoding as for multiple files: prefix removed, then percent-escapes
					// resolved, so the path can be checked with File.exists.
					String sharedPath = sharedStreamUri.toString().replaceAll("file://", "");
					sharedPath = URLDecoder.decode(sharedPath, "UTF-8");
					File file = new File(sharedPath);
					if (file.exists()) {
						MXContext.getInstance().setHoldedShareContent(sharedPath);
						startShare(9);
					} else {
						Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
		}
		// Finishes in every case, including after a failed lookup.
		finish();
	}

	/*
    将流按文件名保存，并根据扩展名按图片或文件分享
     */
	private void promptNameAndSave(final InputStream stream, final String name) {
		// saveStreamWithName has already shown an error dialog when it returns null, and that
		// dialog finishes the activity, so nothing more is done here.
		File file = saveStreamWithName(stream, name);
		if (file == null)
			return;
		String fileToMXPath = file.getAbsolutePath();
		Uri uri = Uri.parse("file://" + fileToMXPath);


		// Extensions are compared case-sensitively: "photo.jpg" is shared as an image in mode 1,
		// while "photo.JPG" falls to the default branch and is handled as a file.
		String type = getFileType(fileToMXPath);
		switch (type) {
			case "bmp":
			case "gif":
			case "jp2":
			case "jpg":
			case "mbm":
			case "png":
			case "exif":
			case "jpeg":
			case "tiff":
			case "wbmp":
				handleSendImage(uri, 1);
				break;
			default:
				handleUnKnow(getIntent(), uri);
		}
	}

	/**
	 * Takes the text after the last dot in the whole path, so "/a/b.png" gives "png", "/a/b" gives
	 * "", and "/a.b/c" gives "b/c".
	 */
	private String getFileType(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		int lastDot = filePath.lastIndexOf('.');
		if (lastDot > -1) {
			return filePath.substring(lastDot + 1);
		}
		return "";
	}

	/**
	 * Prefers the provider's DISPLAY_NAME and falls back to the intent title; the cursor is closed
	 * in the finally block before the stream is opened, and any failure ends in the error dialog.
	 */
	private void handleContentUri(Uri contentUri, String title) {
		String name = null;
		try {
			String[] projection = {OpenableColumns.DISPLAY_NAME};
			Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (nameIndex >= 0)
						name = cursor.getString(nameIndex);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (name == null)
				name = title;
			InputStream stream = getContentResolver().openInputStream(contentUri);
			promptNameAndSave(stream, name);
		} catch (Exception e) {
			showErrorDialogAndQuit("Unable to handle shared content:\n\n" + e.getMessage());
		}
	}

	private void handleSendLink(Uri contentUri) {
		try {
			ShareLink chatShareData = new ShareLink();
			if (contentUri != null) {
				String sharedString = contentUri.toString();
				//分享的链接需要进行容错处理
				int lastHttps = sharedString.lastIndexOf("https");
				if (lastHttps != -1) {
					String title = sharedString.substring(0, lastHttps);
					sharedString = sharedString.substring(lastHttps);
					chatShareData.setTitle("" + title);
					chatShareData.setUrl(sharedString);
				} else {
					chatShareData.setTitle("分享链接");
					chatShareData.setUrl(contentUri.toString());
				}

				MXContext.getInstance().setHoldedShareContent(chatShareData);
				startShare(14);
			} else {
				Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			showErrorDialogAndQuit("Unable to handle shared content:\n\n" + e.getMessage());
		}
		finishWithAnimation();

	}

    /**
     * Saves the given InputStream to a file in the app's external files directory, using the given
     * (URL-decoded) name.
     *
     * @return The created file, or null on error
     */
	public File saveStreamWithName(InputStream inputStream, String name) {
		// Returns null after an IOException, having shown the error dialog; other exceptions are
		// not caught here and reach the caller.
		File saveDir = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator);
		if (saveDir.exists())
            saveDir.delete();
		try {
			saveDir.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// The name is URL-decoded before the file is built, so escaped separators turn into
			// real ones; the canonical-path check below then rejects any name that resolves
			// outside the save directory, such as "..%2Fx".
			name = URLDecoder.decode(name, "UTF-8");
			File outputFile = new File(saveDir, name);
			String basePath = saveDir.getCanonicalPath();
			// The trailing separator keeps a sibling directory whose name merely starts with the
			// base name from passing the prefix test.
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (!outputFile.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + name);
			}
			FileOutputStream output = new FileOutputStream(outputFile);
			try {
				byte[] buffer = new byte[4 * 1024];
				int read;

				// Copies in 4 KB chunks until read returns 0 or -1; the output is closed in the
				// finally block even when a write fails.
				while ((read = inputStream.read(buffer)) > 0) {
					output.write(buffer, 0, read);
				}
				return outputFile;
			} finally {
				output.close();
			}
		} catch (IOException e) {
			showErrorDialogAndQuit("Error saving file:\n\n" + e);
			return null;
		}
	}

	/**
	 * Both dismissing the dialog and pressing OK finish the activity, so every error path that
	 * reaches here ends the share flow.
	 */
	void showErrorDialogAndQuit(String msg) {
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finishWithAnimation();
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithAnimation();
					}
				})
				.show();
	}


	/**
	 * Stores the Uri itself, so shareType must be a mode that casts the payload to Uri;
	 * promptNameAndSave passes 1.
	 */
	private void handleSendImage(Uri imageUri, int shareType) {
		if (imageUri != null) {
			MXContext.getInstance().setHoldedShareContent(imageUri);
			startShare(shareType);
		} else {
			Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
		}
		finishWithAnimation();
	}

	private void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The list is held and shared in mode 2 as is; its entries are not checked for scheme or
		// MIME type.
		if (imageUris != null && !imageUris.isEmpty()) {
			MXContext.getInstance().setHoldedShareContent(imageUris);
			startShare(2);
		} else {
			Utils.toast(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
		}
		finish();
	}

	/**
	 * With no current user, the login screen receives the mode so sharing can resume after login;
	 * the held payload stays in MXContext. With a user, the order is: gesture lock enabled, then
	 * the background lock view, then the password entry check, and only if none applies is the
	 * share done directly. The background lock intent is given no mode.
	 */
	private void startShare(int shareMode) {
		MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();

		if (currentUser != null) {
			boolean needShowPwdEntry = MXKit.getInstance().needShowPwdEntry(this, currentUser.getLoginName());
			if (PreferenceUtils.isGesturePwdEnable(this,currentUser.getLoginName())){
				Intent intent = new Intent(this, GesturePasswordActivity.class);
				intent.putExtra("start_type_app2app", true);
				intent.putExtra("app2app_data_type", shareMode);
				startActivity(intent);
			}else if(BackgroundDetector.getInstance().isGestureZWPwdViewEnabled()){
				Intent intent = new Intent(this, ZWLoginActivity.class);
				intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}else if (needShowPwdEntry) {
				MXKit.getInstance().showPasswordEntry(this, currentUser.getLoginName(), -1, shareMode);
			} else {
				// Each mode casts the held payload to one type: 1 Uri, 14 ShareLink, 2 and 12 List
				// of Uri, 9 and 0 String; a mismatched payload throws ClassCastException, and
				// unknown modes do nothing.
				switch (shareMode) {
					case 0:
						String sharedText = (String) MXContext.getInstance().getHoldedShareContent();
						MXAPI.getInstance(this).shareTextToChat(this, sharedText);
						break;
					case 1:
						Uri imageUri = (Uri) MXContext.getInstance().getHoldedShareContent();
						MXAPI.getInstance(this).shareImageToChat(this, imageUri);
						break;
					case 14:
						ShareLink chatShareData = (ShareLink) MXContext.getInstance().getHoldedShareContent();
						MXAPI.getInstance(this).shareToChat(this, chatShareData);
						break;
					case 2:
						List<Uri> shareList = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
						MXAPI.getInstance(this).shareImagesToChat(this, shareList);
						break;
					case 9:
						String sharedFile = (String) MXContext.getInstance().getHoldedShareContent();
						MXAPI.getInstance(this).shareFileToChat(this, sharedFile);
						break;
					case 12:
						List<Uri> shareFileList = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
						MXAPI.getInstance(this).shareFilesToChat(this, shareFileList);
						break;

					default:
						break;
				}
			}
		}
		else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("start_type_app2app", true);
			intent.putExtra("app2app_data_type", shareMode);
			startActivity(intent);
		}
	}

	private void handleMXShare(Intent intent) {
		if (MXAPI.getInstance(this).currentUser() != null) {
			String title = intent.getStringExtra("com.welbefen.intent.action.data.share.TITLE");
			String link = intent.getStringExtra("com.welbefen.intent.action.data.share.URL");
			String desc = intent.getStringExtra("com.welbefen.intent.action.data.share.DESCRIPTION");
			String thumbnailUrl = intent.getStringExtra("com.welbefen.intent.action.data.share.THUMBNAIL_URL");

			String appName = intent.getStringExtra("com.welbefen.intent.share.APP_NAME");
			String appId = intent.getStringExtra("com.welbefen.intent.share.APP_ID");

			// -1 stands for an absent extra for both ids, and each check below tests against it.
			int conversationId = intent.getIntExtra("com.welbefen.intent.share.CONVERSATION_ID", -1);
			int fileId = intent.getIntExtra("com.welbefen.intent.share.FILE_ID", -1);

			final ShareLink chatShareData = new ShareLink();
			chatShareData.setTitle(title);
			chatShareData.setThumbnail(thumbnailUrl);
			chatShareData.setUrl(link);
			chatShareData.setDesc(desc);
            if (!TextUtils.isEmpty(appId)) {//带内链的分享用来打开指定的应用
                StringBuilder appUrlBuilder = new StringBuilder();
                appUrlBuilder.append("launchApp://")
                        .append(appId);

                if (fileId != -1) {//带文件ID
                    appUrlBuilder.append("?").append("file_id=")
                            .append(fileId);
                }
                chatShareData.setAppUrl(appUrlBuilder.toString());
            }

            if (conversationId != -1) {
				MXAPI.getInstance(this).shareToChatAuto(this, chatShareData, conversationId, new MXJsonCallBack() {
					@Override
					public void onFail(MXError mxError) {
					}

					@Override
					public void onLoading() {

					}

					@Override
					public void onResult(String result) {
					}

					@Override
					public void onSuccess() {
					}
				});
            } else {
                MXAPI.getInstance(this).shareToChat(this, chatShareData, appName, true);
            }
		} else {
			Intent intent1 = new Intent(this, LoginActivity.class);
			intent1.putExtra("start_type_app2app", true);
			startActivity(intent1);
		}
		finish();
	}



}
