/*
 * Shows a popup of action buttons for one circle message, built from string-array resources,
 * together with a cancel button. The constructor inflates the layout and calls initOptionItems.
 * For each item resource named in the list, generateItemView either builds a button or skips it,
 * based on the current user and circle settings. Each button dismisses the popup, hands its id and
 * parameter to the shared CircleMessageEventListener and calls that listener's onClick. The like
 * item's label becomes unlike when the current identity has already liked the message.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleMessageEventListener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class MessageOptionPopMenu extends PopupWindow {

	/**
	 * Views
	 */
	private View contentView = null;
	private MessageOptionListener mListener = null;
	private TextView cancel_btn = null;

	/**
	 * Context
	 */
	private Context mContext;

	private CircleMessageEventListener onOptionItemClickListener;
	private MessagePO message;

	public MessageOptionPopMenu(Context context, int currentUserID, MessagePO message,
			CircleMessageEventListener onClickListener) {
		super(context);
		this.mContext = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.mx_message_option_menu_layout,
				null);

		onOptionItemClickListener = onClickListener;

		// The message has to be stored before initOptionItems runs, because generateItemView and
		// renameTextWithUnlike both read it.
		this.message = message;
		initOptionItems();

		cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.mx_popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());

		contentView.setClickable(true);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}

				return false;
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface MessageOptionListener {
		public void addTopicOption();

		public void cancelTopicOption();
	}

	private void initOptionItems() {

		// Each entry names a separate array resource that holds one item's id, label and optional
		// parameter.
		String[] mItemArrays = mContext.getResources().getStringArray(
				R.array.circle_quick_comment_more);

		LinearLayout container = (LinearLayout) contentView
				.findViewById(R.id.mx_circle_options_container);

		for (int i = 0; i < mItemArrays.length; i++) {
			int containerChidren = container.getChildCount();
			String itemName = mItemArrays[i];
			int resId = mContext.getResources()
					.getIdentifier(itemName, "array", mContext.getPackageName());

			// Inserting at childCount minus one keeps the array order. With one existing child,
			// the first item goes to index 0 and the second to index 1, and both stay above that
			// child.
			View itemView = generateItemView(resId);
			if (itemView != null) {
				// insert before the last child
				container.addView(itemView, containerChidren - 1);
			}

		}

	}

	private View generateItemView(int resId) {

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

		// With no cached user or no current identity, generateItemView returns null for every
		// item, so no buttons are added.
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return null;
		}

		// 从资源 id 解析获取 id, label, parameter
		TypedArray typedArray = mContext.getResources().obtainTypedArray(resId);
		// An item array must have two or three entries: id, label and an optional parameter. Any
		// other length skips the item.
		if (typedArray.length() < 2 || typedArray.length() > 3) {
			return null;
		}

		String id = typedArray.getString(0);
		String label = typedArray.getString(1);
		String parameter = typedArray.getString(2);

		// 判断菜单项是否可用
		if (TextUtils.equals(id, mContext.getResources().getString(R.string.circle_quick_comment_id_topic))) {
			// 帖子的话需要判断多种条件
			// only show topic option if isShowTopicIcon is true
			if (!MXUIEngine.getInstance().getCircleManager().isShowTopicIcon()) {
				// A topic item needs the topic icon setting to be on. Unless others are allowed to
				// add topics, the message's sender must also be the current identity.
				return null;
			}

			// if allow other add topic enabled is true, then show all topic buttons
			if (!MXUIEngine.getInstance().getCircleManager().isAllowOthersAddTopicEnabled()
					&& message.getMessageItemPO().getSender_id() != userAccount.getCurrentIdentity().getId()) {
				return null;
			}

		} else if (TextUtils.equals(id, mContext.getResources()
				.getString(R.string.circle_quick_comment_id_error))) {
			// A report item needs the report icon setting to be on. Other ids have no setting
			// check.
			if (!MXUIEngine.getInstance().getCircleManager().isShowReportIcon()) {
				return null;
			}
		}

		/** ============= 开始生成 =============== */
		MXVariableTextView layout = new MXVariableTextView(mContext, 1, 18.0F);

		// The view id is the resource id of the first entry, or -1 when that entry is not a
		// resource reference.
		layout.setId(typedArray.getResourceId(0, -1));

		int btnHeight = (int) mContext.getResources().getDimension(R.dimen.mx_common_btn_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, btnHeight);
		// A 5dp top margin separates the stacked buttons.
		params.setMargins(0, WindowUtils.dip2px(mContext, 5.0F), 0, 0);
		layout.setLayoutParams(params);
		layout.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.mx_comm_blue_button));
		layout.setGravity(Gravity.CENTER);
		layout.setText(label);
		layout.setTextColor(mContext.getResources().getColor(R.color.mx_bg_grey_dark));

		// 设置点击事件
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed first. The shared listener then receives this item's id
				// and parameter before onClick, because one listener object serves every item.
				dismiss();

				// When parameter is null, the listener's id and parameter are left untouched and
				// keep whatever an earlier click set.
				if (parameter != null) {
					onOptionItemClickListener.setId(id);
					onOptionItemClickListener.setParameter(parameter);
				}
				onOptionItemClickListener.onClick(v);
			}
		});

		// This runs after the click handler is attached and changes only the label.
		renameTextWithUnlike(message, layout, id);
		return layout;
	}

	private void renameTextWithUnlike(MessagePO message, MXVariableTextView layout, String id) {
		String like = mContext.getString(R.string.circle_quick_comment_id_like);
		// Only the like item can be relabeled.
		if (!like.equals(id)) {
			return;
		}

		boolean isLinked = false;
		if (message.getMessageItemPO().getLiked_by() != null
				&& message.getMessageItemPO().getLiked_by().getIds() != null) {
			UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
			if (userAccount == null) {
				return;
			}
			UserIdentity currentIdentity = userAccount.getCurrentIdentity();
			if (currentIdentity == null) {
				return;
			}
			// Liked ids are stored as strings, so the numeric identity id is converted before the
			// lookup. For example, identity 42 matches an entry "42".
			if (message.getMessageItemPO().getLiked_by().getIds()
					.contains(String.valueOf(currentIdentity.getId()))) {
				isLinked = true;
			}
		}

		if (isLinked) {
			layout.setText(mContext.getString(R.string.mx_work_circle_message_item_unlike));
		}
	}

}
