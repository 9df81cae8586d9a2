/*
 * Lists the messages one member sent, reusing the search-result row layout. getView inflates a row
 * once, caches its four child views in a ViewHolder kept as the view's tag, and rebinds all of
 * them on each call. The content line uses the link name first, then the body text parsed as HTML
 * with smileys converted, and otherwise a fixed attachment label.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.PersonalMessageData;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The messages one member sent in a conversation: avatar, name, time and the message text (the
 * link title for shared links, a plain label for attachments without text).
 */
public class ConversationPersonalMessageAdapter extends BaseAdapter {

    private Context mContext;
    private List<PersonalMessageData> list;

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
    }

    public ConversationPersonalMessageAdapter(Context context, List<PersonalMessageData> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the row gets default LayoutParams from the list rather than
            // those in the XML root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_search_result_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.conversation_name);
            holder.content = (TextView) convertView.findViewById(R.id.search_result);
            holder.time = (TextView) convertView.findViewById(R.id.search_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonalMessageData data = list.get(position);
        // The avatar URL goes to the image loader unchanged.
        ImageLoader.getInstance().displayImage(data.getPersonalAvatarUrl(), holder.avatar,
                MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        holder.name.setText(data.getName());
        holder.time.setText(data.getSendTime());
        // A non-empty link name takes priority, so any body text is then not shown.
        if (!TextUtils.isEmpty(data.getLinkName())) {
            holder.content.setText(data.getLinkName());
        } else if (!TextUtils.isEmpty(data.getBodyText())) {
            // The Spanned result of Html.fromHtml is cast to SpannableStringBuilder because the
            // smiley converter takes a builder.
            SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(data.getBodyText());
            holder.content.setText(ConversationSmileyConversionUtil.getInstace(mContext).getExpressionStringByBuilder(mContext, builder));
        } else {
            // Used for messages with neither a link name nor body text.
            holder.content.setText(R.string.mx_conversation_personal_attachment);
        }
        return convertView;
    }
}
