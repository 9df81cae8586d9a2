/*
 * Binds conversation search results to the rows of a list. getView inflates a row only when no
 * recycled view is offered and caches its six child views in a ViewHolder stored as the view's
 * tag. It then fills the avatar, update time, name, last-message preview, mute icon and
 * send-failure badge from the Conversation at that position. Each of these views is set in every
 * branch, so a recycled row never shows values left over from another conversation. The list is
 * kept by reference, so a caller that changes it must call notifyDataSetChanged afterwards.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConversationSearchListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared with the caller rather than copied; getCount and getItem read it directly, so it must
     * not be null.
     */
    private List<Conversation> conversationList = null;
    private ImageLoader imageLoader = null;


    public ConversationSearchListAdapter(Context context, List<Conversation> conversationList) {
        this.mContext = context;
        this.conversationList = conversationList;

        // Runs before ImageLoader.getInstance, so whatever setup it does is in place before any
        // row asks the loader for an image.
        WBSysUtils.initImageEngine(context);
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public Object getItem(int position) {
        return conversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable once the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Conversation conversation = conversationList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null root, so the root element's layout_* attributes are ignored and
            // the ListView applies its own layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_search_result_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.conversation_name = (TextView) convertView.findViewById(R.id.conversation_name);
            holder.search_result = (TextView) convertView.findViewById(R.id.search_result);
            holder.message_time = (TextView) convertView.findViewById(R.id.search_message_time);
            holder.image_mute = (ImageView) convertView.findViewById(R.id.image_mute);
            holder.message_send_fail_img = (ImageView) convertView.findViewById(R.id.mx_message_send_fail_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder viewHolder = holder;

        // Display Avatar

        if (conversation.getAvatar_url() != null && !"".equals(conversation.getAvatar_url())) {
            // avatar_url is treated as a path and appended to the configured server host; an empty
            // or null value shows the default drawable, which also replaces any image left on a
            // recycled row.
            imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), viewHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        // Display update time

        if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at())) {

            // update_at must hold a number as text; a non-numeric value makes Long.parseLong
            // throw. An empty value hides the time view instead.
            viewHolder.message_time.setText(SystemDateUtils.formateTime(mContext, Long.parseLong(conversation.getUpdate_at())));
            viewHolder.message_time.setVisibility(View.VISIBLE);

        } else {
            viewHolder.message_time.setVisibility(View.GONE);

        }
        // The name is chosen in this order: the search hit name, then the conversation name, then
        // the interlocutor user name. The first two are parsed as HTML, so markup in a hit name is
        // rendered rather than shown as text.
        if (conversation.getSearchHitName() != null && !"".equals(conversation.getSearchHitName())) {
            viewHolder.conversation_name.setText(Html.fromHtml(conversation.getSearchHitName()));
        } else {
            if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
                viewHolder.conversation_name.setText(Html.fromHtml(conversation.getConversation_name()));
            } else {
                // When the interlocutor name is missing it is computed and written back to the
                // database, so later binds of the same conversation find it already set. This
                // database update runs on the thread calling getView.
                if (conversation.getInterlocutor_user_name() == null || "".equals(conversation.getInterlocutor_user_name())) {
                    conversation.convertInterlocutor_user_name(mContext);
                    DBStoreHelper.getInstance(mContext).updateConversationInterlocutorUserName(conversation);
                }
                viewHolder.conversation_name.setText(conversation.getInterlocutor_user_name());
            }
        }


        // Display recently message

        if (conversation.getLast_msg_text() != null) {
            // The cast relies on Html.fromHtml returning a SpannableStringBuilder, which is the
            // type the smiley converter takes.
            SpannableStringBuilder spanBuilder = (SpannableStringBuilder) Html.fromHtml(conversation.getLast_msg_text());

            CharSequence charSequence = ConversationSmileyConversionUtil.getInstace(mContext).getExpressionStringByBuilder(mContext, spanBuilder);
            viewHolder.search_result.setText(charSequence);
            viewHolder.search_result.setVisibility(View.VISIBLE);
        } else {
            viewHolder.search_result.setVisibility(View.GONE);
        }
        // isNotify true means notifications are on, so the mute icon is hidden; false shows it.
        if (conversation.isNotify())
            viewHolder.image_mute.setVisibility(View.GONE);
        else
            viewHolder.image_mute.setVisibility(View.VISIBLE);

        // The failed state marks a message that failed to send
        if (conversation.getLast_msg_state() == ConversationMessage.MESSAGE_STATE_FAIL) {
            viewHolder.message_send_fail_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.message_send_fail_img.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the child views of one row so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView avatar;
        TextView conversation_name;
        TextView search_result;
        TextView message_time;
        ImageView image_mute;
        ImageView message_send_fail_img;
    }


}
