/*
 * Draws a multi-article message as a header card, a run of middle rows and a bottom row, mapping
 * article 0 to the header, the last article to the bottom and everything between to middle rows
 * inflated on each bind. createCurrentView has to run first, since init uses the view references
 * it caches. Each part shows or hides a cover from its picture URL, colours its title by read
 * state, and on tap marks its own article read in the message's articles JSON through handleReaded
 * before opening the detail; long press on any part goes to the same message-level handler.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class DefaultArticleMultiViewHolder extends ArticleMultiViewHolder {
    private View currentView = null;
    private LinearLayout mx_message_descript_header = null;
    //头部
    private LinearLayout header_layout = null;
    /**
     * The header has two alternative containers, the cover container with a title over the image
     * and the no-cover container with a plain title; init shows exactly one of them.
     */
    private RelativeLayout header_cover_container = null;
    private ImageView header_cover = null;
    private ImageView header_mask = null;
    private TextView header_title_textview_in_image = null;
    private RelativeLayout header_nocover_container = null;
    private TextView header_title_with_conver = null;

    //中间容器
    private LinearLayout middle_container = null;


    //底部
    private LinearLayout bottom_layout = null;
    private TextView bottom_title = null;
    private ImageView bottom_cover = null;
    private ImageView bottom_mask = null;
    private RelativeLayout bottom_cover_area = null;


    @Override
    public View createCurrentView(Context context) {

        // Inflated with a null parent, so no container's layout parameters are applied to the root
        // here.
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_multi, null);

        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        //头部
        header_layout = (LinearLayout) currentView.findViewById(R.id.header);
        header_cover_container = (RelativeLayout) currentView.findViewById(R.id.header_cover_container);
        header_cover = (ImageView) currentView.findViewById(R.id.header_cover);
        header_mask = (ImageView) currentView.findViewById(R.id.header_mask);
        header_title_textview_in_image = (TextView) currentView.findViewById(R.id.header_title_textview_in_image);
        header_nocover_container = (RelativeLayout) currentView.findViewById(R.id.header_nocover_container);
        header_title_with_conver = (TextView) currentView.findViewById(R.id.header_title_without_conver);

        //中间容器
        middle_container = (LinearLayout) currentView.findViewById(R.id.middle_container);


        //底部
        bottom_layout = (LinearLayout) currentView.findViewById(R.id.bottom);
        bottom_title = (TextView) currentView.findViewById(R.id.bottom_title);
        bottom_cover = (ImageView) currentView.findViewById(R.id.bottom_cover);
        bottom_mask = (ImageView) currentView.findViewById(R.id.bottom_mask);
        bottom_cover_area = (RelativeLayout) currentView.findViewById(R.id.bottom_cover_area);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        final ConversationMessage message = messages.get(position);
        // Article 0 is the header; with a one-article list it is also the bottom, so the same
        // article is shown twice, and an empty list makes get(0) throw IndexOutOfBoundsException.
        final List<ConversationMessageArticle> articleList = message.getArticleList();
        //首个元素是头部
        final ConversationMessageArticle header = articleList.get(0);
        if (header.getPic_url() != null && !"".equals(header.getPic_url()) && (header.getPic_url().startsWith("http") || header.getPic_url().startsWith("/"))) {
            header_cover_container.setVisibility(View.VISIBLE);
            header_nocover_container.setVisibility(View.GONE);

            if (header.getPic_url().startsWith("/")) {
                imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + header.getPic_url(), header_cover, Constant.ARTICLE_BIG_OPTIONS,
                        Constant.animateFirstListener);
            } else {
                imageLoader.displayImage(header.getPic_url(), header_cover, Constant.ARTICLE_BIG_OPTIONS,
                        Constant.animateFirstListener);
            }
            // The mask over the cover is shown for secret articles and hidden otherwise, so a
            // recycled view does not keep the previous article's state.
            if (header.isSecret()) {
                header_mask.setVisibility(View.VISIBLE);
            } else {
                header_mask.setVisibility(View.GONE);
            }
            header_title_textview_in_image.setText(header.getTitle());

        } else {
            header_cover_container.setVisibility(View.GONE);
            header_nocover_container.setVisibility(View.VISIBLE);
            header_title_with_conver.setText(header.getTitle());
        }

        // Both header titles get a colour on every bind, whichever container is visible; the read
        // colour is used only when the article both enables read status and is read, otherwise
        // black for the plain title and white for the title over the image.
        if (header.isEnable_readed_status() && header.isReaded()) {
            header_title_with_conver.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
            header_title_textview_in_image.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
        } else {
            header_title_with_conver.setTextColor(context.getResources().getColor(R.color.mx_black));
            header_title_textview_in_image.setTextColor(context.getResources().getColor(R.color.mx_white));
        }

        // Tapping the header marks article 0 read before handing it to the detail handler;
        // handleReaded catches its own errors, so the detail still opens if the JSON update fails.
        header_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置已读
                handleReaded(context,message,0);
                
                handleDetailEvent(header);
            }
        });
        // Long press on any part of the card is reported with the row position and the whole
        // message, not the tapped article.
        header_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        //中间  不包括头部和尾部
        middle_container.removeAllViews();
        // Middle rows are rebuilt on each bind after the container is cleared just above, so a
        // reused holder does not pile up rows. The loop covers indices 1 to size-2: for four
        // articles it adds rows for 1 and 2; for one or two articles it adds none.
        for (int i = 1; i < articleList.size() - 1; i++) {
            final ConversationMessageArticle middle = articleList.get(i);
            LinearLayout middle_layout_item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_slot_middle, null);
            // The index is stored as the tag so the click handler can read from the tapped view
            // which article the row belongs to.
            middle_layout_item.setTag(i);
            RelativeLayout middle_cover_area = (RelativeLayout) middle_layout_item.findViewById(R.id.middle_cover_area);
            TextView middle_title = (TextView) middle_layout_item.findViewById(R.id.middle_title);
            ImageView middle_cover = (ImageView) middle_layout_item.findViewById(R.id.middle_cover);
            ImageView middle_mask = (ImageView) middle_layout_item.findViewById(R.id.middle_mask);
            middle_title.setText(middle.getTitle());
            // Same URL rule as the header but with the small image options; without a usable URL
            // the whole cover area is hidden.
            if (middle.getPic_url() != null && !"".equals(middle.getPic_url()) && (middle.getPic_url().startsWith("http") || middle.getPic_url().startsWith("/"))) {
                middle_cover_area.setVisibility(View.VISIBLE);
                if (middle.getPic_url().startsWith("/")) {
                    imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + middle.getPic_url(), middle_cover, Constant.ARTICLE_SMALL_OPTIONS,
                            Constant.animateFirstListener);
                } else {
                    imageLoader.displayImage(middle.getPic_url(), middle_cover, Constant.ARTICLE_SMALL_OPTIONS,
                            Constant.animateFirstListener);
                }
                if (middle.isSecret()) {
                    middle_mask.setVisibility(View.VISIBLE);
                } else {
                    middle_mask.setVisibility(View.GONE);
                }
            } else {
                middle_cover_area.setVisibility(View.GONE);
            }

            middle_layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();

                    //设置已读
                    handleReaded(context,message,index);
                    
                    handleDetailEvent(middle);
                }
            });
            middle_layout_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleLongClickEvent(v.getContext(), position, message);
                }
            });
            middle_container.addView(middle_layout_item);
            // The read colour again needs both the enable flag and the read flag; otherwise the
            // title is black.
            if (middle.isEnable_readed_status() && middle.isReaded()) {
                middle_title.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
            } else {
                middle_title.setTextColor(context.getResources().getColor(R.color.mx_black));
            }

        }

        //末尾
        final ConversationMessageArticle bottom = articleList.get(articleList.size() - 1);
        // The bottom row always shows the last article, index size-1, e.g. index 3 for four
        // articles.
        bottom_title.setText(bottom.getTitle());
        if (bottom.getPic_url() != null && !"".equals(bottom.getPic_url()) && (bottom.getPic_url().startsWith("http") || bottom.getPic_url().startsWith("/"))) {
            bottom_cover_area.setVisibility(View.VISIBLE);

            if (bottom.getPic_url().startsWith("/")) {
                imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + bottom.getPic_url(), bottom_cover, Constant.ARTICLE_SMALL_OPTIONS,
                        Constant.animateFirstListener);
            } else {
                imageLoader.displayImage(bottom.getPic_url(), bottom_cover, Constant.ARTICLE_SMALL_OPTIONS,
                        Constant.animateFirstListener);
            }

            if (bottom.isSecret()) {
                bottom_mask.setVisibility(View.VISIBLE);
            } else {
                bottom_mask.setVisibility(View.GONE);
            }
        } else {
            bottom_cover_area.setVisibility(View.GONE);
        }
        // articles is the same list under another name, used by the click handler to compute the
        // last index.
        final List<ConversationMessageArticle> articles = articleList;
        // Tapping the bottom marks index size-1 read, matching the article shown.
        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置已读
                handleReaded(context,message,articles.size() - 1);
                
                handleDetailEvent(bottom);
            }
        });

        bottom_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        // The bottom title colour follows the same read rule as the header and middle rows.
        if (bottom.isEnable_readed_status() && bottom.isReaded()) {
            bottom_title.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
        } else {
            bottom_title.setTextColor(context.getResources().getColor(R.color.mx_black));
        }
        // The description header above the card is filled last from the same position and message
        // list.
        displayMessageDescriptHeader(mx_message_descript_header, position, messages);
    }
    
    /**
     * Sets "readed" to true on the entry at posotion in the message's articles JSON, stores the
     * rewritten JSON on the message, then persists it through the cache as a one-element list
     * under the conversation id. Any failure, such as unparsable JSON or an index past the end of
     * the array, is caught and printed, so the caller carries on.
     */
    private void handleReaded(Context context,ConversationMessage message,int posotion) {
        try {
            JSONArray jsonArray = JSON.parseArray(message.getArticles_json());
            JSONObject item = jsonArray.getJSONObject(posotion);
            item.put("readed", true);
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
