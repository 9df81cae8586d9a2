/*
 * Runs message sends and attachment uploads for conversations on a shared cached thread pool, one
 * task per send, and each task blocks until the service's asynchronous callback reports the
 * result. Each public send or upload method first marks the message unreleased, then submits a
 * task that calls ConversationService and parks the worker in lockThread; the callbacks' outcome
 * paths call unlockThread on the same message object to wake it. Draft conversations are created
 * on the server with the message, and the returned conversation is written to the local database
 * before onNewConversationSuccess; existing conversations get a reply instead. Uploads chain into
 * the attachment send once the file is done, and report progress and failures to the callback
 * registered through setUploadCallBack.
 */
package com.welbefen.kit.internal.im.assist;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationMessageSender {

	/**
	 * Created lazily in getInstance together with the executor, so the pool exists only after the
	 * first getInstance call.
	 */
	private static ConversationMessageSender uniqueInstance = null;
	/**
	 * Guards only reads and writes of uploadCallBack.
	 */
	private Object lock = new Object();
	/**
	 * Holds the messages whose callback has already fired. Weak keys let finished messages be
	 * collected; a message absent from the map counts as not released, which is what
	 * setReleased(obj, false) produces.
	 */
	private final Map<Object, Boolean> releasedMessages = new WeakHashMap<Object, Boolean>();
	private ConversationMessageFileUploadCallBack uploadCallBack;
	/**
	 * Keyed by message id, so each message keeps one wrapper: the one built by getFileWrapperList
	 * at the start, then whichever wrapper the latest progress event carried.
	 */
	private HashMap<Integer, UploadFileWrapper> uploadingFileMap = new HashMap<Integer, UploadFileWrapper>();
	private ConversationService service = null;
	/**
	 * Each send holds one thread of this cached pool while it waits in lockThread, and the pool
	 * adds threads when all are busy.
	 */
	private static ExecutorService mSenderExecutor;

	private ConversationMessageSender() {
		this.service = new ConversationService();
	}

	public static ConversationMessageSender getInstance() {
		// The class-level lock makes creation happen once even when several threads ask at the
		// same time.
		synchronized (ConversationMessageSender.class) {
			if (uniqueInstance == null) {
				uniqueInstance = new ConversationMessageSender();
				mSenderExecutor = Executors.newCachedThreadPool();
			}
			return uniqueInstance;
		}
	}

	// Blocks the worker thread until a callback calls unlockThread on the same object
	private void lockThread(Object obj) {
		// The flag is checked under the object's monitor before waiting, so a callback that ran
		// before this point is not missed: the flag is already set and wait is skipped. The loop
		// also re-waits after a spurious wake-up. An interrupt ends the wait, and the worker
		// returns with the message still unreleased.
		synchronized (obj) {
			try {
				while (!isReleased(obj)) {
					obj.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void unlockThread(Object obj) {
		// Setting the flag before notifyAll under the same monitor pairs with the check in
		// lockThread; notifyAll wakes every worker parked on this message, such as a resend task
		// and the send task it started.
		synchronized (obj) {
			setReleased(obj, true);
			obj.notifyAll();
		}
	}

	private void setReleased(Object obj, boolean released) {
		// releasedMessages is a WeakHashMap, which is not thread-safe, so every access takes its
		// lock.
		synchronized (releasedMessages) {
			if (released) {
				releasedMessages.put(obj, Boolean.TRUE);
			} else {
				releasedMessages.remove(obj);
			}
		}
	}

	private boolean isReleased(Object obj) {
		synchronized (releasedMessages) {
			return releasedMessages.containsKey(obj);
		}
	}

	public void uploadVoiceFile(final Context context, final Conversation sendConversation, final ConversationMessage message, final ConversationMessageFileUploadCallBack callBack) {
		// Clears any released mark left from an earlier send of this message; otherwise the worker
		// would pass lockThread at once.
		setReleased(message, false);
		List<UploadFileWrapper> fileList = getFileWrapperList(message);
		// The list holds at most one wrapper, and any entries would go under the same message id.
		for (UploadFileWrapper fileWrapper : fileList) {
			uploadingFileMap.put(message.getMessage_id(), fileWrapper);
		}
		mSenderExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Upload events go to getUploadCallBack() as read when each event fires, not to
				// the callBack argument.
				service.uploadVoiceFile(context, message, new HttpFileUploader.UploadCallback() {
					@Override
					public void onSingleComplete(UploadFileWrapper fileInfo, String responseString) {

					}

					@Override
					public void onReupload(UploadFileWrapper fileInfo) {

					}

					@Override
					public void onProgress(UploadFileWrapper fileInfo) {
						// Replaces the start-time wrapper so getUploadingFileMap shows current
						// progress.
						uploadingFileMap.put(message.getMessage_id(), fileInfo);
						getUploadCallBack().onFileProgressUpdate(message, fileInfo);
					}

					@Override
					public void onComplete(UploadFileWrapper fileInfo) {
						// A null completion is reported as a failure with no error object.
						if (fileInfo == null) {
							// The failed send state is what every failure path in this class sets before
							// reporting the failure.
							message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
							getUploadCallBack().onMessageSendFail(null);
							unlockThread(message);
							return;
						}
						// A cancelled upload releases the worker without reporting either success
						// or failure.
						if (fileInfo.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
							unlockThread(message);
							return;
						}
						// The mark is still unreleased here, so this upload worker keeps waiting;
						// the follow-up send's callback unlocks the message and wakes this worker
						// together with any task started by sendAttachmentsMessage.
						if (sendConversation.isDraft()) {
							sendAttachmentsMessageForNewConversation(context, sendConversation, message, getUploadCallBack());
						} else {
							sendAttachmentsMessage(context, sendConversation, message, getUploadCallBack());
						}

					}

					@Override
					public void onFail(UploadFileWrapper fileInfo, MXError error) {
						message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
						getUploadCallBack().onMessageSendFail(error);
						unlockThread(message);
					}
				});
				// Parks this pool thread until one of the callbacks above calls
				// unlockThread(message).
				lockThread(message);
			}
		});
	}

	/**
	 * Same flow as uploadVoiceFile but through service.uploadAttachments and with no callback
	 * argument: every event goes to the registered upload callback.
	 */
	public void uploadAttachments(final Context context, final Conversation sendConversation, final ConversationMessage message) {
		setReleased(message, false);
		List<UploadFileWrapper> fileList = getFileWrapperList(message);
		for (UploadFileWrapper fileWrapper : fileList) {
			uploadingFileMap.put(message.getMessage_id(), fileWrapper);
		}
		mSenderExecutor.submit(new Runnable() {
			@Override
			public void run() {
				service.uploadAttachments(context, message, new HttpFileUploader.UploadCallback() {
					@Override
					public void onSingleComplete(UploadFileWrapper fileInfo, String responseString) {

					}

					@Override
					public void onReupload(UploadFileWrapper fileInfo) {

					}

					@Override
					public void onFail(UploadFileWrapper file, MXError error) {
						message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
						getUploadCallBack().onMessageSendFail(error);
						unlockThread(message);
					}

					@Override
					public void onComplete(UploadFileWrapper file) {
						// Unlike the voice upload, a null completion is not a failure; it falls
						// through and sends the message.
						if (file != null && file.getUpluadStatus() == UploadFileWrapper.UPLOAD_STATUS_CANCEL) {
							unlockThread(message);
							return;
						}
						if (sendConversation.isDraft()) {
							sendAttachmentsMessageForNewConversation(context, sendConversation, message, getUploadCallBack());
						} else {
							sendAttachmentsMessage(context, sendConversation, message, getUploadCallBack());
						}
					}

					@Override
					public void onProgress(UploadFileWrapper file) {
						uploadingFileMap.put(message.getMessage_id(), file);
						getUploadCallBack().onFileProgressUpdate(message, file);
					}
				});
				lockThread(message);
			}
		});
	}

	private List<UploadFileWrapper> getFileWrapperList(ConversationMessage message) {
		// Only the first upload file is wrapped; a null or empty list gives an empty result, so
		// nothing is put in uploadingFileMap.
		List<UploadFile> uploadFiles = message.getUploadFiles();
		List<UploadFileWrapper> uploadRetList = new ArrayList<UploadFileWrapper>();
		if (uploadFiles != null && !uploadFiles.isEmpty()) {
			UploadFile file = uploadFiles.get(0);
			UploadFileWrapper fileWrapper = new UploadFileWrapper(file);
			// The wrapper takes the message's stored start index, and the conversation id as a
			// string context id.
			fileWrapper.setStartIndex(message.getFile_upload_start_index());
			fileWrapper.setContextID("" + message.getConversation_id());
			uploadRetList.add(fileWrapper);
		}
		return uploadRetList;
	}

	public void sendTextMessage(final Context context, final Conversation sendConversation, final ConversationMessage cm, final ConversationMessageSendedCallBack callBack) {
		setReleased(cm, false);
		mSenderExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// A draft has no server conversation yet, so the message goes out inside a create
				// request to the interlocutor user ids; otherwise it is sent as a reply carrying
				// the conversation's secret-chat flag. The leading true here, and false in the
				// attachment sends, are passed straight to the service.
				if (sendConversation.isDraft()) {
					service.createNewConversation(true, cm, sendConversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {
						@Override
						public void success(Object resultObj) {
							// A success call with null or an MXError is treated like failure: the
							// message is marked failed and the worker is released.
							if (resultObj == null) {
								cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
								callBack.onMessageSendFail(null);
								unlockThread(cm);
							} else {
								if (resultObj instanceof MXError) {
									cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
									callBack.onMessageSendFail((MXError) resultObj);
									unlockThread(cm);
								} else {
									Conversation conv = (Conversation) resultObj;
									DBStoreHelper helper = DBStoreHelper.getInstance(context);
									// When the draft's id is not -999, the server conversation
									// takes over that local id and replaces the row found by the
									// draft's conversation id, and the draft text is updated; with
									// -999 it is stored through updateConversation instead.
									if (sendConversation.getId() != -999) {
										conv.setId(sendConversation.getId());
										helper.updateLocalConversation(sendConversation.getConversation_id(), conv);
										helper.updateConversationDraftText(conv);
									} else {
										helper.updateConversation(conv, true);
									}
									// Listeners run before unlockThread, so the worker stays
									// parked until the listener returns.
									callBack.onNewConversationSuccess(conv);
									unlockThread(cm);
								}
							}

						}

						@Override
						public void failure(MXError error) {
							cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
							callBack.onMessageSendFail(error);
							unlockThread(cm);
						}
					});
				} else {
					MXLog.log("mxdebug", "[mesage_send]before  sendReplyMessage");
					service.sendReplyMessage(true, sendConversation.isSecretChat(), cm, new WBViewCallBack(context) {
						@Override
						public void success(Object resultObj) {
							if (resultObj == null) {
								cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
								callBack.onMessageSendFail(null);
								unlockThread(cm);
							} else {
								if (resultObj instanceof MXError) {
									cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
									callBack.onMessageSendFail((MXError) resultObj);
									unlockThread(cm);
								} else {
									callBack.onMessageReplySuccess(sendConversation, cm);
									unlockThread(cm);
								}
							}

						}

						@Override
						public void failure(MXError error) {
							cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
							callBack.onMessageSendFail(error);
							unlockThread(cm);
						}
					});
				}
				// Reached right after the request is issued; if the callback already ran, the mark
				// is set and this returns at once.
				lockThread(cm);
			}
		});
	}

	/**
	 * Same flow as sendTextMessage, but with false as the first service argument, and the draft
	 * path does not update the draft text.
	 */
	public void sendAttachmentsMessage(final Context context, final Conversation sendConversation, final ConversationMessage message, final ConversationMessageSendedCallBack callBack) {
		setReleased(message, false);
		mSenderExecutor.submit(new Runnable() {
			@Override
			public void run() {
				if (sendConversation.isDraft()) {
					service.createNewConversation(false, message, sendConversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {
						@Override
						public void success(Object resultObj) {
							if (resultObj == null) {
								message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
								callBack.onMessageSendFail(null);
								unlockThread(message);
							} else {
								if (resultObj instanceof MXError) {
									message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
									callBack.onMessageSendFail((MXError) resultObj);
									unlockThread(message);
								} else {
									Conversation conv = (Conversation) resultObj;
									DBStoreHelper helper = DBStoreHelper.getInstance(context);
									if (sendConversation.getId() != -999) {
										conv.setId(sendConversation.getId());
										helper.updateLocalConversation(sendConversation.getConversation_id(), conv);
									} else {
										helper.updateConversation(conv, true);
									}
									callBack.onNewConversationSuccess(conv);
									unlockThread(message);
								}
							}

						}

						@Override
						public void failure(MXError error) {
							message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
							callBack.onMessageSendFail(error);
							unlockThread(message);
						}
					});
				} else {
					service.sendReplyMessage(false, sendConversation.isSecretChat(), message, new WBViewCallBack(context) {
						@Override
						public void success(Object resultObj) {
							if (resultObj == null) {
								message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
								callBack.onMessageSendFail(null);
								unlockThread(message);
							} else {
								if (resultObj instanceof MXError) {
									message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
									callBack.onMessageSendFail((MXError) resultObj);
									unlockThread(message);
								} else {
									callBack.onMessageReplySuccess(sendConversation, message);
									unlockThread(message);
								}
							}

						}

						@Override
						public void failure(MXError error) {
							message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
							callBack.onMessageSendFail(error);
							unlockThread(message);
						}
					});
				}
				lockThread(message);
			}
		});
	}

	/**
	 * Identical flow to sendAttachmentsMessage, kept as a separate entry point.
	 */
	public void sendGraphMessage(final Context context, final Conversation sendConversation, final ConversationMessage message, final ConversationMessageSendedCallBack callBack) {
		setReleased(message, false);
		mSenderExecutor.submit(new Runnable() {
			@Override
			public void run() {
				if (sendConversation.isDraft()) {
					service.createNewConversation(false, message, sendConversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {
						@Override
						public void success(Object resultObj) {
							if (resultObj == null) {
								message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
								callBack.onMessageSendFail(null);
								unlockThread(message);
							} else {
								if (resultObj instanceof MXError) {
									message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
									callBack.onMessageSendFail((MXError) resultObj);
									unlockThread(message);
								} else {
									Conversation conv = (Conversation) resultObj;
									DBStoreHelper helper = DBStoreHelper.getInstance(context);
									if (sendConversation.getId() != -999) {
										conv.setId(sendConversation.getId());
										helper.updateLocalConversation(sendConversation.getConversation_id(), conv);
									} else {
										helper.updateConversation(conv, true);
									}
									callBack.onNewConversationSuccess(conv);
									unlockThread(message);
								}
							}

						}

						@Override
						public void failure(MXError error) {
							message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
							callBack.onMessageSendFail(error);
							unlockThread(message);
						}
					});
				} else {
					service.sendReplyMessage(false, sendConversation.isSecretChat(), message, new WBViewCallBack(context) {
						@Override
						public void success(Object resultObj) {
							if (resultObj == null) {
								message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
								callBack.onMessageSendFail(null);
								unlockThread(message);
							} else {
								if (resultObj instanceof MXError) {
									message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
									callBack.onMessageSendFail((MXError) resultObj);
									unlockThread(message);
								} else {
									callBack.onMessageReplySuccess(sendConversation, message);
									unlockThread(message);
								}
							}

						}

						@Override
						public void failure(MXError error) {
							message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
							callBack.onMessageSendFail(error);
							unlockThread(message);
						}
					});
				}
				lockThread(message);
			}
		});
	}

	/**
	 * Skips the upload step and only repeats the send.
	 */
	public void resendAttachmentsMessage(final Context context, final Conversation sendConversation, final ConversationMessage message, final ConversationMessageSendedCallBack callBack) {
		setReleased(message, false);
		mSenderExecutor.submit(new Runnable() {
			@Override
			public void run() {
				if (sendConversation.isDraft()) {
					sendAttachmentsMessageForNewConversation(context, sendConversation, message, callBack);
				} else {
					// sendAttachmentsMessage resets the mark and submits its own task, so two pool
					// threads wait on this message until its callback's notifyAll wakes both; the
					// draft branch issues the create request on this thread.
					sendAttachmentsMessage(context, sendConversation, message, callBack);
				}
				lockThread(message);
			}

		});
	}

	public void sendAttachmentsMessageForNewConversation(final Context context, final Conversation sendConversation, final ConversationMessage message, final ConversationMessageSendedCallBack callBack) {
		// Issues the create request on the caller's thread and returns at once. It neither clears
		// the released mark nor waits, so callers that block on the message must clear it first,
		// as the upload and resend paths do.
		service.createNewConversation(false, message, sendConversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {
			@Override
			public void success(Object resultObj) {
				if (resultObj == null) {
					message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
					callBack.onMessageSendFail(null);
					unlockThread(message);
				} else if (resultObj instanceof MXError) {
					message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
					callBack.onMessageSendFail((MXError) resultObj);
					unlockThread(message);
				} else {
					Conversation conv = (Conversation) resultObj;
					DBStoreHelper helper = DBStoreHelper.getInstance(context);
					if (sendConversation.getId() != -999) {
						conv.setId(sendConversation.getId());
						helper.updateLocalConversation(sendConversation.getConversation_id(), conv);
					} else {
						helper.updateConversation(conv, true);
					}
					callBack.onNewConversationSuccess(conv);
					unlockThread(message);
				}

			}

			@Override
			public void failure(MXError error) {
				message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
				callBack.onMessageSendFail(error);
				unlockThread(message);
			}
		});
	}

	/**
	 * Each send reports through one of these three; failures carry the service's MXError, or null
	 * when the result was empty.
	 */
	public interface ConversationMessageSendedCallBack {
		public void onNewConversationSuccess(Conversation newConversation);

		public void onMessageReplySuccess(Conversation currentConv, ConversationMessage message);

		public void onMessageSendFail(MXError error);// send fail
	}

	/**
	 * Upload callers also get progress events; one instance is registered for the whole singleton
	 * through setUploadCallBack.
	 */
	public interface ConversationMessageFileUploadCallBack extends ConversationMessageSendedCallBack {

		public void onFileProgressUpdate(ConversationMessage msg, UploadFileWrapper fileWrapper);

	}

	/**
	 * Returns the live map, not a copy; no code in this class removes entries.
	 */
	public HashMap<Integer, UploadFileWrapper> getUploadingFileMap() {
		return uploadingFileMap;
	}

	public ConversationMessageFileUploadCallBack getUploadCallBack() {
		// Read under lock because upload events call this from pool threads.
		synchronized (lock) {
			return uploadCallBack;
		}
	}

	public void setUploadCallBack(ConversationMessageFileUploadCallBack uploadCallBack) {
		synchronized (lock) {
			this.uploadCallBack = uploadCallBack;
		}
	}

	public void removeUploadFile(ConversationMessage cm) {
		service.removeUploadFile(cm);
	}
}
