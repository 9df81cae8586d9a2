/*
 * Draws a message as a single article card from its first article: title, creation time, optional
 * cover with a secret mask, an HTML digest and an action label, coloured by read state.
 * createCurrentView caches the child views that init fills, so it has to run first. A tap on the
 * content area marks every entry in the message's articles JSON read through handleReaded and then
 * opens the detail; a long press goes to the message-level handler.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.joda.time.DateTime;

public final class DefaultArticleSingleViewHolder extends ArticleSingleViewHolder {
    private View currentView = null;
    private TextView single_title = null;
    private TextView single_time = null;
    private ImageView single_cover = null;
    private ImageView single_mask = null;
    private TextView single_digest = null;
    private TextView action_label = null;
    private LinearLayout mx_message_descript_header = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz, null);

        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        single_title = (TextView) currentView.findViewById(R.id.single_title);
        single_time = (TextView) currentView.findViewById(R.id.single_time);
        single_cover = (ImageView) currentView.findViewById(R.id.single_cover);
        single_mask = (ImageView) currentView.findViewById(R.id.single_mask);
        single_digest = (TextView) currentView.findViewById(R.id.single_digest);
        action_label = (TextView) currentView.findViewById(R.id.action_label);


        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        final ConversationMessage message = messages.get(position);
        // Only article 0 is shown; further articles are ignored, and an empty list makes get(0)
        // throw.
        final ConversationMessageArticle article = message.getArticleList().get(0);

        // The label text is set only for a non-empty value; otherwise it is left unchanged.
        if (article.getAction_label() != null && !"".equals(article.getAction_label())) {
            action_label.setText(article.getAction_label());
        }
        single_title.setText(article.getTitle());

        // created_at must be a decimal string of milliseconds since the epoch, e.g. "0" gives
        // 1970-01-01T00:00 UTC shown in the device zone; a non-numeric or null value throws from
        // Long.parseLong, and nothing here catches it.
        DateTime dateTime = new DateTime(Long.parseLong(message.getCreated_at()));
        // The pattern comes from a string resource and is applied by Joda-Time's
        // DateTime.toString(pattern).
        single_time.setText(dateTime.toString(context.getString(R.string.mx_date_format_m_d_h_m)));
        // Same cover rule as the multi-article card: a non-empty URL starting with "http" is
        // loaded as is, one starting with "/" is prefixed with the server host, and anything else
        // hides both cover and mask.
        if (article.getPic_url() != null && !"".equals(article.getPic_url()) && (article.getPic_url().startsWith("http") || article.getPic_url().startsWith("/"))) {

            if (article.getPic_url().startsWith("/")) {
                imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + article.getPic_url(), single_cover, Constant.ARTICLE_BIG_OPTIONS,
                        Constant.animateFirstListener);
            } else {
                imageLoader.displayImage(article.getPic_url(), single_cover, Constant.ARTICLE_BIG_OPTIONS,
                        Constant.animateFirstListener);
            }
            single_cover.setVisibility(View.VISIBLE);
            if (article.isSecret()) {
                single_mask.setVisibility(View.VISIBLE);
            } else {
                single_mask.setVisibility(View.GONE);
            }
        } else {
            single_cover.setVisibility(View.GONE);
            single_mask.setVisibility(View.GONE);
        }
        // The description is treated as HTML and rendered to a Spannable; an empty or null
        // description clears the digest so a reused view shows no old text.
        if (article.getDescription() != null && !"".equals(article.getDescription())) {
            HtmlSpanner hs = new HtmlSpanner(context);
            Spannable sp = hs.fromHtml(article.getDescription());
            single_digest.setText(sp);
        } else {
            single_digest.setText("");
        }
        // Tap and long press are set on the content area, looked up again from currentView rather
        // than from a cached field.
        currentView.findViewById(R.id.single_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置已读
                handleReaded(context,message);
                handleDetailEvent(article);
            }
        });
        currentView.findViewById(R.id.single_content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        // The read colour applies to all four text views only when the article enables read status
        // and is read; otherwise each gets its own default colour.
        if (article.isEnable_readed_status() && article.isReaded()) {
            single_title.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
            single_time.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
            single_digest.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
            action_label.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
        } else {
            single_title.setTextColor(context.getResources().getColor(R.color.mx_black));
            single_time.setTextColor(context.getResources().getColor(R.color.mx_conversation_single_article_time));
            single_digest.setTextColor(context.getResources().getColor(R.color.mx_darkgrey));
            action_label.setTextColor(context.getResources().getColor(R.color.mx_darkgrey));
        }

        displayMessageDescriptHeader(mx_message_descript_header, position, messages);
    }
    
    /**
     * Unlike the multi-article card, every entry in articles_json is marked read, so the whole
     * message counts as read; the rewritten JSON is stored on the message and persisted as a
     * one-element list. An empty array is written back unchanged, and parse or cache failures are
     * caught and printed, so the detail still opens.
     */
    private void handleReaded(Context context,ConversationMessage message) {
        try {
            JSONArray jsonArray = JSON.parseArray(message.getArticles_json());
            for (int index = 0; index < jsonArray.size(); index ++) {
                JSONObject item = jsonArray.getJSONObject(index);
                item.put("readed", true);
            }
            message.setArticles_json(jsonArray.toJSONString());

            //保存已读状态
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            messages.add(message);
            ConversationMessageCache.getInstance().updateArticleMessageReaded(context,message.getConversation_id(),messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
