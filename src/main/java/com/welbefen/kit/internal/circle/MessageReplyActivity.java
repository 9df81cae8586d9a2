/*
 * Lets the user write a reply to a circle message, with smileys, @-mentions and file attachments,
 * and sends it through WBMessageService. onCreate reads the replied message id, group, task item
 * id and reply target from the Intent, restores a per-user draft, and wires the character counter
 * and the smiley pager. The send button starts the attachment upload, and uploadAttachSuccess then
 * posts the trimmed text with the uploaded file list, returns the result and clears the draft. The
 * draft is saved on every pause unless a send has just succeeded; onResume turns saving back on.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.ConversationSmiley;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ImageViewColumn;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageReplyActivity extends NewMessageBottomBarActivity {

	private ImageButton title_left_button;
	private Button title_right_button;
	private TextView title_name;
	private ConversationEditText textContent;
	/**
	 * replied_to_message holds the "replied_to_id" extra and is passed to replyMessage as the id
	 * of the message being answered.
	 */
	private String replied_to_message, reply_to_name, reply_to_user;

	private LinearLayout add_smiley_layout = null;
	private LinearLayout message_smiley_panel = null;
	private ViewPager smiley_panel_flipper = null;
	private LinearLayout smiley_panel_dot = null;

	/**
	 * Index into smileyAdapters, which is the pager position minus one because page 0 of the pager
	 * is a blank padding page.
	 */
	private int currentSmileyPage = 0;

	/**
	 * Pager pages in order: a blank page, one grid per smiley list, then another blank page.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private List<ConversationSmileyAdapter> smileyAdapters = null;
	private List<ImageView> pointViews = null;
	private WBMessageService service;
	private ImageViewColumn attachement_file;
	private TextView count_tips;
	private GroupPO sendGroup = null;

	private NewMessageBottomBar bottomBar;

	private String taskItemId;

	/**
	 * Cleared after a successful send so the onPause that finish() triggers does not save the sent
	 * text again as a draft.
	 */
	private boolean isNeedStoreDraft = true;

	/**
	 * Stays -1 when there is no current user or identity, and then drafts are neither loaded,
	 * saved nor cleared.
	 */
	private int currentUserID = -1;
	/**
	 * 140 is only the default, because onCreate replaces it with the circle manager's word limit
	 * before the counter and length filter use it.
	 */
	private int totalCount = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_message_reply);
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null && userAccount.getCurrentIdentity() != null) {
			currentUserID = userAccount.getCurrentIdentity().getId();
		}
		Intent _intent = this.getIntent();
		replied_to_message = _intent.getStringExtra("replied_to_id");
		sendGroup = (GroupPO) _intent.getSerializableExtra("send_group_key");
		taskItemId = _intent.getStringExtra("taskItemId");
		reply_to_name = _intent.getStringExtra("reply_to_name");
		reply_to_user = _intent.getStringExtra("reply_to_user");
		service = new WBMessageService();

		title_left_button = (ImageButton) this.findViewById(R.id.title_left_button);
		title_right_button = (Button) this.findViewById(R.id.title_right_button);
		title_name = (TextView) this.findViewById(R.id.title_name);
		count_tips = (TextView) this.findViewById(R.id.count_tips);
		totalCount = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();
		count_tips.setText("0" + "/" + totalCount);
		title_left_button.setVisibility(View.VISIBLE);
		title_right_button.setVisibility(View.VISIBLE);

		title_name.setText(R.string.mx_reply);
		title_right_button.setText(R.string.mx_send);
		bottomBar = (NewMessageBottomBar) findViewById(R.id.new_message_bottombar);
		bottomBar.setSendGroup(sendGroup);
		bottomBar.hideTopicButton();
		title_left_button.setOnClickListener(listener);
		title_right_button.setOnClickListener(listener);

		textContent = (ConversationEditText) findViewById(R.id.text);
		textContent.setMaxLength(totalCount);
		// The LengthFilter caps the editable text at totalCount characters, so the counter can
		// never pass totalCount/totalCount.
		textContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(totalCount)});

		if (currentUserID != -1) {
			String draft = MXPreferenceEngine.getInstance(this).getCircleReplyDraft(currentUserID);
			if (draft != null && !"".equals(draft)) {
				Editable editable = textContent.getEditableText();

				// The stored draft is plain text, so it is run through the smiley converter to
				// turn smiley keys back into image spans before it is appended.
				SpannableStringBuilder ssb = new SpannableStringBuilder(draft);
				editable.append(ConversationSmileyConversionUtil.getInstace(this).getExpressionStringByBuilder(this, ssb));
				String content = String.valueOf(textContent.getText());
				if (content.length() == 0) {
					count_tips.setText("0" + "/" + totalCount);
				} else {
					count_tips.setText(content.length() + "/" + totalCount);
				}
			}
		}
		// Tapping the text field hides the smiley panel so it does not stay open while the
		// keyboard is shown.
		textContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message_smiley_panel != null) {
					message_smiley_panel.setVisibility(View.GONE);
				}
			}
		});

		// The hint becomes the localized "reply" text followed by the target's name, e.g. "Reply"
		// + "Alice".
		if (reply_to_name != null && !"".equals(reply_to_name)) {
			textContent.setHint(getResources().getString(R.string.mx_reply) + reply_to_name);
		}
		attachement_file = (ImageViewColumn) this.findViewById(R.id.attachement_file);

		handleSmileyBar();
		// The counter shows the current length over the limit, e.g. 12 characters with a limit of
		// 140 reads "12/140".
		textContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				count_tips.setText(length + "/" + totalCount);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A confirmation dialog is shown only when attachment views exist; its positive action
		// calls the base back handling, and with no attachments the activity leaves at once.
		if (attachement_file.getChildCount() > 0) {
			WBSysUtils
					.showSystemDialog(this, getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_message_reply_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MessageReplyActivity.super.onBackPressed();
						}
					}, null, true);
		} else {
			super.onBackPressed();
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.title_left_button) {
				// Same rule as onBackPressed: leave at once unless attachments exist, in which
				// case leave only after the user confirms.
				if (attachement_file.getChildCount() > 0) {
					WBSysUtils.showSystemDialog(
							MessageReplyActivity.this,
							MessageReplyActivity.this.getResources().getString(R.string.mx_warning_dialog_title),
							getString(R.string.mx_dialog_message_reply_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}, null, true);
				} else {
					finish();
				}
			} else if (id == R.id.title_right_button) {
				// An empty parameter map goes with the "mx_circles_comment" click event before the
				// upload and send begin.
				HashMap<String, String> mxtracker_dyn_param = new HashMap<String, String>();
				MXKit.getInstance().callBackClickNumberEvent(MessageReplyActivity.this, "mx_circles_comment", mxtracker_dyn_param);
				uploadAttach(false);
			}
		}

	};

	@Override
	public void uploadAttachSuccess(ArrayList<String> uploaded_files) {
		super.uploadAttachSuccess(uploaded_files);
		String content = textContent.getText().toString().trim();
		if (content.length() == 0 && (uploaded_files == null || uploaded_files.isEmpty())) {
			WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_reply_input_message), Toast.LENGTH_SHORT);
			return;
		} else {
			service.replyMessage(content, uploaded_files, replied_to_message, taskItemId, reply_to_user, new WBViewCallBack(MessageReplyActivity.this, true, getResources().getString(
					R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

				@Override
				public void success(Object result) {
					WBSysUtils.toast(MessageReplyActivity.this, MessageReplyActivity.this.getResources().getString(R.string.mx_toast_reply_success), Toast.LENGTH_SHORT);
					Intent _intent = new Intent();
					// The service result is returned to the caller as the "reply" extra with
					// RESULT_OK.
					_intent.putExtra("reply", (ArrayList) result);
					MessageReplyActivity.this.setResult(Activity.RESULT_OK, _intent);

					updateFileComplete();
					// This must happen before finish(), since finishing leads to onPause, which
					// would otherwise store the just-sent text as a new draft.
					isNeedStoreDraft = false;
					if (currentUserID != -1) {
						MXPreferenceEngine.getInstance(mContext).clearCircleReplyDraft(currentUserID);
					}
					finish();
				}

				@Override
				public void failure(MXError error) {
					super.failure(error);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		// The text is trimmed before saving, so a draft of only spaces is saved as an empty
		// string, which onCreate then skips when restoring.
		String content = textContent.getText().toString().trim();
		if (currentUserID != -1 && isNeedStoreDraft) {
			MXPreferenceEngine.getInstance(this).saveCircleReplyDraft(content, currentUserID);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Turns draft saving back on, so a pause after a send that did not finish the activity
		// stores the text again.
		isNeedStoreDraft = true;
		super.onResume();
	}

	@Override
	public void onSelectedContact(List<WBPersonPO> contacts) {
		int cursor = textContent.getSelectionStart();
		Editable editable = textContent.getEditableText();
		String nameFormat = "";
		for (WBPersonPO p : contacts) {
			String startString = " @";
			nameFormat += startString + p.getName();
		}
		nameFormat += "" + " ";
		// A cursor that is negative or at the very end appends instead of inserting, so the text
		// ends up at the end in both cases.
		if (cursor < 0 || cursor >= editable.length()) {
			editable.append(nameFormat);
		} else {
			editable.insert(cursor, nameFormat);
		}
		// 强制弹出键盘
		new Handler(MessageReplyActivity.this.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(textContent, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}

	@Override
	public void onSelectedFile(View file_view) {
		// The number of children in attachement_file is the attachment count shown by the bottom
		// bar, so each add or remove updates both together.
		attachement_file.addView(file_view);
		bottomBar.updateAttachmentsSize(attachement_file.getChildCount());
	}

	@Override
	public void onUnSelectedFile(int position) {
		// position must be a valid child index of attachement_file.
		attachement_file.removeViewAt(position);
		bottomBar.updateAttachmentsSize(attachement_file.getChildCount());
	}

	private void handleSmileyBar() {

		add_smiley_layout = (LinearLayout) bottomBar.findViewById(R.id.add_smiley_layout);
		handleSmileyViewFlipper(); // 加载表情

		ImageView add_smiley = (ImageView) bottomBar.findViewById(R.id.add_smiley);

		add_smiley.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first and the toggle is posted to run afterwards, so the
				// panel opens after the keyboard close request rather than together with it.
				imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						if (message_smiley_panel != null) {
							// The panel toggles between shown and hidden on each tap of the smiley
							// button.
							if (message_smiley_panel.getVisibility() == View.GONE) {
								message_smiley_panel.setVisibility(View.VISIBLE);
							} else {
								message_smiley_panel.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		});
		add_smiley_layout.setVisibility(View.VISIBLE);
	}

	private void handleSmileyViewFlipper() {
		message_smiley_panel = (LinearLayout) findViewById(R.id.message_smiley_panel);
		smiley_panel_flipper = (ViewPager) findViewById(R.id.smiley_panel_flipper);
		smiley_panel_dot = (LinearLayout) findViewById(R.id.smiley_panel_dot);

		// 首页左右两侧增加两个空白页，防止滑动到头滑不动了
		View page_view = new View(this);
		page_view.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(page_view);
		// Each inner list of emojiLists becomes one seven-column grid page, and its adapter is
		// kept in smileyAdapters at the same index.
		List<List<ConversationSmiley>> emotionlists = ConversationSmileyConversionUtil.getInstace(this).emojiLists;
		smileyAdapters = new ArrayList<ConversationSmileyAdapter>();
		// 左右滑动的表情页
		for (int i = 0; i < emotionlists.size(); i++) {
			GridView view = new GridView(this);

			ConversationSmileyAdapter adapter = new ConversationSmileyAdapter(this, emotionlists.get(i));
			view.setAdapter(adapter);
			smileyAdapters.add(adapter);

			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The emoji is looked up through currentSmileyPage rather than the clicked
					// grid, so it relies on currentSmileyPage matching the visible page.
					ConversationSmiley emoji = (ConversationSmiley) smileyAdapters.get(currentSmileyPage).getItem(arg2);
					int selectionStart = textContent.getSelectionStart();// 获取光标所在位置
					// The delete key is recognised by its image id; it deletes only when the
					// cursor is past position 0.
					if (emoji.getImageID() == R.drawable.mx_del_btn) {
						String body = textContent.getText().toString();

						if (selectionStart > 0) {
							// A result other than -1 is used as the start of the range to delete,
							// so a whole smiley token before the cursor is removed at once;
							// otherwise only the single character before the cursor is removed.
							int cursorChar = ConversationSmileyConversionUtil.getInstace(MessageReplyActivity.this).deleteLastSmiley(body.substring(0, selectionStart));
							if (cursorChar != -1) {
								textContent.getText().delete(cursorChar, selectionStart);// 删除表情文字
							} else {
								textContent.getText().delete(selectionStart - 1, selectionStart);
							}
						}
					} else {
						// Only emojis with a non-empty key are inserted, as an image span at the
						// cursor.
						if (!TextUtils.isEmpty(emoji.getKey())) {
							SpannableString emo = ConversationSmileyConversionUtil.getInstace(MessageReplyActivity.this).addFace(MessageReplyActivity.this, emoji.getImageID(), emoji.getKey());
							textContent.getText().insert(selectionStart, emo);// 向光标所在位置插入表情文字
						}
					}
				}
			});

			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		page_view = new View(this);
		page_view.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(page_view);

		// 小圆点
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		// One dot per page, including the two blank pages; their dots are hidden, so with 3 smiley
		// lists there are 5 dots and only indices 1 to 3 show.
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.mx_d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			smiley_panel_dot.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.mx_d2);
			}
			pointViews.add(imageView);

		}
		smiley_panel_flipper.setAdapter(new ConversationSmileyViewPagerAdapter(pageViews));
		// The pager starts on position 1, the first real grid, which matches adapter index 0.
		smiley_panel_flipper.setCurrentItem(1);
		currentSmileyPage = 0;

		smiley_panel_flipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Pager position 1 maps to adapter 0; on the blank pages this briefly gives -1 or
				// an index one past the last adapter, until the snap below moves the pager back.
				currentSmileyPage = arg0 - 1;
				draw_Point(arg0); // 绘制小圆点

				// Landing on a blank edge page moves the pager to the nearest real page (1 or size
				// minus 2) and highlights that page's dot.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						smiley_panel_flipper.setCurrentItem(arg0 + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.mx_d2);
					} else {
						smiley_panel_flipper.setCurrentItem(pointViews.size() - 2);
						pointViews.get(pointViews.size() - 2).setBackgroundResource(R.drawable.mx_d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	// 绘制小圆点
	private void draw_Point(int index) {
		// Starts at 1 because dot 0 belongs to the hidden leading blank page; the selected index
		// gets the highlighted drawable and every other dot from 1 on gets the plain one.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.mx_d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.mx_d1);
			}
		}
	}

	@Override
	public void updateFileProgress(UploadFileWrapper wrapper) {
		// The attachment's index in getAttachments() is used as a child index of attachement_file,
		// so both lists must stay in the same order.
		int index = getAttachments().indexOf(wrapper);
		RelativeLayout container = (RelativeLayout) attachement_file.getChildAt(index);
		// getChildAt returns null for an index out of range, which includes -1 when the wrapper is
		// not found, so nothing is updated then.
		if (container == null)
			return;
		TextView upload_percent = (TextView) container.findViewById(R.id.upload_progress);
		upload_percent.setVisibility(View.VISIBLE);
		// Progress of 100 or more shows "OK", and anything lower shows a percent, e.g. 57 shows
		// "57%".
		upload_percent.setText(wrapper.getProgress() >= 100 ? "OK" : wrapper.getProgress() + "%");
		upload_percent.invalidate();
	}

	@Override
	public void updateFileComplete() {
		// Marks every attachment view as uploaded; with no attachments there is nothing to update.
		int childrenNumber = attachement_file.getChildCount();
		if (childrenNumber == 0) {
			return;
		}
		for (int i = 0; i < childrenNumber; i++) {
			RelativeLayout container = (RelativeLayout) attachement_file.getChildAt(i);
			if (container != null) {
				TextView upload_percent = (TextView) container.findViewById(R.id.upload_progress);
				upload_percent.setVisibility(View.VISIBLE);
				upload_percent.setText("OK");
			}
		}
		attachement_file.invalidate();
	}
}
