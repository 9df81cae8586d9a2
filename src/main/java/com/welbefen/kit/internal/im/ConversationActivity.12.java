package com.welbefen.kit.internal.im;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.pop.ConversationFileClickPopMenu;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;

import java.io.File;
import java.util.List;

/**
 * Chat screen for one conversation. Taps in the message list, the input panels and the plugin menu
 * arrive as handler messages.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

	protected Conversation mConversation;

	private ConversationListView list;

	private FrameLayout message_bottom_panel;

	private RelativeLayout app_panel;

	private LinearLayout message_smiley_panel;

	private ConversationEditText textContent;

	private ImageButton modeSwitchButton;

	private ConversationFileClickPopMenu fileClickPopMenu;

	private ChatController chatMessageController;

	private PermissionRequest permissionRequest;

	private ConversationService service;

	private List<ConversationMessage> messages;

	private List<ConversationMessage> adapterData;

	private int currentUserID;

	private boolean switchModeToVoice;

	private boolean isInitLoad;

	private boolean isInitScroll;

	/**
	 * 分发消息列表项、面板和插件菜单发来的事件
	 */
	class ConversationMessageHandler extends Handler {

		/**
		 * Dispatches on msg.what; values with no branch do nothing. For 0, 1, 4, 5, 6, 8, 9 and
		 * 15, msg.obj must be a decimal String, parsed as an index into messages (not
		 * adapterData); a non-numeric string makes parseInt throw NumberFormatException.
		 */
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) { // 获取已读的语音
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage cm = messages.get(position);
				playVoiceMessage(cm);
			} else if (msg.what == 1) { // 获取未读的语音
				// An unread voice message is marked read in the database and in memory before
				// playback, so both agree it is no longer new.
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage cm = messages.get(position);
				DBStoreHelper.getInstance(ConversationActivity.this).updateMessageNewFlag(cm);
				cm.setNew_flag("false");

				playVoiceMessage(cm);
			} else if (msg.what == 2) { // 获取文章类型
				ConversationMessageArticle article = (ConversationMessageArticle) msg.obj;
				handleArticle(article);
			} else if (msg.what == 3) { // 图片预览
				final Intent intent = new Intent(ConversationActivity.this, ConversationImageDetailActivity.class);
				intent.putExtra("intent_key_to_image_details", true);
				final ConversationMessage cm = (ConversationMessage) msg.obj;
				intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, cm);
				startActivity(intent);
			} else if (msg.what == 4) { // 视频预览
				stopPlayingVoice();
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage message = messages.get(position);
				Intent intent = new Intent(ConversationActivity.this, ConversationMessageRecordPreviewActivity.class);
				intent.putExtra("fileId", message.getFile_id());
				// A local preview file that still exists is played from disk. Otherwise the video
				// is fetched from its download URL. With neither, the branch returns without
				// opening the preview.
				if (message.getPreview_url() != null && !"".equals(message.getPreview_url())) {
					String previewFilePath = message.getPreview_url();
					if (new File(previewFilePath).exists()) {
						intent.putExtra("previewFilePath", message.getPreview_url());
						intent.putExtra("is_preview", false);
						intent.putExtra("is_secret_conversation", message.isSecretChat());
					} else {
						if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
							String name = message.getName();
							// The extension is taken from the last dot onward, dot included. For
							// example, name "clip.mp4" with file id 42 gives fileName "42.mp4".
							name = name.substring(name.lastIndexOf("."),name.length());
							intent.putExtra("fileName", message.getFile_id() + name);
							intent.putExtra("is_preview", false);
							intent.putExtra("message_id", message.getMessage_id());
							intent.putExtra("conversation_id", mConversation.getConversation_id());
							intent.putExtra("video_donwload_url", message.getDownload_url());
							// Stored as a double extra, so the receiver must read it with
							// getDoubleExtra.
							intent.putExtra("video_length", (double) message.getSize());
							intent.putExtra("thumbnail_url", message.getThumbnail_url());
						} else {
							return;
						}
					}
				} else {
					if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
						String name = message.getName();
						// The extension is taken from the last dot onward, dot included. For
						// example, name "clip.mp4" with file id 42 gives fileName "42.mp4".
						name = name.substring(name.lastIndexOf("."),name.length());
						intent.putExtra("fileName", message.getFile_id() + name);
						intent.putExtra("is_preview", false);
						intent.putExtra("message_id", message.getMessage_id());
						intent.putExtra("conversation_id", mConversation.getConversation_id());
						intent.putExtra("video_donwload_url", message.getDownload_url());
						intent.putExtra("video_length", (double) message.getSize());
						intent.putExtra("thumbnail_url", message.getThumbnail_url());
					} else {
						return;
					}
				}
				startActivity(intent);
			} else if (msg.what == 5) { // 消息操作菜单
				// Secret chats get no long-press action menu.
				if (mConversation.isSecretChat()) {
					return;
				}
				final int current = Integer.parseInt((String) msg.obj);
				String[] extContent = null;
				Bundle data = msg.getData();
				if (data != null) {
					// "disableItems" is optional; when it is absent, extContent stays null and
					// createDialogItems gets null.
					extContent = (String[]) data.get("disableItems");
				}

				final ConversationMessage cm = messages.get(current);
				final CharSequence[] items = createDialogItems(cm, extContent);
				new MXDialog.Builder(ConversationActivity.this)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen label text, not its index, is passed on, together with
							// the message position.
							onDialogItemClickListener(dialog, items[which], cm, current);
						}
					}).setCancelable(true).show();
			} else if (msg.what == 6) {// 点击头像事件

				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage message = messages.get(position);
				// Received messages open the sender's profile, with true for OCU conversations.
				// Sent messages open the current user's profile.
				switch (message.getMessageMode()) {
					case RECEIVE_TEXT:
					case RECEIVE_VOICE:
					case RECEIVE_IMAGE:
					case RECEIVE_VIDEO:
					case RECEIVE_FILE:
					case RECEIVE_GRAPH:
					case RECEIVE_PLUGIN:
						int sender_id = message.getSender_id();
						if (mConversation.isOCUConversation()) {
							loadPersonDetail(sender_id, true);
						} else {
							loadPersonDetail(sender_id, false);
						}
						break;
					case SENDER_TEXT:
					case SENDER_VOICE:
					case SENDER_IMAGE:
					case SENDER_VIDEO:
					case SENDER_FILE:
					case SENDER_GRAPH:
					case SENDER_PLUGIN:
						int user_id = currentUserID;
						loadPersonDetail(user_id, false);
						break;
					default:
						break;
				}
			} else if (msg.what == 7) {// 复制消息
				// When the bottom panel exists, it and the smiley panel are hidden and the app
				// panel is shown before the text is inserted.
				if (ConversationActivity.this.message_bottom_panel != null) {
					ConversationActivity.this.message_bottom_panel.setVisibility(View.GONE);
					ConversationActivity.this.app_panel.setVisibility(View.VISIBLE);
					message_smiley_panel.setVisibility(View.GONE);
				}

				// The mode button is clicked only while switchModeToVoice is false, toggling the
				// input mode as a user tap would.
				if (!switchModeToVoice) {
					modeSwitchButton.performClick();
				}

				if (ConversationActivity.this.textContent != null) {
					// A positive arg1 inserts at arg1 + 1 and puts the cursor after the inserted
					// text. For example, arg1 4 with "abc" inserts at 5 and puts the cursor at 8.
					// Zero or less appends at the end and puts the cursor there.
					if (msg.arg1 > 0) {
						// 插入文本
						ConversationActivity.this.textContent.getText().insert(msg.arg1 + 1, (String) msg.obj);
						// 设置光标位置
						ConversationActivity.this.textContent.requestFocus();
						ConversationActivity.this.textContent.setSelection(msg.arg1 + 1 + ((String) msg.obj).length());
					} else {
						// 插入文本
						ConversationActivity.this.textContent.append((String) msg.obj);

						// 设置光标位置
						ConversationActivity.this.textContent.requestFocus();
						ConversationActivity.this.textContent.setSelection(ConversationActivity.this.textContent.getText().length());
					}

					// The keyboard is forced open 200 ms later on the main looper, after focus and
					// selection are set.
					Handler handler = new Handler(getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							// 弹出软键盘
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(ConversationActivity.this.textContent, InputMethodManager.SHOW_FORCED);
						}
					}, 200);
				}
			} else if (msg.what == 8) {// 重发消息
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage message = messages.get(position);
				resendMessage(message);
			} else if (msg.what == 9) {// 点击链接
				int position = Integer.parseInt((String) msg.obj);
				ShareLink link = messages.get(position).getShareLink();
				if (link != null) {
					MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
					// A registered share-link listener gets first chance; returning true consumes
					// the click.
					if (listener == null || !listener.onLinkClicked(ConversationActivity.this, link)) {
						//优选运行在本地应用
						NativeOperation operation = new NativeOperation();
						// conversation_id is added only for a non-draft conversation and a link
						// URL not in the parameter whitelist.
						if (!mConversation.isDraft() && !WBSysUtils.isInParamWhiteList(ConversationActivity.this,link.getUrl())) {
							operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
						}
						// Without an app URL, the link opens in the web view if its URL is
						// non-empty.
						if (link.getAppUrl() == null || "".equals(link.getAppUrl())) {
							if (link.getUrl() != null && !"".equals(link.getUrl())) {
								final Intent intent = new Intent(ConversationActivity.this, MXWebActivity.class);
								intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
								intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
								intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
								startActivity(intent);
							}
						} else {
							operation.construct(link.getAppUrl());
							String fileId = String.valueOf(WBSysUtils.getValueByName(link.getAppUrl(), "file_id"));
							if (!TextUtils.isEmpty(fileId)) {
								operation.getExtParamMap().put("file_id", fileId);
							}
							// Fallback chain: URL app launch, then native invoke, then the web
							// view. Each runs only when the previous returned false.
							if (!UrlAppLaunchHelper.getInstance().launch(ConversationActivity.this, operation, null)) {
								if (!NativeOperationInvoker.getInstance().handleNativeInvoke(ConversationActivity.this, operation, null)) {
									if (link.getUrl() != null && !"".equals(link.getUrl())) {
										final Intent intent = new Intent(ConversationActivity.this, MXWebActivity.class);
										intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
										intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
										intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
										startActivity(intent);
									}
								}
							}
						}
					}
				}

			} else if (msg.what == 10) {// 点击菜单事件
				final ConversationMenuInfo menuInfo = (ConversationMenuInfo) msg.obj;
				if (menuInfo.getAppInfo() != null) {
					final AppInfo appInfo = menuInfo.getAppInfo();
					if (!DBStoreHelper.getInstance(ConversationActivity.this).checkConversationExist(mConversation.getConversation_id(),
						currentUserID)) {
						service.createNewConversationWithOutMessage(mConversation.getInterlocutor_user_ids(), new WBViewCallBack(ConversationActivity.this) {
							@Override
							public void success(Object result) {
								super.success(result);
								if (result == null) {
									return;
								}
								Conversation conversation = (Conversation) result;
								DBStoreHelper.getInstance(context).updateConversation(conversation, true);
								mConversation = conversation;
								String uri = "launchApp://" + appInfo.getApp_id() + "?conversation_id="
										+ String.valueOf(mConversation.getConversation_id());
								chatMessageController.launchPluginByUrl(ConversationActivity.this, uri);
							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
							}
						});
					} else {
						// With the conversation already stored, conversation_id goes as an ext
						// param, not in the URI, and only when not a draft.
						NativeOperation operation = new NativeOperation();
						String uri = "launchApp://" + appInfo.getApp_id();
						operation.construct(uri);

						if (!mConversation.isDraft()) {
							operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
						}

						UrlAppLaunchHelper.getInstance().launch(ConversationActivity.this, operation, null);

					}
				}

			} else if (msg.what == 11) {// 显示表情事件
				app_panel.setVisibility(View.GONE);
				message_smiley_panel.setVisibility(View.VISIBLE);
			} else if (msg.what == 12) { // 发送图片

				selectImageFromAlbum();

			} else if (msg.what == 122) { // 照相获取

				MXKit.getInstance().refreshInitTimestamp();
				// The camera opens only on grant. A denial does nothing, and the rationale case
				// shows the permission dialog.
				permissionRequest.requestPermissions(new String[] { Manifest.permission.CAMERA }, new PermissionListener() {
					@Override
					public void onGranted() {
						selectImageFromCamera();
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {

					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermissions) {
						PermissionRequest.showDialog(ConversationActivity.this,
							PermissionRequest.deniedPermissionToMsg(deniedPermissions));
					}
				});

			} else if (msg.what == 13) { // 录制视频
				Intent intent = new Intent(ConversationActivity.this, VideoActivity.class);
				// Request codes used here: 5 video recorder, 4 camera capture, 15 file picker,
				// 9994 contact picker, 9995 location. Result handling must use the same codes.
				startActivityForResult(intent, 5);
			} else if (msg.what == 133) { // 录制视频

				permissionRequest.requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, new PermissionListener() {
					@Override
					public void onGranted() {
						final Intent intent = new Intent(ConversationActivity.this, ConversationMessageCameraActivity.class);
						startActivityForResult(intent, 4);
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {

					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermissions) {
						PermissionRequest.showDialog(ConversationActivity.this,
							PermissionRequest.deniedPermissionToMsg(deniedPermissions));
					}
				});

			} else if (msg.what == 14) { // 添加文件

				FilePickerActivity.startFilePickActivityForResult(ConversationActivity.this, true,
						15);

			} else if (msg.what == 15) {// 显示文件弹出菜单
				int current = Integer.parseInt((String) msg.obj);

				// arg1 and arg2 carry the x and y given to the pop menu.
				int x = msg.arg1;
				int y = msg.arg2;

				ConversationMessage cm = messages.get(current);

				fileClickPopMenu = new ConversationFileClickPopMenu(ConversationActivity.this, cm, currentUserID, x, y);

				fileClickPopMenu.setMultiUser(mConversation.isMultiUser());
				fileClickPopMenu.setOCUConversation(mConversation.getOcu_id() > 0);

				if (!fileClickPopMenu.isShowing()) {
					// Anchored to the bottom of the chat content, raised by the height of the soft
					// button bar.
					fileClickPopMenu.showAtLocation(ConversationActivity.this.findViewById(R.id.chatting_content), Gravity.BOTTOM, 0,
							WBSysUtils.getSoftButtonsBarSizePort(ConversationActivity.this));
				}
			} else if (msg.what == 99) {// 滚动到列表底部

				// Scroll requests are ignored until isInitScroll is set.
				if (!isInitScroll) {
					return;
				}

				list.setSelection(adapterData.size());
			} else if (msg.what == 100) {// 点击聊天插件菜单项
				final String key = (String) msg.obj;
				final MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
				if (plugin != null) {
					// contact_card, red_packet and mx_location are handled here. Any other plugin
					// goes to the chat flipper listener.
					if (plugin.getKey().equals("contact_card")) {
						final CharSequence[] items = { getString(R.string.mx_contact_card_mx_contacts),
								getString(R.string.mx_contact_card_address) };
						new MXDialog.Builder(ConversationActivity.this).setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 0 opens the in-app contact picker (mode 101, callback index set
								// to the plugin key). 1 asks for READ_CONTACTS and then lets the
								// plugin build its message.
								switch (which) {
									case 0:
										ContactsParams contactsParams = new ContactsParams.Builder()
												.setHeadTitle(getString(R.string.mx_title_send_business_card)).setMode(101)
												.setCallbackIndex(key).build(ConversationActivity.this);
										ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationActivity.this, contactsParams,
												9994);
										break;
									case 1:
										permissionRequest.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS },
												new PermissionListener() {
													@Override
													public void onGranted() {
														MXChatPluginMessageSenderImpl sender = new MXChatPluginMessageSenderImpl();
														plugin.createPluginMessage(ConversationActivity.this, sender);
													}

													@Override
													public void onDenied(List<String> deniedPermissions) {

													}

													@Override
													public void onShouldShowRationale(List<String> deniedPermissions) {
														PermissionRequest.showDialog(ConversationActivity.this,
																PermissionRequest.deniedPermissionToMsg(deniedPermissions));
													}
												});
										break;
								}

							}
						}).setCancelable(true).show();
					} else if (plugin.getKey().equals("red_packet")) {
						MXChatPluginMessageSenderImpl sender = new MXChatPluginMessageSenderImpl();
						plugin.createPluginMessage(ConversationActivity.this, sender);
					} else if(plugin.getKey().equals("mx_location")) {
						permissionRequest.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								new PermissionListener() {
									@Override
									public void onGranted() {
										final Intent intent = new Intent(ConversationActivity.this, LocationActivity.class);
										startActivityForResult(intent, 9995);
									}

									@Override
									public void onDenied(List<String> deniedPermissions) {
									}

									@Override
									public void onShouldShowRationale(List<String> deniedPermissions) {
										PermissionRequest.showDialog(ConversationActivity.this,
												PermissionRequest.deniedPermissionToMsg(deniedPermissions));
									}
								});
					} else {
						List<Conversation> conversations = DBStoreHelper.getInstance(ConversationActivity.this).queryConversationList(currentUserID);

						//如果conversation对象已存在
						if (conversations.contains(mConversation)) {
							if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
								MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(mConversation.getConversation_id());
							}
							return;
						}

						// Otherwise the conversation is created first and saved locally, and
						// mConversation is replaced before notifying the listener. A null result
						// notifies nobody.
						service.createNewConversationWithOutMessage(mConversation.getInterlocutor_user_ids(),
								new WBViewCallBack(ConversationActivity.this) {
									@Override
									public void success(Object result) {
										super.success(result);
										if (result == null) {
											return;
										}
										Conversation conversation = (Conversation) result;
										DBStoreHelper.getInstance(context).updateConversation(conversation, true);
										mConversation = conversation;
										if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
											MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(mConversation.getConversation_id());
										}
									}

									@Override
									public void failure(MXError error) {
										super.failure(error);
									}
								});
					}
				}
			} else if (msg.what == 101) {// 重新加载消息列表
				// isInitLoad is cleared before loadMessageList runs, and the refresh mark is saved
				// after it.
				isInitLoad = false;
				loadMessageList();
				MXContext.getInstance().saveConversationRefreshMark();
			} else if (msg.what == 123) {// 打开密聊，需要时先校验密码
				MXCurrentUser user = MXAPI.getInstance(ConversationActivity.this).currentUser();
				// loginName is null when there is no current user, and is passed on as-is.
				String loginName = user != null ? user.getLoginName() : null;
				// The password or fingerprint entry is shown only when secret-chat protection is
				// on. Failure leaves the secret chat closed.
				if (MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationActivity.this, loginName)) {
					PasswordEntryHelper.getInstance().showSecretChatAuthPasswordEntry(ConversationActivity.this, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1, FingerIdentifyDialog.DialogType.OPEN_SECRET_CHAT,
							new AppCenterManager.AppAuthRequestListener() {
								@Override
								public void onSuccess() {
									openSecretConverstion();
								}

								@Override
								public void onFailure() {
								}
							});
				} else {
					openSecretConverstion();
				}
			}
		}

	}

}
