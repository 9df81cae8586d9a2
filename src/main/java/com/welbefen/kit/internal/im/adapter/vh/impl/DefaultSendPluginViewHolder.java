/*
 * Renders an outgoing chat message whose body is a JSON object with a plugin "key" and a "data"
 * payload. createCurrentView inflates the row layout and caches its child views in fields, and
 * init must run after it because it works only through those fields. init looks up the plugin for
 * the key via the chat manager and asks it for a content view. It then styles the container per
 * key (red packet, contact card, video status, location, doc share, transfer, anything else) and
 * wires long-click, resend, forward selection and the read marker. Secret-chat messages swap the
 * avatar for a placeholder and drive the burn-after-reading countdown. getDisableItems reads the
 * same key to build the list of action labels to disable.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.bean.im.RedPacketMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.CommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的插件视图，包括特殊插件的处理
 */
public final class DefaultSendPluginViewHolder extends SendPluginViewHolder {
	/**
	 * Root of the inflated row. Every other view field is looked up from it, so all of them are
	 * null until createCurrentView has run.
	 */
	private View currentView = null;

	private LinearLayout mx_message_descript_header = null;
	private ImageView user_avatar = null;

	private LinearLayout plugin_details = null;
	private LinearLayout plugin_content = null;

	/**
	 * 重新发送图标
	 */
	private ImageView message_state = null;
	/**
	 * 上传进度
	 */
	private ProgressBar uploading_pb = null;

	private MXVariableTextView mx_message_read_marker;

	private MXVariableTextView mx_message_read_marker_count_down;

	private ImageButton imgbtn_message_selected =null;
	/**
	 * Forward-selection flag for the bound message. Each init resets it from message.isForward(),
	 * and each click on forwardView flips it.
	 */
	private Boolean isselected = false;
	private FrameLayout conversationAvatarSecret;
	private ImageView conversationAvatarSecretOrigin;

	/**
	 * Called on every forward toggle with no null check, so it must be set through
	 * setOnSelectedListener before forwardView can be clicked.
	 */
	public BaseViewHolder.OnSelectedListener mOnselectedListener;
	private View forwardView=null;

