/*
 * Renders the vote attached to a message as either a results panel of percentage bars or an
 * options panel of radio buttons or check boxes, and sends the chosen options through
 * WBMessageService. injectPlugin has to run first, because it inflates the layout and binds the
 * view fields that initPlugin and both panel methods write to. initPlugin copies the vote model
 * into fields: the previous selection, single or multiple choice mode, and the minimum and maximum
 * counts. It then picks a panel from the start and end dates, whether the user has voted and
 * whether results may be seen. showOption pre-fills currentOptions from the previous selection,
 * setOptionClick edits it on taps, and vote() checks it against the limits before sending, with a
 * successful reply replacing the message's vote model and being reported to the
 * MessageChangeListener.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all per-message state in fields, so each initPlugin call overwrites whatever the
 * previously bound message left behind.
 */
public class PluginPoll extends Plugin {

    //投票结果View
    LinearLayout vote_rate;
    //修改按钮View
    Button vote_modify;
    //投票选项View
    LinearLayout vote_radio_group;
    //投票按钮View
    Button vote_button;
    //总投票数量View
    TextView vote_count;
    //剩余时间View
    TextView vote_countdown;
    //投票标题
    TextView vote_title;
    //选项容器
    RelativeLayout vote_option_layout;
    //投票结果容器
    RelativeLayout vote_rate_layout;
    //查看结果
    TextView view_vote_result;
    //横线
    ImageView mx_vote_v_line;
    //投票Model
    WBVoteAttachmentPO voteAttachement;
    //所有选项
    ArrayList<WBVoteOptionPO> options;
    //是否可以查看结果
    boolean seeResult = true;
    //当前选中选项
    ArrayList<WBVoteOptionPO> currentOptions;
    //是否可以修改
    private boolean can_modify;
    //是否已经投票
    private boolean has_voted;
    //是否单选
    private boolean isRadio = true;
    /**
     * Used to inflate rows, read resources and strings, show toasts and start
     * ImageDetailsActivity.
     */
    public Context mContext;
    /**
     * The message currently bound; vote() reads its api URL, and a successful vote writes the
     * returned vote model back into it.
     */
    MessagePO message;
    /**
     * Notified with the updated message after a successful vote.
     */
    MessageChangeListener changeListener;
    WBMessageService messageService;

    int currentUserId;
    /**
     * Option indices from the previous vote, kept as text and compared against each option's
     * getIndex(); initPlugin always leaves it non-null, as an empty array when nothing was
     * selected.
     */
    private String[] selectedIndex;
    /**
     * Both limits stay strings: "0" or the localized no-limit text skip the count check, and any
     * other value is parsed with Integer.parseInt, which throws NumberFormatException on
     * non-numeric text.
     */
    private String min_option_quantity;//最小投票数量
    private String max_option_quantity;//最大投票数量
    /**
     * Root of the inflated poll layout, added to the parent in injectPlugin.
     */
    public View sub;

    /**
     * Paired with options by position: attachment i supplies the thumbnail for option i in both
     * panels.
     */
    private ArrayList<WBNormalMessageAttachmentPO> attachments;
    /**
     * Scratch reference overwritten on every row of the rendering loops.
     */
    private WBNormalMessageAttachmentPO attachement;
    private MessageItemPO messageItemPO;
    private NewMessageBottomBar mNewMessageBottomBar;

    /**
     * Identifies which of the two panels is showing; showRate and showOption each set it first.
     */
    enum PanelType {
        RATE,
        OPTION
    }

    PanelType panelType;

