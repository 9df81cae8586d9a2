/*
 * Shows a list of saved collection items, each of which is a text, file, image, video, voice clip,
 * link, thread or plugin message, with its sender's avatar, name and time. getItemViewType and
 * getView both branch on the item's message_type string, and for plugin messages on the "key"
 * field of the JSON held in the item's HTML-encoded title. This picks one of ten layouts, and the
 * holder pattern keeps each row's views on its tag for reuse. Sender details come from the person
 * cache by sender id. Voice playback is delegated to a PlayVoiceEngineImpl that is given this
 * adapter, so the voice row can show an animated icon for the position now playing.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.PlayVoiceEngineImpl;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    /**
     * Context used to inflate layouts, read resources, reach the person cache and open person or
     * web screens.
     */
    private Context ctx;

    /**
     * Backing list read directly by position. The adapter keeps the caller's reference, so changes
     * to the list show up on the next refresh.
     */
    private List<CollectionObject> data = null;

    /**
     * Holder for the row being bound. It is reassigned at the start of every getView call, so it
     * is only meaningful within that call. Listeners created there capture the item, not this
     * field.
     */
    private ViewHolder holder;

    /**
     * Always a PlayVoiceEngineImpl, created in the constructor, which is why setHandler can cast
     * it.
     */
    private PlayVoiceEngine playVoiceEngine = null;

    /**
     * Builds the voice engine and gives it this adapter, so the engine and the list share one play
     * state that getView reads through getPlayingVoicePosition and isPlaying.
     */
    public CollectionAdapter(Context ctx, List<CollectionObject> data) {
        this.ctx = ctx;
        this.data = data;
        playVoiceEngine = new PlayVoiceEngineImpl();
        ((PlayVoiceEngineImpl) playVoiceEngine).setAdapter(this);
    }

    /**
     * Passes the handler on to the voice engine. The cast holds because the constructor is the
     * only place the field is set.
     */
    public void setHandler(Handler handler) {
        ((PlayVoiceEngineImpl) playVoiceEngine).setHandler(handler);
    }

    /**
     * 获取当前的播放状态
     */
    public boolean isPlaying() {
        // Delegates to the engine, so it reports the state set by playVoiceMessage or setPlaying.
        return playVoiceEngine.isPlaying();
    }

    /**
     * Overrides the engine's playing flag directly, for example when playback is stopped from
     * outside the adapter.
     */
    public void setPlaying(boolean playing) {
        playVoiceEngine.setPlaying(playing);
    }

    /**
     * 播放或停止声音
     */
    public void playVoiceMessage(int postion) {
        // Both conditions are needed. A stopped clip still keeps its position, and tapping it
        // again should start it rather than do nothing.
        if (playVoiceEngine.getPlayingVoicePosition() == postion
                && playVoiceEngine.isPlaying()) {
            playVoiceEngine.stopPlayVoice();
        } else {
            if (playVoiceEngine.isPlaying()) {
                playVoiceEngine.stopPlayVoice();
                playVoiceEngine.playVoice(postion);
            } else {
                playVoiceEngine.playVoice(postion);
            }
        }

    }

    /**
     * 录音播放完成
     */
    public void onPlayingCompletion() {
        // Only clears the shared media manager's background-play flag. It does not change the
        // engine's playing position or flag.
        AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType returns (0–9), or the list
        // may hand back a convertView of the wrong layout.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        CollectionObject collection = data.get(position);
        String message_type = collection.getMessage_type();
        if ("text_message".equals(message_type)) {
            return 0;
        } else if ("file".equals(message_type)) {
            return 1;
        } else if ("image".equals(message_type)) {
            return 2;
        } else if ("video".equals(message_type)) {
            return 3;
        } else if ("voice_file".equals(message_type)) {
            return 4;
        } else if ("link".equals(message_type)) {
            return 5;
        } else if ("thread".equals(message_type)) {
            return 6;
        } else if ("plugin_message".equals(message_type)) {
            return getPluginViewType(collection);
        }
        return 0;
    }

    /**
     * Decodes the HTML title to plain text, parses it as JSON and picks the layout by its "key":
     * mx_location gives 7, mx_doc_view gives 8, any other key (including none) gives 9. A parse
     * failure or other exception yields 7, the map type.
     */
    private int getPluginViewType(CollectionObject collection) {
        try {
            String json_text = Html.fromHtml(collection.getTitle()).toString();
            JSONObject jsonobj = com.alibaba.fastjson.JSONObject.parseObject(json_text);
            String key = (String) jsonobj.get("key");
            if ("mx_location".equals(key)) {
                return 7;
            } else if ("mx_doc_view".equals(key)) {
                return 8;
            }
            return 9;
        } catch (Exception e) {
            return 7;
        }
    }

    @Override
    public int getCount() {
        // Row count is the list size, so a null list throws here.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final CollectionObject collection = data.get(position);
            String message_type = collection.getMessage_type();


            if (convertView != null) {
                // Reuse path: the holder set on the tag when this view was first inflated supplies
                // all subview references, so no lookups are repeated.
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                if ("text_message".equals(message_type)) {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_text, null);
                    holder.collection_message = (TextView) convertView
                            .findViewById(R.id.collection_message);
                } else if ("file".equals(message_type)) {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_file, null);
                    holder.file_thumb = (ImageView) convertView
                            .findViewById(R.id.file_thumb);
                    holder.file_name = (TextView) convertView
                            .findViewById(R.id.file_name);
                    holder.file_size = (TextView) convertView
                            .findViewById(R.id.file_size);
                } else if ("image".equals(message_type)) {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_image, null);
                    holder.image_content = (ImageView) convertView
                            .findViewById(R.id.image_content);
                } else if ("video".equals(message_type)) {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_video, null);
                    holder.video_cover = (ImageView) convertView
                            .findViewById(R.id.video_cover);
                    holder.video_mask = (ImageView) convertView
                            .findViewById(R.id.video_mask);
                } else if ("voice_file".equals(message_type)) {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_voice, null);

                    holder.message_voice_play_anim_tv = (TextView) convertView
                            .findViewById(R.id.message_voice_play_anim_tv);
                    holder.message_voice_duration = (TextView) convertView
                            .findViewById(R.id.message_voice_duration);
                } else if ("link".equals(message_type)) {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_link, null);

                    holder.link_message_header = (LinearLayout) convertView
                            .findViewById(R.id.link_message_header);
                    holder.link_message_web_header = (LinearLayout) convertView
                            .findViewById(R.id.link_message_web_header);
                    holder.message_web_link_time = (TextView) convertView
                            .findViewById(R.id.message_web_link_time);
                    holder.linkTitle = (TextView) convertView
                            .findViewById(R.id.link_title);
                    holder.link_thumb_layout = (RelativeLayout) convertView
                            .findViewById(R.id.link_thumb_layout);
                    holder.linkThumb = (ImageView) convertView.findViewById(R.id.link_thumb);
                } else if ("thread".equals(message_type)) {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_thread, null);
                    holder.thread_thumb_layout = (RelativeLayout) convertView
                            .findViewById(R.id.thread_thumb_layout);
                    holder.thread_thumb = (ImageView) convertView
                            .findViewById(R.id.thread_thumb);
                    holder.thread_title = (TextView) convertView
                            .findViewById(R.id.thread_title);
                } else if ("plugin_message".equals(message_type)) {
                    // Same decode-and-parse as getPluginViewType, but here a missing key throws on
                    // key.equals. The outer catch then returns a null view.
                    String json_text = Html.fromHtml(collection.getTitle()).toString();
                    JSONObject jsonobj = com.alibaba.fastjson.JSONObject.parseObject(json_text);
                    String key = (String) jsonobj.get("key");
                    if (key.equals("mx_location")) {//地图
                        convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_collections_list_item_map, null);
                        holder.message_map_layout = (LinearLayout) convertView
                                .findViewById(R.id.message_map_layout);
                        holder.map_title = (MXVariableTextView) convertView.findViewById(R.id.message_map_title);
                        holder.map_small_title = (MXVariableTextView) convertView.findViewById(R.id.message_map_small_title);
                    } else if (key.equals("mx_doc_view")) {
                        convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_collections_list_item_sharedoc, null);
                        holder.message_map_layout = (LinearLayout) convertView
                                .findViewById(R.id.message_map_layout);
                        holder.docview_share_link = (SpannableTextView) convertView
                                .findViewById(R.id.docview_share_link);

                    } else { //无法显示的插件消息展示
                        convertView = LayoutInflater.from(ctx).inflate(
                                R.layout.mx_collections_list_item_text, null);
                        holder.collection_message = (TextView) convertView
                                .findViewById(R.id.collection_message);
                        // The fallback text is set once at inflation time. The bind phase below
                        // has no branch that overwrites it for unknown plugin keys.
                        holder.collection_message.setText("无法显示该插件消息内容");
                    }
                } else {
                    convertView = LayoutInflater.from(ctx).inflate(
                            R.layout.mx_collections_list_item_text, null);
                    holder.collection_message = (TextView) convertView
                            .findViewById(R.id.collection_message);
                }

                // Avatar, name and time are looked up on every layout. A layout without one of
                // these ids leaves the field null, which is why the avatar and name blocks below
                // check for null first.
                if (convertView != null) {
                    holder.user_avatar = (RoundImageView) convertView
                            .findViewById(R.id.user_avatar);
                    holder.user_name = (TextView) convertView
                            .findViewById(R.id.user_name);
                    holder.message_time = (TextView) convertView
                            .findViewById(R.id.message_time);

                    convertView.setTag(holder);
                }
            }
            // Defaults for a sender that is not found. If the id is zero or negative, or the
            // person is not cached, the row keeps the default avatar and a blank name, and no
            // profile click listener is added.
            String avatartUrl = "";
            String userName = "";
            int id = collection.getSender_id();
            // Records whether the sender was found in the person cache. The link branch uses it to
            // choose between the person header and the web-style header.
            boolean hasStaff = false;
            if (id > 0) {
                CachePerson cachePerson = MXPersonCacheHolder.getInstance()
                        .getCachePersonByID(ctx, id);
                if (cachePerson != null) { //从缓存获取
                    hasStaff = true;
                    userName = cachePerson.getName();
                    avatartUrl = cachePerson.getAvatar_url();
                }
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            if (holder.user_avatar != null) {
                holder.user_avatar.setVisibility(View.VISIBLE);
                // Resets to the default icon before the asynchronous load, so a reused row does
                // not briefly show the previous sender's avatar.
                holder.user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                if (avatartUrl != null && !"".equals(avatartUrl)) {
                    // A leading slash marks a server-relative path, which is prefixed with the
                    // configured server host. For example "/a/1.png" becomes host + "/a/1.png".
                    // Any other value is passed to the loader as is.
                    if (avatartUrl.startsWith("/")) {
                        imageLoader.displayImage(
                                MXKit.getInstance().getKitConfiguration()
                                        .getServerHost() + avatartUrl,
                                holder.user_avatar, Constant.AVATAR_OPTIONS,
                                Constant.animateFirstListener);
                    } else
                        imageLoader.displayImage(avatartUrl, holder.user_avatar,
                                Constant.AVATAR_OPTIONS,
                                Constant.animateFirstListener);
                    holder.user_avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPersonInfo(collection);
                        }
                    });
                }
            }

            if (holder.user_name != null) {
                // Cleared first because the view may be reused from another row whose name must
                // not linger when this sender has none.
                holder.user_name.setText("");
                if (userName != null && !"".equals(userName)) {
                    holder.user_name.setText(userName);
                    holder.user_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPersonInfo(collection);
                        }
                    });
                }
            }
            // created_at holds epoch time as a decimal string that is parsed to long. A
            // non-numeric value throws NumberFormatException, which the outer catch prints, and
            // binding of this row stops there.
            if (collection.getCreated_at() != null
                    && !"".equals(collection.getCreated_at())) {
                holder.message_time
                        .setText(SystemDateUtils.formateTime2(ctx,
                                Long.parseLong(collection.getCreated_at())));
            } else
                holder.message_time.setText("");
            if ("text_message".equals(message_type)) {
                // Html.fromHtml output is cast to SpannableStringBuilder so the smiley converter
                // can replace expression codes in place before the text is shown.
                SpannableStringBuilder style = (SpannableStringBuilder) Html
                        .fromHtml(collection.getTitle());

                holder.collection_message.setText(
                        ConversationSmileyConversionUtil.getInstace(ctx).getExpressionStringByBuilder(
                                ctx, style));
            } else if ("file".equals(message_type)) {
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    String thumbnail = "";
                    if (collection.getThumbnail_url().startsWith("http://")
                            || collection.getThumbnail_url().startsWith("https://")) {
                        thumbnail = collection.getThumbnail_url();
                    } else {
                        thumbnail = MXKit.getInstance().getKitConfiguration()
                                .getServerHost()
                                + collection.getThumbnail_url();
                    }
                    imageLoader.displayImage(thumbnail, holder.file_thumb,
                            Constant.ARTICLE_BIG_OPTIONS,
                            Constant.animateFirstListener);
                }
                holder.file_name.setText(collection.getFile_name());
                // The raw file_size value is turned into display text by WBSysUtils.getFileSize.
                holder.file_size.setText(WBSysUtils.getFileSize(collection
                        .getFile_size()));
            } else if ("image".equals(message_type)) {
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    String thumbnail = "";
                    if (collection.getThumbnail_url().startsWith("http://")
                            || collection.getThumbnail_url().startsWith("https://")) {
                        thumbnail = collection.getThumbnail_url();
                    } else {
                        // Relative image paths also get "/1280x1280" appended. Absolute URLs are
                        // used unchanged.
                        thumbnail = MXKit.getInstance().getKitConfiguration()
                                .getServerHost()
                                + collection.getThumbnail_url()
                                + "/1280x1280";
                    }

                    holder.image_content.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(thumbnail,
                            holder.image_content,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {

                                    // Once loaded, the view's height is set to half the bitmap's
                                    // width. For example, a 1280-pixel-wide bitmap gives a
                                    // 640-pixel-tall view, whatever the bitmap's real height.
                                    int imagrWidth = loadedImage.getWidth();
                                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                                    lp.height = imagrWidth / 2;
                                    view.setLayoutParams(lp);
                                }
                            }
                    );
                } else {
                    // Hidden when there is no thumbnail, so a reused image row does not keep
                    // showing an earlier picture.
                    holder.image_content.setVisibility(View.GONE);
                }
            } else if ("video".equals(message_type)) {
                // The play mask starts hidden and is only shown once a cover load has been
                // started, so rows without a cover show neither.
                holder.video_mask.setVisibility(View.GONE);
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    String thumbnail = "";
                    if (collection.getThumbnail_url().startsWith("http://")
                            || collection.getThumbnail_url().startsWith("https://")) {
                        thumbnail = collection.getThumbnail_url();
                    } else {
                        thumbnail = MXKit.getInstance().getKitConfiguration()
                                .getServerHost()
                                + collection.getThumbnail_url();
                    }

                    holder.video_cover.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(thumbnail, holder.video_cover,
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {

                                    // Fits the cover into a square of
                                    // mx_conversation_message_pic_size while keeping its aspect
                                    // ratio, and replaces the view's layout params with
                                    // FrameLayout params of that size.
                                    int[] imageSize = getImageSizeByDefault(loadedImage, ctx.getResources()
                                            .getDimensionPixelSize(
                                                    R.dimen.mx_conversation_message_pic_size));
                                    view.setLayoutParams(new FrameLayout.LayoutParams(imageSize[0], imageSize[1]));
                                }
                            });
                    holder.video_mask.setVisibility(View.VISIBLE);
                } else {
                    holder.video_cover.setVisibility(View.GONE);
                }
            } else if ("voice_file".equals(message_type)) {
                // Duration stays hidden unless it is positive. Otherwise the value is formatted
                // into the mx_collections_voice_unit string and shown.
                holder.message_voice_duration.setVisibility(View.GONE);
                if (collection.getDuration() > 0) {
                    holder.message_voice_duration.setText(String.format(
                            ctx.getString(R.string.mx_collections_voice_unit),
                            collection.getDuration()));
                    holder.message_voice_duration.setVisibility(View.VISIBLE);
                }

                //改变图标
                if (playVoiceEngine.getPlayingVoicePosition() == position && playVoiceEngine.isPlaying()) {
                    // A drawable is fetched from resources on each bind and started right after
                    // being set as the left compound drawable.
                    AnimationDrawable voiceanim = (AnimationDrawable) ctx.getResources().getDrawable(R.drawable.mx_voice_from_icon_anim);
                    holder.message_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(voiceanim, null, null, null);
                    voiceanim.start();
                } else {
                    holder.message_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_others_voice4, 0, 0, 0);
                }

            } else if ("link".equals(message_type)) {
                // Link items from a known sender show the normal person header. Others show the
                // web header, which has its own time label formatted with formateTime rather than
                // formateTime2.
                if (hasStaff) {
                    holder.link_message_header.setVisibility(View.VISIBLE);
                    holder.link_message_web_header.setVisibility(View.GONE);
                } else {
                    holder.link_message_header.setVisibility(View.GONE);
                    holder.link_message_web_header.setVisibility(View.VISIBLE);
                    if (collection.getCreated_at() != null
                            && !"".equals(collection.getCreated_at())) {
                        holder.message_web_link_time
                                .setText(SystemDateUtils.formateTime(ctx,
                                        Long.parseLong(collection.getCreated_at())));
                    } else {
                        holder.message_web_link_time.setText("");
                    }
                }
                String thread = "";
                // Same absolute-or-server-relative thumbnail rule as the other branches. The
                // thumbnail container is hidden when there is no thumbnail.
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    thread = collection.getThumbnail_url();
                    if (thread.startsWith("http://") || thread.startsWith("https://")) {
                        imageLoader.displayImage(thread,
                                holder.linkThumb,
                                Constant.ARTICLE_SMALL_OPTIONS,
                                Constant.animateFirstListener);
                    } else {
                        thread = MXKit.getInstance().getKitConfiguration()
                                .getServerHost() + thread;
                        imageLoader.displayImage(thread,
                                holder.linkThumb,
                                Constant.ARTICLE_SMALL_OPTIONS,
                                Constant.animateFirstListener);
                    }
                    holder.link_thumb_layout.setVisibility(View.VISIBLE);
                } else {
                    holder.link_thumb_layout.setVisibility(View.GONE);
                }
                // The link title is set as raw text, with no HTML decoding or smiley conversion,
                // unlike text and thread items.
                holder.linkTitle.setText(collection.getTitle());
                final String url = collection.getUrl();
                final String app_url = collection.getApp_url();
            } else if ("thread".equals(message_type)) {
                String thread = "";
                if (collection.getThumbnail_url() != null
                        && !"".equals(collection.getThumbnail_url())) {
                    thread = collection.getThumbnail_url();
                    if (thread.startsWith("http://") || thread.startsWith("https://")) {
                        imageLoader.displayImage(thread,
                                holder.thread_thumb,
                                Constant.ARTICLE_SMALL_OPTIONS,
                                Constant.animateFirstListener);
                    } else {
                        thread = MXKit.getInstance().getKitConfiguration()
                                .getServerHost() + thread;
                        imageLoader.displayImage(thread,
                                holder.thread_thumb,
                                Constant.ARTICLE_SMALL_OPTIONS,
                                Constant.animateFirstListener);
                    }
                    holder.thread_thumb_layout.setVisibility(View.VISIBLE);
                } else {
                    holder.thread_thumb_layout.setVisibility(View.GONE);
                }
                // A non-empty title is HTML-decoded and converted for smileys. Otherwise a title
                // is built from the sender's name and app_type.
                if (collection.getTitle() != null
                        && !"".equals(collection.getTitle())) {
                    SpannableStringBuilder style = (SpannableStringBuilder) Html
                            .fromHtml(collection.getTitle());

                    holder.thread_title.setText(ConversationSmileyConversionUtil.getInstace(
                            ctx).getExpressionStringByBuilder(ctx, style));
                } else {

                    // Each known app_type (update, mini_task, event, poll, announcement) selects a
                    // format string filled with the sender name. An unknown app_type leaves the
                    // prefix empty, so the title is blank. A missing sender name also blanks it.
                    if (userName != null && !"".equals(userName)) {
                        String thread_title_prfix = "";
                        if ("update".equals(collection.getApp_type()))
                            thread_title_prfix = String.format(ctx.getString(R.string.mx_collections_thread_title_update), userName);
                        else if ("mini_task".equals(collection.getApp_type()))
                            thread_title_prfix = String.format(ctx.getString(R.string.mx_collections_thread_title_mini_task), userName);
                        else if ("event".equals(collection.getApp_type()))
                            thread_title_prfix = String.format(ctx.getString(R.string.mx_collections_thread_title_event), userName);
                        else if ("poll".equals(collection.getApp_type()))
                            thread_title_prfix = String.format(ctx.getString(R.string.mx_collections_thread_title_poll), userName);
                        else if ("announcement".equals(collection.getApp_type()))
                            thread_title_prfix = String.format(ctx.getString(R.string.mx_collections_thread_title_announcement), userName);
                        holder.thread_title.setText(thread_title_prfix);
                    } else {
                        holder.thread_title.setText("");
                    }
                }
            } else if ("plugin_message".equals(message_type)) {

                //地图
                String json_text = Html.fromHtml(collection.getTitle()).toString();
                JSONObject jsonobj = com.alibaba.fastjson.JSONObject.parseObject(json_text);
                String key = (String) jsonobj.get("key");

                if (key.equals("mx_location")) {
                    if (jsonobj != null) {
                        //data解析
                        com.alibaba.fastjson.JSONObject json_data;
                        String address = null, title = null;
                        // The plugin's "data" field is itself a JSON string and is parsed a second
                        // time. If it is missing, address and title stay null.
                        json_data = com.alibaba.fastjson.JSONObject.parseObject(jsonobj.getString("data"));
                        if (json_data != null) {
                            // The local names are crossed: the address variable holds
                            // MXLocationName and the title variable holds MXLocationAddress.
                            address = json_data.getString("MXLocationName");
                            title = json_data.getString("MXLocationAddress");
                        }

                        // When the location address is present, the location name goes on the main
                        // line and the address below it. Otherwise a generic map title from
                        // resources goes on the main line and the location name below.
                        if (title != null && !"".equals(title)) {
                            holder.map_title.setText(address);
                            holder.map_small_title.setText(title);
                        } else {
                            //title == null 或者 title == ""
                            holder.map_title.setText(ctx.getString(R.string.mx_map_collection_title));
                            holder.map_small_title.setText(address);
                        }
                    }
                } else if (key.equals("mx_doc_view")) {
                    if (jsonobj != null) {
                        // Compares the current identity's id, as a string, with the document's
                        // creator id. The creator gets "&type=speaker" appended to the document
                        // URL and everyone else "&type=audience". The message is parsed from JSON
                        // again on every bind, so the suffix is not added twice.
                        int identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                        String data = jsonobj.getString("data");
                        Gson gson = new Gson();
                        final DocShareMessage docShareMessage = gson.fromJson(data, DocShareMessage.class);
                        if (docShareMessage.getCreator_id().equals(String.valueOf(identityId))) {
                            docShareMessage.setDoc_URL(docShareMessage.getDoc_URL() + "&type=speaker");
                        } else {
                            docShareMessage.setDoc_URL(docShareMessage.getDoc_URL() + "&type=audience");
                        }
                        String message_string = docShareMessage.getMessage_string();
                        // The link part starts two characters after the last double quote and runs
                        // to the end. For example, in A "B" view the last quote is at index 4, so
                        // the underlined, colored span covers index 6 to the end, which is "view".
                        // With no quote, lastIndexOf gives -1 and the span starts at index 1.
                        int start = message_string.lastIndexOf("\"") + 2;
                        int len = message_string.length();
                        SpannableString spannableString = new SpannableString(docShareMessage.getMessage_string());
                        spannableString.setSpan(new UnderlineSpan(), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.mx_color_click_in)), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.docview_share_link.setText(spannableString);

                        // The whole card opens the role-specific document URL in the web screen.
                        // The listener captures this bind's parsed message, so a reused view gets
                        // a new one on each bind.
                        holder.message_map_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String docURL = docShareMessage.getDoc_URL();
                                MXWebActivity.loadUrl(ctx, docURL);
                            }
                        });
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while binding only triggers a garbage collection request, and
            // the possibly half-bound or null view is still returned.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds subview references for every layout type. Each inflated layout fills only its own
     * subset, so the fields for other types stay null on that holder.
     */
    private class ViewHolder {
        TextView file_name, file_size, collection_message, user_name, message_voice_duration, message_time, message_web_link_time,
                linkTitle, thread_title;
        TextView message_voice_play_anim_tv;

        ImageView file_thumb;

        RoundImageView user_avatar;

        ImageView image_content, video_cover, video_mask, linkThumb, thread_thumb;

        RelativeLayout link_thumb_layout, thread_thumb_layout;

        LinearLayout link_message_header, link_message_web_header, message_map_layout;

        MXVariableTextView map_title, map_small_title;

        SpannableTextView docview_share_link;
    }

    /**
     * Does nothing unless a user with a current identity is set. Otherwise it opens the
     * public-account page when the cached sender has role code 3, and the person page in every
     * other case, including when the sender is not in the cache.
     */
    private void viewPersonInfo(CollectionObject collection) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return;
        // Looks the sender up through MXCacheEngine, not the MXPersonCacheHolder used in getView,
        // so the two lookups can come from different caches.
        CachePerson person = MXCacheEngine.getInstance(this.ctx).getCachePersonById(collection.getSender_id());

        if (person != null) {

            if (person.getRole_code() == 3) { //对外号
                WBSysUtils.viewPublicInfo(this.ctx, collection.getSender_id());
            } else {
                WBSysUtils.viewPersonInfo(this.ctx, collection.getSender_id());
            }
        } else {
            WBSysUtils.viewPersonInfo(this.ctx, collection.getSender_id());
        }
    }

    /**
     * Scales the bitmap so its longer side equals defaultSize and returns {width, height}. For
     * example, 800×400 with defaultSize 200 gives a ratio of 0.25 and a result of {200, 100}, and
     * 300×600 gives a ratio of one third and {100, 200}. The casts truncate fractional pixels.
     */
    private int[] getImageSizeByDefault(Bitmap loadedImage, int defaultSize) {
        float ratio = 0;
        int realWidth = loadedImage.getWidth();
        int realHeight = loadedImage.getHeight();
        // With equal sides the width branch is used, so a square bitmap comes out exactly
        // defaultSize on each side.
        if (realWidth >= realHeight)
            ratio = defaultSize / (float) realWidth;
        else
            ratio = defaultSize / (float) realHeight;
        int width = (int) (realWidth * ratio);
        int height = (int) (realHeight * ratio);
        return new int[]{width, height};
    }
}
