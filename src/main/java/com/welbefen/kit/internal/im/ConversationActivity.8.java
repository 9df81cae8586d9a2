package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.CmSendToAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener{

	private ImageButton backButton;

	private MXButton saveTitleRigntButton;
	protected ImageButton personDetailButton;
	protected ImageButton personMultiDetailButton;
	private ImageButton personOcuDetailButton;
	private RelativeLayout app_panel;

	private ConversationListView list;
	private ViewStub ocuFooterLayout;
	protected Conversation mConversation;
	private ConversationMessageAdapter adapter;
	private MXButton cancleLeftButton;
	private ViewStub mutiChoiceModeLayout;
	private boolean isMultiChoice;
	/**
	 * 页面是否需要返回到根Activity
	 */
	private boolean isNeedBackToRoot;

	private FrameLayout message_bottom_panel;
	private int currentUserID;
	private LinearLayout message_smiley_panel;
	private boolean needConversationIDReset;

	private BroadcastReceiver mReceiver;
	private List<ConversationMessage> adapterData;
	private ViewStub normalFooterLayout;
	private AudioManager mAudioManager;

	/**
	 * 
	 * 删除会话消息 (禁止刷新UI)
	 * 
	 * @param cm
	 * 
	 */
	private void deleteMessageNotRefresh(ConversationMessage cm, int currentUserID) {
		DBStoreHelper helper = DBStoreHelper.getInstance(this);
		List<ConversationMessage> temp = new ArrayList<ConversationMessage>();
		temp.add(cm);
		helper.deleteMessagesForth(temp, currentUserID);
		// The last message is read again after the delete; the conversation's last message is only
		// updated when one remains, so deleting the only message leaves it unchanged.
		ConversationMessage lastmessage = helper.queryLastMessageByConversation(cm.getConversation_id(), currentUserID);
		if (lastmessage != null) {
			helper.updateConversationLastMessage(lastmessage, cm.getConversation_id(), currentUserID);
		}
		// The message is also dropped from the cache and from the sender's upload list.
		ConversationMessageCache.getInstance().removeConversationMessage(cm);

		ConversationMessageSender.getInstance().removeUploadFile(cm);
	}

	/**
	 * 
	 * 复制会话消息
	 * 
	 * @param cm
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void copyMessage(ConversationMessage cm) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Link markup is stripped, so only the plain text goes to the clipboard.
		cmb.setText(StringUtils.getLinkPlainText(cm.getBody_text()));
		WBSysUtils.toast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
	}

	/**
	 * 
	 * 转发单条消息
	 * 
	 * @param cm
	 * 
	 */
	private void forwardSigleMessage(ConversationMessage cm) {
		// The flag is cleared before forwarding so the selector receives ismultichoice as false
		// for a single message.
		isMultiChoice = false;
		List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
		messages.add(cm);
		forwardMessage(messages);
	}

	/**
	 * 初始化多选模式
	 */
	private void initMultiChoiceMode(final int index) {
		isMultiChoice = true;
		setMutiChoiceView(true, index);

		// 多选模式下，点击左上角取消按钮退出多选模式
		cancleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isMultiChoice = false;
				// The cancel button leaves multi-choice mode; the index is passed again, but the
				// exit branch ignores it.
				setMutiChoiceView(isMultiChoice, index);
			}
		});

	}

	/**
	 * 转发消息
	 * 
	 * @param messages
	 */
	private void forwardMessage(List<ConversationMessage> messages) {
		Intent intent = new Intent(this, ConversationSelecterActivity.class);
		intent.putExtra("app2app_data_type", 5);
		// The selector receives the current multi-choice flag together with the messages, which
		// travel as one serializable list.
		intent.putExtra("ismultichoice", isMultiChoice);
		Bundle bundle = new Bundle();
		// The cast requires the list passed in to be serializable.
		bundle.putSerializable("forward_messages", (Serializable) messages);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 
	 * 收藏单条消息
	 * 
	 * @param cm
	 * 
	 */
	private void collectMessage(final ConversationMessage cm) {

		CollectionService collectionService = new CollectionService();
		WBViewCallBack viewCallBack = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

			@Override
			public void success(Object obj) {
				// A toast appears only on success; the callback is built to show a progress dialog
				// while the request runs.
				WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
			}
		};
		collectionService.addCollectionForConversation(cm.getMessage_id(), viewCallBack);
	}

	/**
	 * 
	 * 撤回单条消息
	 * 
	 * @param cm
	 * 
	 */
	private void revokeMessage(final ConversationMessage cm) {

		ConversationService service = new ConversationService();
		WBViewCallBack viewCallBack = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

			@Override
			public void success(Object obj) {
				// On success the message is rewritten locally as revoked: the database row first,
				// then the cached copy in place, then the conversation's last message, and finally
				// the revoke signal is recorded by message id and user id.
				DBStoreHelper helper = DBStoreHelper.getInstance(mContext);
				cm.setMessage_type("revoked_message");
				cm.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me) + context.getString(R.string.mx_conversation_message_revoke_label));
				helper.updateMessageToRevoke(cm);
				ConversationMessageCache.getInstance().replaceConversationMessage(cm, cm);
				helper.fixConversationLastMessage(mConversation, cm, currentUserID);
				// 存储撤回的消息指令
				ConversationMessageHistoryUtil.getInstace().addRevokedSignalHistory(cm.getMessage_id(), cm.getCurrent_user_id());
			}
		};
		service.revokeConversationMessage(cm.getConversation_id(), cm.getMessage_id(), viewCallBack);
		// This reload runs as soon as the revoke request is issued and does not wait for the
		// success callback.
		loadMessageList();

		// 设置标记
		MXContext.getInstance().saveConversationRefreshMark();
	}

	/**
	 * 设置多选模式界面显隐
	 * 
	 * @param isMutiChoiceState
	 */
	private void setMutiChoiceView(Boolean isMutiChoiceState, int index) {
		if (isMutiChoiceState) {
			// 隐藏返回及详情按钮，显示左侧取消按钮
			backButton.setVisibility(View.GONE);
			cancleLeftButton.setVisibility(View.VISIBLE);
			personDetailButton.setVisibility(View.GONE);
			personMultiDetailButton.setVisibility(View.GONE);
			personOcuDetailButton.setVisibility(View.GONE);
			// 设置显示checkbox
			adapter.setSelectedShow(true);

			if (adapterData != null) {
				ConversationMessage msg = null;
				// Only the message at index is marked for forwarding; an index of -1 or one
				// outside the list marks nothing.
				for (int i = 0; i < adapterData.size(); i++) {
					if (i == index) {
						msg = adapterData.get(i);
						msg.setForward(true);
					}
					
				}
			}
			// 设置隐藏选择图片上传View
			if (normalFooterLayout != null) {
				normalFooterLayout.setVisibility(View.GONE);
			}
			if (ocuFooterLayout != null) {
				ocuFooterLayout.setVisibility(View.GONE);
			}

			mutiChoiceModeLayout.setVisibility(View.VISIBLE);

			// 根据应用列表控制“更多”按钮显隐
			final List<AppInfo> appInfos = ConversationController.getInstance().getAppsInMore(this, mConversation);
			makeMutiChoiceView(appInfos);
			// Entering multi-choice always resets the stored forward send state to false.
			setForwardMessageSendState(false);

		} else {
			// 设置checkbox取消显示
			adapter.setSelectedShow(false);

			// Leaving multi-choice clears the forward flag on every message, whatever index was
			// passed.
			if (adapterData != null) {
				for (int i = 0; i < adapterData.size(); i++) {
					adapterData.get(i).setForward(false);
				}
			}
			adapter.notifyDataSetChanged();

			// 恢复返回及详情按钮，隐藏取消和保存按钮
			backButton.setVisibility(View.VISIBLE);
			// Only one detail button comes back: multi-user takes precedence over OCU, and any
			// other conversation uses the single-person button.
			if (mConversation.isMultiUser()) {
				personMultiDetailButton.setVisibility(View.VISIBLE);
			} else if (mConversation.isOCUConversation()) {
				personOcuDetailButton.setVisibility(View.VISIBLE);
			} else {
				personDetailButton.setVisibility(View.VISIBLE);
			}
			cancleLeftButton.setVisibility(View.GONE);
			saveTitleRigntButton.setVisibility(View.GONE);
			// 设置显示选择图片上传View
			if (ocuFooterLayout != null) {
				ocuFooterLayout.setVisibility(View.VISIBLE);
				normalFooterLayout.setVisibility(View.GONE);
			} else {
				normalFooterLayout.setVisibility(View.VISIBLE);
			}

			mutiChoiceModeLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化多选模式布局
	 * 
	 * @param appInfos
	 */
	private void makeMutiChoiceView(final List<AppInfo> appInfos) {
		final TextView multiForward = (TextView) findViewById(R.id.tv_multi_forward);
		final TextView multiDelete = (TextView) findViewById(R.id.tv_multi_delete);
		final TextView multiMore = (TextView) findViewById(R.id.tv_multi_more);
		ColorStateList csl = this.getResources().getColorStateList(R.color.mx_chat_pop_muti_textcolor);
		multiForward.setTextColor(csl);
		multiDelete.setTextColor(csl);
		multiMore.setTextColor(csl);
		Drawable mFDrawable = this.getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
		// 必须调用setBounds,否则不显示图片
		mFDrawable.setBounds(0, 0, mFDrawable.getMinimumWidth(), mFDrawable.getMinimumHeight());
		multiForward.setCompoundDrawables(null, mFDrawable, null, null);

		Drawable mDDrawable = this.getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
		mDDrawable.setBounds(0, 0, mDDrawable.getMinimumWidth(), mDDrawable.getMinimumHeight());
		multiDelete.setCompoundDrawables(null, mDDrawable, null, null);

		Drawable mMDrawable = this.getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
		mMDrawable.setBounds(0, 0, mMDrawable.getMinimumWidth(), mMDrawable.getMinimumHeight());
		multiMore.setCompoundDrawables(null, mMDrawable, null, null);

		// "More" is hidden when no apps are returned for this conversation, whether the list is
		// null or empty.
		if (appInfos == null || appInfos.size() == 0) {
			multiMore.setVisibility(View.GONE);
		} else {
			multiMore.setVisibility(View.VISIBLE);
		}

		// 动态改变选择数据后，三个按钮的图片切换响应事件的变换
		adapter.setOnValueSelectListener(new ConversationMessageAdapter.OnValueSelectListener() {

			@Override
			public void isValueSelected(Boolean haveValue) {
				// The three action buttons are clickable only while at least one message is
				// selected, and their text and icons switch between the active and grey looks to
				// match.
				multiForward.setClickable(haveValue);
				multiDelete.setClickable(haveValue);
				multiMore.setClickable(haveValue);
				if (haveValue) {
					ColorStateList csl = getResources().getColorStateList(R.color.mx_chat_pop_muti_textcolor);
					multiForward.setTextColor(csl);
					multiDelete.setTextColor(csl);
					multiMore.setTextColor(csl);

					Drawable mFDrawable = getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
					// 必须调用setBounds,否则不显示图片
					mFDrawable.setBounds(0, 0, mFDrawable.getMinimumWidth(), mFDrawable.getMinimumHeight());
					multiForward.setCompoundDrawables(null, mFDrawable, null, null);

					Drawable mDDrawable = getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
					mDDrawable.setBounds(0, 0, mDDrawable.getMinimumWidth(), mDDrawable.getMinimumHeight());
					multiDelete.setCompoundDrawables(null, mDDrawable, null, null);

					Drawable mMDrawable = getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
					mMDrawable.setBounds(0, 0, mMDrawable.getMinimumWidth(), mMDrawable.getMinimumHeight());
					multiMore.setCompoundDrawables(null, mMDrawable, null, null);
				} else {
					multiForward.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
					multiDelete.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
					multiMore.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));

					Drawable mFDrawable = getResources().getDrawable(R.drawable.mx_muti_forward_normal);
					// 必须调用setBounds,否则不显示图片
					mFDrawable.setBounds(0, 0, mFDrawable.getMinimumWidth(), mFDrawable.getMinimumHeight());
					multiForward.setCompoundDrawables(null, mFDrawable, null, null);

					Drawable mDDrawable = getResources().getDrawable(R.drawable.mx_muti_delete_normal);
					mDDrawable.setBounds(0, 0, mDDrawable.getMinimumWidth(), mDDrawable.getMinimumHeight());
					multiDelete.setCompoundDrawables(null, mDDrawable, null, null);

					Drawable mMDrawable = getResources().getDrawable(R.drawable.mx_muti_more_normal);
					mMDrawable.setBounds(0, 0, mMDrawable.getMinimumWidth(), mMDrawable.getMinimumHeight());
					multiMore.setCompoundDrawables(null, mMDrawable, null, null);
				}
			}

		});

		multiForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<ConversationMessage> selectedMsg = adapter.getSelectedMessage();
				if (selectedMsg != null && selectedMsg.size() > 0) {
					forwardMessage(selectedMsg);
				}
			}
		});

		multiDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MXDialog.Builder builder = new MXDialog.Builder(ConversationActivity.this);
				builder.setMessage(getResources().getString(R.string.mx_sure_delete));
				builder.setPositiveButton(getResources().getString(R.string.mx_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each selected message is deleted one by one, then multi-choice mode is
						// left with index -1 so no message stays marked.
						Iterator<ConversationMessage> it = adapter.getSelectedMessage().iterator();
						while (it.hasNext()) {
							ConversationMessage next = it.next();
							deleteMessage(next, currentUserID);
						}
						isMultiChoice = false;
						setMutiChoiceView(isMultiChoice, -1);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.mx_cancel_topic), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		multiMore.setOnClickListener(new View.OnClickListener() {
			// This builder is rebuilt on every click of "More", and the item listener reads it
			// later, so it always holds the ids selected at the time the dialog was opened.
			StringBuilder cmParamsBuilder = null;

			@Override
			public void onClick(View v) {
				// 拼接被选消息id的字段
				List<ConversationMessage> selectedMsg = adapter.getSelectedMessage();
				cmParamsBuilder = new StringBuilder();
				for (int i = 0; i < selectedMsg.size(); i++) {
					// Ids are joined with commas and no trailing comma, so ids 11, 12 and 13 give
					// "11,12,13"; an empty selection gives an empty string.
					if (i < selectedMsg.size() - 1) {
						cmParamsBuilder.append(selectedMsg.get(i).getMessage_id());
						cmParamsBuilder.append(",");
					} else {
						cmParamsBuilder.append(selectedMsg.get(i).getMessage_id());
					}
				}
				final Dialog dialog = new Dialog(ConversationActivity.this);
				final View view = LayoutInflater.from(ConversationActivity.this).inflate(R.layout.mx_dialog_cm_saveto, null);
				final ListView lv = (ListView) view.findViewById(R.id.lv_dialog_saveto);
				lv.setAdapter(new CmSendToAdapter(ConversationActivity.this, appInfos));
				// 设置Dialog默认无标题
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);
				// 设置高度
				Display display = getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				// The dialog height is only ever lowered to a cap of 60% of the display height,
				// never raised; on a 1920-pixel-high display the cap is (int)(1920 * 0.6) = 1152.
				params.height = params.height > (int) (display.getHeight() * 0.6) ? (int) (display.getHeight() * 0.6) : params.height;
				dialog.getWindow().setAttributes(params);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 拼写协议内容
						AppInfo app = appInfos.get(position);
						NativeOperation operation = new NativeOperation();
						operation.construct("launchApp://" + app.getApp_id());
						// Draft conversations launch the app without conversation_id or mx_msg_ids
						// in the extra parameters.
						if (!mConversation.isDraft()) {
							operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
							operation.getExtParamMap().put("mx_msg_ids", cmParamsBuilder.toString());
						}
						UrlAppLaunchHelper.getInstance().launch(ConversationActivity.this, operation, null);
						dialog.dismiss();
						isMultiChoice = false;
						setMutiChoiceView(isMultiChoice, -1);
					}
				});
				dialog.show();
			}
		});

	}

	/**
	 * 设置是否点击转发发送后的再次发送标记
	 * 
	 * @param isSend
	 */
	private void setForwardMessageSendState(Boolean isSend) {
		SharedPreferences sharedPreferences = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("msg_sendstate_end", isSend);
		// commit() writes the value synchronously, so a following read sees it at once.
		edit.commit();
	}

	/** 获取是否需要重新发送标记 */
	private Boolean getForwardMessageSendState() {
		SharedPreferences sharedPreferences = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
		// Returns false when no value has been stored yet.
		boolean isSend = sharedPreferences.getBoolean("msg_sendstate_end", false);
		return isSend;
	}

	private void updateCurrentConversationState(DBStoreHelper helper) {
		// Only state 2 is moved to 3 and saved; any other state is left as it is.
		if (mConversation.getState() == 2) {
			mConversation.setState(3);
			helper.updateConversationState(mConversation);
		}
	}

	private ScreenShotListenManager screenShotListenManager;

	@Override
	protected void onDestroy() {
		if (screenShotListenManager != null) {
			screenShotListenManager.stopListen();
			screenShotListenManager = null;
		}
		// unregisterReceiver throws when the receiver was never registered, so the failure is
		// caught and super.onDestroy() still runs.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the open bottom panel, restoring the app panel and hiding the
			// smiley panel, and only a later back press leaves the screen.
			if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
				message_bottom_panel.setVisibility(View.GONE);
				app_panel.setVisibility(View.VISIBLE);
				message_smiley_panel.setVisibility(View.GONE);
				return true;
			}
			finishSelf();
			return true;
		} else {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				// Volume keys adjust the music stream and are consumed here.
				if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					return true ;
				}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					return true ;
				}
			} else {
				// Other volume key events are consumed too, so only the music stream is changed by
				// these keys.
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					return true ;
				}
			}
		}
		return false;
	}

	protected void finishSelf() {
		this.needConversationIDReset = true;
		MXContext.getInstance().resetCurrentConversationID();
		MXContext.getInstance().resetCurrentDraftConversationID();

		ChatManager.OnChatFinishListener listener = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
		// When returning to the root, the chat-finish listener handles it and this activity does
		// not finish here.
		if (isNeedBackToRoot && listener != null) {
			listener.onBackToChatRoot(this);
		} else {
			// Otherwise the conversation's last message is repaired on a background thread while
			// the activity finishes at once.
			new Thread(new Runnable() {

				@Override
				public void run() {
					DBStoreHelper.getInstance(ConversationActivity.this).fixConversationLastMessage(mConversation, null, currentUserID);
				}
			}).start();
			finish();
		}
	}

	@Override
	public void finish() {
		// The current conversation ids are cleared on every finish, including finishes that do not
		// go through finishSelf.
		MXContext.getInstance().resetCurrentConversationID();
		MXContext.getInstance().resetCurrentDraftConversationID();

		super.finish();
	}
	
	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		ArrayList<TImage> images = result.getImages();
		// Only the first image is handled; a null or empty result is ignored.
		if (images != null && !images.isEmpty()) {
			handleCapture(images.get(0).getOriginalPath());
		}
	}
}
