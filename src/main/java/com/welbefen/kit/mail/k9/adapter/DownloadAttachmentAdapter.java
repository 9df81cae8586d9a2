/*
 * Shows the attachments of one mail message as list rows and lets the user download and open them.
 * A row counts as downloaded only when two checks pass: a copy exists in a folder named after the
 * message uid, and the attachment provider can open the stored body. Such rows get a video or
 * picture thumbnail, or else a type icon; other rows get a download icon. Tapping a pending row
 * starts an asynchronous load through the MessagingController and polls MimeUtility for progress
 * with a single shared Timer. writeFile copies the provider content into the message folder, then
 * attachmentSaved records it in FileDBService and the copy is opened.
 */
package com.welbefen.kit.mail.k9.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.controller.MessagingListener;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

/**
 * The attachment list is held by reference, not copied, so getCount and getItem always read
 * whatever list was passed in last.
 */
public class DownloadAttachmentAdapter extends BaseAdapter {
	private List<LocalAttachmentBodyPart> mAttachmentLists;
	private Context mContext;
	private Message mSourceMessage = null;
	private Account mAccount;
	private MessagingController mController;
	private HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
	private MessagingListener mListener;
	/**
	 * Declared byte size of the attachment bound most recently in getView, or 0 when unknown; the
	 * polling task compares progress against this field on every tick.
	 */
	private int size = 0;
	/**
	 * Viewing MIME type of the row bound most recently in getView; showFile reads it only in its
	 * error log.
	 */
	private String contentType;
	/**
	 * Only one timer reference is kept. Starting a second download cancels the first one's timer
	 * before replacing it; writeFile, attachmentSaved, attachmentNotSaved and a saveFile that
	 * cannot start cancel the one currently referenced.
	 */
	private Timer timer;

	/**
	 * The listener is handed to every loadAttachment call, and the message supplies the uid used
	 * to build the attachment folder path.
	 */
	public DownloadAttachmentAdapter(Context context, Message message, Account mAccount, MessagingController controller, MessagingListener listener, List<LocalAttachmentBodyPart> mAttachmentLists) {
		mContext = context;
		this.mAttachmentLists = mAttachmentLists;
		mSourceMessage = message;
		this.mAccount = mAccount;
		this.mController = controller;
		this.mListener = listener;
	}

	public List<LocalAttachmentBodyPart> getmAttachmentLists()
	{
		return mAttachmentLists;
	}

	public void setmAttachmentLists(List<LocalAttachmentBodyPart> mAttachmentLists)
	{
		this.mAttachmentLists = mAttachmentLists;
	}

	public Message getmSourceMessage()
	{
		return mSourceMessage;
	}

	public void setmSourceMessage(Message mSourceMessage)
	{
		this.mSourceMessage = mSourceMessage;
	}

	public Account getmAccount()
	{
		return mAccount;
	}

	public void setmAccount(Account mAccount)
	{
		this.mAccount = mAccount;
	}

	public HashMap<String, Integer> getHashMap()
	{
		return hashMap;
	}

	public void setHashMap(HashMap<String, Integer> hashMap)
	{
		this.hashMap = hashMap;
	}

	@Override
	public int getCount()
	{
		return mAttachmentLists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mAttachmentLists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Item ids are simply list positions.
		return position;
	}

	/**
	 * Kept in each row's tag so that recycled rows reuse their child views instead of looking them
	 * up again.
	 */
	class ViewHolder
	{
		public TextView mIvAttachmentSize;
		public TextView attachmentInfo;
		public TextView attachmentDownloadInfo;
		public ImageView mIvAttachmentIcon;
		public ImageView mIvThumbnail;
		public ImageView mIvThumbnailVideo;
		public RelativeLayout mRlFileBg;
		public RelativeLayout mRlAttachInfo;
		public ImageButton mBtnDelete;
		public ProgressBar mProgressBar;
	}