	@Override
	public View createCurrentView(Context context) {
		// The layout is inflated without a parent, so the root's XML layout params take effect
		// only once the adapter attaches the view.
		this.currentView = LayoutInflater.from(context).inflate(
				R.layout.mx_conversation_message_plugin_to, null);
		mx_message_descript_header = (LinearLayout) currentView
				.findViewById(R.id.mx_message_descript_header);
		user_avatar = (ImageView) currentView
				.findViewById(R.id.user_avatar);
		plugin_details = (LinearLayout)currentView.findViewById(R.id.ll_mx_conversation_message_plugin_to_details);
		plugin_content = (LinearLayout) currentView
				.findViewById(R.id.plugin_content);
		message_state = (ImageView) currentView
				.findViewById(R.id.message_state);
		uploading_pb = (ProgressBar) currentView
				.findViewById(R.id.uploading_pb);
		imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
		forwardView=currentView.findViewById(R.id.forward_click_view);
		mx_message_read_marker = (MXVariableTextView) currentView.findViewById(R.id.mx_message_read_marker);
		mx_message_read_marker_count_down = (MXVariableTextView) currentView.findViewById(R.id.mx_message_to_read_marker_count_down_time);

		conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
		conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);
		return currentView;
	}

	@Override
	public void init(final Context context, final int position,
			List<ConversationMessage> list,Boolean isShowSelected) {
		// The same holder is rebound for different positions, so every view below is set
		// explicitly rather than left from the previous message.
		final ConversationMessage message = list.get(position);
		// 设置头像
		user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);

        /**
         * 特殊处理timeView，秘密聊天模式只显示阅后即焚的时间，其他模式显示正常消息发送时间
         */
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));
        // The countdown starts only for a read message with a positive read time. An unread
        // message, or a read one with markReadTime 0, stops it.
        if (message.isSecretChat()) {
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin.setBackgroundColor(context.getResources().getColor(R.color.mx_header_bg_color));
            // 根据消息的阅读状态和阅读时间，判断是否要开始倒计时阅后即焚
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, mx_message_read_marker_count_down);
                } else {
                    secretChatTimeStop(message, mx_message_read_marker_count_down);
                }
            } else {
                secretChatTimeStop(message, mx_message_read_marker_count_down);
            }
        } else {
            user_avatar.setVisibility(View.VISIBLE);
            conversationAvatarSecret.setVisibility(View.GONE);
            // Outgoing rows always show the current user's own identity avatar, not the sender
            // field of the message.
            displayUserAvatar(user_avatar, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url(), position);
        }
		// Clears the plugin view left by the previously bound message before a new one is added
		// below.
		plugin_content.removeAllViews();
		JSONObject jsonObj = null;
		// If parsing fails, jsonObj stays null and init returns at the check below. That row then
		// keeps its previous send state, header, selection and read marker.
		try {
			jsonObj = JSONObject.parseObject(message.getBody_text());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jsonObj == null) {
			return;
		}
		String key = jsonObj.getString("key");

		// A missing or empty key, or a key with no registered plugin, skips the content area but
		// still falls through to send state, header, selection and read marker.
		if (key != null && !"".equals(key)) {
			MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager()
					.getChatPlugin(key);
			if (chatPlugin != null) {
				String data = jsonObj.getString("data");
				View v = chatPlugin.getPluginView(context, data,
						message.getMessage_id());

				// Red packets lay out their own views and backgrounds from the data parsed into
				// RedPacketMessage instead of using the bubble.
				if (key.equals("red_packet")) {// 红包，自定义处理
					final RedPacketMessage redPacketMessage = new Gson().fromJson(data, RedPacketMessage.class);

					final LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.ll_custom_bg);
					TextView tv_red_title = (TextView) v.findViewById(R.id.tv_red_title);
					TextView tv_red_description = (TextView) v
							.findViewById(R.id.tv_red_description);
					TextView tv_red_trademark = (TextView) v
							.findViewById(R.id.tv_red_trademark);
					ImageView iv_red_icon = (ImageView) v.findViewById(R.id.iv_red_icon);
					View filterIndicator = v.findViewById(R.id.filter_indicator);
					// Clearing the bubble background lets the packet's own background, set by
					// applyRedPacketBackground, show through.
					plugin_content.setBackgroundResource(0);
					//设置过滤层
					filterIndicator.setBackgroundResource(R.drawable.mx_pic_message_mask_to);

					if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_icon_url())) {
						ImageLoader.getInstance().displayImage(
								redPacketMessage.getRed_packet_icon_url(), iv_red_icon);
					}
					// Both background URLs must be present; if either is empty, the layout keeps
					// whatever background the plugin view already had.
					if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_normal_url())
							&& !TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_selected_url())) {
						// [0] 普通背景，[1] 按下背景
						final Drawable[] redbgDrawable = {null, null};
						// The two loads finish asynchronously in either order. Each callback fills
						// its slot of the shared array and calls applyRedPacketBackground, which
						// acts only once both slots are filled.
						ImageLoader.getInstance().loadImage(redPacketMessage.getRed_packet_bg_normal_url(), new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								redbgDrawable[0] = new BitmapDrawable(loadedImage);
								applyRedPacketBackground(layout, redbgDrawable);
								super.onLoadingComplete(imageUri, view, loadedImage);
							}
						});
						ImageLoader.getInstance().loadImage(redPacketMessage.getRed_packet_bg_selected_url(), new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								redbgDrawable[1] = new BitmapDrawable(loadedImage);
								applyRedPacketBackground(layout, redbgDrawable);
								super.onLoadingComplete(imageUri, view, loadedImage);
							}
						});
					}
					tv_red_title.setText(redPacketMessage.getRed_packet_title());
					tv_red_description.setText(redPacketMessage.getRed_packet_description());
					tv_red_trademark.setText(redPacketMessage.getRed_packet_trademark());
					//添加点击事件
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Appends the conversation as a query parameter, for example
							// conversation_id=42 for conversation 42, then hands the URL to the
							// controller.
							String launchUrl = redPacketMessage.getLaunch_url();
							String conversation_id = "conversation_id="+message.getConversation_id();
							String newlaunchUrl = CommonUtils.addParamsToUrl(launchUrl,conversation_id,false);
							ChatController.getInstance().launchPluginByUrl(context, newlaunchUrl);
						}
					});
					// Long-press on the packet body opens the same message menu as the outer
					// plugin view.
					layout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return handleLongClickEvent(v.getContext(), position,
									message);
						}
					});

				} else if (key.equals("contact_card")) { // 联系人名片插件
					plugin_content
							.setBackgroundResource(R.drawable.mx_chatto_bg_app);
				} else if (key.equals("chat_video_status")) {
					// Video-status rows wrap their content and are right-aligned, so the bubble
					// sits against the outgoing side.
					Drawable backGround = context.getResources().getDrawable(
							R.drawable.mx_chatto_bg);
					this.plugin_content.setBackground(backGround);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.gravity= Gravity.RIGHT;
					plugin_details.setLayoutParams(lp);
					this.plugin_content.setClickable(true);
				} else if (key.equals("mx_location")) { // 位置
					plugin_content.setBackgroundResource(R.drawable.mx_chatto_bg_app);
				} else if (key.equals("mx_doc_view")) { // 文档分享
					// Doc shares use the plain bubble and underline and colour the trailing link
					// text of the message string.
					this.plugin_content
							.setBackgroundResource(R.drawable.mx_chatto_bg);
					this.plugin_content.setClickable(true);
					//处理下划线
					final DocShareMessage docShareMessage = new Gson().fromJson(data, DocShareMessage.class);
					SpannableTextView docview_link = (SpannableTextView)v.findViewById(R.id.docview_share_link);
					String message_string = docShareMessage.getMessage_string();
					// The span starts two characters after the last double quote. For Shared
					// "Plan" view (length 18), the last quote is at 12, so mIndex is 14 and "view"
					// is styled. With no quote, mIndex is 1.
					int mIndex = message_string.lastIndexOf("\"")+2;
					int length = message_string.length();
					SpannableString spannable = new SpannableString(docShareMessage.getMessage_string());
					// Skips the spans when nothing follows the quote, which would otherwise be an
					// empty or out-of-range span.
					if (mIndex < length) {
						spannable.setSpan(new UnderlineSpan(), mIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_color_click_in)),mIndex,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					docview_link.setText(spannable);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 文档分享点击事件
							String url = docShareMessage.getDoc_URL()+"&type=speaker";
							// The doc URL gets "&type=speaker" appended and is opened in the
							// in-app web page.
							MXWebActivity.loadUrl(context,url);
						}
					});
				} else if(key.equals("mx_finance_transfer")){//转账
					plugin_content.setBackgroundResource(0);
					// Transfers drop the bubble and fix the details width at 260dp.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowUtils.dip2px(context,260), ViewGroup.LayoutParams.WRAP_CONTENT);
					plugin_details.setLayoutParams(lp);
					this.plugin_content.setClickable(false);
				}else {
					// Any other plugin gets the app bubble and the same fixed 260dp width.
					Drawable backGround = context.getResources().getDrawable(
							R.drawable.mx_chatto_bg_app);
					plugin_content.setBackgroundDrawable(backGround);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowUtils.dip2px(context,260), ViewGroup.LayoutParams.WRAP_CONTENT);
					plugin_details.setLayoutParams(lp);
					this.plugin_content.setClickable(false);
				}

				// 可以进行长按操作
				if (v != null) {
					// A null plugin view adds nothing, but the per-key background and layout
					// params set above still apply.
					plugin_content.addView(v);
					// Red packets end up with long-click on both this view and the inner layout;
					// both route to the same handler.
					v.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return handleLongClickEvent(v.getContext(), position,
									message);
						}
					});
				}
			}
		}

		// 消息发送状态：0 成功，1 正在发送，2 失败
		switch (message.getMessageSendState()) {
			case ConversationMessage.MESSAGE_STATE_NORMAL:
				uploading_pb.setVisibility(View.GONE);
				message_state.setVisibility(View.GONE);

				break;
			case ConversationMessage.MESSAGE_STATE_SENDING:
				uploading_pb.setVisibility(View.VISIBLE);
				message_state.setVisibility(View.GONE);

				break;
			// The resend click is attached only when the send has failed. The icon is hidden in
			// the other states, so the stale listener cannot be reached.
			case ConversationMessage.MESSAGE_STATE_FAIL:
				uploading_pb.setVisibility(View.GONE);
				message_state.setVisibility(View.VISIBLE);
				message_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleResendEvent(position);
					}
				});
				break;
			default:
				break;
		}
		displayMessageDescriptHeader(mx_message_descript_header,position, list);
		setSelectedView(imgbtn_message_selected, forwardView,isShowSelected);
		// The flag is read after setSelectedView so the click toggle below starts from the
		// message's stored forward state.
		isselected = list.get(position).isForward();
		forwardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isselected = !isselected;
				imgbtn_message_selected.setSelected(isselected);
				mOnselectedListener.onSelect(isselected);
			}
		});
		// Hidden first so a reused row never shows the previous message's marker. It is shown
		// again only when the plugin needs it or the chat is secret.
		mx_message_read_marker.setVisibility(View.GONE);
		if (needShowUnreadMarker(message, key) || message.isSecretChat()) {
			if (message.isUnread()) {
				mx_message_read_marker.setText(R.string.mx_message_unread);
				mx_message_read_marker.setTextColor(context.getResources().getColor(
						R.color.mx_message_marker_unread_text_color));
				mx_message_read_marker.setVisibility(View.VISIBLE);
			} else {
				mx_message_read_marker.setText(R.string.mx_message_read);
				mx_message_read_marker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
				mx_message_read_marker.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies the red packet pressed/normal background once both images have loaded.
	 */
	private static void applyRedPacketBackground(LinearLayout layout, Drawable[] redbgDrawable) {
		// Precondition: returns until both the normal (index 0) and pressed (index 1) images have
		// loaded.
		if (redbgDrawable[0] == null || redbgDrawable[1] == null) {
			return;
		}
		// StateListDrawable uses the first entry that matches. Pressed shows the pressed image,
		// focused and not pressed shows it too (third entry), and a plain state falls to the
		// second entry, which is the normal image.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, redbgDrawable[1]);
		bg.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed }, redbgDrawable[0]);
		bg.addState(new int[] { android.R.attr.state_focused }, redbgDrawable[1]);
		bg.addState(new int[] { -android.R.attr.state_focused }, redbgDrawable[0]);

		layout.setBackgroundDrawable(bg);
	}

	public void setOnSelectedListener(BaseViewHolder.OnSelectedListener listener) {
		mOnselectedListener = listener;
	}

	/**
	 * Only updates the check state when shown. Both Boolean arguments are unboxed, so null throws.
	 */
	public void setImgbtnView(Boolean isShow, Boolean isSelect) {
		if(isShow)
			imgbtn_message_selected.setSelected(isSelect);
	}

    @Override
    protected List<String> getDisableItems(Context context, ConversationMessage message) {
        List<String> disableItems = new ArrayList<String>();
        // Unlike init, parsing here is not wrapped. A null object returns null rather than a list
        // and skips the parent's items.
        JSONObject jsonObj = JSONObject.parseObject(message.getBody_text());
        if (jsonObj == null) {
            return null;
        }
        // Copy is disabled for every plugin message.
        disableItems.add(context.getResources().getString(R.string.mx_ask_copy_conversation_message));
        String key = jsonObj.getString("key");
        // Collection is disabled for any non-empty key except location and doc share. For example,
        // contact_card disables copy and collection.
        if (!TextUtils.isEmpty(key) && !(key.equals("mx_location"))&&!(key.equals("mx_doc_view"))){
            disableItems.add(context.getResources().getString(R.string.mx_ask_collection_conversation_message));
        }

        // Red packet and walking messages also disable forward, cancel and more, on top of copy
        // and collection.
        if(!TextUtils.isEmpty(key)&&(key.equals("red_packet") || key.equals("walking"))){
            disableItems.add(context.getResources().getString(R.string.mx_ask_forward_conversation_message));
            disableItems.add(context.getResources().getString(R.string.mx_ask_cancel_conversation_message));
            disableItems.add(context.getResources().getString(R.string.mx_ask_more_conversation_message));
        }
        disableItems.addAll(super.getDisableItems(context, message));
        return disableItems;
    }
}
