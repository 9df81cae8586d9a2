/*
 * Searches the current identity's conversations and messages in the local database while the user
 * types, and shows up to six hits of each kind. Text changes post a delayed message to
 * searchHandler, which debounces input and hands the query to a single-thread executor. That
 * thread highlights hits with HTML font tags through buildConditionHighlight and maps message hits
 * onto clones of the conversations cached in onCreate. The UI thread then fills the two
 * SearchResultConversation views. Taps on results come back as messages to SearchResultHandler,
 * which opens either a custom conversation target or ConversationActivity.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SearchResultConversation;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationSearchActivity extends BaseActivity {

	/**
	 * Inserted before the first case-insensitive match of the keyword; KEYWORD_HIGHLIGHT_END
	 * closes it right after the match.
	 */
	private static final String				KEYWORD_HIGHLIGHT_START	= "<font color='#1a85ff'>";

	private static final String				KEYWORD_HIGHLIGHT_END	= "</font>";

	private ImageButton						leftBtn					= null;

	private EditText						search_input			= null;

	private Handler							searchHandler			= null;

	/**
	 * Time of the last non-empty text change; a new change within 500 ms of it cancels the search
	 * still pending.
	 */
	private long							searchTimestamp			= 0l;

	/**
	 * Static, so every instance of the activity shares it; one thread means queries run one at a
	 * time in submission order, and the last one posts its results last.
	 */
	private static ExecutorService			mExecutor				= Executors.newSingleThreadExecutor();

	private Handler							mHandler				= null;

	private int								currentUserID			= -1;

	/**
	 * Conversation id string to cached conversation, filled once in onCreate;
	 * fixSearchHitForMessage looks message hits up here.
	 */
	private Map<String, Conversation>		conversationMap			= new HashMap<String, Conversation>();

	private LinearLayout					default_tips;

	private LinearLayout					nodata;

	private SearchResultConversation		search_result_conversation;

	private SearchResultConversation		search_result_message;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_search);
		// The keyboard starts hidden and is forced open by the delayed post at the end of
		// onCreate.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// The current identity's id scopes both database queries.
		currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
		List<Conversation> conversationList = MXUIEngine.getInstance().getChatManager().getOrgConversationList(this);

		if (conversationList != null) {
			for (Conversation conversation : conversationList) {
				if (conversation == null) {
					continue;
				}
				// If two conversations share an id, the later one in the list replaces the
				// earlier.
				conversationMap.put(String.valueOf(conversation.getConversation_id()), conversation);
			}
		}

		default_tips = (LinearLayout) this.findViewById(R.id.default_tips);

		leftBtn = (ImageButton) this.findViewById(R.id.title_left_button);

		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConversationSearchActivity.this.finish();
			}
		});

		nodata = (LinearLayout) this.findViewById(R.id.nodata);

		search_input = (EditText) this.findViewById(R.id.search_input);
		search_input.setHint(R.string.mx_chat_search_hint);

		search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// searchHandler is assigned later in onCreate, but listeners fire only after
				// onCreate returns, so it is set by then.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ConversationSearchActivity.this.getCurrentFocus()
							.getWindowToken(), 0);
					Message msg = searchHandler.obtainMessage(0, v.getText().toString());
					searchHandler.sendMessageDelayed(msg, 500);
					return true;
				}
				return false;
			}
		});

		search_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank or whitespace-only input cancels the pending search, shows the tips and
				// clears both result views.
				if (s.toString().trim().length() == 0) {
					searchHandler.removeMessages(0);
					nodata.setVisibility(View.GONE);
					default_tips.setVisibility(View.VISIBLE);
					search_result_conversation.refreshSearchData(null, false);
					search_result_message.refreshSearchData(null, false);
				} else {
					default_tips.setVisibility(View.GONE);
					long time = System.currentTimeMillis();
					// Debounce example: changes at t=0 and t=300 ms are less than 500 ms apart, so
					// the first message is removed and only the second search runs, at t=800.
					// Changes 600 ms apart both run.
					if (time - searchTimestamp < 500) {
						searchHandler.removeMessages(0);
					}
					searchTimestamp = time;
					Message msg = searchHandler.obtainMessage(0, s.toString());
					searchHandler.sendMessageDelayed(msg, 500);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editer) {
			}
		});

		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final String condition = (String) msg.obj;
				// Blank conditions are dropped, so a whitespace-only query never reaches the
				// database.
				if (condition == null || condition.trim().length() <= 0) {
					return;
				}
				mExecutor.submit(new Runnable() {
					@Override
					public void run() {
						// Limit 6: each section shows at most six hits.
						List<Conversation> conversationResult = DBStoreHelper.getInstance(ConversationSearchActivity.this).queryConversationListByCondition(currentUserID,
								condition, 6);
						// Runs on the executor thread and changes the returned conversation
						// objects in place before they reach the UI.
						fixSearchHitForConversation(condition, conversationResult);
						List<ConversationMessage> messageList = DBStoreHelper.getInstance(ConversationSearchActivity.this).queryMessageListByCondition(currentUserID,
								condition, 6);
						final List<Conversation> conversationMessageResult = fixSearchHitForMessage(condition, messageList, conversationMap);
						try {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Re-initialised on every search so the "more" listener
									// carries the current condition; type 2 opens the message list
									// and type 1 the conversation list.
									search_result_message.init(getString(R.string.mx_label_conversation_content), new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ConversationSearchActivity.this, ConversationSearchListActivity.class);
											intent.putExtra("conversation_search_label", getString(R.string.mx_label_conversation_content));
											intent.putExtra("conversation_search_condition", condition);
											intent.putExtra("conversation_search_type", 2);
											startActivity(intent);
										}
									});
									search_result_message.refreshSearchData(conversationMessageResult, true);

									search_result_conversation.init(getString(R.string.mx_common_conversation), new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ConversationSearchActivity.this, ConversationSearchListActivity.class);
											intent.putExtra("conversation_search_label", getString(R.string.mx_common_conversation));
											intent.putExtra("conversation_search_condition", condition);
											intent.putExtra("conversation_search_type", 1);
											startActivity(intent);
										}
									});
									search_result_conversation.refreshSearchData(conversationResult, false);

									// The empty state appears only when both sections have no
									// hits.
									if ((conversationResult == null || conversationResult.isEmpty()) && (conversationMessageResult == null || conversationMessageResult.isEmpty())) {
										nodata.setVisibility(View.VISIBLE);
									} else {
										nodata.setVisibility(View.GONE);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};

		search_result_message = (SearchResultConversation) this.findViewById(R.id.search_result_message);
		search_result_conversation = (SearchResultConversation) this.findViewById(R.id.search_result_conversation);
		mHandler = new SearchResultHandler();
		search_result_message.setHandler(mHandler);
		search_result_conversation.setHandler(mHandler);

		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(search_input, InputMethodManager.SHOW_FORCED);
			}
		}, 200L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * msg.obj is the tapped Conversation, sent by the two result views; what == 1 marks it as a
	 * search result before ConversationActivity opens.
	 */
	class SearchResultHandler extends Handler {

		public void handleMessage(Message msg) {
			int what = msg.what;

			Conversation currentConversation = (Conversation) msg.obj;

			if ("custom_conversation".equals(currentConversation.getType())) {
				String ck = currentConversation.getCustom_key();
				if (ck != null && !"".equals(ck)) {
					if (ck.startsWith("mxmail://")) {
						AppLoadingActivity.loadApp(ConversationSearchActivity.this, null, Uri.parse(ck).getAuthority());
					} else {
						ChatManager.CustomConversationClickListener listener = MXUIEngine.getInstance().getChatManager().getCustomConversationClickListener();
						if (listener != null) {
							listener.onClick(ConversationSearchActivity.this, currentConversation.getCustom_key());
						}
					}
				}
			} else {
				Intent intent = new Intent(ConversationSearchActivity.this, ConversationActivity.class);
				// Unread-message handling is applied to the intent before the conversation is
				// attached and started.
				WBSysUtils.handleUnreadMessage(ConversationSearchActivity.this, currentConversation, intent);

				if (what == 1) {
					currentConversation.setSearchResult(true);
				}
				intent.putExtra("conversation_object", currentConversation);
				startActivity(intent);
			}
		}
	}

	/**
	 * Sets each conversation's searchHitName to its highlighted name. Its last_msg_text becomes
	 * the "contains" label followed by the highlighted, comma-joined participant names that match,
	 * or null when none match.
	 */
	private void fixSearchHitForConversation(String sp, List<Conversation> conversationList) {
		if (conversationList == null || conversationList.isEmpty()) {
			return;
		}
		for (Conversation conversation : conversationList) {
			if (conversation == null || sp == null) {
				continue;
			}

			String name = conversation.getConversation_name();
			if (name != null && !"".equals(name)) {
				// buildConditionHighlight returns null when the name has no case-insensitive
				// match, and that null is stored as the hit name.
				name = buildConditionHighlight(new StringBuilder(name), sp, 0);
				conversation.setSearchHitName(name);
			}

			boolean needHandleParticipant = false;
			StringBuilder userNames = new StringBuilder();

			// 参与者中命中关键字的用户名拼接到摘要中
			String particupantNames = conversation.getInterlocutor_user_name();
			if (particupantNames != null && !"".equals(particupantNames)) {
				String participants[] = particupantNames.split(",");
				for (int i = 0; i < participants.length; i++) {
					// This test is case-sensitive, unlike buildConditionHighlight, so a
					// participant that matches only when case is ignored is skipped here.
					int hitIndex = participants[i].indexOf(sp);
					if (hitIndex == -1) {
						continue;
					}

					if (!needHandleParticipant) {
						needHandleParticipant = true;
						userNames.append(getString(R.string.mx_label_contain));
						userNames.append(buildConditionHighlight(new StringBuilder(participants[i]), sp, 0));
					} else {
						userNames.append(",");
						userNames.append(buildConditionHighlight(new StringBuilder(participants[i]), sp, 0));
					}
				}
			}

			if (needHandleParticipant) {
				conversation.setLast_msg_text(userNames.toString());
			} else {
				// Clearing the field keeps the stored last message from showing when no
				// participant matched.
				conversation.setLast_msg_text(null);
			}
		}
	}

	private List<Conversation> fixSearchHitForMessage(String sp, List<ConversationMessage> messageList, Map<String, Conversation> conversationMap) {

		List<Conversation> conversationMessageResult = new ArrayList<Conversation>();
		if (messageList == null || messageList.isEmpty()) {
			return conversationMessageResult;
		}

		for (ConversationMessage currentMessage : messageList) {
			if (currentMessage == null || sp == null) {
				continue;
			}

			// Messages whose parsed body contains a smiley are skipped and never appear in the
			// message section.
			SpannableStringBuilder text = (SpannableStringBuilder) Html.fromHtml(currentMessage.getBody_text());
			/* 隐藏表情包 */
			if (ConversationSmileyConversionUtil.getInstace(this).isContainSmiley(text)) {
				continue;
			}

			// The body is converted to plain text before highlighting; if there is no match the
			// body keeps its original text.
			String name = StringUtils.html2Text(currentMessage.getBody_text());
			if (name != null && !"".equals(name)) {
				name = buildConditionHighlight(new StringBuilder(name), sp, 0);
				if (!TextUtils.isEmpty(name)) {
					currentMessage.setBody_text(name);
				}
			}

			Conversation conversation = conversationMap.get(String.valueOf(currentMessage.getConversation_id()));
			if (conversation != null) {
				// Cloning keeps the cached conversation unchanged and gives each hit its own row;
				// two hits in one conversation produce two entries.
				conversation = (Conversation) conversation.clone();
			}
			if (conversation != null) {
				// The clone's last-message fields are overwritten with the hit, so the row shows
				// the matching message and its time.
				conversation.setLast_msg_id(currentMessage.getMessage_id());
				conversation.setLast_msg_row_id(currentMessage.getId());
				conversation.setLast_msg_text(currentMessage.getBody_text());
				conversation.setLast_msg_type(currentMessage.getMessage_type());
				conversation.setLast_msg_state(currentMessage.getMessageSendState());
				conversation.setUpdate_at(currentMessage.getCreated_at());
				// Messages whose conversation is not in conversationMap are dropped.
				conversationMessageResult.add(conversation);
			}
		}

		return conversationMessageResult;
	}

	/**
	 * Highlights only the first case-insensitive match. When it starts after index 7, the text is
	 * trimmed to begin 7 characters before the match and prefixed with "...". Example:
	 * "abcdefghijkl" and "j" give index 9, so the text becomes "...cdefghijkl" and then
	 * "...cdefghi" + start tag + "j" + end tag + "kl".
	 */
	private String buildConditionHighlight(StringBuilder org, String sp, int startIndex) {
		StringBuilder dots = new StringBuilder("...");

		int hitIndex = indexOf(org.toString(), sp);

		if (hitIndex == -1) {
			return null;
		}

		// 命中位置靠后时截取前 7 个字符之后的内容并加省略号
		if (hitIndex > 7) {
			dots.append(org.substring(hitIndex - 7));

			hitIndex = indexOf(dots.toString(), sp);

			dots.insert(hitIndex, KEYWORD_HIGHLIGHT_START);

			// The end tag's position adds the keyword length and the start tag's length, because
			// the start tag was already inserted before the match.
			dots.insert(hitIndex + sp.length() + KEYWORD_HIGHLIGHT_START.length(), KEYWORD_HIGHLIGHT_END);

			return dots.toString();

		} else {

			// Positions are found on a lowercased copy, but the tags go into the original text, so
			// its letter case is kept.
			org.insert(hitIndex, KEYWORD_HIGHLIGHT_START);

			org.insert(hitIndex + sp.length() + KEYWORD_HIGHLIGHT_START.length(), KEYWORD_HIGHLIGHT_END);

			return org.toString();
		}
	}

	private int indexOf(String target, String sp) {
		// 忽略大小写查找
		target = target.toLowerCase();
		// Lowercasing uses the default locale and always searches from index 0.
		sp = sp.toLowerCase();
		return target.indexOf(sp, 0);
	}
}
