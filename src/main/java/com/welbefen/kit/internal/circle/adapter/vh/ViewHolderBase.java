/*
 * Builds and fills one row of the work-circle message list. The constructor inflates a single item
 * layout and caches its child views. initBase then binds a MessagePO to those views each time the
 * row is reused, using the current identity, the group and person caches and the kit configuration
 * to decide what is shown. That covers the delete and comment buttons, liker names, sender, group,
 * topics, a shared-link card, the attachment grid, replies and the timestamp. Clicks on the
 * avatar, the comment button and the more-replies text go to one shared listener, which opens a
 * profile, shows a like/comment/share popup placed with getFontOffset, or pages in older replies.
 * Deletions and newly loaded replies are reported back through the MessageChangeListener instead
 * of being redrawn here.
 */
package com.welbefen.kit.internal.circle.adapter.vh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.welbefen.kit.internal.circle.CircleMessageEventListener;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.circle.adapter.GridAdapter;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.MessageReply;
import com.welbefen.kit.internal.common.view.ReplyPopupWindow;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.FontStyle;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Package-private holder. Subclasses reach the inflated row through currentView and the attachment
 * slot through plugin, so they can add type-specific content on top of what initBase binds.
 */
class ViewHolderBase {
    /**
     * Message from the most recent initBase. The avatar and delete handlers read this field at
     * click time, so they act on whatever message the row shows at that moment.
     */
    private MessagePO message;
    private ImageView avatar;

    private SpannableTextView tvname;

    private LinearLayout group_layout;
    private TextView group_name;


    private FlowLayout topic_container;
    /**
     * Protected attachment area, looked up by the id attachment, left for subclasses to fill.
     */
    protected RelativeLayout plugin;
    private View graph_attachment;
    private ImageView graph_avatar;
    private SpannableTextView graph_name;
    private GridView attachment;
    private MessageReply message_reply;
    private TextView created_at;
    private TextView more_reply;
    private LinearLayout more_reply_container;
    /**
     * Shown while older replies are being fetched; both the success and failure callbacks hide it
     * again.
     */
    private ProgressBar reply_loading_pb;
    // 错误信息显示
    private RelativeLayout message_erroring;
    private RelativeLayout message_content;
    private TextView message_error_text;
    // 点赞消息的内容展示部分，可点击的对方名字列表
    private LinearLayout message_like_and_reply_container;
    private LinearLayout message_like_container;
    private LinearLayout message_reply_container;
    private SpannableTextView like_text;
    // 显示在赞和评论得中间部分，水平分割线
    private View circle_like_comment_divider;