	/**
	 * Every visibility and background is reset before the branches below, because a recycled
	 * convertView may still show the thumbnail or layout of another attachment.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.mx_mail_message_compose_file_attachment, null);

			viewHolder.mIvThumbnail = (ImageView) view.findViewById(R.id.attachment_thumbnail);
			viewHolder.mIvThumbnailVideo = (ImageView) view.findViewById(R.id.attachment_thumbnail_video);
			viewHolder.mIvAttachmentSize = (TextView) view.findViewById(R.id.attachment_download_size);
			viewHolder.attachmentInfo = (TextView) view.findViewById(R.id.attachment_info);
			viewHolder.attachmentDownloadInfo = (TextView) view.findViewById(R.id.attachment_download_info);
			viewHolder.mIvAttachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
			viewHolder.mRlFileBg = (RelativeLayout) view.findViewById(R.id.rl_mx_mail_compose_file_bg);
			viewHolder.mRlAttachInfo = (RelativeLayout) view.findViewById(R.id.rl_mx_mail_message_compose_file_attach_info);
			viewHolder.mBtnDelete = (ImageButton) view.findViewById(R.id.attachment_delete);
			viewHolder.mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			view.setTag(viewHolder);
		}
		else {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final LocalAttachmentBodyPart part = mAttachmentLists.get(position);
		try {
			String unescapedContentType = MimeUtility.unfoldAndDecode(part.getContentType());
			String disposition = part.getDisposition();
			disposition = MimeUtility.unfoldAndDecode(disposition);
			String name = getPartName(part);
			String contentId;
			if (disposition != null && MimeUtility.getHeaderParameter(disposition, null).matches("^(?i:inline)")) {
				contentId = part.getHeader("Content-ID");
			}
			// Writes the shared size field, which also sets the progress bar maximum and the size
			// text further down.
			size = getAttachmentSize(part);

			viewHolder.mBtnDelete.setVisibility(View.GONE);
			viewHolder.mRlAttachInfo.setVisibility(View.GONE);
			viewHolder.attachmentInfo.setVisibility(View.GONE);
			viewHolder.mProgressBar.setVisibility(View.GONE);
			viewHolder.attachmentDownloadInfo.setVisibility(View.VISIBLE);
			viewHolder.mIvAttachmentSize.setVisibility(View.VISIBLE);
			viewHolder.mRlFileBg.setBackground(mContext.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_downloaded_bg));

			// Resolves a type for viewing from the part's declared MIME type together with its
			// name, and that type decides both the icon and the thumbnail branch.
			contentType = MimeUtility.getMimeTypeForViewing(part.getMimeType(), name);
			int fileIcon = getFileIconByContentType(contentType);
			viewHolder.mIvAttachmentIcon.setImageResource(fileIcon);

			// Both checks must pass for the downloaded layout; if either the local copy or the
			// provider body is missing, the row shows the download icon.
			if ((getAttachFile(name) != null) && (dbFileExist(part))) {
				viewHolder.mProgressBar.setVisibility(View.GONE);
				if (FileUtils.isVideo(contentType)) {
					viewHolder.attachmentDownloadInfo.setVisibility(View.GONE);
					viewHolder.mIvAttachmentSize.setVisibility(View.GONE);
					viewHolder.mIvAttachmentIcon.setVisibility(View.GONE);
					viewHolder.mIvThumbnail.setVisibility(View.VISIBLE);
					viewHolder.mIvThumbnailVideo.setVisibility(View.VISIBLE);
					showVideoThumbnail(part, viewHolder.mIvThumbnail, name);
				}
				else if (FileUtils.isPicture(contentType)) {
					viewHolder.attachmentDownloadInfo.setVisibility(View.GONE);
					viewHolder.mIvAttachmentSize.setVisibility(View.GONE);
					viewHolder.mIvAttachmentIcon.setVisibility(View.GONE);
					viewHolder.mIvThumbnail.setVisibility(View.VISIBLE);
					viewHolder.mIvThumbnailVideo.setVisibility(View.GONE);
					// The picture thumbnail is loaded from the provider URI, not from the local
					// copy.
					Uri imgUrl = AttachmentProvider.getAttachmentUri(mAccount, part.getAttachmentId());
					ImageLoader.getInstance().displayImage(imgUrl.toString(), viewHolder.mIvThumbnail, Constant.GRAPH_IMAGE_OPTION, Constant.animateFirstListener);
				}
				else {
					viewHolder.mIvThumbnail.setVisibility(View.GONE);
					viewHolder.mIvThumbnailVideo.setVisibility(View.GONE);
					viewHolder.attachmentDownloadInfo.setVisibility(View.VISIBLE);
					viewHolder.mIvAttachmentSize.setVisibility(View.VISIBLE);
					viewHolder.mIvAttachmentIcon.setVisibility(View.VISIBLE);
				}
			}
			else {
				viewHolder.attachmentDownloadInfo.setVisibility(View.VISIBLE);
				viewHolder.mIvAttachmentSize.setVisibility(View.VISIBLE);

				viewHolder.mIvAttachmentIcon.setVisibility(View.VISIBLE);
				viewHolder.mIvThumbnail.setVisibility(View.GONE);
				// Replaces the type icon set above with the download icon.
				viewHolder.mIvAttachmentIcon.setImageResource(R.drawable.mx_mail_message_compose_download);
			}

			// A new listener is attached on every bind so that a recycled row acts on its current
			// part.
			viewHolder.mRlFileBg.setOnClickListener(new DownloadAttachment(viewHolder, part));

			viewHolder.mIvThumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// File and type are looked up again at click time, so they follow the state on
					// disk when tapped rather than when bound.
					File attacFile = getAttachFile(getPartName(part));
					String mimeType = null;
					try {
						mimeType = MimeUtility.getMimeTypeForViewing(part.getMimeType(), getPartName(part));
					}
					catch (MessagingException e) {
						e.printStackTrace();
					}
					FileViewTool fileViewTool = new FileViewTool(mContext);
					fileViewTool.showMailAttachment(attacFile, mimeType, mContext);
				}
			});

			// With size 0 the polling task never updates the bar, because getFilledBytes is never
			// below 0.
			viewHolder.mProgressBar.setMax(size);
			String showName = MimeUtility.unfoldAndDecode(name);
			viewHolder.attachmentDownloadInfo.setText(showName);
			viewHolder.mIvAttachmentSize.setText(FileUtils.bytesToHuman(size));
		}
		catch (MessagingException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Tries the Content-Type name parameter first, then the Content-Disposition filename, then
	 * "noname" plus any extension known for the MIME type. For example, a type whose extension
	 * lookup gives pdf yields "noname.pdf", and an unknown type yields "noname". Returns null if
	 * reading the headers throws before a name is set.
	 */
	private String getPartName(LocalAttachmentBodyPart localAttachmentBodyPart)
	{

		String contentType;
		String name = null;
		try {
			contentType = localAttachmentBodyPart.getContentType();
			String unescapedContentType = MimeUtility.unfoldAndDecode(contentType);
			String disposition = localAttachmentBodyPart.getDisposition();
			disposition = MimeUtility.unfoldAndDecode(disposition);
			name = MimeUtility.getHeaderParameter(unescapedContentType, "name");

			if (name == null) {
				name = MimeUtility.getHeaderParameter(disposition, "filename");
			}

			if (name == null) {
				String extension = MimeUtility.getExtensionByMimeType(unescapedContentType);
				name = "noname" + ((extension != null) ? "." + extension : "");
			}
		}
		catch (MessagingException e) {

			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Does nothing beyond a Toast and stopping the progress polling when external storage is not
	 * mounted, and nothing at all without a source message. Loading is asynchronous; the tag
	 * passes true and this adapter along to the listener.
	 */
	public void saveFile(LocalAttachmentBodyPart part)
	{

		// Without mounted external storage the copy could not be written, so polling is stopped
		// and nothing is loaded.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (timer != null) {
				timer.cancel();
			}
			Toast.makeText(mContext, mContext.getString(R.string.mx_mail_message_view_status_attachment_not_saved), Toast.LENGTH_SHORT).show();
			return;
		}
		if (mSourceMessage != null) {
			Object[] _tag = new Object[] { true, this };
			mController.loadAttachment(mAccount, mSourceMessage, part, _tag, mListener);
		}
	}

