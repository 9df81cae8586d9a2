/*
 * Displays a single work-circle message thread and keeps it in sync while the user likes, replies
 * to, shares or deletes it. The message passed in the launching intent only supplies the thread
 * id, and loadMessage() fetches the full thread from WBMessageService. On success, initPublic()
 * fills the shared header, like, topic, link, attachment and reply views, and initMainMessage()
 * attaches a type-specific Plugin for the body. Every later change runs initPublic() and then
 * refreshPlugin() again, in that order. Each change also records a MessageOperator that
 * handleBackKey() returns to the caller along with the current message and any shares.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.adapter.GridAdapter;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.circle.plugin.Plugin;
import com.welbefen.kit.internal.circle.plugin.PluginAction;
import com.welbefen.kit.internal.circle.plugin.PluginAnnouce;
import com.welbefen.kit.internal.circle.plugin.PluginPoll;
import com.welbefen.kit.internal.circle.plugin.PluginTask;
import com.welbefen.kit.internal.circle.plugin.PluginText;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.MessageReply;
import com.welbefen.kit.internal.common.view.ReplyPopupWindow;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.pop.AttachClickPopMenu;
import com.welbefen.kit.internal.common.view.pop.MessageOptionPopMenu;
import com.welbefen.kit.internal.common.view.pop.SharePopMenu;
import com.welbefen.kit.internal.common.view.pop.WorkCirclePopMenu;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageChangeListener so that plugins, the attachment grid, the reply view and the
 * popup menus can report edits, deletions, shares and attachment clicks back to this screen, which
 * redraws itself and remembers the change for its result.
 */
