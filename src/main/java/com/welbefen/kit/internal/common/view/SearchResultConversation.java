/*
 * Shows one group of conversation search results: a title, at most five result rows and a "more"
 * button. init() inflates the group layout and must run before refreshSearchData, which rebuilds
 * the rows from a list of Conversation objects. Each row shows an avatar, a name, the last update
 * time, the last message text, and mute and send-failure icons. Tapping a row posts its
 * conversation to the handler given by setHandler, with what set to 1 for message hits and 0
 * otherwise, so the owner decides what to open.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchResultConversation extends LinearLayout {

    private Context         mContext;
    private View            content                = null;
    private TextView        search_result_label    = null;
    private LinearLayout    search_result_container = null;
    private LinearLayout    search_more_btn        = null;
    /**
     * May stay null, in which case row taps do nothing.
     */
    private Handler         mHandler               = null;
    /**
     * Holds the divider of the most recently inflated row and is used after the loop to adjust the
     * last row.
     */
    private ImageView       mIvItemDivider;

    public SearchResultConversation(Context ctx) {
        super(ctx);
        this.mContext = ctx;
    }

    /**
     * Only this constructor sets vertical orientation and turns off click, long-click and focus on
     * the container itself.
     */
    public SearchResultConversation(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.mContext = ctx;

        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void init(String searchTitle, View.OnClickListener moreBtnClickListener) {
        // Any earlier group layout is removed so that repeated init calls do not stack copies.
        this.removeAllViews();
        content = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_search_result, null);
        search_result_label = (TextView) content.findViewById(R.id.search_result_label);
        search_result_container = (LinearLayout) content.findViewById(R.id.search_result_container);
        search_more_btn = (LinearLayout) content.findViewById(R.id.search_more_btn);
        search_result_label.setText(searchTitle);
        search_more_btn.setOnClickListener(moreBtnClickListener);

        this.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void refreshSearchData(final List<Conversation> data, final boolean isHitMessage) {
        // Rows from a previous search are cleared first; before init there is no container to
        // clear.
        if(search_result_container != null) {
            search_result_container.removeAllViews();
        }

        // Null or empty data hides the whole group.
        if (data == null || data.isEmpty()) {
            this.setVisibility(View.GONE);
        } else {

            // at most five results are shown
            for (int i = 0; i < data.size() && i <= 4; i++) {

                final Conversation c = data.get(i);
                // Null entries are skipped but still count toward the five-row limit, because i
                // advances anyway.
                if (c != null) {
                    View view = null;
                    view = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_search_result_item, null);
                    ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
                    TextView conversation_name = (TextView) view.findViewById(R.id.conversation_name);
                    TextView search_result_msg = (TextView) view.findViewById(R.id.search_result);
                    TextView search_message_time = (TextView) view.findViewById(R.id.search_message_time);
                    ImageView imageMute = (ImageView) view.findViewById(R.id.image_mute);
                    ImageView imageSendFailure = (ImageView) view.findViewById(R.id.mx_message_send_fail_img);
                    mIvItemDivider = (ImageView) view.findViewById(R.id.iv_mx_conversation_result_item_divider);

                    // check the conversation avatar
                    if (c.getAvatar_url() != null && !"".equals(c.getAvatar_url())) {
                        // The avatar path is relative and is prefixed with the configured server
                        // host.
                        String url = MXKit.getInstance().getKitConfiguration().getServerHost() + c.getAvatar_url();
                        ImageLoader.getInstance().displayImage(url, avatar,
                                MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                    } else {
                        avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                    }

                    // check the conversation name
                    if (c.getSearchHitName() != null && !"".equals(c.getSearchHitName())) {
                        // The search-hit name wins over the stored conversation name; both are
                        // parsed as HTML.
                        conversation_name.setText(Html.fromHtml(c.getSearchHitName()));
                    } else if (c.getConversation_name() != null && !"".equals(c.getConversation_name())) {
                        conversation_name.setText(Html.fromHtml(c.getConversation_name()));
                    } else {
                        // When no display name is present, the interlocutor name is computed and
                        // written back to the database so it is stored for later.
                        if (c.getInterlocutor_user_name() == null || "".equals(c.getInterlocutor_user_name())) {
                            c.convertInterlocutor_user_name(mContext);
                            DBStoreHelper.getInstance(mContext).updateConversationInterlocutorUserName(c);
                        }
                        conversation_name.setText(c.getInterlocutor_user_name());
                    }

                    // check the message update
                    if (c.getUpdate_at() != null && !"".equals(c.getUpdate_at())) {
                        // update_at must hold a decimal number; Long.parseLong throws
                        // NumberFormatException otherwise.
                        search_message_time.setText(
                                SystemDateUtils.formateTime(this.mContext, Long.parseLong(c.getUpdate_at())));
                    } else {
                        search_message_time.setVisibility(View.GONE);
                    }

                    // check the message text
                    if (c.getLast_msg_text() != null) {
                        ConversationSmileyConversionUtil convert = ConversationSmileyConversionUtil.getInstace(mContext);
                        // On Android, Html.fromHtml returns a SpannableStringBuilder, which the
                        // smiley converter takes as input before display.
                        SpannableStringBuilder stringBuilder = (SpannableStringBuilder) Html
                                .fromHtml(c.getLast_msg_text());
                        search_result_msg
                                .setText(convert.getExpressionStringByBuilder(this.mContext, stringBuilder));
                        search_result_msg.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the row's layout space when there is no
                        // message text.
                        search_result_msg.setVisibility(View.INVISIBLE);
                    }

                    // The mute icon shows only when notifications are off for the conversation.
                    if (c.isNotify()) {
                        imageMute.setVisibility(View.GONE);
                    } else {
                        imageMute.setVisibility(View.VISIBLE);
                    }

                    if (c.getLast_msg_state() == ConversationMessage.MESSAGE_STATE_FAIL) {
                        imageSendFailure.setVisibility(View.VISIBLE);
                    } else {
                        imageSendFailure.setVisibility(View.GONE);
                    }

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (mHandler != null) {
                                if (isHitMessage) {
                                    // what 1 marks a hit in message content and 0 a conversation
                                    // hit; obj carries the Conversation.
                                    Message msg = mHandler.obtainMessage(1, c);
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = mHandler.obtainMessage(0, c);
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    });
                    search_result_container.addView(view);
                }
            }
            this.setVisibility(View.VISIBLE);
            // Example: 7 results build 5 rows and show the more button; 3 results hide it; a
            // single result also hides that row's divider. With more than five results, the last
            // divider keeps its inflated state.
            if (data.size() <= 5) {
                search_more_btn.setVisibility(View.GONE);
                if (data.size() == 1) {
                    mIvItemDivider.setVisibility(View.INVISIBLE);
                } else {
                    mIvItemDivider.setVisibility(View.VISIBLE);
                }
            } else {
                search_more_btn.setVisibility(View.VISIBLE);
            }
        }
    }
}
