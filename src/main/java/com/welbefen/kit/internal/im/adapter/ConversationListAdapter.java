/*
 * Binds a list of conversations to recycled list rows. getView inflates a row once, caches its
 * child views in a ViewHolder stored as the view tag, then refills every child on each call, so a
 * reused row keeps nothing from its previous conversation. The flag set through
 * setCatalogConversation decides whether rows typed "catalog_conversation" count as catalogs.
 * Catalog rows get no pinned background, draft or send-failure mark. The message line comes from
 * lastMessageText, which uses pluginLabel for plugin messages, and passes through HTML parsing and
 * smiley conversion before display. Drawing a row can also write a derived interlocutor name back
 * to the database.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The chat list: one row per conversation (or per catalog, on the chat tab) with avatar, name,
 * last message or draft, time, unread count (a dot when muted), mute and send-failure marks. Pinned rows get their
 * own background.
 */
public class ConversationListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and read on every getCount and getView call, so changes to the caller's
     * list show after notifyDataSetChanged.
     */
    private List<Conversation> conversationList;
    private ImageLoader imageLoader;
    /** True inside a catalog, whose rows are never catalogs themselves. */
    private boolean isCatalogConversation = false;

    /**
     * The child views of one inflated row, looked up once and kept in the row's tag so that
     * recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
        ImageView unreadDot;
        ImageView mute;
        ImageView sendFail;
    }

    /**
     * The image engine is initialised here, before the ImageLoader singleton is taken for the
     * avatar loads in getView.
     */
    public ConversationListAdapter(Context context, List<Conversation> conversationList) {
        this.mContext = context;
        this.conversationList = conversationList;
        WBSysUtils.initImageEngine(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * When true, no row is treated as a catalog, whatever its type; rows already drawn only change
     * after the list redraws them.
     */
    public void setCatalogConversation(boolean isCatalogConversation) {
        this.isCatalogConversation = isCatalogConversation;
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
        // The row position doubles as the id, so ids do not follow a conversation when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout root gets no LayoutParams from the XML, and the list
            // view supplies default ones.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.conversation_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.conversation_name);
            holder.message = (TextView) convertView.findViewById(R.id.conversation_last_message);
            holder.time = (TextView) convertView.findViewById(R.id.conversation_time);
            holder.unread = (TextView) convertView.findViewById(R.id.sms_num);
            holder.unreadDot = (ImageView) convertView.findViewById(R.id.sms_unread_image);
            holder.mute = (ImageView) convertView.findViewById(R.id.image_mute);
            holder.sendFail = (ImageView) convertView.findViewById(R.id.mx_message_send_fail_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Conversation conversation = conversationList.get(position);
        // A row is a catalog only when the flag is false and the type matches; inside a catalog, a
        // row with that type is drawn as an ordinary conversation.
        boolean isCatalog = !isCatalogConversation && "catalog_conversation".equals(conversation.getType());

        // Set on every bind because rows are recycled; a pinned catalog still gets the white
        // background.
        convertView.setBackgroundResource(conversation.isTop() && !isCatalog ? R.color.mx_conversation_top_bg : R.color.mx_white);

        if (!TextUtils.isEmpty(conversation.getAvatar_url())) {
            // Paths not starting with "http" (which also covers https) are prefixed with the
            // configured server host; full URLs are used as they are.
            String url = conversation.getAvatar_url().startsWith("http") ? conversation.getAvatar_url()
                    : MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url();
            imageLoader.displayImage(url, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        } else {
            // Setting the default image here keeps a recycled row from showing the previous
            // conversation's avatar.
            holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        if (!TextUtils.isEmpty(conversation.getConversation_name())) {
            holder.name.setText(conversation.getConversation_name());
        } else {
            // A missing interlocutor name is derived once and saved through DBStoreHelper, so
            // later binds find it already set.
            if (TextUtils.isEmpty(conversation.getInterlocutor_user_name())) {
                conversation.convertInterlocutor_user_name(mContext);
                DBStoreHelper.getInstance(mContext).updateConversationInterlocutorUserName(conversation);
            }
            holder.name.setText(conversation.getInterlocutor_user_name());
        }

        // Catalog rows never show a draft, even if one is stored for them.
        if (!isCatalog && !TextUtils.isEmpty(conversation.getDraftText())) {
            // A draft shows in place of the last message, after a red "[草稿]" mark.
            SpannableStringBuilder draft = new SpannableStringBuilder(Html.fromHtml("<font color='#e84c3d'>"
                    + mContext.getString(R.string.mx_conversation_draft) + "</font>"));
            // Only the mark goes through Html.fromHtml; the draft itself is appended as plain
            // text, so markup typed in a draft shows literally.
            draft.append(conversation.getDraftText());
            holder.message.setText(ConversationSmileyConversionUtil.getInstace(mContext).getExpressionStringByBuilder(mContext, draft));
        } else {
            holder.message.setText(ConversationSmileyConversionUtil.getInstace(mContext).getExpressionStringByBuilder(mContext,
                    new SpannableStringBuilder(Html.fromHtml(lastMessageText(conversation)))));
        }

        // isDigitsOnly returns true for an empty string, which is why the emptiness check comes
        // first. Anything that is not digits hides the time instead of reaching parseLong.
        if (!TextUtils.isEmpty(conversation.getUpdate_at()) && TextUtils.isDigitsOnly(conversation.getUpdate_at())) {
            holder.time.setText(SystemDateUtils.formateTime(mContext, Long.parseLong(conversation.getUpdate_at())));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        // Unread messages show as a count, or as a plain dot in a muted conversation.
        int unread = conversation.getUnread_messages_count();
        // Counts above 99 read "99+" (120 gives "99+", 7 gives "7"). The text is set even when the
        // count view is hidden.
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.unread.setVisibility(unread > 0 && conversation.isNotify() ? View.VISIBLE : View.GONE);
        holder.unreadDot.setVisibility(unread > 0 && !conversation.isNotify() ? View.VISIBLE : View.GONE);
        // The mute icon depends only on isNotify, so it also shows on a muted conversation with no
        // unread messages.
        holder.mute.setVisibility(conversation.isNotify() ? View.GONE : View.VISIBLE);
        // Catalog rows never show the failure mark, whatever their last message state.
        holder.sendFail.setVisibility(!isCatalog && conversation.getLast_msg_state() == ConversationMessage.MESSAGE_STATE_FAIL ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Text, or the article title for articles, or a label for attachments that carry no text.
     */
    private String lastMessageText(Conversation conversation) {
        // The checks run in a fixed order: article title, plugin label, plain text, then
        // attachment labels by catalog. An image with empty text yields the image label; a file
        // titled "a.pdf" yields the file label followed by "a.pdf". The result is later parsed as
        // HTML.
        String catalog = conversation.getLast_msg_att_catalog();
        if (("rich_content_message".equals(catalog) || "notification".equals(catalog))
                && !TextUtils.isEmpty(conversation.getLast_msg_article_title())) {
            // An empty article title falls through to the later checks rather than returning
            // blank.
            return conversation.getLast_msg_article_title();
        }
        if ("plugin_message".equals(catalog)) {
            // Plugin messages always get a label, because their text is the JSON body rather than
            // something to display.
            return pluginLabel(conversation.getLast_msg_text());
        }
        if (!TextUtils.isEmpty(conversation.getLast_msg_text())) {
            return conversation.getLast_msg_text();
        }
        if ("image".equals(catalog)) {
            return mContext.getString(R.string.mx_conversation_last_msg_image);
        } else if ("voice_file".equals(catalog)) {
            return mContext.getString(R.string.mx_conversation_last_msg_voice);
        } else if ("video".equals(catalog)) {
            return mContext.getString(R.string.mx_conversation_last_msg_video);
        } else if (!TextUtils.isEmpty(conversation.getLast_msg_att_title())) {
            return mContext.getString(R.string.mx_conversation_last_msg_file) + conversation.getLast_msg_att_title();
        }
        // Empty when nothing applies, which leaves the message line blank.
        return "";
    }

    /**
     * "[name]" of the plugin that the message's {key,data} body names, as ConversationVipMessageListAdapter
     * labels it ("[位置]"); the custom-message label when no plugin is registered for it.
     */
    private String pluginLabel(String body) {
        // This default is what comes back on a parse failure, a missing key, or a key with no
        // registered plugin.
        String label = mContext.getString(R.string.mx_label_msg_type_custom_msg);
        JSONObject jsonObject = null;
        try {
            // A body that cannot be parsed is logged and then treated as naming no plugin.
            jsonObject = JSON.parseObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null && !TextUtils.isEmpty(jsonObject.getString("key"))) {
            MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(jsonObject.getString("key"));
            if (plugin != null) {
                String text = plugin.getName();
                // The name resource is used only when getName is empty and the resource id is
                // non-zero.
                if (TextUtils.isEmpty(text) && plugin.getNameResStringID() != 0) {
                    text = mContext.getString(plugin.getNameResStringID());
                }
                label = "[" + text + "]";
            }
        }
        return label;
    }
}
