/*
 * Renders a list of messages from VIP senders using the same row layout as the conversation search
 * results. The constructor pairs two string-array resources into catalogMap, which maps a message
 * type key to its label. For each row, getView looks up the sender's avatar and name in the person
 * cache and formats the creation time. It then picks the preview text by message_type: rendered
 * HTML for text and notice messages, fixed labels for revoked and plugin messages, and catalogMap
 * labels for all other types.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationVipMessageListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConversationMessage> messageList = null;
    private ImageLoader imageLoader = null;
    /**
     * Filled in the constructor from two resource arrays; the first key also gives the fallback
     * label for types the map does not know.
     */
    private Map<String, String> catalogMap = new HashMap<String, String>();
    private String[] catalogKeys;
    private String[] catalogs;


    public ConversationVipMessageListAdapter(Context context, List<ConversationMessage> messageList) {
        this.mContext = context;
        this.messageList = messageList;

        WBSysUtils.initImageEngine(context);
        imageLoader = ImageLoader.getInstance();
        catalogKeys = mContext.getResources().getStringArray(R.array.mx_conversation_message_type_key);
        catalogs = mContext.getResources().getStringArray(R.array.mx_conversation_message_type_value);
        // The loop is bounded by the key array, so the value array must be at least as long or
        // indexing it throws.
        for (int i = 0; i < catalogKeys.length; i++) {
            catalogMap.put(catalogKeys[i], catalogs[i]);
        }
    }


    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ConversationMessage message = messageList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Reuses the search result row; only four of its views are bound here, and the mute
            // and failure icons keep whatever state the layout gives them.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_search_result_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.conversation_name = (TextView) convertView.findViewById(R.id.conversation_name);
            holder.search_result = (TextView) convertView.findViewById(R.id.search_result);
            holder.message_time = (TextView) convertView.findViewById(R.id.search_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder viewHolder = holder;

        // Display Avatar
        if (message.getSender_id() > 0) {
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, message.getSender_id());
            if (cachePerson != null) {

                if (cachePerson.getAvatar_url() != null && !"".equals(cachePerson.getAvatar_url())) {
                    // The cached avatar URL is used as given, with no host prefix added.
                    imageLoader.displayImage(cachePerson.getAvatar_url(), viewHolder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                } else {
                    viewHolder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                }
                viewHolder.conversation_name.setText(cachePerson.getName());
            } else {
                viewHolder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                viewHolder.conversation_name.setText("");
            }
        } else {
            viewHolder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            viewHolder.conversation_name.setText("");
        }

        // Display message time

        if (message.getCreated_at() != null && !"".equals(message.getCreated_at())) {

            // created_at must hold a number as text; a non-numeric value makes Long.parseLong
            // throw, and an empty value hides the time view.
            viewHolder.message_time.setText(SystemDateUtils.formateTime(mContext, Long.parseLong(message.getCreated_at())));
            viewHolder.message_time.setVisibility(View.VISIBLE);

        } else {
            viewHolder.message_time.setVisibility(View.GONE);

        }

        // Display recent message

        String current_msg_text = message.getBody_text();
        String current_msg_type = message.getMessage_type();
        SpannableStringBuilder spanBuilder;
        CharSequence charSequence;
        String key;
        if ("text_message".equals(current_msg_type) || "notice_message".equals(current_msg_type)) {
            if (current_msg_text != null) {
                // The body is parsed as HTML and passed through the smiley converter. The cast
                // relies on fromHtml returning a SpannableStringBuilder.
                spanBuilder = (SpannableStringBuilder) Html.fromHtml(current_msg_text);
                charSequence = ConversationSmileyConversionUtil.getInstace(mContext).getExpressionStringByBuilder(mContext, spanBuilder);
                viewHolder.search_result.setText(charSequence);
            }
        } else if ("revoked_message".equals(current_msg_type)) {
            if (current_msg_text != null) {
                // For a revoked message a fixed label is shown and the body text is never
                // displayed.
                viewHolder.search_result.setText(mContext.getString(R.string.mx_conversation_vip_revoked_msg));
            }

        } else if ("plugin_message".equals(current_msg_type)) {
            // The generic custom-message label is set first, so it stays when the body is not
            // valid JSON, has no key, or names a plugin that is not registered.
            viewHolder.search_result.setText(mContext.getString(R.string.mx_label_msg_type_custom_msg));
            JSONObject jsonObject = null;
            try {
                // A parse failure is caught and leaves jsonObject null, so the generic label
                // remains.
                jsonObject = JSON.parseObject(current_msg_text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                key = jsonObject.getString("key");
                if (key != null && !"".equals(key)) {
                    MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
                    if (plugin != null) {
                        // The plugin's own name is used first, then its string resource; one
                        // particular resource text is replaced by a shorter fixed label. The
                        // result is shown in brackets, so a name such as Vote appears as [Vote].
                        String text = plugin.getName();
                        if (text == null || "".equals(text)) {
                            if (plugin.getNameResStringID() != 0) {
                                text = mContext.getString(plugin.getNameResStringID());
                                if (text.equals("发送位置"))
                                    text = "位置";
                            }
                        }
                        viewHolder.search_result.setText("[" + text + "]");
                    }
                }
            }
        } else {
            // A known type shows its catalog label. share_link also appends the link title after a
            // space, giving the label followed by the title, or just the label and a space when
            // there is no link. An unknown type shows the label of the first key, and an empty
            // type clears the text.
            if (current_msg_type != null && !"".equals(current_msg_type)) {
                if (catalogMap.containsKey(current_msg_type)) {
                    if (current_msg_type.equals("share_link")) {
                        ShareLink link = message.getShareLink();
                        viewHolder.search_result.setText(catalogMap.get(current_msg_type) + " " + (link != null ? link.getTitle() : ""));
                    } else
                        viewHolder.search_result.setText(catalogMap.get(current_msg_type));
                } else {
                    viewHolder.search_result.setText(catalogMap.get(catalogKeys[0]));
                }
            } else {
                viewHolder.search_result.setText("");
            }

        }


        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView conversation_name;
        TextView search_result;
        TextView message_time;
    }


}