    /**
     * The current identity is read straight away, so a logged-in user with an identity must exist
     * when a holder is created. The layout is inflated with a null root, so no parent layout
     * params are applied at this point.
     */
    public ViewHolderBase(Context context, MessageChangeListener changeListener) {
        this.mContext = context;
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        this.changeListener = changeListener;
        this.currentView = LayoutInflater.from(this.mContext).inflate(R.layout.mx_message_type_item, null);
        message_content = (RelativeLayout) currentView.findViewById(R.id.mx_message_content);
        message_erroring = (RelativeLayout) currentView.findViewById(R.id.mx_message_erroring);
        message_error_text = (TextView) currentView.findViewById(R.id.mx_message_error_text);
        plugin = (RelativeLayout) currentView.findViewById(R.id.attachment);
        avatar = (ImageView) currentView.findViewById(R.id.avatar);
        tvname = (SpannableTextView) currentView.findViewById(R.id.name);
        group_layout = (LinearLayout) currentView.findViewById(R.id.group_layout);
        group_name = (TextView) currentView.findViewById(R.id.group_name);

        topic_container = (FlowLayout) currentView.findViewById(R.id.topic_container);
        graph_attachment = currentView.findViewById(R.id.graph_attachment);
        // The card reuses the ids avatar and name that the sender views also use. These two are
        // therefore looked up from graph_attachment, so the card's own children are found rather
        // than the sender's.
        graph_avatar = (ImageView) graph_attachment.findViewById(R.id.avatar);
        graph_name = (SpannableTextView) graph_attachment.findViewById(R.id.name);
        attachment = (GridView) currentView.findViewById(R.id.attachement_file);
        message_reply = (MessageReply) currentView.findViewById(R.id.message_reply);
        created_at = (TextView) currentView.findViewById(R.id.created_at);
        comment_btn = (ImageView) currentView.findViewById(R.id.comment_btn);
        more_reply_container = (LinearLayout) currentView.findViewById(R.id.more_reply_container);
        more_reply = (TextView) currentView.findViewById(R.id.more_reply);
        reply_loading_pb = (ProgressBar) currentView.findViewById(R.id.reply_loading_pb);
        delete = (TextView) currentView.findViewById(R.id.mx_id_circel_delete);

        // 点赞功能
        message_like_and_reply_container = (LinearLayout) currentView.findViewById(R.id.message_like_and_reply_container);
        like_text = (SpannableTextView) currentView.findViewById(R.id.like_text);
        message_reply_container = (LinearLayout) currentView.findViewById(R.id.message_reply_container);
        message_like_container = (LinearLayout) currentView.findViewById(R.id.message_like_container);
        circle_like_comment_divider = currentView.findViewById(R.id.circle_like_comment_divider);

        // this.listener is a field initializer, and Java runs all field initializers before the
        // constructor body. It is therefore already set here, even though it is declared further
        // down.
        avatar.setOnClickListener(this.listener);
        comment_btn.setOnClickListener(this.listener);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the message currently held by the row; removing it from the list
                // and the server is left to changeListener.
                ViewHolderBase.this.changeListener.messageRemoved(ViewHolderBase.this.message);
            }
        });
        news_mark = (RelativeLayout) currentView.findViewById(R.id.news_mark);
        message_divider = currentView.findViewById(R.id.message_divider);

    }
    //圈子中查看评论页面的弹框位置计算方法
    protected int getFontOffset(){
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if(account == null)
            return 0;
        FontStyle style = MXPreferenceEngine.getInstance(mContext).getFontSize(account.getAccount_id());
        float multiple = Constant.FontSize.textSizeBase;
        switch (style){
            case Small:
                multiple = Constant.FontSize.textSizeSmall;
                break;
            case Base:
                multiple = Constant.FontSize.textSizeBase;
                break;
            case Big:
                multiple = Constant.FontSize.textSizeBig;
                break;
            case BigX:
                multiple = Constant.FontSize.textSizeBigX;
                break;
            default:
                break;
        }
        // The multiplier becomes the chosen size's ratio to the base size, minus one. Base
        // therefore yields 0 and no shift, and a smaller style yields a negative value.
        multiple = (multiple/Constant.FontSize.textSizeBase)-1;
        int d = (int) mContext.getResources().getDimension(R.dimen.mx_circle_item_reply_popup_text_size);
        // The popup text dimension is scaled by that ratio and by seven. For example, a ratio of
        // 1.25 and a 16 px dimension give (int)(16 * 0.25 * 7) = 28 px.
        return (int) ((d * (multiple))*7);
    }

    /**
     * Returns without touching any view if there is no current user or identity. All binding also
     * requires msg, its item and the delete view to be non-null; otherwise the row keeps the
     * content of its previous bind. The user id is refreshed on each call, so a switched identity
     * is picked up.
     */
    public void initBase(MessagePO msg) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) return;
        if (user.getCurrentIdentity() == null) return;
        this.currentUserID = user.getCurrentIdentity().getId();
        this.message = msg;
        if (msg != null && msg.getMessageItemPO() != null && delete != null) {
            // Delete is offered only on the user's own messages. In a group with limit_post_reply,
            // it also requires the user's id, as a decimal string, to be in can_post_user_ids. For
            // own messages, visibility is set only when the group is found in the cache.
            if (this.currentUserID == message.getMessageItemPO().getSender_id()) {
                if (this.message.getGroupPO() != null) {
                    GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(this.message.getGroupPO().getId()));
                    if (group != null) {
                        if (group.isLimit_post_reply()) {
                            String currentUserId = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                            if (group.getCan_post_user_ids().contains(currentUserId)) {
                                delete.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the button's space, so the
                                // header layout does not shift.
                                delete.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            delete.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                delete.setVisibility(View.GONE);
            }
            // 点赞功能
            MessageItemPO mPo = msg.getMessageItemPO();
            MessageAttributePO mPolike = mPo.getLiked_by();
            // A null liked_by is treated as having no likers.
            List<String> data = mPolike != null ? mPolike.getIds() : null;
            // likeNum counts every id, including ids missing from the person cache. The count
            // appended below can therefore exceed the number of names actually listed.
            int likeNum = data != null ? data.size() : 0;
            CachePerson person = null;
            StringBuffer stb = new StringBuffer();
            int shownNames = 0;
            boolean displayAllLikePerson = MXKit.getInstance().getKitConfiguration().isCircleShowAllLikePerson();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    person = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, data.get(i));
                    if (person != null) {
                        // Ids with no cached person are skipped before a separator is written, so
                        // a missing liker never leaves a doubled comma.
                        if (shownNames > 0) {
                            stb.append(", ");
                        }
                        // Each liker becomes an anchor whose href is "#users/" followed by the
                        // person id, and the whole string is handed to the SpannableTextView.
                        stb.append("<a href=\"#users/").append(person.getPersonID()).append("\">");
                        stb.append(person.getName());
                        stb.append("</a>");
                        shownNames++;
                    }
                    // Example: with 15 cached likers and the option off, the tenth name makes
                    // shownNames 10, the count 15 is appended and the loop stops. This also fires
                    // with exactly 10 likers. With the option on, every cached liker is listed and
                    // no count is added.
                    if (shownNames == 10 && !displayAllLikePerson) {// 显示到第10个人时追加总点赞数并停止
                        stb.append(String.format(this.mContext.getString(R.string.mx_work_circle_message_item_likecount), likeNum));
                        break;
                    }
                }
                //加载点赞内容
                like_text.setText(stb.toString());
                message_like_container.setVisibility(View.VISIBLE);
            } else {
                message_like_container.setVisibility(View.GONE);
            }
            // If the sender is not in the person cache, the name and avatar keep whatever the
            // previous bind set.
            CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, message.getMessageItemPO().getSender_id());
            if (null != sender) {
                String url = sender.getAvatar_url();
                String senderName = "<a href=\"#users/" + sender.getPersonID() + "\">";
                senderName += sender.getName();
                senderName += "</a>";
                tvname.setText(senderName);
                WBSysUtils.initHead(url, avatar);
            }

            if (message.getGroupPO() != null) {
                // The cached group's name is preferred over the name embedded in the message,
                // which is used only when the group is not cached.
                GroupPO groupPO = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(message.getGroupPO().getId()));
                if (groupPO != null) {
                    group_name.setText(groupPO.getName());
                } else {
                    group_name.setText(message.getGroupPO().getName());
                }
            }
            // Boolean resource flag, false when absent. When true, the group row is hidden on
            // every item.
            boolean isSingleGroup = ResourceUtil.getConfBoolean(mContext, "mx_show_single_circle", false);
            if (isSingleGroup) {
                group_layout.setVisibility(View.GONE);
            } else {
                group_layout.setVisibility(View.VISIBLE);
            }

            avatar.setVisibility(View.VISIBLE);
            // getThreadVO must be non-null at this point. The topic chips are rebuilt on each
            // bind, which is why the container is cleared first so reused rows do not pile up old
            // chips.
            List<TopicAttachmentPO> topics = message.getThreadVO().getTopics();

            topic_container.removeAllViews();
            if (topics != null && !topics.isEmpty()) {
                for (int i = 0; i < topics.size(); i++) {
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.mx_topic_horizontal_space), 5);
                    // Width and height are overridden to WRAP_CONTENT after construction, so only
                    // the spacing arguments of the constructor take effect.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    final View view = View.inflate(mContext, R.layout.mx_message_topic_item, null);
                    TextView topic_text = (TextView) view.findViewById(R.id.topic_btn);
                    final TopicAttachmentPO topic = topics.get(i);
                    topic_text.setText(topic.getName());
                    topic_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening the topic casts mContext to Activity, so the holder must be
                            // created with an Activity context. CLEAR_TOP reuses an existing
                            // TopicsDetailActivity on the stack.
                            Intent i = new Intent(mContext, TopicsDetailActivity.class);
                            i.putExtra("topic_id", topic.getId());
                            i.putExtra("topic_name", topic.getName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ((Activity) mContext).startActivity(i);
                        }
                    });

                    // Inserting at index i keeps the chips in the same order as the topics list.
                    topic_container.addView(view, i, params);
                }
                topic_container.setVisibility(View.VISIBLE);
            } else {
                topic_container.setVisibility(View.GONE);
            }

            //init graph
            final MessageItemPO messageItemPO = msg.getMessageItemPO();
            // The shared-link card is driven by the item's graph object; without one, the card is
            // blanked and hidden at the end of this branch.
            final GraphAttachmentPO graph = msg.getMessageItemPO().getGraphVO();
            if (graph != null) {

                graph_attachment.setVisibility(View.VISIBLE);
                final String title = graph.getTitle();
                String thumbnail = graph.getThumbnail_url();
                final String url = graph.getUrl();
                String appUrl = graph.getApp_url();
                String desc = graph.getDescription();
                String sourceId = graph.getSource_id();
                String sourceType = graph.getSource_type();
                // All graph fields are copied into one ShareLink. The same object can then go to
                // the plugin listener and to the web activity extra.
                final ShareLink link = new ShareLink();
                link.setTitle(title);
                link.setThumbnail(thumbnail);
                link.setUrl(url);
                link.setAppUrl(appUrl);
                link.setDesc(desc);
                link.setSource_id(sourceId);
                link.setSource_type(sourceType);
                // A null or empty thumbnail hides the image, leaving only the title on the card.
                if (null != thumbnail && !"".equals(thumbnail)) {
                    // 非 http 开头的缩略图地址前补全服务器地址
                    if (thumbnail.startsWith("http")) {
                        WBSysUtils.initShareLinkHead(thumbnail, graph_avatar);
                    } else {
                        String assistURL = MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnail;
                        WBSysUtils.initShareLinkHead(assistURL, graph_avatar);
                    }
                    graph_avatar.setVisibility(View.VISIBLE);
                } else {
                    graph_avatar.setVisibility(View.GONE);
                }
                graph_name.setText(title);
                // With an app URL, a click tries handlers in a fixed order: the plugin listener,
                // UrlAppLaunchHelper, NativeOperationInvoker, then the web page. The first that
                // reports it handled the click ends the chain.
                if (appUrl != null && !"".equals(appUrl)) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 监听器已处理点击时不再继续
                            boolean triggerListener = false;
                            MXDataPlugin.MXShareLinkListener mxShareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                            if (mxShareLinkListener != null) {
                                // A listener returning true means it consumed the click, so none
                                // of the built-in handlers run.
                                triggerListener = mxShareLinkListener.onLinkClicked(mContext, link);
                            }
                            if (triggerListener) {
                                return;
                            }

                            NativeOperation operation = new NativeOperation();
                            operation.construct(link.getAppUrl());
                            // group_id is put into the operation's extra parameters before either
                            // launcher sees it, so both launchers and getExtParamForUrl carry the
                            // circle id.
                            operation.getExtParamMap().put("group_id", String.valueOf(messageItemPO.getGroup_id())); // 将圈子ID放入扩展参数集合

                            // Both launchers cast mContext to BaseActivity, so this path needs the
                            // holder to be created with a BaseActivity.
                            if (UrlAppLaunchHelper.getInstance().launch((BaseActivity) mContext, operation, null)) {
                                return;
                            }
                            if (NativeOperationInvoker.getInstance().handleNativeInvoke((BaseActivity) mContext, operation, null)) {
                                return;
                            }
                            if (link.getUrl() != null && !"".equals(link.getUrl())) {
                                Intent intent = new Intent(mContext, MXWebActivity.class);
                                intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
                                intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
                                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                                ((Activity) mContext).startActivity(intent);
                            } else {
                                // When no launcher accepts the app URL and there is no web URL,
                                // the card is marked not clickable.
                                graph_attachment.setClickable(false);
                            }
                        }
                    };
                    graph_attachment.setClickable(true);
                    graph_attachment.setOnClickListener(listener);
                    graph_name.setOnClickListener(listener);
                } else {
                    // Without an app URL, a web URL alone opens MXWebActivity. group_id is added
                    // as an extra parameter only when isInParamWhiteList returns false for that
                    // URL.
                    if (url != null && !"".equals(url)) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, MXWebActivity.class);
                                intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
                                intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
                                if (!WBSysUtils.isInParamWhiteList(mContext, url)) {
                                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", "group_id=" + String.valueOf(messageItemPO.getGroup_id()));
                                }
                                ((Activity) mContext).startActivity(intent);
                            }
                        };
                        graph_attachment.setClickable(true);
                        graph_attachment.setOnClickListener(listener);
                        graph_name.setOnClickListener(listener);
                    } else {
                        // With neither URL, the card is shown but marked not clickable.
                        graph_attachment.setClickable(false);
                    }
                }
            } else {
                graph_name.setText("");
                graph_attachment.setVisibility(View.GONE);
            }

            // A new GridAdapter is created on every bind with attachments and wired to
            // changeListener, so grid items can report changes the same way the row does.
            ArrayList<WBNormalMessageAttachmentPO> attachments = msg.getMessageItemPO().getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                attachment.setVisibility(View.VISIBLE);
                attachmentAdapter = new GridAdapter(mContext);
                attachmentAdapter.setChangeListener(changeListener);
                attachment.setAdapter(attachmentAdapter);
                attachmentAdapter.updateAttachments(attachments);
                attachmentAdapter.notifyDataSetChanged();
            } else {
                attachment.setVisibility(View.GONE);
            }

            // Poll messages hide the grid even when they carry attachments. This check comes after
            // the attachment branch so that it wins.
            if (msg.getType() == MessageType.MESSAGE_TYPE_POLL) {
                attachment.setVisibility(View.GONE);
            }

            List<MessagePO> replys = msg.getReplyList();

            // The thread's update count less one is taken as the reply total. Example: 6 updates
            // give 5 replies; with 3 replies loaded, "view more" offers 2.
            int totalReply = msg.getThreadVO().getStats().getUpdates() - 1;
            if (totalReply <= 0) {
                message_reply_container.setVisibility(View.GONE);
                // older_than of -1 marks that there is no paging cursor for this row.
                older_than = -1;
                more_reply_container.setVisibility(View.GONE);
                // With no replies, the combined like-and-reply block stays only if the like list
                // is showing.
                message_like_and_reply_container.setVisibility(View.GONE);//评论列表为空点赞列表不为空，就显示出来
                if (message_like_container.getVisibility() == View.VISIBLE) {
                    message_like_and_reply_container.setVisibility(View.VISIBLE);
                }
            } else {
                //有评论，点赞列表可能为空或者有
                message_reply_container.setVisibility(View.VISIBLE);
                message_like_and_reply_container.setVisibility(View.VISIBLE);
                // threadId is set only in this branch; rows with no replies keep the value from an
                // earlier bind.
                this.threadId = message.getMessageItemPO().getThread_id();
                if (replys != null && !replys.isEmpty()) {
                    // The first loaded reply's id becomes the older_than cursor. Fetched replies
                    // are inserted ahead of index 0, so the front of the list always holds the
                    // oldest reply loaded.
                    this.older_than = message.getReplyList().get(0).getMessageItemPO().getId();

                } else {
                    this.older_than = -1;
                }
                // The reply view gets the parent message and changeListener, so actions on
                // individual replies report through the same channel as the row.
                message_reply.init(message, replys, changeListener);
                int replyCount = 0;
                if (replys != null && !replys.isEmpty()) {
                    replyCount = replys.size();
                }

                // Shown only when the server total exceeds what is loaded; the text is formatted
                // with the remaining count.
                if (totalReply > replyCount) {
                    more_reply_container.setVisibility(View.VISIBLE);
                    more_reply.setText(String.format(mContext.getString(R.string.mx_view_more_reply), totalReply - replyCount));
                    more_reply.setOnClickListener(listener);
                } else {
                    more_reply_container.setVisibility(View.GONE);
                }
            }
            // The divider appears only when both the like list and the reply list are visible, so
            // it never sits above or below an empty section.
            if (message_like_container.getVisibility() == View.VISIBLE && message_reply_container.getVisibility() == View.VISIBLE) {
                circle_like_comment_divider.setVisibility(View.VISIBLE);
            } else {
                circle_like_comment_divider.setVisibility(View.GONE);
            }
            String date = messageItemPO.getCreated_at();
            // created_at is an ISO 8601 string, parsed to a long and then formatted for display by
            // SystemDateUtils.
            long time = SystemDateUtils.iso8601FormateTimeToLong(mContext, date);
            String d = SystemDateUtils.formateTime3(mContext, time);
            created_at.setText(d);
            comment_btn.setVisibility(View.VISIBLE);
            // Clears this row's fetch flag on every bind, so a reused holder can page replies for
            // its new message. The shared loadingThreadIds still blocks a thread whose fetch is in
            // flight.
            isRunningRequest = false;
            // A news-mark item shows its marker in place of the normal divider.
            if (msg.isNewsMarkItem()) {
                news_mark.setVisibility(View.VISIBLE);
                message_divider.setVisibility(View.GONE);
            } else {
                news_mark.setVisibility(View.GONE);
                message_divider.setVisibility(View.VISIBLE);
            }

            // The comment button stays visible unless the cached group has both limit_post and
            // limit_post_reply set and the user's id is absent from can_post_user_ids. An uncached
            // group leaves the VISIBLE set just above.
            if (message.getGroupPO() != null) {
                GroupPO groupPO = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(message.getGroupPO().getId()));
                if (groupPO != null) {
                    if (!groupPO.isLimit_post()) {
                        comment_btn.setVisibility(View.VISIBLE);
                    } else {
                        if (groupPO.isLimit_post_reply()) {
                            String currentUserId1 = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                            if (groupPO.getCan_post_user_ids().contains(currentUserId1)) {
                                comment_btn.setVisibility(View.VISIBLE);
                            } else {
                                comment_btn.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            comment_btn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            //消息错误的时候，显示错误信息
            setIsErroring(msg);
        }

    }

    /**
     * 显示错误信息
     * @param msg
     */
    private void setIsErroring(MessagePO msg) {

        //消息发生错误时，隐藏内容并显示错误提示
        if (msg.getMessageItemPO().getState() == 1) {
            message_content.setVisibility(View.GONE);
            message_erroring.setVisibility(View.VISIBLE);
            message_error_text.setText(mContext.getResources().getString(R.string.mx_work_circle_comment_error_text));
        } else {
            // Any other state restores the content view. This matters because a holder shown as
            // failed may be rebound to a healthy message.
            message_content.setVisibility(View.VISIBLE);
            message_erroring.setVisibility(View.GONE);
        }
    }

    private ImageView comment_btn;
    private TextView like;
    private LinearLayout more_container;
    private LinearLayout like_container;
    private LinearLayout comment_container;
    private LinearLayout share_container;
    private ReplyPopupWindow replyPopupwindow = null;
    /**
     * -999 is only an initial value; the constructor and each initBase overwrite it with the
     * current identity id.
     */
    private int currentUserID = -999;
    private int threadId = -999;
    /**
     * Id of the oldest loaded reply, passed to getReplyList to fetch replies before it; -1 when
     * the message has none.
     */
    private int older_than = -1;
    private boolean isRunningRequest = false;
    /**
     * Threads whose older replies are being fetched. Shared by all holders, because a rebind
     * clears isRunningRequest while the fetch for a message is still running.
     */
    private static final Set<Integer> loadingThreadIds = new HashSet<Integer>();
    private GridAdapter attachmentAdapter = null;
    private RelativeLayout news_mark = null;
    private View message_divider = null;

    /**
     * One listener handles the avatar, the comment button and the more-replies text, telling them
     * apart by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.avatar) {
                // Uses the sender of the message the row holds at click time.
                WBSysUtils.viewPersonInfo(mContext, message.getMessageItemPO().getSender_id());
            } else if (id == R.id.more_reply) {
                // Two guards: the per-holder flag stops repeat taps on this row, and the shared
                // set stops a second fetch for the same thread from any holder.
                if (isRunningRequest || loadingThreadIds.contains(threadId)) {
                    return;
                }
                isRunningRequest = true;
                reply_loading_pb.setVisibility(View.VISIBLE);
                // The message and thread are captured now. If the row is rebound before the
                // response arrives, the replies still go to the message that asked for them.
                final MessagePO requestedMessage = message;
                final int requestedThreadId = threadId;
                loadingThreadIds.add(requestedThreadId);
                WBMessageService service = new WBMessageService();
                service.getReplyList(threadId, older_than, new WBViewCallBack(mContext) {
                    @Override
                    public void success(Object r) {
                        // The thread is removed from the shared set on success and on failure, so
                        // it can be requested again later.
                        loadingThreadIds.remove(requestedThreadId);
                        reply_loading_pb.setVisibility(View.GONE);
                        ArrayList<MessagePO> new_replyList = (ArrayList<MessagePO>) r;
                        int i = 0;
                        for (MessagePO reply : new_replyList) {
                            // Inserting at 0, 1, 2 and so on keeps the fetched batch in its own
                            // order, ahead of the replies already loaded.
                            requestedMessage.getReplyList().add(i, reply);
                            i++;
                        }
                        // The adapter is told to redraw. The holder's own flag is left set here
                        // and is cleared only by the next initBase.
                        changeListener.messageDataChange(requestedMessage);
                    }

                    @Override
                    public void failure(MXError error) {
                        loadingThreadIds.remove(requestedThreadId);
                        reply_loading_pb.setVisibility(View.GONE);
                        // On failure the flag is cleared so the user can tap again; super.failure
                        // then applies WBViewCallBack's default error handling.
                        isRunningRequest = false;
                        super.failure(error);
                    }
                });

            } else if (id == R.id.comment_btn) {
                // 圈子点击评论按钮后弹出操作框
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.mx_circle_comment_popupwindow, null);
                // The popup content is inflated fresh on each tap, and these fields are re-pointed
                // to the new instance every time.
                more_container = (LinearLayout) contentView.findViewById(R.id.more_container);
                like = (TextView) contentView.findViewById(R.id.like);
                like_container = (LinearLayout) contentView.findViewById(R.id.like_container);
                share_container = (LinearLayout) contentView.findViewById(R.id.share_container);
                comment_container = (LinearLayout) contentView.findViewById(R.id.comment_container);
                // The popup's actions go through a CircleMessageEventListener built for the
                // current message and changeListener.
                replyPopupwindow = new ReplyPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new CircleMessageEventListener(mContext, message, changeListener));
                replyPopupwindow.setOutsideTouchable(true);
                replyPopupwindow.setTouchable(true);
                replyPopupwindow.setFocusable(true);

                boolean isLiked = false;

                // The message counts as liked when liked_by and its ids exist and the ids include
                // the current user id as a decimal string.
                if (message.getMessageItemPO().getLiked_by() != null && message.getMessageItemPO().getLiked_by().getIds() != null && message.getMessageItemPO().getLiked_by().getIds().contains(String.valueOf(currentUserID))) {
                    isLiked = true;
                }
                replyPopupwindow.setLike(isLiked);
                replyPopupwindow.init();
                // Measuring with UNSPECIFIED specs gives the popup's natural size before it is
                // shown, which the offsets below need.
                contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED));
                int h = contentView.getMeasuredHeight();
                int w = contentView.getMeasuredWidth();
                int offset = getFontOffset();
                // The popup is shifted left by its own width, the padding dimension and the font
                // offset, so it opens to the left of the button.
                int xoff = -(w + (int) mContext.getResources().getDimension(R.dimen.mx_reply_popupwindow_padding) + offset);
                //弹出框比回复按钮高时，弹出框中心与按钮中心对齐
                int offsety = h > v.getHeight() ? -h + (h - v.getHeight()) / 2 : -v.getHeight() / 2;
                // If the popup is taller than the button (say h = 120, button 40), offsety = -120
                // + 40 = -80, centring both. If it is shorter (say h = 30), offsety = -20, placing
                // its top at the button's middle.
                replyPopupwindow.showAsDropDown(v, xoff, offsety);
                // update is called after showing so the window applies the focus and touch
                // settings made above.
                replyPopupwindow.update();
            }
        }
    };
    /**
     * Channel back to the owning list for deletions, data changes and reply actions; it is also
     * handed to the attachment grid and the popup.
     */
    private MessageChangeListener changeListener;
    /**
     * Root view inflated in the constructor; every cached child view belongs to it.
     */
    protected View currentView;
    private Context mContext;
    private TextView delete;
}
