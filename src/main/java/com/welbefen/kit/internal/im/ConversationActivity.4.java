package com.welbefen.kit.internal.im;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.assist.ConversationMessageVoiceHelper;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {


	//录音时显示声音动画的布局
	private RelativeLayout voice_rcd_hint_anim_area;
	//底部面板，包含应用面板和表情面板
	private FrameLayout message_bottom_panel;
	//更多功能布局（应用面板）
	private RelativeLayout app_panel;
	//语音和键盘模式切换按钮
	private ImageButton modeSwitchButton;
	//更多功能按钮
	private ImageButton attachementButton;
	//更多功能按钮的状态
	private boolean attachementButtonState;
	//表情按钮
	private ImageButton smileButton;
	//表情按钮的状态
	private boolean smileButtonState;
	//表情按钮点击切换的标识，1 表示下次点击打开表情面板
	private int smileFlag;
	//输入框所在的布局
	private LinearLayout textPanel;
	//消息编辑框
	private ConversationEditText textContent;
	//发送文本消息的按钮
	private Button textSendButton;

	//按住录音，松开发送语音消息
	private Button mRecordButton;
	private Handler volumeDialogHandler;
	//录音临时文件目录
	private String tempRecordFilePath;
	//录音帮助类
	private ConversationMessageVoiceHelper helper;

	private PermissionRequest permissionRequest;

	/**
	 * This is static, so every instance of this activity shares it. Each call to
	 * handleNormalFooter reassigns it before it is read.
	 */
	private static int ShowFootFliper = -1;
	/**
	 * When true, the text panel is shown and the record button hidden; when false, the record
	 * button replaces the text panel. The mode button, smiley button and attach button all set it.
	 */
	private boolean switchModeToVoice;
	//当前会话
	protected Conversation mConversation;
	// 当前用户的id
	private int currentUserID;
	//聊天信息对象
	private List<ConversationMessage> messages;
	//聊天适配器使用的数据
	private List<ConversationMessage> adapterData;
	private ConversationMessageAdapter adapter;
	private ChatController chatMessageController;
	private ConversationListView list;

	//聊天参与者
	private List<ContactPeople> chattingPeoples;
	//表情面板布局
	private LinearLayout message_smiley_panel;
	private Dialog recordIndicator;
	private RelativeLayout voice_rcd_hint_cancel_area;
	private RelativeLayout voice_rcd_hint_short_area;
	private boolean isRecording;
	//消息发送的回调
	private ConversationMessageSender.ConversationMessageFileUploadCallBack sendMessageCallbBack;
	//是否倒序显示消息（最新消息在顶部）
	private boolean isReverseOrder;
	private long beforeTime;
	//messages 的同步锁
	private final Object mLock = new Object();

	//初始化底部输入区域及其点击事件
	private void handleNormalFooter() {
		modeSwitchButton = (ImageButton) findViewById(R.id.message_mode_switch_btn);
		if (switchModeToVoice) {
			modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
		} else {
			modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_keyboard_btn);
		}
		textPanel = (LinearLayout) findViewById(R.id.text_panel);
		textContent = (ConversationEditText) findViewById(R.id.message_content_et);

		// A saved draft is appended with smiley codes turned back into images; null or empty
		// drafts are skipped.
		if (mConversation.getDraftText() != null && !"".equals(mConversation.getDraftText())) {
			// 将草稿（含表情）追加到输入框
			Editable edit = textContent.getEditableText();
			edit.append(ConversationSmileyConversionUtil.getInstace(this).getExpressionStringByBuilder(this, new SpannableStringBuilder(mConversation.getDraftText())));
		}
		textSendButton = (Button) findViewById(R.id.message_send_btn);
		// These listeners refer to attachementButton, smileButton and mRecordButton, which are
		// assigned further down. They only run on user input, after this method has assigned every
		// view.
		modeSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachementButtonState = false;
				smileButtonState = false;
				smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
				smileFlag = 1;

				textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);

				// Blank or whitespace-only content shows the attach button; any other content
				// shows the send button and forces text mode.
				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
				} else {
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);

				}
				// Switching mode closes an open bottom panel but leaves app_panel visible, so the
				// next time the panel opens it shows apps.
				if (message_bottom_panel.getVisibility() == View.VISIBLE) {
					//底部面板隐藏
					message_bottom_panel.setVisibility(View.GONE);
					//设置显示
					app_panel.setVisibility(View.VISIBLE);
					//表情布局隐藏
					message_smiley_panel.setVisibility(View.GONE);

				}
				switchModeToVoice = !switchModeToVoice;
				if (switchModeToVoice) {
					//设置获取焦点
					textContent.requestFocus();
					//键盘协助类
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					//显示键盘
					imm.showSoftInput(textContent, InputMethodManager.SHOW_FORCED);
					//设置显示
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置显示
					textPanel.setVisibility(View.VISIBLE);
					//录音控件隐藏
					mRecordButton.setVisibility(View.GONE);


				} else {
					//设置显示
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_keyboard_btn);
					//设置隐藏
					textPanel.setVisibility(View.GONE);
					//设置显示
					attachementButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//录音按钮显示
					mRecordButton.setVisibility(View.VISIBLE);
					//键盘协助类
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					//隐藏键盘
					imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
				}
				//倒序时滚动到顶部，否则滚动到底部
				if (isReverseOrder) {
					listScrollStart(300);
				} else {
					listScrollEnd(300);
				}
			}
		});


		attachementButton = (ImageButton) findViewById(R.id.message_attach_btn);
		attachementButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The attach panel opens only after the storage permission is granted; a denial
				// does nothing.
				permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
					@Override
					public void onGranted() {

						attachementButtonState = true;
						smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
						smileButtonState = false;
						smileFlag = 1;
						//隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);

						if (message_bottom_panel.getVisibility() == View.GONE) {
							message_bottom_panel.setVisibility(View.VISIBLE);
							//应用面板显示
							app_panel.setVisibility(View.VISIBLE);
							//表情面板隐藏
							message_smiley_panel.setVisibility(View.GONE);
							// The recent-image popup appears only when the bottom panel was closed
							// before this click.
							chatMessageController.showRecentImagePopView(com.welbefen.kit.internal.im.ConversationActivity.this, v);

						} else {
							app_panel.setVisibility(View.VISIBLE);
							message_smiley_panel.setVisibility(View.GONE);
						}

						// Opening the attach panel always forces text mode.
						if (!switchModeToVoice) {
							switchModeToVoice = !switchModeToVoice;

							modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
							textPanel.setVisibility(View.VISIBLE);
							mRecordButton.setVisibility(View.GONE);

						}

						//倒序时滚动到顶部，否则滚动到底部
						if (isReverseOrder) {
							listScrollStart(300);
						} else {
							listScrollEnd(300);
						}

					}

					@Override
					public void onDenied(List<String> deniedPermission) {

					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermission) {
						PermissionRequest.showDialog(ConversationActivity.this,
								PermissionRequest.deniedPermissionToMsg(deniedPermission));

					}
				});
			}
		});

		smileButton = (ImageButton) findViewById(R.id.message_smile_btn);
		smileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachementButtonState = false;
				// smileFlag 1 means the next click opens the smiley panel and hides the keyboard.
				// The click after that closes the panels and shows the keyboard. The modulo at the
				// end flips 1 to 0 and 0 to 1, and the other handlers reset it to 1.
				if (smileFlag == 1) {
					textContent.requestFocus();
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
					//设置显示
					textPanel.setVisibility(View.VISIBLE);
					//设置隐藏
					mRecordButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					switchModeToVoice = true;
					smileButtonState = true;
					smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);

					if (message_bottom_panel.getVisibility() == View.GONE) {
						message_bottom_panel.setVisibility(View.VISIBLE);
						//应用面板不显示
						app_panel.setVisibility(View.GONE);
						//设置表情页面显示
						message_smiley_panel.setVisibility(View.VISIBLE);

					} else {
						app_panel.setVisibility(View.GONE);
						//表情页面显示
						message_smiley_panel.setVisibility(View.VISIBLE);
					}

					//倒序时滚动到顶部，否则滚动到底部
					if (isReverseOrder) {
						listScrollStart(300);
					} else {
						listScrollEnd(300);
					}

				} else {
					textContent.requestFocus();
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
					smileButtonState = false;
					smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
					if (message_bottom_panel.getVisibility() == View.VISIBLE) {
						message_bottom_panel.setVisibility(View.GONE);
						app_panel.setVisibility(View.GONE);
						message_smiley_panel.setVisibility(View.GONE);
					} else {
						app_panel.setVisibility(View.GONE);
						message_smiley_panel.setVisibility(View.GONE);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					//弹出软键盘
					imm.showSoftInput(textContent, InputMethodManager.SHOW_FORCED);

					//倒序时滚动到顶部，否则滚动到底部
					if (isReverseOrder) {
						listScrollStart(300);
					} else {
						listScrollEnd(300);
					}
				}
				//在 0 和 1 之间切换
				smileFlag = (smileFlag + 1) % 2;
			}
		});

		textContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);

				smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
				smileButtonState = false;
				smileFlag = 1;

				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
				} else {
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);

				}
				//按下事件
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
						//底部面板隐藏
						message_bottom_panel.setVisibility(View.GONE);
						//设置显示
						app_panel.setVisibility(View.VISIBLE);
						//表情布局隐藏
						message_smiley_panel.setVisibility(View.GONE);

					}
					//倒序时滚动到顶部，否则滚动到底部
					if (isReverseOrder) {
						listScrollStart(300);
					} else {
						MXLog.i("ConversationActivity","[ACTION_DOWN]adapterData.size:"+adapterData.size());
						listScrollEnd(300);
					}
				}
				// Returning false lets the edit text still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});
		textContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
				smileButtonState = false;
				smileFlag = 1;
				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
				} else {
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
				}

				try {
					if (mConversation != null && mConversation.isMultiUser()) {
						// @ detection runs only in group chats, only for an insertion (before <=
						// 0) of exactly one character into non-blank text.
						if (before <= 0) {
							if (s.toString().trim().length() != 0 && count == 1) {
								String getSequence = s.toString().trim();
								// If the trimmed text is just "@", the person picker opens, except
								// in secret chats.
								if (getSequence.length() == 1) {
									if ("@".equals(getSequence)) {
										//密聊中不弹出@功能界面
										if (!mConversation.isSecretChat()) {
											Intent intent = new Intent(ConversationActivity.this, ConversationAtPersonActivity.class);
											intent.putExtra("contact_peoples", (Serializable) chattingPeoples);
											// Both @ paths use request code 9991, so the result
											// handler has to match on that code.
											startActivityForResult(intent, 9991);
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
										}
									}
								} else if (start < getSequence.length() && "@".equals(new String(new char[]{getSequence.charAt(start)}))) {
									if (StringUtils.checkPreAt(getSequence.substring(start - 1, start))) {
										Intent intent = new Intent(ConversationActivity.this, ConversationAtPersonActivity.class);
										intent.putExtra("contact_peoples", (Serializable) chattingPeoples);
										intent.putExtra("contact_at_index", start);
										startActivityForResult(intent, 9991);
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This runs on the text as it was before the change, so the buttons reflect the
				// old content until onTextChanged updates them.
				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_normal);
				} else {
					textContent.requestFocus();
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		textSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MXLog.log("mxdebug", "[mesage_send]textSendButton click");
				beforeTime = System.currentTimeMillis();
				attachementButtonState = false;
				//输入框内容
				String t = textContent.getText().toString();

				// Whitespace-only input is rejected with a toast, but non-blank text is sent
				// untrimmed.
				if (t.trim().length() == 0) {
					WBSysUtils.toast(ConversationActivity.this, R.string.mx_send_empty_alert, Toast.LENGTH_SHORT);
					return;
				}
				//创建文本消息并保存到数据库
				final ConversationMessage conversationMessage = createNewTextMessage(textContent.getText().toString());
				final DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationActivity.this);
				// The database id is set on the message before it is cached or handed to the
				// sender, so later updates can be matched to the stored row.
				long id = dbStoreHelper.insertLocalMessage(conversationMessage);
				conversationMessage.setId(id);

				//更新会话的最后一条消息
				dbStoreHelper.updateConversationLastMessage(conversationMessage, mConversation.getConversation_id(), currentUserID);

				updateCurrentConversationState(dbStoreHelper);
				MXContext.getInstance().saveConversationRefreshMark();
				//加入消息缓存
				if (isReverseOrder) {
					ConversationMessageCache.getInstance().addConversationMessageToTop(conversationMessage);
				} else {
					ConversationMessageCache.getInstance().addConversationMessage(conversationMessage);
				}

				// In normal order the last element of messages is always a placeholder and new
				// messages go just before it. For example, [] becomes [msg, ph]; a list of size 5
				// gets the message at index 4 with the placeholder at 5. When the size is 2, index
				// 1 is dropped and a fresh placeholder is appended, giving [first, msg, ph].
				synchronized (mLock) {

					// In reverse order there is no placeholder; the newest message goes to index
					// 0, matching addConversationMessageToTop in the cache.
					if (isReverseOrder) {
						messages.add(0, conversationMessage);
					} else {
						//列表末尾保留一条占位消息
						if (messages.size() == 0) {
							messages.add(conversationMessage);
							messages.add(createPlaceHolderMessage());
						} else if (messages.size() == 2) {
							messages.remove(1);
							messages.add(conversationMessage);
							messages.add(createPlaceHolderMessage());
						} else {
							messages.add(messages.size() - 1, conversationMessage);
						}
					}

					//刷新列表
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								// adapterData is a separate list refilled from messages on the UI
								// thread, so the adapter never iterates the list that the send
								// paths change.
								adapterData.clear();
								adapterData.addAll(messages);
								adapter.notifyDataSetChanged();
								if (isReverseOrder) {
									listScrollStart(0);
									list.setSelection(0);
								} else {
									listScrollEnd(0);
									// The selection is set to the list size, one past the last
									// index, to land at the end.
									list.setSelection(adapterData.size());
								}
							}
						}
					});

					// Clearing the box fires the text watcher, which sees empty text and swaps the
					// send button back to the attach button.
					textContent.setText("");
					ConversationMessageSender messageSender = ConversationMessageSender.getInstance();
					//发送文本消息
					messageSender.sendTextMessage(ConversationActivity.this, mConversation, conversationMessage, sendMessageCallbBack);
				}


			}
		});

		//录音临时文件目录
		tempRecordFilePath = ConversationCacheUtil.getConversationVoiceTemp() + File.separator;
		volumeDialogHandler = new VolumeDialogHandler();

		//录音帮助对象，录音完成后保存并发送语音消息
		helper = new ConversationMessageVoiceHelper(this, new ConversationMessageVoiceHelper.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {

				// This follows the same store, cache and list steps as a text send, then uploads
				// the voice file instead of sending text.
				final ConversationMessage localVoiceMessage = createNewVoiceMessage(audioPath);
				final DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationActivity.this);
				//插入新的消息到数据库并获取主键id
				long id = dbStoreHelper.insertLocalMessage(localVoiceMessage);

				localVoiceMessage.setId(id);
				//更新会话的最后一条消息
				dbStoreHelper.updateConversationLastMessage(localVoiceMessage, mConversation.getConversation_id(), currentUserID);

				//更改conversation中的内容
				updateCurrentConversationState(dbStoreHelper);

				MXContext.getInstance().saveConversationRefreshMark();
				if (isReverseOrder) {
					ConversationMessageCache.getInstance().addConversationMessageToTop(localVoiceMessage);
				} else {
					ConversationMessageCache.getInstance().addConversationMessage(localVoiceMessage);
				}
				synchronized (mLock) {

					if (isReverseOrder) {
						messages.add(0, localVoiceMessage);
					} else {
						if (messages.size() == 0) {
							messages.add(localVoiceMessage);
							messages.add(createPlaceHolderMessage());
						} else if (messages.size() == 2) {
							messages.remove(1);
							messages.add(localVoiceMessage);
							messages.add(createPlaceHolderMessage());
						} else {
							messages.add(messages.size() - 1, localVoiceMessage);
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapterData.clear();
							adapterData.addAll(messages);
							adapter.notifyDataSetChanged();
							if (isReverseOrder) {
								listScrollStart(0);
								list.setSelection(0);
							} else {
								listScrollEnd(0);
								list.setSelection(adapterData.size());
							}
						}
					});

					ConversationMessageSender messageSender = ConversationMessageSender.getInstance();
					messageSender.uploadVoiceFile(ConversationActivity.this, mConversation, localVoiceMessage, sendMessageCallbBack);
				}

			}
		}, volumeDialogHandler);
		//按下录制语音，松开发送，移出按钮区域松开则取消
		mRecordButton = (Button) findViewById(R.id.voice_record_bt);
		mRecordButton.setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				//将更多取消
				if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
					message_bottom_panel.setVisibility(View.GONE);
					app_panel.setVisibility(View.VISIBLE);
					message_smiley_panel.setVisibility(View.GONE);
					attachementButtonState = false;
				}
				// Without a temp directory the touch is not consumed and no recording starts.
				if (tempRecordFilePath == null) {
					return false;
				}

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						permissionRequest.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
							@Override
							public void onGranted() {

							}

							@Override
							public void onDenied(List<String> deniedPermission) {

							}

							@Override
							public void onShouldShowRationale(List<String> deniedPermission) {
								PermissionRequest.showDialog(ConversationActivity.this,
										PermissionRequest.deniedPermissionToMsg(deniedPermission));

							}
						});
						// The orientation is locked while recording. setScreenOrientation on
						// ACTION_UP releases it.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);// 锁定当前屏幕方向
						// The rect is in parent coordinates, taken at press time. Event
						// coordinates are relative to the button, so the left and top are added
						// back. For example, left 20, top 500 and touch (10, 5) give the point
						// (30, 505).
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
						initDialogAndStartRecord();

						//倒序时滚动到顶部，否则滚动到底部
						if (isReverseOrder) {
							listScrollStart(300);
						} else {
							listScrollEnd(300);
						}

						break;
					case MotionEvent.ACTION_MOVE:
						// Dragging out of the button swaps the volume animation for the cancel
						// hint, and dragging back in restores it.
						if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
							if (voice_rcd_hint_anim_area != null) {
								voice_rcd_hint_anim_area.setVisibility(View.GONE);
							}
							if (voice_rcd_hint_cancel_area != null) {
								voice_rcd_hint_cancel_area.setVisibility(View.VISIBLE);
							}
						} else {
							if (voice_rcd_hint_anim_area != null) {
								voice_rcd_hint_anim_area.setVisibility(View.VISIBLE);
							}
							if (voice_rcd_hint_cancel_area != null) {
								voice_rcd_hint_cancel_area.setVisibility(View.GONE);
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						if (isRecording) {
							helper.stopRecording();
							helper.cancelRecord(false);
							isRecording = false;
						}
						if (recordIndicator != null) {
							recordIndicator.dismiss();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Releasing outside the button discards the recording instead of sending
						// it.
						if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
							if (isRecording) {
								helper.stopRecording();
								helper.cancelRecord(false);
								isRecording = false;
							}
							if (recordIndicator != null) {
								recordIndicator.dismiss();
							}
						} else {
							boolean tooShort = false;
							if (isRecording) {
								helper.stopRecording();
								// finishRecord returning false is treated as too short. The short
								// hint is shown and the dialog is dismissed after 1000 ms.
								tooShort = !helper.finishRecord();
								isRecording = false;
							}
							if (tooShort) {
								if (voice_rcd_hint_cancel_area != null) {
									voice_rcd_hint_cancel_area.setVisibility(View.GONE);
								}
								if (voice_rcd_hint_anim_area != null) {
									voice_rcd_hint_anim_area.setVisibility(View.GONE);
								}
								if (voice_rcd_hint_short_area != null) {
									voice_rcd_hint_short_area.setVisibility(View.VISIBLE);
								}
								new Handler(getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										if (recordIndicator != null) {
											recordIndicator.dismiss();
										}
									}
								}, 1000);

							} else {
								if (recordIndicator != null) {
									recordIndicator.dismiss();
								}
							}
						}
						setScreenOrientation();
						break;
				}
				// Every event is consumed so that ACTION_MOVE and ACTION_UP keep reaching this
				// listener after ACTION_DOWN.
				return true;
			}
		});

		List<ConversationMenuInfo> appInfoList = new ArrayList<>();
		//SDK 扩展的聊天插件
		Map<String, MXChatPlugin> map = new HashMap<>();

		// Base conversations and secret chats get neither SDK plugins nor OCU menus.
		if (!isBaseConversation() && !mConversation.isSecretChat()) {
			map = MXUIEngine.getInstance().getChatManager().getChatPlugins();
		}

		// SDK扩展图标显示
		if (map != null && !map.isEmpty()) {
			for (Map.Entry<String, MXChatPlugin> entry : map.entrySet()) {
				MXChatPlugin chatPlugin = entry.getValue();
				if (!chatPlugin.isShowInIMFooter()) {
					continue;
				}

				ConversationMenuInfo menuInfo = new ConversationMenuInfo();
				String name = chatPlugin.getName();
				// An empty or null plugin name falls back to the string resource, but only when
				// its id is non-zero.
				if ((name == null || "".equals(name)) && chatPlugin.getNameResStringID() != 0) {
					name = getString(chatPlugin.getNameResStringID());
				}
				menuInfo.setName(name);
				menuInfo.setResId(chatPlugin.getDrawableResID());
				menuInfo.setType(chatPlugin.getKey());

				// Read plainly, this adds the plugin unless it is single-chat-only and the
				// conversation is a group or OCU one. A plugin with isShowOnlySingleChat false is
				// always added; a single-chat-only plugin is added only in a one-to-one chat.
				if (!(chatPlugin.isShowOnlySingleChat() && (!chatPlugin.isShowOnlySingleChat() || mConversation.isMultiUser() || mConversation.isOCUConversation()))) {

					appInfoList.add(menuInfo);

				}

			}
		}
		// SDK plugins are placed in the list before OCU menus are appended, so they come first in
		// the app panel.
		generatePanelFlipper(appInfoList);

		// OCU 扩展应用显示添加
		List<ConversationMenuInfo> ocuMenus = new ArrayList<>();
		if (!isBaseConversation() && !mConversation.isSecretChat()) {
			ocuMenus = MXUIEngine.getInstance().getChatManager().getConversationMenuInfoList(this);
		}
		//按会话类型取显示掩码：4 公众号，1 群聊，2 单聊
		if (mConversation.isOCUConversation()) {
			ShowFootFliper = 4;
		} else {

			if (mConversation.isMultiUser()) {
				ShowFootFliper = 1;
			} else {
				ShowFootFliper = 2;
			}
		}
		for (ConversationMenuInfo info : ocuMenus) {
			// An OCU menu is shown only when its show_in_flipper bits contain the current mask.
			// For example, show_in_flipper 3 (1|2) gives 3 & 1 == 1 in a group chat and 3 & 2 == 2
			// in a single chat, so it shows in both; in an OCU chat 3 & 4 == 0, so it is hidden.
			if (ShowFootFliper == (info.getAppInfo().getShow_in_flipper() & ShowFootFliper) && !mConversation.isSecretChat()) {
				appInfoList.add(info);
			}
		}
		handleAppViewFlipper(appInfoList);
		handleSmileyViewFlipper();
	}
}