public class MessageDetailActivity extends BaseActivity implements
		MessageChangeListener {
	/**
	 * Starts as the intent's copy and is replaced by the server copy in loadMessage(), or by an
	 * edited copy returned from another screen; every redraw reads from this field.
	 */
	private MessagePO message = null;

	private UserAccount currentUserInfo = null;

	private WBMessageService service = null;

	/**
	 * Messages created by a successful share, returned to the caller by handleBackKey(); stays
	 * null until a share result arrives.
	 */
	private List<MessagePO> returnShare = null;

	private View contentView;
	private TextView title_name = null;
	private ImageButton title_left_button = null;
	private TextView delete = null;
	private ImageView avatar = null;
	private ProgressBar reply_loading_pb;
	private SpannableTextView name = null;
	private View group_layout = null;
	private TextView group_name = null;
	private TextView created_at = null;
	private RelativeLayout plugin = null;
	private GridView attachement_file = null;
	private ImageView comment_btn = null;
	private SpannableTextView like_text = null;
	private LinearLayout message_like_container = null;
	private LinearLayout message_reply_container = null;
	private MessageReply message_reply = null;
	private TextView more_reply = null;
	private LinearLayout more_reply_container;
	private ReplyPopupWindow replyPopupwindow = null;
	private LinearLayout message_like_and_reply_container = null;
	private TextView like = null;
	private GridAdapter attachmentAdapter = null;
	/**
	 * Id of the oldest reply currently shown, passed to getReplyList() to page further back; -1
	 * means no reply is loaded yet.
	 */
	private int older_than = -1;
	/**
	 * Thread whose replies are paged; set from the loaded message in initMessageReply() before the
	 * "more replies" button can be clicked.
	 */
	private int threadId = -999;
	/**
	 * Set while a "more replies" request is in flight so repeated clicks do not send duplicate
	 * requests; cleared on failure or at the end of initMessageReply().
	 */
	private boolean isRunningRequest = false;
	private WorkCirclePopMenu popMenu;
	private SharePopMenu sharePopMenu;
	private MessageOptionPopMenu optionPopMenu;
	private RelativeLayout message_content;
	private RelativeLayout message_erroring;
	private TextView message_error_text;
	private boolean isLoadMesageFail;
	private ProgressBar firstloading = null;
	private View graph_attachment;
	private ImageView graph_avatar;
	private SpannableTextView graph_name;
	private LinearLayout like_container, comment_container, more_container,
			share_container;

	/**
	 * Created once, on the first successful load, according to the message type, and then only
	 * refreshed with new data.
	 */
	private Plugin commPlugin;

	private FlowLayout topic_container;

	/**
	 * Stays null while nothing has changed; handleBackKey() adds it to the result only when set,
	 * to DELETE after removal or UPDATE after any other edit.
	 */
	private MessageOperator operator = null;

	/**
	 * Read from the intent and passed through to the server load unchanged.
	 */
	private boolean isNotification = false;

	/**
	 * Inflates the layout and binds views, then starts the server load; handleIntent() must run
	 * before loadMessage() because the load takes its thread id from the intent's message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.mx_message_detail, null);
		setContentView(contentView);
		service = new WBMessageService();
		handleIntent();
		plugin = (RelativeLayout) findViewById(R.id.attachment);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
		message_content = (RelativeLayout) findViewById(R.id.mx_message_content);
		message_erroring = (RelativeLayout) findViewById(R.id.mx_message_erroring);
		message_error_text = (TextView) findViewById(R.id.mx_message_error_text);
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (SpannableTextView) findViewById(R.id.name);
		group_layout = findViewById(R.id.group_layout);
		group_name = (TextView) findViewById(R.id.group_name);
		topic_container = (FlowLayout) findViewById(R.id.topic_container);
		graph_attachment = findViewById(R.id.graph_attachment);
		graph_avatar = (ImageView) graph_attachment.findViewById(R.id.avatar);
		graph_name = (SpannableTextView) graph_attachment
				.findViewById(R.id.name);
		attachement_file = (GridView) findViewById(R.id.attachement_file);
		message_reply = (MessageReply) findViewById(R.id.message_reply);
		created_at = (TextView) findViewById(R.id.created_at);
		comment_btn = (ImageView) findViewById(R.id.comment_btn);
		more_reply = (TextView) findViewById(R.id.more_reply);
		more_reply_container = (LinearLayout) findViewById(R.id.more_reply_container);
		reply_loading_pb = (ProgressBar) findViewById(R.id.reply_loading_pb);
		delete = (TextView) findViewById(R.id.mx_id_circel_delete);
		message_like_and_reply_container = (LinearLayout) findViewById(R.id.message_like_and_reply_container);
		like_text = (SpannableTextView) findViewById(R.id.like_text);
		message_reply_container = (LinearLayout) findViewById(R.id.message_reply_container);
		message_like_container = (LinearLayout) findViewById(R.id.message_like_container);

		// The divider used in list rows is hidden on this single-message page.
		findViewById(R.id.message_divider).setVisibility(View.GONE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.mx_message_detail);
		title_left_button = (ImageButton) findViewById(R.id.title_left_button);
		title_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackKey();
			}
		});

		// Only a spinner is visible until the load succeeds; the content views are filled in from
		// the callback.
		loadMessage();

		WBSysUtils.showWatermarkBackground(
				findViewById(R.id.detail_layout), WindowUtils
						.getDisplayMetrics(this).density);

		initOnCommentItemClickListener();

	}

	/**
	 * Reads the launch extras and caches the current user, whose identity id later decides whether
	 * the delete and like states apply to them.
	 */
	private void handleIntent() {
		message = (MessagePO) getIntent().getSerializableExtra("message");
		isNotification = getIntent().getBooleanExtra("notification", false);
		currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
	}

	/**
	 * Rebuilds every non-plugin part of the page from the current message and is safe to call
	 * repeatedly, which is why the topic views are cleared and the attachment adapter is reused
	 * rather than re-created.
	 */
	private void initPublic() {
		if (message == null)
			return;
		// Only the sender's own identity sees the delete button; the listener routes through
		// messageRemoved(), which asks for confirmation first.
		if (message.getMessageItemPO().getSender_id() != currentUserInfo
				.getCurrentIdentity().getId()) {
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageRemoved(message);
				}
			});

		}

		MessageItemPO messageItemPO = message.getMessageItemPO();

		ArrayList<WBNormalMessageAttachmentPO> attachments = messageItemPO
				.getAttachments();
		MessageAttributePO liked_by = message.getMessageItemPO().getLiked_by();

		// The like count comes from the raw id list, so it also counts people missing from the
		// person cache and not listed by name.
		List<String> liked_ids = null;
		int likeCount = 0;
		if (liked_by != null) {
			likeCount = liked_by.getIds().size();
			liked_ids = liked_by.getIds();
		}

		StringBuffer like_str = new StringBuffer();

		// 获取 SDK 配置中关于"显示全部点赞人"的信息。
		boolean isShowAllLikeUsers = MXKit.getInstance().getKitConfiguration()
				.isCircleShowAllLikePerson();

		// Builds comma-separated HTML anchors of the form #users/<id>; the SpannableTextView turns
		// them into tappable names.
		if (liked_ids != null && liked_ids.size() > 0) {
			int index = 0;
			for (int i = 0; i < liked_ids.size(); i++) {
				CachePerson cachePersonByID = MXPersonCacheHolder.getInstance()
						.getCachePersonByID(this, liked_ids.get(i));
				// Ids not found in the person cache are skipped without a separator, so index
				// counts listed names only, not positions in the id list.
				if (cachePersonByID != null) {
					if (index > 0) {
						like_str.append(", ");
					}
					like_str.append("<a href=\"#users/"
							+ cachePersonByID.getPersonID() + "\">");
					String personDisplayName = cachePersonByID.getName();
					like_str.append(personDisplayName);
					like_str.append("</a>");
					index++;
					// Example: 15 likers, all cached, with the option off gives 10 names followed
					// by the total of 15; if two of the first twelve are uncached, the tenth name
					// comes from the twelfth id. With the option on, all cached names are listed
					// and no total is added.
					if (index == 10) {
						// 未配置显示全部点赞人时，只列出前10人并附上总数
						if (!isShowAllLikeUsers) {
							like_str.append(String.format(
									getString(R.string.mx_work_circle_message_item_likecount),
									likeCount));
							break;
						}
					}
				}
			}
			// If the list is non-empty but none of its ids are cached, the container still shows,
			// with empty text.
			like_text.setText(like_str.toString());
			message_like_container.setVisibility(View.VISIBLE);
		} else {
			message_like_container.setVisibility(View.GONE);
		}
		// Header name and avatar appear only when the sender is in the person cache; otherwise the
		// views keep what they showed before.
		CachePerson cachePersonByID = MXPersonCacheHolder.getInstance()
				.getCachePersonByID(this,
						message.getMessageItemPO().getSender_id());

		if (cachePersonByID != null) {
			name.setText("<a href=\"#users/"
					+ cachePersonByID.getPersonID()
					+ "\">"
					+ cachePersonByID.getName() + "</a>");
			name.getPaint().setFakeBoldText(true);
			WBSysUtils.initHead(cachePersonByID.getAvatar_url(), avatar);
			avatar.setVisibility(View.VISIBLE);
		}

		// The cached group's name is preferred because the copy embedded in the message may be
		// older.
		if (message.getGroupPO() != null) {
			GroupPO groupPO = MXCacheManager.getInstance()
					.cachedGroups()
					.get(String.valueOf(message.getGroupPO().getId()));
			if (groupPO != null) {
				group_name.setText(groupPO.getName());
			} else {
				group_name.setText(message.getGroupPO().getName());
			}
		}

		// Posts in the main group do not show a group label; any other post, including one without
		// a group, shows the group row.
		if (message.getGroupPO() != null && message.getGroupPO().isMain()) {
			group_layout.setVisibility(View.GONE);
		} else {
			group_layout.setVisibility(View.VISIBLE);
		}

		List<TopicAttachmentPO> topics = message.getThreadVO().getTopics();
		// Cleared first because initPublic() runs again after each change and would otherwise
		// duplicate the topic buttons.
		topic_container.removeAllViews();
		if (topics != null && !topics.isEmpty()) {
			for (int i = 0; i < topics.size(); i++) {
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						getResources().getDimensionPixelSize(
								R.dimen.mx_topic_horizontal_space),
						5);
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				View topicView = View.inflate(this,
						R.layout.mx_message_topic_item, null);
				TextView btn = (TextView) topicView
						.findViewById(R.id.topic_btn);
				final TopicAttachmentPO topic = topics.get(i);
				btn.setText(topic.getName());
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MessageDetailActivity.this,
								TopicsDetailActivity.class);
						intent.putExtra("topic_id", topic.getId());
						intent.putExtra("topic_name", topic.getName());
						// CLEAR_TOP reuses an existing topic screen already in the back stack
						// instead of stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
				topic_container.addView(topicView, i, layoutParams);
			}
			topic_container.setVisibility(View.VISIBLE);
		} else {
			topic_container.setVisibility(View.GONE);
		}

		// The link card opens its target through one of two click paths: one that tries the app
		// URL first, or one for a plain web URL; with neither URL the card is shown but not
		// clickable.
		GraphAttachmentPO graphVO = message.getMessageItemPO().getGraphVO();
		if (graphVO != null) {
			graph_attachment.setVisibility(View.VISIBLE);
			final String name = graphVO.getTitle();
			final String thumbnail_url = graphVO.getThumbnail_url();
			final String url = graphVO.getUrl();
			final String app_url = graphVO.getApp_url();
			final String desc = graphVO.getDescription();
			final String source_id = graphVO.getSource_id();
			final String source_type = graphVO.getSource_type();

			final ShareLink link = new ShareLink();
			link.setTitle(name);
			link.setThumbnail(thumbnail_url);
			link.setUrl(url);
			link.setAppUrl(app_url);
			link.setDesc(desc);
			link.setSource_id(source_id);
			link.setSource_type(source_type);

			// A thumbnail path without an http prefix is treated as relative to the configured
			// server host.
			if (thumbnail_url != null && !"".equals(thumbnail_url)) {
				if (thumbnail_url.startsWith("http")) {
					WBSysUtils.initHead(thumbnail_url, graph_avatar);
				} else {
					String serverHost = MXKit.getInstance()
							.getKitConfiguration().getServerHost();
					WBSysUtils.initHead(serverHost + thumbnail_url,
							graph_avatar);
				}
				graph_avatar.setVisibility(View.VISIBLE);
			} else {
				graph_avatar.setVisibility(View.GONE);
			}

			graph_name.setText(name);

			// With an app URL, the click tries four handlers in order and stops at the first that
			// accepts it: the host's share-link listener, the URL app launcher, the native
			// operation invoker, and finally the web page when a plain URL exists.
			if (app_url != null && !"".equals(app_url)) {
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MXDataPlugin.MXShareLinkListener mxShareLinkListener = MXDataPlugin
								.getInstance().getMXShareLinkListener();
						// A host listener returning true consumes the click, so none of the
						// built-in handlers run.
						if (null != mxShareLinkListener) {
							if (mxShareLinkListener.onLinkClicked(
									MessageDetailActivity.this, link)) {
								return;
							}

						}
						// The group id goes into the operation's extra parameters, so each
						// built-in handler and the web fallback receive it.
						NativeOperation operation = new NativeOperation();
						operation.construct(link.getAppUrl());
						operation.getExtParamMap()
								.put("group_id",
										String.valueOf(messageItemPO
												.getGroup_id()));
						if (UrlAppLaunchHelper.getInstance().launch(
								MessageDetailActivity.this, operation, null)) {
							return;
						}

						if (NativeOperationInvoker.getInstance()
								.handleNativeInvoke(MessageDetailActivity.this,
										operation, null)) {
							return;
						}

						// AppUrl无法打开时，使用Url。
						if (link.getUrl() != null
								&& !"".equals(link.getUrl())) {
							Intent intent = new Intent(
									MessageDetailActivity.this,
									MXWebActivity.class);
							intent.putExtra("MXKIT_WEB_LAUNCH_URL",
									link.getUrl());
							intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
							intent.putExtra(
									"MXKIT_WEB_LAUNCH_EXT_PARAMS",
									operation.getExtParamForUrl());
							startActivity(intent);
						} else {
							// With neither handler nor web URL, the card stops reacting to later
							// clicks; this runs only after one click attempt.
							graph_attachment.setClickable(false);
						}
					}
				};
				graph_attachment.setClickable(true);
				graph_attachment.setOnClickListener(listener);
				graph_name.setOnClickListener(listener);
			} else if (url != null && !"".equals(url)) {
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MessageDetailActivity.this,
								MXWebActivity.class);
						intent.putExtra("MXKIT_WEB_LAUNCH_URL",
								link.getUrl());
						intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
						// The group id is appended as an extra URL parameter only for URLs outside
						// the parameter whitelist.
						if (!WBSysUtils.isInParamWhiteList(
								MessageDetailActivity.this, url)) {
							intent.putExtra(
									"MXKIT_WEB_LAUNCH_EXT_PARAMS",
									"group_id="
											+ String.valueOf(messageItemPO
													.getGroup_id()));
						}
						startActivity(intent);
					}
				};

				graph_attachment.setClickable(true);
				graph_attachment.setOnClickListener(listener);
				graph_name.setOnClickListener(listener);

			} else {
				// A card with no URL stays visible but ignores taps.
				graph_attachment.setClickable(false);
			}
		} else {
			graph_name.setText("");
			graph_attachment.setVisibility(View.GONE);
		}

		if (attachments != null && !attachments.isEmpty()) {
			attachement_file.setVisibility(View.VISIBLE);
			// The adapter is created and wired only on the first call; later calls just replace
			// its data and notify, keeping the grid's scroll state and listener.
			if (attachmentAdapter == null) {
				attachmentAdapter = new GridAdapter(this);
				attachmentAdapter.updateAttachments(attachments);
				attachmentAdapter.setChangeListener(this);
				attachement_file.setAdapter(attachmentAdapter);
			}
			attachmentAdapter.updateAttachments(attachments);
			attachmentAdapter.notifyDataSetChanged();
		} else {
			attachement_file.setVisibility(View.GONE);
		}

		// Poll messages hide the attachment grid even when attachments exist, presumably because
		// the poll plugin shows them itself.
		if (message.getType() == MessageType.MESSAGE_TYPE_POLL) {
			attachement_file.setVisibility(View.GONE);
		}

		// Must come after the like list above, because the reply section decides its own container
		// visibility from whether the like container is visible.
		initMessageReply();

		String timestampFormat = getString(R.string.mx_date_format_m_d_h_m);
		String reutCreate = SystemDateUtils.iso8601ToCustomerDate(
				messageItemPO.getCreated_at(), timestampFormat);

		created_at.setText(reutCreate);

		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WBSysUtils.viewPersonInfo(MessageDetailActivity.this,
						message.getMessageItemPO().getSender_id());
			}

		});

		// Builds a fresh quick-comment popup on every click, marking the like state, so it
		// reflects the current message; the CircleMessageEventListener reports the chosen action
		// back to this screen.
		comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				View popupwindow_layout = LayoutInflater.from(
						MessageDetailActivity.this).inflate(
						R.layout.mx_circle_comment_popupwindow, null);

				like = (TextView) popupwindow_layout.findViewById(R.id.like);
				more_container = (LinearLayout) popupwindow_layout
						.findViewById(R.id.more_container);
				like_container = (LinearLayout) popupwindow_layout
						.findViewById(R.id.like_container);
				share_container = (LinearLayout) popupwindow_layout
						.findViewById(R.id.share_container);
				comment_container = (LinearLayout) popupwindow_layout
						.findViewById(R.id.comment_container);

				replyPopupwindow = new ReplyPopupWindow(popupwindow_layout,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						new CircleMessageEventListener(
								MessageDetailActivity.this, message,
								MessageDetailActivity.this));

				replyPopupwindow.setOutsideTouchable(true);
				replyPopupwindow.setTouchable(true);
				replyPopupwindow.setFocusable(true);

				// The current user counts as having liked the post when their identity id, as a
				// string, is in the liked id list.
				boolean isLike = (message.getMessageItemPO().getLiked_by() != null
						&& message.getMessageItemPO().getLiked_by().getIds() != null && message
							.getMessageItemPO().getLiked_by().getIds()
							.contains(String.valueOf(currentUserInfo
									.getCurrentIdentity().getId())));

				replyPopupwindow.setLike(isLike);
				replyPopupwindow.init();
				// Measuring with UNSPECIFIED gives the popup's natural size before it is shown,
				// which the offsets below need.
				popupwindow_layout.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));
				int height = popupwindow_layout.getMeasuredHeight();
				int padding_right = (int) getResources().getDimension(
						R.dimen.mx_reply_popupwindow_padding);
				// A negative x offset equal to the popup width plus padding puts the popup's right
				// edge that many pixels to the left of the button.
				int width = -popupwindow_layout.getMeasuredWidth()
						- padding_right;
				int hight;
				// Example: popup 120 px tall, button 60 px gives y = -90, so the popup spans from
				// 30 px above the button to 30 px below it, centred; a popup no taller than the
				// button gets y = -30 for a 60 px button, so its top sits at the button's middle.
				if (height > v.getHeight()) {
					hight = -height + (height - v.getHeight()) / 2;
				} else {
					hight = -v.getHeight() / 2;
				}
				replyPopupwindow.showAsDropDown(v, width, hight);
				replyPopupwindow.update();
			}
		});
		// The button is visible by default and stays so when no group or no cached group is known;
		// only a cached group that limits replies can hide it.
		comment_btn.setVisibility(View.VISIBLE);
		if (message.getGroupPO() != null) {
			GroupPO groupPO = MXCacheManager.getInstance()
					.cachedGroups()
					.get(String.valueOf(message.getGroupPO().getId()));
			if (groupPO != null) {
				// In a reply-limited group, only users whose identity id is in the group's allowed
				// list may comment.
				if (groupPO.isLimit_post_reply()) {
					String currentUserIdStr = Integer.toString(MXCacheManager
							.getInstance().getCurrentUser()
							.getCurrentIdentity().getId());
					if (groupPO.getCan_post_user_ids().contains(
							currentUserIdStr)) {
						comment_btn.setVisibility(View.VISIBLE);
					} else {
						comment_btn.setVisibility(View.GONE);
					}
				} else {
					comment_btn.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Fills the reply section from the message's reply list and sets up paging for older replies.
	 */
	private void initMessageReply() {

		List<MessagePO> replyList = message.getReplyList();
		// The update count includes the original post, so one is subtracted; for example, 6
		// updates mean 5 replies, and with 3 loaded the button offers 2 more.
		int totalReplySize = message.getThreadVO().getStats().getUpdates() - 1;
		if (totalReplySize == 0) {
			message_reply_container.setVisibility(View.GONE);
			older_than = -1;
			more_reply_container.setVisibility(View.GONE);
			message_like_and_reply_container.setVisibility(View.GONE);
			// With no replies, the shared like-and-reply block is still needed when likes are
			// showing.
			if (message_like_container.getVisibility() == View.VISIBLE) {
				message_like_and_reply_container.setVisibility(View.VISIBLE);
			}
		} else {
			message_reply_container.setVisibility(View.VISIBLE);
			message_like_and_reply_container.setVisibility(View.VISIBLE);
			// The loaded reply list holds the oldest reply first, so its first item's id is the
			// cursor for fetching anything older.
			threadId = message.getMessageItemPO().getThread_id();
			if (replyList != null && !replyList.isEmpty()) {
				older_than = message.getReplyList().get(0).getMessageItemPO()
						.getId();
			} else {
				older_than = -1;
			}
			message_reply.init(message, replyList, this);
			int replySize = 0;
			if (replyList != null && !replyList.isEmpty()) {
				replySize = replyList.size();
			}
			// The "more" row appears only while the server reports more replies than are held
			// locally; it hides once all are loaded.
			if (totalReplySize > replySize) {
				more_reply_container.setVisibility(View.VISIBLE);
				more_reply.setText(String.format(
						getString(R.string.mx_view_more_reply), totalReplySize
								- replySize));

				more_reply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ignores clicks while an earlier page is still loading.
						if (isRunningRequest)
							return;

						isRunningRequest = true;
						reply_loading_pb.setVisibility(View.VISIBLE);
						WBMessageService wbMessageService = new WBMessageService();
						wbMessageService.getReplyList(threadId, older_than,
								new WBViewCallBack(MessageDetailActivity.this) {
									@Override
									public void success(Object paramObject) {
										reply_loading_pb
												.setVisibility(View.GONE);
										ArrayList<MessagePO> responseObj = (ArrayList<MessagePO>) paramObject;
										int index = 0;
										// Inserting at index 0, 1, 2 ... keeps the page's own
										// order and puts the whole page ahead of replies already
										// shown.
										for (MessagePO m : responseObj) {
											message.getReplyList().add(index, m); // 较早的回复按顺序插入到列表前部
											index++;
										}
										// Redrawing also moves older_than to the new oldest reply
										// and clears the in-flight flag at the end of
										// initMessageReply().
										initMessageReply();
									}

									@Override
									public void failure(MXError error) {
										reply_loading_pb
												.setVisibility(View.GONE);
										// The flag is cleared here as well, otherwise a failed
										// request would block every later click.
										isRunningRequest = false;
										super.failure(error);
									}

								});
					}
				});
			} else {
				more_reply_container.setVisibility(View.GONE);
			}
		}

		// Reached after each redraw, including the one after a successful page load, which
		// re-enables the "more" button.
		isRunningRequest = false;
	}

	/**
	 * Requests the full thread for the intent message's thread id; the spinner is shown right
	 * after the request is issued and hidden in both callbacks.
	 */
	private void loadMessage() {
		int thread_id = message.getMessageItemPO().getThread_id();
		WBViewCallBack callBack = new WBViewCallBack(this) {
			@Override
			public void success(Object paramObject) {
				firstloading.setVisibility(View.GONE);
				// A null result leaves the page empty with only the spinner hidden.
				if (paramObject == null)
					return;
				message = (MessagePO) paramObject;
				initPublic();
				initMainMessage();
			}

			@Override
			public void failure(MXError error) {
				firstloading.setVisibility(View.GONE);
				super.failure(error);
			}
		};

		service.loadMessage(thread_id, isNotification, callBack);
		firstloading.setVisibility(View.VISIBLE);
	}

	/**
	 * Chooses and attaches the body plugin on the first successful load only; later calls and
	 * every edit go straight to refreshPlugin().
	 */
	private void initMainMessage() {
		// Text and any unlisted type, including third-party messages, use the text plugin.
		if (commPlugin == null) {
			switch (message.getType()) {
			case MESSAGE_TYPE_TEXT: // 文本
				commPlugin = new PluginText(this, this, true);
				break;
			case MESSAGE_TYPE_ACTIVITY: // 活动
				commPlugin = new PluginAction(this, this);
				break;
			case MESSAGE_TYPE_POLL: // 投票
				commPlugin = new PluginPoll(this, this);
				break;
			case MESSAGE_TYPE_TASK: // 任务
				commPlugin = new PluginTask(this, false, this);
				break;
			case MESSAGE_TYPE_ANNOUCEMENT: // 公告
				commPlugin = new PluginAnnouce(this, this, false);
				break;
			default:
				commPlugin = new PluginText(this, this, true);
				break;
			}
			// Injection adds the plugin's views into the attachment container, so it must happen
			// only once.
			commPlugin.injectPlugin(contentView, plugin);
		}
		refreshPlugin();
	}

	/**
	 * Pushes the current message into the plugin; called after initPublic() because it may hide
	 * controls that initPublic() has just shown.
	 */
	private void refreshPlugin() {
		// A message in state 1 loses its comment, delete and like/reply controls, and its task can
		// no longer be modified.
		if (message.getMessageItemPO().getState() == 1) {
			comment_btn.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			message_like_and_reply_container.setVisibility(View.GONE);
			if (message.getMessageItemPO() != null
					&& message.getMessageItemPO().getTaskVO() != null) {
				message.getMessageItemPO().getTaskVO().setCan_modify(false);
			}
		}
		// Third-party messages are rendered by the plugin chosen for their type, with this flag
		// passed so it can treat them differently.
		boolean isThirdPart = message.getType() == MessageType.MESSAGE_TYPE_THIRDPART ? true
				: false;
		commPlugin.initPlugin(message, isThirdPart);
	}

	/**
	 * Called by plugins and event listeners after they have changed the message in place; the page
	 * redraws and the caller is told to refresh.
	 */
	@Override
	public void messageDataChange(Object paramObject) {
		initPublic();
		refreshPlugin();

		// Recorded so handleBackKey() reports UPDATE to the caller.
		operator = MessageOperator.UPDATE;
	}

	/**
	 * Shows a confirmation menu; only after the user confirms is the delete request sent, and on
	 * success the screen closes, reporting DELETE.
	 */
	@Override
	public void messageRemoved(MessagePO message) {
		final MessagePO finalMessagePO = message;
		// A new menu is built for every request, so the isShowing() check below is made on a fresh
		// menu.
		popMenu = new WorkCirclePopMenu(MessageDetailActivity.this);
		popMenu.setDataChangedListener(new WorkCirclePopMenu.DataChangedListener() {
			@Override
			public void updateDataAfterChange() {

				service.deleteMessage(
						finalMessagePO.getMessageItemPO().getId(),
						new WBViewCallBack(
								MessageDetailActivity.this, true,
								MessageDetailActivity.this
										.getResources()
										.getString(
												R.string.mx_warning_dialog_title),
								MessageDetailActivity.this
										.getResources()
										.getString(
												R.string.mx_warning_dialog_in_progress)) {
							@Override
							public void success(Object paramObject) {
								// Set before handleBackKey() so the result carries DELETE together
								// with the deleted message.
								operator = MessageOperator.DELETE;
								handleBackKey();
							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
							}
						});

			}
		});
		if (!popMenu.isShowing()) {
			popMenu.showAtLocation((View) findViewById(R.id.detail_layout),
					Gravity.BOTTOM, 0,
					WBSysUtils.getSoftButtonsBarSizePort(this));
		}
	}

	/**
	 * Confirms and deletes one reply, then removes it from the local list and lowers the update
	 * count so the reply section and the "more" count stay consistent.
	 */
	@Override
	public void messageReplyRemoved(final MessagePO message,
			final MessagePO message_reply) {
		popMenu = new WorkCirclePopMenu(MessageDetailActivity.this);
		popMenu.setTitle(R.string.mx_work_circle_delete_message_reply);
		popMenu.setDataChangedListener(new WorkCirclePopMenu.DataChangedListener() {
			@Override
			public void updateDataAfterChange() {

				service.deleteMessage(message_reply.getMessageItemPO().getId(),
						new WBViewCallBack(MessageDetailActivity.this, true,
								MessageDetailActivity.this.getResources()
										.getString(
												R.string.mx_warning_dialog_title),
								MessageDetailActivity.this
										.getResources()
										.getString(
												R.string.mx_warning_dialog_in_progress)) {
							@Override
							public void success(Object paramObject) {
								// The reply is removed from the local list only after the server
								// confirms, so a failed delete leaves the list intact.
								message.getReplyList().remove(message_reply);
								WBThreadStatusPO stats = message.getThreadVO()
										.getStats();
								// Example: 3 updates become 2; an update count already at 0 would
								// give -1 and is clamped to 0.
								int replySize = stats.getUpdates() - 1;
								if (replySize >= 0) {
									stats.setUpdates(replySize);
								} else {
									stats.setUpdates(0);
								}

								initPublic();
								refreshPlugin();

								operator = MessageOperator.UPDATE;
							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
							}
						});

			}
		});
		if (!popMenu.isShowing()) {
			popMenu.showAtLocation((View) findViewById(R.id.detail_layout),
					Gravity.BOTTOM, 0,
					WBSysUtils.getSoftButtonsBarSizePort(this));
		}
	}

	/**
	 * Always returns RESULT_OK with the current message and the share list, which may be null; the
	 * operator is included only when something changed, then the screen finishes.
	 */
	private void handleBackKey() {
		Intent data = new Intent();
		if (operator != null) {
			data.putExtra("operator", operator);
		}
		data.putExtra("message", message);
		// The List is cast to Serializable because putExtra needs that type; it is passed as is.
		data.putExtra("share", (Serializable)returnShare);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * The back key goes through handleBackKey() so the caller always receives the result extras.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBackKey();
			// finish() has already run in handleBackKey(), so the key is not passed on.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Applies results from the reply, share and edit screens to the local message and redraws; any
	 * exception is caught and printed so a bad result does not crash the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no data, the method returns early and the superclass handler is not called.
		if (data == null)
			return;

		try {
			// The reply request code is the reply screen started from the quick-comment menu. New
			// replies go at the end and add one to the update count.
			if (requestCode == Constant.MESSAGE_REPLY_UPDATE && resultCode == RESULT_OK) {
				operator = MessageOperator.UPDATE;
				@SuppressWarnings("unchecked")
				ArrayList<MessagePO> messagePOs = (ArrayList<MessagePO>) data
						.getSerializableExtra("reply");
				int replySize = message.getThreadVO().getStats().getUpdates();
				message.getThreadVO().getStats().setUpdates(replySize + 1);
				if (message.getReplyList() == null)
					message.setReplyList(new ArrayList<MessagePO>());
				message.getReplyList().addAll(messagePOs);

				initPublic();
				refreshPlugin();
			} else if (requestCode == Constant.MESSAGE_SHARE) {
				if (resultCode == RESULT_OK) {
					returnShare = (List<MessagePO>) data
							.getSerializableExtra("share");
					if(returnShare!=null&&returnShare.size()>0){
						WBThreadStatusPO stats = message.getThreadVO()
								.getStats();
						// Example: 4 shares plus a result of 2 messages gives 6.
						stats.setShares(stats.getShares() + returnShare.size());
						initPublic();
						refreshPlugin();
					}
				}
			} else {
				// The update request code returns an edited message that replaces the current one. A
				// null message leaves the views unchanged.
				if (requestCode == Constant.MESSAGE_IF_UPDATE && resultCode == RESULT_OK) {
					operator = MessageOperator.UPDATE;
					message = (MessagePO) data
							.getSerializableExtra("message");
					if (message != null) {
						initPublic();
						refreshPlugin();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the share menu for the given message; the CircleShareSender reacts to the menu's
	 * choices.
	 */
	@Override
	public void messageShare(MessagePO paramObject) {
		final MessagePO finalMessagePO = paramObject;
		sharePopMenu = new SharePopMenu(MessageDetailActivity.this);
		sharePopMenu.setShareDataListener(new CircleShareSender(
				MessageDetailActivity.this, finalMessagePO));
		if (!sharePopMenu.isShowing()) {
			sharePopMenu.showAtLocation((View) findViewById(R.id.detail_layout),
					Gravity.BOTTOM, 0,
					WBSysUtils.getSoftButtonsBarSizePort(this));
		}
	}

	/**
	 * Opens the options menu for the given message, passing the current user's identity id to it.
	 */
	@Override
	public void messageMoreOption(final MessagePO paramObject) {
		final MessagePO finalMessagePO = paramObject;
		optionPopMenu = new MessageOptionPopMenu(
				this,
				currentUserInfo.getCurrentIdentity().getId(),
				finalMessagePO,
				new CircleMessageEventListener(MessageDetailActivity.this,
						finalMessagePO, MessageDetailActivity.this));
		if (!optionPopMenu.isShowing()) {
			optionPopMenu.showAtLocation((View) findViewById(R.id.detail_layout),
					Gravity.BOTTOM, 0,
					WBSysUtils.getSoftButtonsBarSizePort(this));
		}
	}

	/**
	 * Opens the attachment action menu, passing the attachment and both flags through as received.
	 */
	@Override
	public void onMessageAttachClick(WBNormalMessageAttachmentPO attachment, int isShowSaveToCloud, int tag) {
		AttachClickPopMenu mAttachClickPopMenu = new AttachClickPopMenu(MessageDetailActivity.this, attachment, isShowSaveToCloud, tag);

		if (!mAttachClickPopMenu.isShowing()) {
			mAttachClickPopMenu.showAtLocation((View) findViewById(R.id.detail_layout),
					Gravity.BOTTOM, 0,
					WBSysUtils.getSoftButtonsBarSizePort(this));
		}
	}

	/**
	 * Does nothing on this page.
	 */
	@Override
	public void onScrollTo(MessagePO messagePO) {
	}

	/**
	 * Built once in onCreate() by initOnCommentItemClickListener().
	 */
	private View.OnClickListener onCommentItemClickListener;

	/**
	 * Handles quick-comment actions by the clicked view's id; the like, reply and share ids are
	 * string resource ids, so the clicked views must have been given those ids.
	 */
	private void initOnCommentItemClickListener() {
		onCommentItemClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int viewId = view.getId();
				// Like uses this activity as the change listener, so a successful like arrives
				// through messageDataChange() and redraws the page.
				if (viewId == R.string.circle_quick_comment_id_like) {
					WBSysUtils.like(MessageDetailActivity.this, message, MessageDetailActivity.this);
					if(replyPopupwindow != null){
						replyPopupwindow.dismiss();
					}
				} else if (viewId == R.string.circle_quick_comment_id_reply) {
					// Sends the message id as a string together with its group, which the reply
					// screen needs for posting.
					Intent replyItent = new Intent(MessageDetailActivity.this, MessageReplyActivity.class);
					replyItent.putExtra("replied_to_id", String.valueOf(message.getMessageItemPO().getId()));
					replyItent.putExtra("send_group_key",(Serializable)message.getGroupPO());
					// The reply request code routes the new replies to the reply branch of
					// onActivityResult().
					startActivityForResult(replyItent, Constant.MESSAGE_REPLY_UPDATE);

					if(replyPopupwindow != null){
						replyPopupwindow.dismiss();
					}
				} else if (viewId == R.string.circle_quick_comment_id_share) {
					messageShare(message);
					if(replyPopupwindow != null){
						replyPopupwindow.dismiss();
					}
				} else if (viewId == R.id.more_container) {
					if(replyPopupwindow != null){
						replyPopupwindow.dismiss();
					}
					messageMoreOption(message);
				}
			}
		};
	}

}