	private int getFileIconByContentType(String conyentType)
	{
		return FileUtils.getFileIconByContentType(conyentType);
	}

	/**
	 * Returns the sanitized file name inside the message folder only if that file exists. It
	 * returns null when the file is absent or when building the path throws. Building the path
	 * also creates the folders as a side effect.
	 */
	public File getAttachFile(String name)
	{
		String safeFilename = Utility.sanitizeFilename(name);
		File file;
		try {
			file = new File(getAttachFilePath(mSourceMessage), safeFilename);
			if (file.exists()) {
				return file;
			}
		}
		catch (MessagingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Probes the provider by opening and then closing a stream, without reading anything; any
	 * exception, including an unresolvable URI, counts as absent.
	 */
	public boolean dbFileExist(LocalAttachmentBodyPart part)
	{
		InputStream in;
		Uri fileUri = AttachmentProvider.getAttachmentUri(mAccount, part.getAttachmentId());
		try {
			in = mContext.getContentResolver().openInputStream(fileUri);
			in.close();
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}

	/**
	 * Builds the base path, then the message uid, with a trailing separator, for example base
	 * "/x/mail" and uid "42" giving "/x/mail/42/". mkdir creates a single level, which is why the
	 * base folder is created before the message folder.
	 */
	public static String getAttachFilePath(Message message) throws MessagingException
	{
		String attchmentPath = MXMail.getAttachmentDefaultPath() + File.separator;
		attchmentPath += (message.getUid() + File.separator);
		File fileDir = new File(MXMail.getAttachmentDefaultPath() + File.separator);
		File attachmentDir = new File(attchmentPath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		if (!attachmentDir.exists()) {
			attachmentDir.mkdir();
		}
		return attchmentPath;
	}

	public void writeFile(LocalAttachmentBodyPart attachment) throws MessagingException
	{
		// Polling stops here, before the copy starts.
		if (timer != null) {
			timer.cancel();
		}
		writeFile(attachment, new File(getAttachFilePath(mSourceMessage)));
	}

	/**
	 * Copies the provider's stored body into directory under the sanitized part name. If that name
	 * is already taken, it switches to a unique name from Utility.createUniqueFile. It then
	 * reports success and opens the copy. An IOException during the copy goes to
	 * attachmentNotSaved instead, and no viewer is opened.
	 */
	public void writeFile(LocalAttachmentBodyPart attachment, File directory)
	{
		try {
			String filename = getPartName(attachment);
			String safeFilename = Utility.sanitizeFilename(filename);
			File file = new File(directory, safeFilename);
			if (!directory.exists()) {
				directory.mkdir();
			}
			if (file.exists()) {
				file = Utility.createUniqueFile(directory, safeFilename);
			}
			Uri fileUri = AttachmentProvider.getAttachmentUri(mAccount, attachment.getAttachmentId());
			InputStream in = mContext.getContentResolver().openInputStream(fileUri);
			OutputStream out = new FileOutputStream(file);
			IOUtils.copy(in, out);
			// Both streams are closed before success is reported, so the copy on disk is complete
			// when attachmentSaved checks for it.
			out.flush();
			out.close();
			in.close();
			attachmentSaved(attachment, file.toString(), fileUri.toString());
			String mimeType = null;
			try {
				mimeType = MimeUtility.getMimeTypeForViewing(attachment.getMimeType(), getPartName(attachment));

			}
			catch (MessagingException e) {

				e.printStackTrace();
			}
			FileViewTool fileViewTool = new FileViewTool(mContext);
			fileViewTool.showMailAttachment(file, mimeType, mContext);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			if (MXMail.DEBUG) {
				Log.e("MXMail", "Error saving attachment", ioe);
			}
			attachmentNotSaved();
		}

	}

	/**
	 * The work is posted to the main looper, so this may be called from any thread. A FilePO is
	 * saved only when the same downloaded test as getView passes. filename appears only in the
	 * toast; the recorded local path comes from getAttachFile(name).
	 */
	public void attachmentSaved(final LocalAttachmentBodyPart part, final String filename, final String fileUri)
	{
		// Let the activity know that the save was successful

		new Handler(mContext.getMainLooper()).post(new Runnable() {
			public void run()
			{
				if (timer != null) {
					timer.cancel();
				}
				Toast.makeText(mContext, String.format(mContext.getString(R.string.mx_mail_message_view_status_attachment_saved), filename), Toast.LENGTH_LONG).show();
				String name = getPartName(part);
				if ((getAttachFile(name) != null) && (dbFileExist(part))) {
					FilePO file = new FilePO();
					file.setName(name);
					file.setSize(getAttachmentSize(part));
					String attachmentMimeType = null;
					try {
						attachmentMimeType = part.getMimeType();
					}
					catch (MessagingException e) {
						e.printStackTrace();
					}
					file.setContent_type(MimeUtility.getMimeTypeForViewing(attachmentMimeType, getPartName(part)));
					// Tags the record as a mail download and stamps the current time in
					// milliseconds.
					file.setOriginal_type(String.valueOf(Constant.DOWNFILE_ORIGIN_MAIL));
					file.setDownload_at(System.currentTimeMillis());
					file.setLocal_file_path(getAttachFile(name).getAbsolutePath());
					file.setDownload_url(fileUri);
					FileDBService.getInstance(mContext).saveDownloadedFile(file);
				}
			}
		});
	}

	/**
	 * Reads the size parameter of Content-Disposition; for example, "attachment; filename=a.pdf;
	 * size=2048" gives 2048. A missing, unreadable or non-integer value, including one above
	 * Integer.MAX_VALUE, gives 0.
	 */
	private int getAttachmentSize(LocalAttachmentBodyPart localAttachmentBodyPart)
	{

		String disposition = null;
		try {
			disposition = MimeUtility.unfoldAndDecode(localAttachmentBodyPart.getDisposition());
			String s = MimeUtility.getHeaderParameter(disposition, "size");
			if (s != null) {
				return Integer.parseInt(s);
			}
		}
		catch (MessagingException e) {

			e.printStackTrace();
		}
		catch (NumberFormatException e) {
		}
		return 0;
	}

	public void attachmentNotSaved()
	{
		// Stops progress polling before showing the long toast.
		if (timer != null) {
			timer.cancel();
		}
		Toast.makeText(mContext, mContext.getString(R.string.mx_mail_message_view_status_attachment_loading), Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the attachment straight from the provider's viewing URI with ACTION_VIEW, granting
	 * read permission to the receiving app and making no local copy. NEW_TASK lets a non-Activity
	 * context start the viewer. Any launch failure is logged and shown as a toast.
	 */
	public void showFile(LocalAttachmentBodyPart part, Context context)
	{
		Uri uri = AttachmentProvider.getAttachmentUriForViewing(mAccount, part.getAttachmentId());
		String mimeType = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			mimeType = MimeUtility.getMimeTypeForViewing(part.getMimeType(), getPartName(part));
		}
		catch (MessagingException e) {
			e.printStackTrace();
		}
		intent.setDataAndType(uri, mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			context.startActivity(intent);
		}
		catch (Exception e) {
			Log.e("MXMail", "Could not display attachment of type " + contentType, e);
			WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Bound to one row's holder and part; getView creates a new instance on each bind.
	 */
	class DownloadAttachment implements View.OnClickListener
	{
		private ViewHolder mHolder;
		private LocalAttachmentBodyPart part;

		public DownloadAttachment(ViewHolder mHolder, LocalAttachmentBodyPart part) {
			this.mHolder = mHolder;
			this.part = part;
		}

		@Override
		public void onClick(View v)
		{
			// If the attachment is already downloaded, opens it. Otherwise shows progress, begins
			// polling and starts the asynchronous load.
			File file = getAttachFile(getPartName(part));
			if ((file != null) && (dbFileExist(part))) {
				mHolder.mProgressBar.setVisibility(View.GONE);
				mHolder.mRlFileBg.setBackground(mContext.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_downloaded_bg));
				String mimeType = null;
				try {
					mimeType = MimeUtility.getMimeTypeForViewing(part.getMimeType(), getPartName(part));
				}
				catch (MessagingException e) {
					e.printStackTrace();
				}
				FileViewTool fileViewTool = new FileViewTool(mContext);
				fileViewTool.showMailAttachment(file, mimeType, mContext);
			}
			else {
				mHolder.mProgressBar.setVisibility(View.VISIBLE);
				mHolder.mRlFileBg.setBackground(mContext.getResources().getDrawable(R.drawable.mx_mail_shape_attachment_bg));

				// Cancelling before replacing keeps at most one polling task running across all
				// rows.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// Runs every 60 ms starting immediately and copies getFilledBytes into the bar
				// only while it is below size. It keeps running until one of the cancel points on
				// the timer field is reached.
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run()
					{

						if (MimeUtility.getFilledBytes() < size) {
							mHolder.mProgressBar.setProgress(MimeUtility.getFilledBytes());
						}
					}
				}, 0, 60);
				// The load starts after the timer is in place, so progress from the very first
				// bytes can be shown.
				saveFile(part);
			}
		}
	}

	/**
	 * Tries each thumbnail source only while bitmap is still null. The order is: a file path
	 * resolved from the provider URI, then a temporary copy of the stream, then the copy in the
	 * message folder, and finally a generic icon.
	 */
	private void showVideoThumbnail(LocalAttachmentBodyPart part, ImageView mIvThumbnail, String name)
	{
		String filePath = null;
		Uri fileUri = AttachmentProvider.getAttachmentUri(mAccount, part.getAttachmentId());
		if (fileUri == null) {
			return;
		}
		boolean isKitKatOrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		// Document URIs are resolved to a file path according to their authority; other URIs fall
		// through to the scheme checks below.
		if (isKitKatOrGreater && DocumentsContract.isDocumentUri(mContext, fileUri)) {
			if ("com.android.externalstorage.documents".equals(fileUri.getAuthority())) {
				String docId = DocumentsContract.getDocumentId(fileUri);
				// For a document id such as "primary:Movies/a.mp4", type is "primary" and the path
				// becomes the kit's SD card folder plus "/Movies/a.mp4"; any other volume leaves
				// filePath null.
				String[] split = docId.split(":");
				String type = split[0];

				if ("primary".equalsIgnoreCase(type)) {
					filePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + split[1];
				}
			}
			// DownloadsProvider
			else if ("com.android.providers.downloads.documents".equals(fileUri.getAuthority())) {

				final String id = DocumentsContract.getDocumentId(fileUri);
				// The document id is appended as a numeric row id to the public downloads URI, and
				// the _data column of that row gives the path.
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				filePath = getDataColumn(mContext, contentUri, null, null);
			}
			// MediaProvider
			else if ("com.android.providers.media.documents".equals(fileUri.getAuthority())) {
				final String docId = DocumentsContract.getDocumentId(fileUri);
				final String[] split = docId.split(":");
				final String selection = "_id=?";
				// For an id such as "video:12", the external video table is queried with _id=12.
				final String[] selectionArgs = new String[] { split[1] };

				filePath = getDataColumn(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
			}
		}
		// MediaStore (and general)
		else if ("content".equalsIgnoreCase(fileUri.getScheme())) {
			// Plain content URIs are queried for their _data column directly.
			filePath = getDataColumn(mContext, fileUri, null, null);
		}
		// File
		else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
			filePath = fileUri.getPath();
		}
		Bitmap bitmap = null;
		// Null or empty paths skip the direct thumbnail attempt.
		if (!(filePath == null || "".equals(filePath))) {
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		if (bitmap == null) {
			ContentResolver cr = mContext.getContentResolver();
			// Copies the stream to a timestamp-named .jpg in the conversation picture temp folder
			// and thumbnails that copy. The input is closed by try-with-resources and the output
			// by finally. Any exception leaves bitmap null.
			try (InputStream in = cr.openInputStream(fileUri)) {
				String downloadFileName = System.currentTimeMillis() + ".jpg";
				File downloadTargetFile = new File(ConversationCacheUtil.getConversationPictureTemp(), downloadFileName);
				OutputStream out = new FileOutputStream(downloadTargetFile);
				try {
					IOUtils.copy(in, out);
					out.flush();
				}
				finally {
					out.close();
				}
				bitmap = ThumbnailUtils.createVideoThumbnail(downloadTargetFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Parts with attachment id -1 skip the lookup in the message folder.
		if (bitmap == null && part.getAttachmentId() != -1) {
			bitmap = getPreviewIcon(name);
		}
		if (bitmap == null) {
			mIvThumbnail.setImageResource(R.drawable.mx_file_attach_90x90);
		}
		else {
			mIvThumbnail.setImageBitmap(bitmap);
		}
	}

	/**
	 * Thumbnails the file with the given raw name in the message folder. It returns null when
	 * there is no source message, when building the path throws, or when the file cannot be
	 * decoded as video.
	 */
	private Bitmap getPreviewIcon(String name)
	{
		if (mSourceMessage == null) {
			return null;
		}
		Bitmap bmp = null;
		try {
			String parentPath = getAttachFilePath(mSourceMessage);
			File parent = new File(parentPath);
			File filePath = new File(parent, name);
			final String path = filePath.getAbsolutePath();
			bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);

		}
		catch (MessagingException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Returns the _data column of the first row, or null when the query gives no cursor, no rows
	 * or no such column. The cursor is closed on every path.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			final int column_index = cursor.getColumnIndex(column);
			return column_index < 0 ? null : cursor.getString(column_index);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
