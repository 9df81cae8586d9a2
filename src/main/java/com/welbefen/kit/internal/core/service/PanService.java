/*
 * Wraps cloud-drive ("pan") server operations as asynchronous HTTP requests and keeps a local
 * content-provider store in step with uploads. Each request method fills a RequestParams with a
 * method, form parameters and an interface, wraps the caller's WBViewCallBack in an
 * MXHttpCallBack, and runs it through MXHttpClientAsync. Uploads take two steps: HttpFileUploader
 * sends the bytes through the TUS interface, then postTusFile registers the file in a parent
 * folder, using the upload's fingerprint as uuid. Local rows are matched by the current identity
 * id and the last '/' segment of the uploaded-file id, and are marked upload_complete or
 * upload_error. getSDPath reads the same store to rebuild a folder path.
 */
package com.welbefen.kit.internal.core.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.pan.PanUploadQueue;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.db.PanStoreContract.PanEntry;
import com.welbefen.kit.internal.pan.object.PanUploadFinishInfo;
import com.welbefen.kit.internal.pan.panBean.PanDetails;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.HttpFileUploader.UploadCallback;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PanService {

	/**
	 * Asks the server for a download URL of file fid with a GET, and relays the raw response or
	 * the MXError to viewCallBack without changing it.
	 */
	public void getDownloadUrl(String fid, final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.GET);
		// No headers and no multipart files, so the request carries only the form parameters set
		// below.
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("fid", fid));

		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_GET_DOWNLOAD_URL);

		// Both outcomes go straight through mCallBack, so the caller receives exactly what the
		// HTTP layer produced.
		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		// The view callback is attached before execute starts the request, so it is in place
		// before any response can arrive.
		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);

	}

	/**
	 * Deletes the files named in fids; the ids are written into the interface path by insertParam
	 * rather than sent as form parameters, so the request has no parameter list.
	 */
	public void delete(String fids, final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.DELETE);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		params.setParams(null);

		params.setWbinterface(MXInterface.PAN_DELETE.insertParam(fids));

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);

	}

	/**
	 * Sends a PUT that moves file srcFid into folder destParent, sending only these two ids.
	 */
	public void move(String newName, String srcFid, String destParent,
			boolean overWrite, final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.PUT);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("srcFid", srcFid));
		list.add(new BasicNameValuePair("destParent", destParent));

		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_MOVE);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);

	}

	/**
	 * POSTs a request for a folder called name inside folder parent, and relays the response as
	 * is.
	 */
	public void createDir(String parent, String name,
			final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("parent", parent));
		list.add(new BasicNameValuePair("name", name));

		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_CREATE_DIR);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);

	}

	/**
	 * PUTs fid and the new name to the rename interface.
	 */
	public void reName(String name, String fid, final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.PUT);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("fid", fid));
		list.add(new BasicNameValuePair("name", name));

		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_RENAME);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);
	}

	/**
	 * Requests preview data for file fid with a GET and relays the raw response.
	 */
	public void preview(String fid, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.GET);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("fid", fid));

		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_PREVIEW);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);

	}

	/**
	 * Sends a GET to the PAN_GROUP interface with gid as its only parameter.
	 */
	public void group(String gid, final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.GET);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("gid", gid));

		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_GROUP);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);
	}

	/**
	 * Sends docId as mxfid and pos to PAN_MX_UPLOAD; on success it also inserts a new local row
	 * built from the response.
	 */
	public void mxUploadToPan(int docId, long pos,
			final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("mxfid", String.valueOf(docId)));
		list.add(new BasicNameValuePair("pos", String.valueOf(pos)));
		
		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_MX_UPLOAD);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			// The caller is told of success before the local insert, so a listener that queries
			// the store inside its success handler will not yet see the new row.
			public void success(Object value) {
				mCallBack.success(value);
				// The cast assumes the success value is a fastjson JSONObject; any other type
				// throws here, after the caller has already been told of success.
				JSONObject byInterface = (JSONObject) value;
				
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				// Without a signed-in identity the row cannot be tied to a user, so nothing is
				// stored.
				if (account !=null && account.getCurrentIdentity() !=null) {
					
					ContentValues contentValues = PanDetails.setContentValues(byInterface, account);
					ContentResolver resolver = getContext().getContentResolver();	
					resolver.insert(PanEntry.getPanStoreUri(getContext()), contentValues); 
					
				}
				
				
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);

	}

	/**
	 * Uploads one local file (filePath2) and, once the bytes are sent, registers it in folder
	 * parent_id as fileName. filePath is both the key for the uploader in PanUploadQueue and the
	 * uploaded-file id whose last '/' segment selects the local row. Each path through the
	 * callbacks below ends with one PanUploadFinishInfo tagged with uniqueness, so queue listeners
	 * can match the result to this request.
	 */
	public void uploadFile(final Context context, String filePath,
			final long parent_id, final String fileName,
			final String filePath2, final String uniqueness,
			final UploadCallback viewCallBack) {
		File file = new File(filePath2);
		UploadFile uploadFile = new UploadFile(fileName, file);
		List<UploadFileWrapper> uploadFileWrapperList = new ArrayList<UploadFileWrapper>();
		UploadFileWrapper uploadFileWrapper = new UploadFileWrapper(uploadFile);
		uploadFileWrapper.setStartIndex(0);
		uploadFileWrapper.setUploadedFileId(filePath);
		uploadFileWrapperList.add(uploadFileWrapper);

		RequestParams params = new RequestParams();
		params.setWbinterface(MXInterface.UPLOAD_FILE_TUS);

		// upload file to network
		HttpFileUploader uploader = new HttpFileUploader();

		// The uploader is stored under filePath before the upload starts, so the queue can reach
		// it while the transfer runs.
		PanUploadQueue.getInstance().setHttpFileUploaderMap(filePath, uploader);
		uploader.upload(context, uploadFileWrapperList, params, true,
				new UploadCallback() {

					public void onProgress(UploadFileWrapper uploadFile) {

						viewCallBack.onProgress(uploadFile);
					}

					public void onComplete(
							final UploadFileWrapper uploadFileWrapper) {

						// A download file with a fingerprint means the transfer finished; that
						// fingerprint becomes the uuid postTusFile uses to link the bytes into the
						// folder. Without it the upload is treated as failed.
						if (uploadFileWrapper.getDownloadFile() != null) {
							String uuid = uploadFileWrapper.getDownloadFile()
									.getFingerprint();

							postTusFile(uuid, parent_id, fileName,
									uploadFileWrapper.getUploadedFileId(),
									new WBViewCallBack(context) {
										public void success(Object value) {
											super.success(value);
											// The caller's onComplete fires only after the server
											// has registered the file, not as soon as the bytes
											// are sent.
											viewCallBack
													.onComplete(uploadFileWrapper);

											// On success the finish info carries the raw server
											// response, so queue listeners receive the created
											// entry.
											PanUploadFinishInfo info = new PanUploadFinishInfo();
											info.setObject(value);
											info.setError(false);
											info.setUniqueness(uniqueness);
											PanUploadQueue.getInstance()
													.callUploadFinish(info);

										}

										public void failure(MXError error) {
											super.failure(error);
											viewCallBack.onFail(
													uploadFileWrapper, error);

											// On failure the info carries the request inputs
											// (parent, fileName, filePath2) instead of a response,
											// so listeners can tell which file failed.
											PanUploadFinishInfo info = new PanUploadFinishInfo();
											info.setError(true);
											// A JSONException from put is caught and printed; the
											// info is then sent without an object rather than not
											// at all.
											try {
												org.json.JSONObject obj = new org.json.JSONObject();
												obj.put("parent", parent_id);
												obj.put("fileName", fileName);
												obj.put("filePath", filePath2);
												info.setObject(obj);
											} catch (Exception e) {
												e.printStackTrace();
											}
											// Only this branch records the server's error message;
											// the other failure paths leave it unset.
											info.setErrorMsg(error.getMessage());
											info.setUniqueness(uniqueness);
											PanUploadQueue.getInstance()
													.callUploadFinish(info);

										}

									});
						} else {

							UserAccount account = MXCacheManager.getInstance()
									.getCurrentUser();

							// For example an uploaded-file id "a/b/42" gives mxfid "42", the _id
							// of the local row. An id made only of slashes, such as "/", splits to
							// zero parts, which the length check below catches.
							String[] mxfids = uploadFileWrapper
									.getUploadedFileId().split("/");

							if (account != null
									&& account.getCurrentIdentity() != null
									&& mxfids.length > 0) {

								String mxfid = mxfids[mxfids.length - 1];

								// Matching on both the current identity id and _id leaves another
								// user's row with the same _id untouched.
								String selection = "current_user_id = ? and _id = ? ";
								String[] selectionArgs = {
										String.valueOf(account
												.getCurrentIdentity().getId()),
										mxfid };

								ContentValues contentValues = new ContentValues();
								contentValues
										.put("file_upload_status",
												"upload_error");

								ContentResolver resolver = context
										.getContentResolver();
								resolver.update(
										PanEntry.getPanStoreUri(context),
										contentValues, selection, selectionArgs);

							}

							// A new MXError is passed because there is no transfer error to
							// report; the fingerprint was simply absent.
							viewCallBack.onFail(uploadFileWrapper,
									new MXError());

							PanUploadFinishInfo info = new PanUploadFinishInfo();
							info.setError(true);
							try {
								org.json.JSONObject obj = new org.json.JSONObject();
								obj.put("parent", parent_id);
								obj.put("fileName", fileName);
								obj.put("filePath", filePath2);
								info.setObject(obj);
							} catch (Exception e) {
								e.printStackTrace();
							}

							info.setUniqueness(uniqueness);
							PanUploadQueue.getInstance().callUploadFinish(info);

						}

					}

					// The transfer itself failed: the row is marked upload_error first, then the
					// caller gets the uploader's own error, then a failure info goes to the queue.
					@Override
					public void onFail(UploadFileWrapper uploadFile,
							MXError mxError) {

						UserAccount account = MXCacheManager.getInstance()
								.getCurrentUser();

						String[] mxfids = uploadFile.getUploadedFileId().split(
								"/");

						if (account != null
								&& account.getCurrentIdentity() != null
								&& mxfids.length > 0) {

							String mxfid = mxfids[mxfids.length - 1];

							String selection = "current_user_id = ? and _id = ? ";
							String[] selectionArgs = {
									String.valueOf(account.getCurrentIdentity()
											.getId()), mxfid };

							ContentValues contentValues = new ContentValues();
							contentValues.put("file_upload_status",
									"upload_error");

							ContentResolver resolver = context
									.getContentResolver();
							resolver.update(PanEntry.getPanStoreUri(context),
									contentValues, selection, selectionArgs);

						}

						viewCallBack.onFail(uploadFile, mxError);

						PanUploadFinishInfo info = new PanUploadFinishInfo();
						info.setError(true);
						try {
							org.json.JSONObject obj = new org.json.JSONObject();
							obj.put("parent", parent_id);
							obj.put("fileName", fileName);
							obj.put("filePath", filePath2);
							info.setObject(obj);
						} catch (Exception e) {
							e.printStackTrace();
						}

						info.setUniqueness(uniqueness);
						PanUploadQueue.getInstance().callUploadFinish(info);

					}

					// Re-upload and per-file completion events are ignored by this upload.
					@Override
					public void onReupload(UploadFileWrapper uploadFile) {

					}

					@Override
					public void onSingleComplete(
							UploadFileWrapper uploadFileWrapper, String fileName) {

					}
				});

	}

	/**
	 * Registers bytes already sent through TUS by posting uuid, the display name and parent_id
	 * (sent as pos) to PAN_UPLOAD. filePath is the uploaded-file id: when it is empty no local row
	 * is touched, otherwise the row whose _id is its last '/' segment is updated for the current
	 * identity.
	 */
	public void postTusFile(String uuid, long parent_id, String name,
			final String filePath, final WBViewCallBack viewCallBack) {

		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("uuid", uuid));
		list.add(new BasicNameValuePair("name", name));
		list.add(new BasicNameValuePair("pos", String.valueOf(parent_id)));

		params.setParams(list);

		params.setWbinterface(MXInterface.PAN_UPLOAD);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object value) {
				// The caller hears of success before the local row is updated.
				mCallBack.success(value);

				// The cast runs before the empty-path check, so a response that is not a
				// JSONObject throws even when no row would be updated.
				JSONObject byInterface = (JSONObject) value;

				if (TextUtils.isEmpty(filePath))
					return;

				UserAccount account = MXCacheManager.getInstance().getCurrentUser();

				String[] mxfids = filePath.split("/");

				if (account != null && account.getCurrentIdentity() != null
						&& mxfids.length > 0) {

					String mxfid = mxfids[mxfids.length - 1];

					String selection = "current_user_id = ? and _id = ? ";
					String[] selectionArgs = {
							String.valueOf(account.getCurrentIdentity().getId()),
							mxfid };

					// One update writes the server's fields from the response and sets the status
					// to upload_complete together.
					ContentValues contentValues = PanDetails.setContentValues(byInterface, account);
					contentValues.put("file_upload_status",
							"upload_complete");

					ContentResolver resolver = getContext().getContentResolver();
					resolver.update(PanEntry.getPanStoreUri(getContext()),
							contentValues, selection, selectionArgs);

				}

			}

			@Override
			public void failure(MXError error) {
				// On failure the row is marked upload_error before the caller is told, the reverse
				// of the success path's order.
				if (!TextUtils.isEmpty(filePath)) {

					UserAccount account = MXCacheManager.getInstance()
							.getCurrentUser();

					String[] mxfids = filePath.split("/");

					if (account != null
							&& account.getCurrentIdentity() != null
							&& mxfids.length > 0) {

						String mxfid = mxfids[mxfids.length - 1];

						String selection = "current_user_id = ? and _id = ? ";
						String[] selectionArgs = {
								String.valueOf(account.getCurrentIdentity()
										.getId()), mxfid };

						ContentValues contentValues = new ContentValues();
						contentValues.put("file_upload_status",
								"upload_error");

						ContentResolver resolver = getContext()
								.getContentResolver();
						resolver.update(PanEntry.getPanStoreUri(getContext()),
								contentValues, selection, selectionArgs);

					}

				}
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);

	}

	/**
	 * Uploads several wrappers into one folder; every postTusFile call made here uses the same
	 * fileName and parent_id. Unlike the single-file overload it stores no uploader in
	 * PanUploadQueue and sends no finish info, so results reach the caller only through
	 * viewCallBack.
	 */
	public void uploadFile(final Context context,
			List<UploadFileWrapper> uploadFileWrapperList, final long parent_id,
			final String fileName, final UploadCallback viewCallBack) {

		RequestParams params = new RequestParams();
		params.setWbinterface(MXInterface.UPLOAD_FILE_TUS);

		// upload file to network
		HttpFileUploader uploader = new HttpFileUploader();

		uploader.upload(context, uploadFileWrapperList, params, true,
				new UploadCallback() {

					@Override
					public void onProgress(UploadFileWrapper uploadFile) {
						viewCallBack.onProgress(uploadFile);
					}

					@Override
					public void onComplete(
							final UploadFileWrapper uploadFileWrapper) {
						// Same rule as the single-file upload: a fingerprint means register the
						// file, no fingerprint means mark the row upload_error and report failure.
						if (uploadFileWrapper.getDownloadFile() != null) {
							String uuid = uploadFileWrapper.getDownloadFile()
									.getFingerprint();
							postTusFile(uuid, parent_id, fileName,
									uploadFileWrapper.getUploadedFileId(),
									new WBViewCallBack(context) {
										// The caller's onComplete waits until the server has
										// registered this wrapper's file.
										public void success(Object value) {
											super.success(value);
											viewCallBack
													.onComplete(uploadFileWrapper);

										}

										public void failure(MXError error) {
											super.failure(error);
											viewCallBack.onFail(
													uploadFileWrapper, error);

										}

									});
						} else {

							UserAccount account = MXCacheManager.getInstance()
									.getCurrentUser();

							String[] mxfids = uploadFileWrapper
									.getUploadedFileId().split("/");

							if (account != null
									&& account.getCurrentIdentity() != null
									&& mxfids.length > 0) {

								String mxfid = mxfids[mxfids.length - 1];

								String selection = "current_user_id = ? and _id = ? ";
								String[] selectionArgs = {
										String.valueOf(account
												.getCurrentIdentity().getId()),
										mxfid };

								ContentValues contentValues = new ContentValues();
								contentValues
										.put("file_upload_status",
												"upload_error");

								ContentResolver resolver = context
										.getContentResolver();
								resolver.update(
										PanEntry.getPanStoreUri(context),
										contentValues, selection, selectionArgs);

							}

							viewCallBack.onFail(uploadFileWrapper,
									new MXError());

						}

					}

					// Transfer failure: the row is marked upload_error, then the uploader's error
					// is passed on.
					@Override
					public void onFail(UploadFileWrapper uploadFile,
							MXError mxError) {

						UserAccount account = MXCacheManager.getInstance()
								.getCurrentUser();

						String[] mxfids = uploadFile.getUploadedFileId().split(
								"/");

						if (account != null
								&& account.getCurrentIdentity() != null
								&& mxfids.length > 0) {

							String mxfid = mxfids[mxfids.length - 1];

							String selection = "current_user_id = ? and _id = ? ";
							String[] selectionArgs = {
									String.valueOf(account.getCurrentIdentity()
											.getId()), mxfid };

							ContentValues contentValues = new ContentValues();
							contentValues.put("file_upload_status",
									"upload_error");

							ContentResolver resolver = context
									.getContentResolver();
							resolver.update(PanEntry.getPanStoreUri(context),
									contentValues, selection, selectionArgs);

						}

						viewCallBack.onFail(uploadFile, mxError);

					}

					@Override
					public void onReupload(UploadFileWrapper uploadFile) {

					}

					@Override
					public void onSingleComplete(
							UploadFileWrapper uploadFileWrapper, String fileName) {
						
					}
				});

	}

	/**
	 * Builds a slash-separated folder path for folder parent_id_str from the local store, using
	 * only the current identity's rows whose exist_status is "Y". An id that does not parse, such
	 * as "abc", leaves parent_id at 0, so the result is ""; so does having no signed-in identity.
	 * If a folder is not found the walk stops, and the path holds only the names gathered so far,
	 * without the folders above it.
	 */
	public String getSDPath(Context context, String parent_id_str) {
		long parent_id = 0;

		try {
			parent_id = Long.parseLong(parent_id_str);

		} catch (Exception e) {
			e.printStackTrace();
		}

		String path = "";
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();

		if (account != null && account.getCurrentIdentity() != null) {
			// walk up the stored folder hierarchy until the root (0) is reached
			while (parent_id != 0L) {

				String selection = "current_user_id = ? and fid = ? and exist_status = ? ";
				String[] selectionArgs = {
						String.valueOf(account.getCurrentIdentity().getId()),
						String.valueOf(parent_id),
						"Y" };

				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(
						PanStoreContract.PanEntry.getPanStoreUri(context),
						null, selection, selectionArgs, null);

				boolean found = false;
				if (cursor != null) {
					// Each name is put before the ones already found, so the folder nearest the
					// root comes first. For example, folder 12 "b" whose parent is 5 "a", whose
					// parent is 0, gives "/a/b".
					if (cursor.moveToFirst()) {
						path = File.separator
								+ cursor.getString(cursor
										.getColumnIndex("name")) + path;
						// If several rows match, only the first one's name and parent are used.
						parent_id = cursor
								.getLong(cursor
										.getColumnIndex("parent"));
						found = true;

					}
					// The cursor is closed on each pass before the next query opens another.
					cursor.close();
				}
				if (!found) {
					break;
				}

			}

		}

		return path;

	}

	/**
	 * Forwards file mxfid to a chat: with isSingleUser true it uses the single-chat interface and
	 * sends des_id as uid, otherwise the multi-user chat interface with des_id as cid.
	 */
	public void sendToChat(long mxfid, String des_id, boolean isSingleUser,
			final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setHeaders(null);
		params.setFiles(null);

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("fid", String.valueOf(mxfid)));
		if (isSingleUser) {
			params.setWbinterface(MXInterface.PAN_FORWARD_TO_SINGLE_CHAT);
			list.add(new BasicNameValuePair("uid", des_id));

		} else {
			params.setWbinterface(MXInterface.PAN_FORWARD_TO_MUTIL_CHAT);
			list.add(new BasicNameValuePair("cid", String.valueOf(des_id)));
		}

		params.setParams(list);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			public void success(Object response) {
				mCallBack.success(response);

			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

		};

		callBack.setViewCallBack(viewCallBack);

		MXHttpClientAsync async = new MXHttpClientAsync(callBack);

		async.execute(params);
	}
}
