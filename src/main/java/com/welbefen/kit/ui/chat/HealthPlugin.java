/*
 * Renders health chat messages, whose JSON body has a type field, as either a like notice or a
 * step ranking card. getPluginView requires a logged-in user with a current identity. It looks up
 * the conversation named by conversation_id in the local database and uses that conversation's
 * official account id to fetch the account info used on tap. Both card kinds launch the same app
 * on tap, passing health_ranking as the open path and the raw message as ranking_param, or show a
 * toast when the account info has no id. Any other type yields null, and this plugin composes no
 * outgoing messages.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HealthPlugin extends MXChatPlugin {

    /**
     * Shared by both card kinds: avatars are cached in memory and on disk, drawn with a corner
     * radius of 200, and fall back to the default avatar for empty URLs or load failures.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
            .showImageOnFail(R.drawable.mx_default_icon_avatar)
            .displayer(new RoundedBitmapDisplayer(200)).build();

    @Override
    public View getPluginView(final Context context, final String message, int messageId) {
        // Without a current user or identity there is no id to scope the database lookups, so no
        // view is built.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return null;
        }
        int currentUserId = currentUser.getCurrentIdentity().getId();

        JSONObject jsondata = null;
        try {
            jsondata = JSONObject.parseObject(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View pluginView = null;

        String type = jsondata.getString("type");
        // conversation_id must be present, because the Integer from getInteger is unboxed into an
        // int here.
        int conversationID = jsondata.getInteger("conversation_id");
        // The conversation is queried on every render and scoped to the current user; its ocu id
        // then selects the official account whose id the tap handlers launch.
        Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(conversationID, currentUserId);
        final ConversationOcuInfo ocuInfo = new ConversationService().getOcuInfoByOcuId(context, conversation.getOcu_id(), currentUserId);
        if (TextUtils.equals("like", type)) {
            pluginView = View.inflate(context, R.layout.mx_chat_health_praise_msg_layout, null);
            ImageView praiseUserAvatarImageView = (ImageView) pluginView.findViewById(R.id.mx_praise_user_avatar);
            TextView praiseTextView = (TextView) pluginView.findViewById(R.id.mx_praise_text);
            String userAvatarUrl = jsondata.getString("like_avatar");
            String username = jsondata.getString("like_username");
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(userAvatarUrl),
                    praiseUserAvatarImageView, options);
            // The liking user's name is substituted into the localized praise template with
            // String.format.
            praiseTextView.setText(String.format(context.getString(R.string.mx_chat_health_praise_text), username));

            pluginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Missing account info or a missing account id shows the install alert instead
                    // of launching anything.
                    if (ocuInfo == null || TextUtils.isEmpty(ocuInfo.getOcu_id())) {
                        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
                        return;
                    }
                    NativeOperation operation = new NativeOperation();
                    operation.construct("launchApp://" + ocuInfo.getOcu_id());
                    operation.getExtParamMap().put("health_open_path", "health_ranking");
                    operation.getExtParamMap().put("ranking_param", message);
                    UrlAppLaunchHelper.getInstance().launch(context, operation, null);
                }
            });
        } else if (TextUtils.equals("ranking", type)) {
            pluginView = View.inflate(context, R.layout.mx_chat_health_ranking_msg_layout, null);
            TextView rankingNumTextView = (TextView) pluginView.findViewById(R.id.mx_chat_health_ranking_msg_num);
            TextView stepNumTextView = (TextView) pluginView.findViewById(R.id.mx_chat_health_ranking_msg_step_count);
            ImageView championUserAvatarImageView = (ImageView) pluginView.findViewById(R.id.mx_ranking_champion_user_avatar);
            TextView championTextView = (TextView) pluginView.findViewById(R.id.mx_ranking_champion_text);

            TextView rankingTextView = (TextView) pluginView.findViewById(R.id.mx_chat_health_ranking_text);
            TextView step = (TextView) pluginView.findViewById(R.id.mx_chat_health_step_text);

            String ranking = jsondata.getString("ranking");
            String stepCount = jsondata.getString("step");
            String championAvatarUrl = jsondata.getString("champion_avatar");
            String chamionDate = jsondata.getString("date");
            rankingNumTextView.setText(ranking);
            stepNumTextView.setText(stepCount);
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(championAvatarUrl),
                    championUserAvatarImageView, options);
            try {
                // date must match yyyy-MM-dd and is reformatted with the pattern from a localized
                // resource string. On a ParseException the champion text keeps its layout default,
                // and the rest of the card still renders.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(chamionDate);
                championTextView.setText(String.format(context.getString(R.string.mx_chat_health_ranking_text),
                        new SimpleDateFormat(context.getResources().getString(R.string.mx_chat_health_rankingdate_formator)).format(date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // long rankings use a different text color
            if (ranking.trim().length() > 4) {
                rankingNumTextView.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                stepNumTextView.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                championTextView.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                rankingTextView.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                step.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
            } else {
                rankingNumTextView.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                stepNumTextView.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                championTextView.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                rankingTextView.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                step.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
            }
            // The handler is the same as on the like card and also opens the ranking path with
            // this message.
            pluginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ocuInfo == null || TextUtils.isEmpty(ocuInfo.getOcu_id())) {
                        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
                        return;
                    }
                    NativeOperation operation = new NativeOperation();
                    operation.construct("launchApp://" + ocuInfo.getOcu_id());
                    operation.getExtParamMap().put("health_open_path", "health_ranking");
                    operation.getExtParamMap().put("ranking_param", message);
                    UrlAppLaunchHelper.getInstance().launch(context, operation, null);
                }
            });
        }

        // Null when type is neither like nor ranking.
        return pluginView;
    }

    /**
     * Health cards never show the unread marker.
     */
    @Override
    public boolean needShowUnreadMarker() {
        return false;
    }

    /**
     * Left empty, so this plugin only displays received health messages and never creates one.
     */
    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {
    }
}
