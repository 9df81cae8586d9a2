/*
 * Renders an incoming chat message whose body is a JSON object naming a chat plugin by "key" and
 * carrying its "data". createCurrentView inflates the row once and caches its child views, and
 * init then rebinds those same views for each message. Because of that reuse, every init first
 * resets the avatar, the sender name, the avatar's long-press listener and the plugin container.
 * The key picks a registered MXChatPlugin that builds the inner view. A chain of key checks then
 * sets background, width, clickability and click handling for red packets, contact cards, video
 * status, locations, shared documents and transfers. The row ends with the shared header and the
 * forward-selection toggle, whose state lives in isselected and is reported through
 * mOnselectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.bean.im.RedPacketMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.CommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public final class DefaultReceivePluginViewHolder extends ReceivePluginViewHolder {

    private View currentView = null;
    private LinearLayout mx_message_descript_header = null;
    private ImageView user_avatar = null;
    private TextView sender_name = null;
    private LinearLayout plugin_details = null;
    private LinearLayout plugin_content = null;
    private ImageButton imgbtn_message_selected = null;
    /**
     * Forward-selection state of the bound row. init seeds it from the message's forward flag, and
     * each tap on forwardView flips it.
     */
    private Boolean isselected = false;
    private View forwardView = null;
    /**
     * Countdown view for secret-chat messages. init registers it with SecretChatTimerViewUpdate
     * under the message id.
     */
    private MXVariableTextView mx_message_read_marker_count_down;

    /**
     * Shown instead of user_avatar for secret-chat messages. It is paired with
     * conversationAvatarSecretOrigin, whose background init tints.
     */
    private FrameLayout conversationAvatarSecret;
    private ImageView conversationAvatarSecretOrigin;
    /**
     * Receives every selection toggle from forwardView. It is set through setOnSelectedListener,
     * and the tap handler calls it directly.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;

    @Override
    public View createCurrentView(Context context) {
        // Inflated without a parent. The lookups below cache the child views so that init can
        // rebind them on every reuse.
        currentView = LayoutInflater.from(context).inflate(
                R.layout.mx_conversation_message_plugin_from, null);
        mx_message_descript_header = currentView
                .findViewById(R.id.mx_message_descript_header);
        user_avatar = currentView.findViewById(R.id.user_avatar);
        sender_name = currentView.findViewById(R.id.sender_name);
        plugin_details = currentView
                .findViewById(R.id.ll_mx_conversation_message_plugin_from_details);
        plugin_content = currentView.findViewById(R.id.plugin_content);
        imgbtn_message_selected = currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        mx_message_read_marker_count_down = currentView
                .findViewById(R.id.mx_message_from_read_marker_count_down_time);
        conversationAvatarSecret = currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = currentView.findViewById(R.id.conversation_avatar_origin);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position,
                     List<ConversationMessage> messages, Boolean isShowSelected) {
        final ConversationMessage message = messages.get(position);
        // Rows are reused, so these three resets stop a row from keeping the previous sender's
        // avatar, long press or name when the cache lookup below finds nothing.
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        user_avatar.setOnLongClickListener(null);
        sender_name.setText("");

        // Runs for every message, secret or not. It registers this row's countdown view with the
        // timer updater under the message id.
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(),
                new SecretChatTimerVO(false, mx_message_read_marker_count_down));

        if (message.isSecretChat()) {
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin
                    .setBackgroundColor(context.getResources().getColor(R.color.mx_header_bg_color));
            // The countdown runs only when the message is read and has a positive markReadTime. An
            // unread message, or a read one with no recorded read time, shows the stopped timer.
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, mx_message_read_marker_count_down);
                } else {
                    secretChatTimeStop(message, mx_message_read_marker_count_down);
                }
            } else {
                secretChatTimeStop(message, mx_message_read_marker_count_down);
            }
        } else {
            user_avatar.setVisibility(View.VISIBLE);
            conversationAvatarSecret.setVisibility(View.GONE);
            // The sender comes from the person cache. With no cached entry, the default avatar and
            // empty name set above stay in place.
            CachePerson cachePerson = MXPersonCacheHolder.getInstance()
                    .getCachePersonByID(context, message.getSender_id());
            if (cachePerson != null) {
                displayUserAvatar(user_avatar, cachePerson.getAvatar_url(), position);
                final String senderName = cachePerson.getName();
                // Only a non-empty name enables the name label and the avatar long press, which
                // passes that name to handleAtEvent.
                if (senderName != null && !"".equals(senderName)) {
                    user_avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleAtEvent(senderName);
                        }
                    });
                    displayUserName(sender_name, senderName);
                }
            }
        }
        // Cleared before parsing, so the reused container never keeps the previous message's
        // plugin view, even when this body yields none.
        plugin_content.removeAllViews();
        JSONObject body_text_json = null;
        // A parse failure is printed and then treated the same as a missing body.
        try {
            body_text_json = JSONObject.parseObject(message.getBody_text());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a body, init returns here, before the header and forward-selection setup at the
        // end.
        if (body_text_json == null) {
            return;
        }
        String key = body_text_json.getString("key");
        //如果key为空或者‘’，则无法获取插件实例，则不展示
        if (key != null && !"".equals(key)) {
            // An empty or unknown key adds no plugin view, but the header and selection setup
            // below still run.
            MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager()
                    .getChatPlugin(key);
            if (chatPlugin != null) {
                String data = body_text_json.getString("data");
                // The plugin builds its view from the raw data string and the message id. The key
                // checks below then style plugin_content and wire clicks around that view.
                View pluginView = chatPlugin.getPluginView(context, data,
                        message.getMessage_id());
                // This branch expects data to map onto RedPacketMessage. It also expects the
                // plugin view to contain the ll_custom_bg, title, description, trademark, icon and
                // filter_indicator views.
                if (key.equals("red_packet")) {
                    Gson gson = new Gson();
                    final RedPacketMessage redPacketMessage = gson.fromJson(
                            data, RedPacketMessage.class);
                    final LinearLayout mx_fl_mx_message_from = pluginView
                            .findViewById(R.id.ll_custom_bg);
                    android.widget.TextView mx_tv_red_title = pluginView
                            .findViewById(R.id.tv_red_title);
                    android.widget.TextView mx_tv_red_description = pluginView
                            .findViewById(R.id.tv_red_description);
                    TextView mx_tv_red_trademark = pluginView
                            .findViewById(R.id.tv_red_trademark);
                    android.widget.ImageView mx_iv_red_icon = pluginView
                            .findViewById(R.id.iv_red_icon);

                    View view = pluginView.findViewById(R.id.filter_indicator);

                    // The container drops its own background here, and the mask drawable goes on
                    // filter_indicator instead.
                    plugin_content.setBackgroundResource(0);
                    view.setBackgroundResource(R.drawable.mx_pic_message_mask_from);

                    if (!TextUtils.isEmpty(redPacketMessage
                            .getRed_packet_icon_url())) {
                        ImageLoader.getInstance().displayImage(
                                redPacketMessage.getRed_packet_icon_url(),
                                mx_iv_red_icon);
                    }

                    // The state-list background is built only when both the normal and the
                    // selected URL are set. If either is missing, ll_custom_bg keeps the
                    // background the plugin view gave it.
                    if (!TextUtils.isEmpty(redPacketMessage
                            .getRed_packet_bg_normal_url())
                            && !TextUtils.isEmpty(redPacketMessage
                            .getRed_packet_bg_selected_url())) {

                        // Slot 0 holds the normal bitmap and slot 1 the selected one. Each load
                        // fills its slot and calls setRedPacketBackground, which does nothing
                        // until both slots are filled, so whichever load finishes second applies
                        // the background.
                        final Drawable[] redbgDrawable = new Drawable[]{null, null};

                        ImageLoader.getInstance().loadImage(
                                redPacketMessage.getRed_packet_bg_normal_url(),
                                new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {
                                        redbgDrawable[0] = new BitmapDrawable(loadedImage);
                                        setRedPacketBackground(mx_fl_mx_message_from, redbgDrawable);
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                    }
                                });
                        ImageLoader.getInstance().loadImage(
                                redPacketMessage.getRed_packet_bg_selected_url(),
                                new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {
                                        redbgDrawable[1] = new BitmapDrawable(loadedImage);
                                        setRedPacketBackground(mx_fl_mx_message_from, redbgDrawable);
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                    }
                                });
                        // Applies the background at once if both slots were already filled by the
                        // time this line runs. Otherwise the call returns without effect.
                        setRedPacketBackground(mx_fl_mx_message_from, redbgDrawable);

                    }

                    mx_tv_red_title.setText(redPacketMessage.getRed_packet_title());
                    mx_tv_red_description.setText(redPacketMessage
                            .getRed_packet_description());
                    mx_tv_red_trademark.setText(redPacketMessage
                            .getRed_packet_trademark());

                    // A tap marks the message read, then opens the packet's launch URL with this
                    // conversation's id added as a conversation_id parameter.
                    mx_fl_mx_message_from.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            markReadMessage(v.getContext(), message);
                            String realUrl = CommonUtils.addParamsToUrl(redPacketMessage.getLaunch_url(), "conversation_id=" + message.getConversation_id(), false);
                            ChatController.getInstance().launchPluginByUrl(context, realUrl);
                        }
                    });

                    mx_fl_mx_message_from.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, message);
                        }
                    });
                } else if (key.equals("contact_card")) {
                    plugin_content
                            .setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                } else if (key
                        .equals("chat_video_status")) {//clickable
                    // Video-status rows get the standard incoming bubble, a wrap-content width and
                    // a clickable container.
                    Drawable d = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg);
                    plugin_content.setBackground(d);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    plugin_details.setLayoutParams(params);
                    plugin_content.setClickable(true);

                } else if (key.equals("mx_location")) {
                    plugin_content
                            .setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                } else if (key
                        .equals("mx_doc_view")) {
                    plugin_content.setBackgroundResource(R.drawable.mx_chatfrom_bg);
                    Gson gson = new Gson();
                    final DocShareMessage docMessage = gson.fromJson(
                            data, DocShareMessage.class);
                    SpannableTextView docview_share_link = (SpannableTextView) pluginView
                            .findViewById(R.id.docview_share_link);
                    // The underline and link colour start two characters past the last double
                    // quote and run to the end of the string. For 'a "b" view' (length 10), the
                    // last quote is at index 4, so the span covers 6 to 10, which is "view". If
                    // the quote is the last or second-to-last character, saveStart is not below
                    // saveEnd and no span is set.
                    String message_string = docMessage.getMessage_string();
                    int saveStart = message_string.lastIndexOf("\"") + 2;
                    int saveEnd = message_string.length();
                    SpannableString msp = new SpannableString(docMessage.getMessage_string());
                    if (saveStart < saveEnd) {
                        msp.setSpan(new UnderlineSpan(), saveStart, saveEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_color_click_in)), saveStart, saveEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    docview_share_link.setText(msp);
                    // The click handler goes on the plugin view itself. It marks the message read
                    // and opens the document URL in MXWebActivity with "&type=audience" appended.
                    pluginView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markReadMessage(v.getContext(), message);
                            String realUrl = docMessage.getDoc_URL() + "&type=audience";
                            MXWebActivity.loadUrl(context, realUrl);
                        }
                    });
                } else if (key.equals("mx_finance_transfer")) {//unclickable
                    // Transfer rows have no container background, a fixed width of 260dp converted
                    // to pixels, and a container that is not clickable.
                    plugin_content.setBackgroundResource(0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            WindowUtils.dip2px(context, 260f),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    plugin_details.setLayoutParams(params);
                    plugin_content.setClickable(false);
                } else {
                    //其他的暂时以禁用的plugin来做
                    Drawable d = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg_app);
                    // These keys get the same fixed 260dp width and non-clickable container as
                    // transfers, but keep the app bubble background.
                    plugin_content.setBackground(d);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            WindowUtils.dip2px(context, 260f),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    plugin_details.setLayoutParams(params);
                    plugin_content.setClickable(false);
                }

                // The plugin view is added only after the key-specific styling above. Its long
                // press opens the row's message menu for every plugin type.
                if (pluginView != null) {
                    plugin_content.addView(pluginView);
                    pluginView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, message);
                        }
                    });
                }
            }
        }
        // 显示文字的头信息
        displayMessageDescriptHeader(mx_message_descript_header, position, messages);
        // isselected is seeded after setSelectedView, so the first tap flips the state the message
        // was bound with.
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        isselected = messages.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the local state, mirrors it on the button and reports it. The
                // message's own forward flag is not written here.
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }

        });
    }

    /**
     * This must be called before forwardView can be tapped, because the tap handler calls the
     * stored listener without a check.
     */
    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener selectedListener) {
        mOnselectedListener = selectedListener;

    }

    /**
     * Changes the button only when forwardAnotherVisible is true. With false, the button keeps its
     * current selected state.
     */
    public void setImgbtnView(Boolean forwardAnotherVisible, Boolean isSelected) {
        if (forwardAnotherVisible) {
            imgbtn_message_selected.setSelected(isSelected);
        }
    }

    /**
     * Returns without touching target while either slot is empty. States are matched in the order
     * added: pressed shows slot 1, unpressed and unfocused shows slot 0, focused but unpressed
     * shows slot 1, and the last entry repeats slot 0 for unfocused.
     */
    private static void setRedPacketBackground(View target, Drawable[] redbgDrawable) {
        if (redbgDrawable[0] == null || redbgDrawable[1] == null) {
            return;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, redbgDrawable[1]);
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused,
                -android.R.attr.state_pressed}, redbgDrawable[0]);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                redbgDrawable[1]);
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused},
                redbgDrawable[0]);
        target.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * Builds the menu entries to disable for this message and appends the base class's entries at
     * the end. A body that parses to null yields null rather than a list.
     */
    @Override
    protected List<String> getDisableItems(Context context, ConversationMessage message) {
        List<String> items = new ArrayList<>();
        JSONObject body_text_json = JSONObject.parseObject(message
                .getBody_text());
        String copy = context.getResources().getString(R.string.mx_ask_copy_conversation_message);
        String collection = context.getResources().getString(R.string.mx_ask_collection_conversation_message);
        if (body_text_json == null) {
            return null;
        }
        // Copy is always disabled once the body parses. Collection is disabled only for non-empty
        // keys other than location and document view.
        items.add(copy);
        String key = body_text_json.getString("key");
        if(!TextUtils.isEmpty(key) && !key.equals("mx_location") && !key.equals("mx_doc_view")){
            items.add(collection);
        }
        // Red packets and "walking" also disable forward, cancel and more.
        if(!TextUtils.isEmpty(key) && (key.equals("red_packet") || key.equals("walking")) ){
            items.add(context.getResources().getString(R.string.mx_ask_forward_conversation_message));
            items.add(context.getResources().getString(R.string.mx_ask_cancel_conversation_message));
            items.add(context.getResources().getString(R.string.mx_ask_more_conversation_message));
        }
        items.addAll(super.getDisableItems(context,message));
        return items;
    }
}