    public PluginPoll(Context context, MessageChangeListener changeListener) {
        this.mContext = context;
        this.changeListener = changeListener;

        messageService = new WBMessageService();
        // Reads the current identity at construction, so the cache manager must already hold a
        // current user when the plugin is created.
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();


        // Memory caching is always on, and disk caching comes from a config flag defaulting to
        // true. EXACTLY scaling with RGB_565 decoding keeps bitmaps small, and the placeholder
        // covers both empty URIs and failed loads.
        optionsImg = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(ResourceUtil.getConfBoolean(mContext, "mx_circle_image_cache_memory", true))
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.mx_image_placeholder)
                .showImageOnFail(R.drawable.mx_image_placeholder).build();
    }

    private DisplayImageOptions optionsImg;

    /**
     * Inflates with no root and then adds the result to parent. Must be called before initPlugin,
     * since every view field used later is assigned here.
     */
    @Override
    public void injectPlugin(View view, RelativeLayout parent) {

        sub = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_poll_item, null);
        vote_rate = (LinearLayout) sub.findViewById(R.id.vote_rate);
        vote_modify = (Button) sub.findViewById(R.id.vote_modify_button);
        vote_radio_group = (LinearLayout) sub.findViewById(R.id.vote_radio_group);
        vote_button = (Button) sub.findViewById(R.id.vote_button);
        vote_count = (TextView) sub.findViewById(R.id.vote_count);
        vote_countdown = (TextView) sub.findViewById(R.id.vote_countdown);
        vote_title = (TextView) sub.findViewById(R.id.vote_title);
        vote_rate_layout = (RelativeLayout) sub.findViewById(R.id.vote_rate_layout);
        vote_option_layout = (RelativeLayout) sub.findViewById(R.id.vote_option_layout);
        view_vote_result = (TextView) sub.findViewById(R.id.view_vote_result);
        mx_vote_v_line = (ImageView) sub.findViewById(R.id.mx_vote_v_line);
        parent.addView(sub);

    }

    /**
     * The message, item and attachments are stored before the null check, so a message without a
     * vote still replaces earlier state but leaves the views showing the previous content.
     */
    @Override
    public void initPlugin(final MessagePO messageItem, boolean isImageDisplay) {
        this.message = messageItem;
        this.voteAttachement = messageItem.getMessageItemPO().getVoteVO();
        messageItemPO = messageItem.getMessageItemPO();
        attachments = messageItemPO.getAttachments();

        if (voteAttachement == null) {
            return;
        }

        Resources rs = mContext.getResources();
        // Total voter count text, shown in the count line when the vote is running or closed.
        String total_vertor = String.format(rs.getString(R.string.mx_ballot_count), String
                .valueOf(voteAttachement.getUsers_voted()));

        vote_title.setText("#" + voteAttachement.getTitle() + "#");
        options = voteAttachement.getOptions();
        seeResult = voteAttachement.isSee_result();
        can_modify = voteAttachement.isCan_modify();
        has_voted = voteAttachement.isHas_voted();
        // Missing limits default to "1", so a vote with neither limit set is treated as single
        // choice.
        min_option_quantity = voteAttachement.getMin_option_quantity() == null ? "1" : voteAttachement
                .getMin_option_quantity();
        max_option_quantity = voteAttachement.getMax_option_quantity() == null ? "1" : voteAttachement
                .getMax_option_quantity();
        // Splits the previous selection: "1,3" gives {"1","3"}, "2" gives {"2"}, and null leaves
        // an empty array so no option is pre-selected.
        String select_index = voteAttachement.getSelect_index();
        selectedIndex = new String[]{};
        if (select_index != null) {
            if (select_index.contains(",")) {
                selectedIndex = select_index.split(",");
            } else {
                selectedIndex = new String[]{select_index};
            }
        }

        // A fresh list per bind; showOption fills it from selectedIndex.
        currentOptions = new ArrayList<WBVoteOptionPO>();

        // Radio mode needs both limits to be exactly "1"; for example max "3" with min "1", or max
        // "1" with min "0", both give check boxes.
        if (TextUtils.equals(max_option_quantity, "1") && TextUtils.equals(min_option_quantity, "1")) {
            this.isRadio = true;
        } else {
            this.isRadio = false;
        }


        // Splits into running, not yet started, and closed; an end date that converts to nothing
        // yields 0 in transTime2Long, so that vote counts as closed.
        if (checkOutDate()) {
            String end_date = SystemDateUtils.iso8601ToCustomerDate(voteAttachement.getEnd_date(),
                    "yyyy-M-d HH:mm:ss");
            // Running vote: a voter who may see results gets the rate panel, a voter who may not
            // gets the option panel locked to the previous choice, and a non-voter gets editable
            // options.
            if (isVoteBegin()) {
                vote_countdown.setText(String.format(rs.getString(R.string.mx_vote_countdown),
                        end_date));
                vote_count.setText(total_vertor);
                if (has_voted) {//已投票
                    if (seeResult) {//可查看结果
                        showRate(options, false, false);
                    } else {
                        showOption(options, true, true);
                    }
                } else {
                    showOption(options, true, false);
                }
            } else {
                // Not started: the countdown line shows the start time and the count line shows
                // the end time instead of the total, and showOption with isBegan false disables
                // voting.
                String start_date = SystemDateUtils.iso8601ToCustomerDate(voteAttachement.getStart_date(),
                        "yyyy-M-d HH:mm:ss");
                vote_countdown.setText(String.format(rs.getString(R.string.mx_vote_startup),
                        start_date));
                vote_count.setText(String.format(rs.getString(R.string.mx_vote_countdown),
                        end_date));
                showOption(options, false, false);
            }

        } else {

            // Closed: showRate with close_flag true hides the modify button, so results are final.
            vote_countdown.setText(R.string.mx_vote_countdown_closed);
            vote_count.setText(total_vertor);
            vote_modify.setVisibility(View.GONE);
            showRate(options, true, false);
        }
        // Re-opens options in the not-voted mode so the previous selection, pre-filled by
        // showOption, can be changed and resubmitted. After showRate is reached through the result
        // link, the same button reads back and this handler returns to the options.
        vote_modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOption(options, true, false);
            }
        });

        // The result link only gets a listener when results are visible; showOption also hides the
        // link in that case.
        if (seeResult) {
            view_vote_result.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showRate(options, false, true);
                }
            });
        }
    }

    /**
     * A missing start date means the vote has already begun, and a start date that converts to 0
     * also passes because now is never below 0.
     */
    private boolean isVoteBegin() {
        long now = System.currentTimeMillis();
        if (voteAttachement.getStart_date() == null) {
            return true;
        }
        long startTime = transTime2Long(voteAttachement.getStart_date());
        return now >= startTime;
    }

    /**
     * True only while now is strictly before the end time; an end time of 0 makes this false.
     */
    private boolean checkOutDate() {
        long now = System.currentTimeMillis();
        long endTime = transTime2Long(voteAttachement.getEnd_date());
        return now < endTime;
    }

    /**
     * Goes through an intermediate "yyyy-M-d HH:mm:ss" string before converting to milliseconds,
     * and returns 0 when that string is null or empty.
     */
    private long transTime2Long(String time) {
        String end_date = SystemDateUtils.iso8601ToCustomerDate(time, "yyyy-M-d HH:mm:ss");
        if (end_date == null || "".equals(end_date)) {
            return 0;
        }
        return SystemDateUtils.fromDateStringToLong(end_date);
    }

    /**
     * 显示投票结果
     */
    public void showRate(final ArrayList<WBVoteOptionPO> options, boolean close_flag, boolean see_flag) {

        // The modify button state depends on the flags: close_flag hides it, see_flag shows an
        // enabled back button, otherwise can_modify chooses between an enabled modify button and a
        // disabled already-voted label.
        panelType = PanelType.RATE;
        vote_option_layout.setVisibility(View.GONE);
        vote_rate_layout.setVisibility(View.VISIBLE);
        if (close_flag) {
            vote_modify.setVisibility(View.GONE);
        } else {
            if (see_flag) {
                vote_modify.setVisibility(View.VISIBLE);
                vote_modify.setText(R.string.mx_back);
                vote_modify.setEnabled(true);
            } else {
                if (can_modify) {
                    vote_modify.setVisibility(View.VISIBLE);
                    vote_modify.setText(R.string.mx_vote_modify);
                    vote_modify.setEnabled(true);
                } else {
                    vote_modify.setVisibility(View.VISIBLE);
                    vote_modify.setText(R.string.mx_is_voted);
                    vote_modify.setEnabled(false);
                }
            }
        }
        // Rows are cleared before rebuilding so repeated calls do not stack duplicates; with null
        // options the panel stays empty but the button state above still applies.
        vote_rate.removeAllViews();
        // Percentages are relative to the number of users who voted, not to the sum of option
        // counts.
        int all = voteAttachement.getUsers_voted();
        if (options == null) {
            return;
        }

        for (int i = 0; i < options.size(); i++) {
            View subView = LayoutInflater.from(mContext).inflate(
                    R.layout.mx_common_progress_bar, null);

            String option_desc = options.get(i).getName();
            ImageView rate_img = subView.findViewById(R.id.mx_rate_img);
            // The thumbnail comes from the attachment at the same position; no attachments, a null
            // entry, or a position past the end hides the image.
            if (attachments == null || attachments.isEmpty()) {
                rate_img.setVisibility(View.GONE);
            } else {
                if (i < attachments.size()) {
                    attachement = attachments.get(i);
                    if (attachement != null) {
                        // The default attach icon shows until ImageLoader replaces it
                        // asynchronously.
                        rate_img.setImageResource(R.drawable.mx_default_icon_attach);
                        ImageLoader.getInstance().displayImage(attachement.getThumbnail_url(), rate_img,
                                optionsImg, Constant.animateFirstListener);
                    } else {
                        rate_img.setVisibility(View.GONE);
                    }
                } else {
                    rate_img.setVisibility(View.GONE);
                }
            }
            final int finalI = i;
            // Builds the image list from image-type attachments, finds this option's image by
            // preview URL and opens ImageDetailsActivity at that position; a hidden image receives
            // no clicks, so this only runs when attachment finalI exists.
            rate_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<ImageUrl> imageUrls = new ArrayList<>();
                    int index = generateImageUrlsForWorkMessage(getImageAttachments(attachments),
                            attachments.get(finalI).getOpen_preview_url(), imageUrls);
                    Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                    intent.putExtra("image_position", index);
                    intent.putExtra("image_urls", imageUrls);
                    mContext.startActivity(intent);
                }
            });
            // For 1 vote out of 3: 1 * 100.0 / 3 = 33.333, times 10 = 333.33, rounded to 333,
            // divided by 10 = 33.3. A total of 0 leaves 0.0 and avoids dividing by zero.
            double rate = 0;
            if (all != 0) {
                rate = Math.round(options.get(i).getUsers_count() * 100.0 / all * 10.0) / 10.0;
            }
            TextView desc = (TextView) subView.findViewById(R.id.option_desc);
            ProgressBar progress = (ProgressBar) subView.findViewById(R.id.progress_bar);
            TextView rate_text = (TextView) subView.findViewById(R.id.rate);
            // The bar takes only the integer part, 33 in that example, while the label keeps one
            // decimal as "33.3%".
            progress.setProgress((int) rate);
            desc.setText(option_desc);
            rate_text.setText(rate + "%");
            vote_rate.addView(subView);
        }
    }

    /**
     * 显示投票选项
     */
    public void showOption(final ArrayList<WBVoteOptionPO> options, final boolean isBegan, final boolean hadVoted) {
        // isBegan false disables the button and makes taps only toast, and hadVoted true shows the
        // previous choice read-only with the button acting as modify or as a disabled
        // already-voted label.
        panelType = PanelType.OPTION;
        vote_rate_layout.setVisibility(View.GONE);
        vote_option_layout.setVisibility(View.VISIBLE);
        vote_modify.setVisibility(View.GONE);

        // Selection restarts from selectedIndex on every render, so unsent taps are dropped when
        // the panel is redrawn.
        currentOptions.clear();
        // The result link and its divider appear only when the vote has begun and results may be
        // seen.
        if (isBegan) {
            if (!seeResult) {
                mx_vote_v_line.setVisibility(View.INVISIBLE);
                view_vote_result.setVisibility(View.INVISIBLE);
            } else {
                mx_vote_v_line.setVisibility(View.VISIBLE);
                view_vote_result.setVisibility(View.VISIBLE);
            }
            if (hadVoted) {
                if (can_modify) {
                    vote_button.setEnabled(true);
                    vote_button.setText(R.string.mx_vote_modify);
                    vote_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
                } else {
                    vote_button.setEnabled(false);
                    vote_button.setText(R.string.mx_is_voted);
                    vote_button.setBackgroundResource(R.drawable.mx_comm_gray_button2);
                }
            } else {
                vote_button.setEnabled(true);
                vote_button.setText(R.string.mx_vote);
                vote_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
            }
        } else {
            // Before the start the button shows the not-started text and cannot be pressed.
            mx_vote_v_line.setVisibility(View.INVISIBLE);
            view_vote_result.setVisibility(View.INVISIBLE);
            vote_button.setEnabled(false);
            vote_button.setText(R.string.mx_toast_vote_unStart);
            vote_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
        }

        // Rebuilds all option rows from scratch on each call.
        vote_radio_group.removeAllViews();
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(
                    mContext).inflate(R.layout.mx_message_type_poll_radio_button_item, null);
            ImageView radioBtn = (ImageView) itemView
                    .findViewById(R.id.mx_vote_option_img_radio);
            ImageView checkBox = (ImageView) itemView
                    .findViewById(R.id.mx_vote_option_img_check);
            TextView optionText = (TextView) itemView
                    .findViewById(R.id.mx_vote_option_text);
            ImageView vote_img = itemView.findViewById(R.id.mx_vote_img);

            optionText.setText(options.get(i).getName());

            // Same positional pairing of attachments to options as in showRate.
            if (attachments == null || attachments.isEmpty()) {
                vote_img.setVisibility(View.GONE);
            } else {
                if (i < attachments.size()) {
                    attachement = attachments.get(i);
                    if (attachement != null) {
                        vote_img.setImageResource(R.drawable.mx_default_icon_attach);
                        ImageLoader.getInstance().displayImage(attachement.getThumbnail_url(),
                                vote_img, optionsImg,
                                Constant.animateFirstListener);
                    } else {
                        vote_img.setVisibility(View.GONE);
                    }
                } else {
                    vote_img.setVisibility(View.GONE);
                }
            }
            final int finalI = i;
            // Same image preview behaviour as the rate rows.
            vote_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ImageUrl> imageUrls = new ArrayList<>();
                    int index = generateImageUrlsForWorkMessage(getImageAttachments(attachments),
                            attachments.get(finalI).getOpen_preview_url(), imageUrls);
                    Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                    intent.putExtra("image_position", index);
                    intent.putExtra("image_urls", imageUrls);
                    mContext.startActivity(intent);
                }
            });

            // Every row starts unchecked in the control matching the mode; the pre-selection step
            // below may override it.
            if (isRadio) {
                radioBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.mx_radio_button_unchecked));
                radioBtn.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);

            } else {
                checkBox.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.mx_check_button_unchecked));
                radioBtn.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            }

            // Rows are added in options order, so child position i holds option i; setOptionClick
            // depends on this.
            vote_radio_group.addView(itemView);

            // Matches by text, for example an option with index 2 matches "2". Previously chosen
            // rows get muted drawables when hadVoted is true and checked drawables otherwise, and
            // join currentOptions either way.
            if (ArraysContains(selectedIndex, "" + options.get(i).getIndex())) {
                if (isRadio) {
                    if (hadVoted) {
                        radioBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                                R.drawable.mx_contact_person_unselected));
                    } else {
                        radioBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                                R.drawable.mx_radio_button_checked));
                    }
                    radioBtn.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);

                } else {
                    if (hadVoted) {
                        checkBox.setBackgroundDrawable(mContext.getResources().getDrawable(
                                R.drawable.mx_icon_checkbox_disable));
                    } else {
                        checkBox.setBackgroundDrawable(mContext.getResources().getDrawable(
                                R.drawable.mx_check_button_checked));
                    }
                    radioBtn.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);

                }
                currentOptions.add(options.get(i));
            }

            // The tag carries the option so the tap handler can add or remove it.
            itemView.setTag(options.get(i));
        }

        // Tap handlers are attached only in editable mode; after voting, rows stay read-only until
        // the button redraws with hadVoted false.
        if (!hadVoted) {
            setOptionClick(vote_radio_group, isBegan);
        }

        // Decided after pre-fill: an empty selection always disables the button, a voter with a
        // selection gets it only when modification is allowed, and a non-voter with a selection
        // gets it enabled.
        if (currentOptions.size() == 0) {
            vote_button.setEnabled(false);
            vote_button.setBackgroundResource(R.drawable.mx_comm_gray_button2);

        } else {
            if (hadVoted) {
                if (can_modify) {
                    vote_button.setEnabled(true);
                    vote_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
                } else {
                    vote_button.setEnabled(false);
                    vote_button.setBackgroundResource(R.drawable.mx_comm_gray_button2);
                }
            } else {
                vote_button.setEnabled(true);
                vote_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
            }
        }

        // When hadVoted is true the first press only redraws the same options as editable, and a
        // later press calls vote().
        vote_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hadVoted) {
                    showOption(options, isBegan, false);
                } else {
                    vote();
                }
            }
        });
    }

    /**
     * Keeps only FileType.IMAGE entries in their original order; a null list throws
     * NullPointerException in the loop.
     */
    private List<WBNormalMessageAttachmentPO> getImageAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        List<WBNormalMessageAttachmentPO> result = new ArrayList<>();
        for (WBNormalMessageAttachmentPO messageAttachmentPO : attachments) {
            if (messageAttachmentPO.getFileType() == FileType.IMAGE) {
                result.add(messageAttachmentPO);
            }
        }
        return result;
    }

    /**
     * Fills imageUrls in order and returns the position of the image whose preview URL equals
     * cur_attachment, or 0 when none matches or the list is empty. Callers pass an image-only
     * list, so that position also indexes imageUrls; for images A, B, C with B matching, the
     * result is 1.
     */
    private int generateImageUrlsForWorkMessage(List<WBNormalMessageAttachmentPO> attachments, String cur_attachment, ArrayList<ImageUrl> imageUrls) {
        int ret = 0;
        if (attachments == null || attachments.isEmpty()) {
            return ret;
        }

        for (int i = 0; i < attachments.size(); i++) {
            WBNormalMessageAttachmentPO temp = attachments.get(i);
            if (temp.getFileType() == FileType.IMAGE) {
                ImageUrl imageUrl = new ImageUrl();

                String previewUrl = temp.getOpen_preview_url();
                String thumbnailUrl = temp.getThumbnail_url();
                String originalUrl = temp.getDownload_url();
                imageUrl.setThumbnailUrl(thumbnailUrl);
                imageUrl.setOriginal_image(temp.isOriginal_image());
                // With a preview URL, the normal view uses it and the full view uses the download
                // URL, falling back to the preview when the download URL is empty. Without one,
                // both use the thumbnail and the image can never be the matched one.
                if (previewUrl != null && !"".equals(previewUrl)) {
                    imageUrl.setNormalUrl(previewUrl);
                    if (previewUrl.equals(cur_attachment)) {
                        ret = i;
                    }
                    if (originalUrl == null || "".equals(originalUrl)) {
                        imageUrl.setOrignalUrl(previewUrl);
                    } else {
                        imageUrl.setOrignalUrl(originalUrl);
                    }
                } else {
                    imageUrl.setNormalUrl(thumbnailUrl);
                    imageUrl.setOrignalUrl(thumbnailUrl);
                }
                imageUrls.add(imageUrl);
            }
        }

        return ret;
    }


    /**
     * Attaches one tap listener to each option row. Radio mode swaps the single selection, and
     * check mode toggles within the maximum; after every tap the vote button is enabled exactly
     * when something is selected.
     */
    private void setOptionClick(final LinearLayout parentView, final boolean isBegin) {
        int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            final int finalI = i;
            final LinearLayout tempView = (LinearLayout) parentView.getChildAt(i);
            tempView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v instanceof ImageView) {
                        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
                        int index = generateImageUrlsForWorkMessage(getImageAttachments(attachments),
                                attachments.get(finalI).getOpen_preview_url(), imageUrls);
                        Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                        intent.putExtra("image_position", index);
                        intent.putExtra("image_urls", imageUrls);
                        mContext.startActivity(intent);
                    }
                    // Before the start a tap only shows a toast and leaves the selection
                    // untouched.
                    if (!isBegin) {
                        WBSysUtils.toast(mContext, mContext.getResources().getString(
                                        R.string.mx_toast_vote_unStart),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // Finds the previous row by using the option's getIndex() as the child
                    // position, so option indices must be zero-based positions in list order; for
                    // example the option with index 2 must be the third row.
                    if (isRadio) {
                        if (currentOptions.size() != 0) {
                            WBVoteOptionPO currentOption = currentOptions.get(0);
                            currentOptions.clear();
                            int lastChoose = currentOption.getIndex();
                            LinearLayout lastView = (LinearLayout) parentView
                                    .getChildAt(lastChoose);
                            ImageView lastBtn = (ImageView) lastView
                                    .findViewById(R.id.mx_vote_option_img_radio);
                            lastBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                                    R.drawable.mx_radio_button_unchecked));
                        }
                        // The tapped row becomes the only selection, and tapping the already
                        // chosen row simply re-checks it.
                        WBVoteOptionPO currentOption = (WBVoteOptionPO) v.getTag();
                        currentOptions.add(currentOption);
                        ImageView currentBtn = (ImageView) v
                                .findViewById(R.id.mx_vote_option_img_radio);
                        currentBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                                R.drawable.mx_radio_button_checked));
                    } else {
                        // Check mode toggles: unchecking is always allowed, and adding is subject
                        // to the maximum.
                        ImageView currentBtn = (ImageView) v
                                .findViewById(R.id.mx_vote_option_img_check);
                        WBVoteOptionPO currentOption = (WBVoteOptionPO) v.getTag();
                        if (currentOptions.contains(currentOption)) {
                            currentOptions.remove(currentOption);
                            currentBtn.setBackgroundDrawable(mContext.getResources().getDrawable(
                                    R.drawable.mx_check_button_unchecked));
                        } else {
                            // For max "2" with two options already chosen, a third tap shows the
                            // limit toast formatted with "2" and adds nothing; "0" or the no-limit
                            // text disables the limit.
                            if (!TextUtils.equals("0", max_option_quantity)
                                    && !TextUtils
                                    .equals(mContext
                                                    .getResources()
                                                    .getString(
                                                            R.string.mx_poll_option_no_limit),
                                            max_option_quantity)
                                    && currentOptions.size() >= Integer
                                    .parseInt(max_option_quantity)) {
                                String message = String.format(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.mx_toast_max_limit_count),
                                        max_option_quantity);
                                WBSysUtils.toast(mContext, message,
                                        Toast.LENGTH_SHORT);

                            } else {
                                currentOptions.add(currentOption);
                                currentBtn
                                        .setBackgroundDrawable(mContext
                                                .getResources()
                                                .getDrawable(
                                                        R.drawable.mx_check_button_checked));
                            }
                        }
                    }
                    // Enabled exactly when the selection is non-empty; the background stays the
                    // same in both cases.
                    if (currentOptions.isEmpty()) {
                        vote_button.setEnabled(false);
                        vote_button
                                .setBackgroundResource(R.drawable.mx_comm_blue_button);
                    } else {
                        vote_button.setEnabled(true);
                        vote_button
                                .setBackgroundResource(R.drawable.mx_comm_blue_button);
                    }
                }
            });
        }
    }

    /**
     * Shows a confirmation dialog whose OK button dismisses and then calls vote(), while cancel
     * only dismisses.
     */
    private void prompt() {
        MXDialog.Builder builder = new MXDialog.Builder(this.mContext);
        builder.setTitle(mContext.getResources().getString(R.string.mx_prompt_info));
        builder.setMessage(R.string.mx_can_not_modify);
        builder.setPositiveButton(R.string.mx_ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        vote();
                    }
                });
        builder.setNegativeButton(R.string.mx_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }


    /**
     * Linear scan using TextUtils.equals; an empty array gives false.
     */
    private boolean ArraysContains(String[] selectedIndex, String index) {
        for (String temp : selectedIndex) {
            if (TextUtils.equals(temp, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order: expired vote, empty selection, then the minimum count, each ending with
     * its own toast; only when all pass is the vote sent.
     */
    public void vote() {

        if (!checkOutDate()) {
            WBSysUtils.toast(mContext, mContext.getResources().getString(
                            R.string.mx_toast_vote_expired),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (currentOptions.size() == 0) {
            WBSysUtils.toast(mContext, mContext.getResources().getString(
                            R.string.mx_toast_vote_select_needed),
                    Toast.LENGTH_SHORT);
            return;
        }

        // For min "2" with one option chosen, 1 >= 2 fails and the min-limit toast names "2"; "0"
        // or the no-limit text accept any non-empty selection.
        if ((TextUtils.equals("0", min_option_quantity) || TextUtils
                .equals(mContext.getResources().getString(R.string.mx_poll_option_no_limit),
                        min_option_quantity))
                || currentOptions.size() >= Integer.parseInt(min_option_quantity)) {
            // The api URL comes from the vote model currently stored on the message, which a
            // previous successful vote may have replaced.
            WBVoteAttachmentPO vote = message.getMessageItemPO().getVoteVO();
            // Joins indices in selection order with a trailing comma: choosing indices 0 then 2
            // sends "0,2,".
            StringBuilder sb = new StringBuilder();
            for (WBVoteOptionPO option : currentOptions) {
                sb.append(option.getIndex());
                sb.append(",");
            }
            // has_voted is the value read in initPlugin, so it reflects the state at the last
            // bind.
            messageService.vote(vote.getApi_url(), sb.toString(), has_voted,
                    new WBViewCallBack(mContext, true, mContext.getResources().getString(
                            R.string.mx_warning_dialog_title), mContext.getResources().getString(
                            R.string.mx_warning_dialog_in_progress)) {

                        @Override
                        public void success(Object data) {
                            super.success(data);
                            String message = null;
                            // Only a WBVoteAttachmentPO reply updates the message and notifies the
                            // listener, which lets the owner redraw with the new counts and
                            // selection.
                            if (data instanceof WBVoteAttachmentPO) {
                                PluginPoll.this.message.getMessageItemPO().setVoteVO((WBVoteAttachmentPO) data);
                                changeListener.messageDataChange(PluginPoll.this.message);
                                message = mContext.getResources().getString(R.string.mx_toast_vote_success);
                            }
                            WBSysUtils.toast(mContext, message, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void failure(MXError error) {
                            // Failure handling is left entirely to WBViewCallBack.
                            super.failure(error);
                        }
                    });

        } else {
            // Reached when the selection is non-empty but smaller than the parsed minimum.
            String message = String.format(mContext.getResources()
                            .getString(R.string.mx_toast_min_limit_count),
                    min_option_quantity);
            WBSysUtils.toast(mContext, message, Toast.LENGTH_SHORT);
        }

    }


}
