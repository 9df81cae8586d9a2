/*
 * Lets the user report a circle message, using a reason picked from a list the server supplies.
 * onCreate reads the message from the intent, shows its sender and a summary that is cut to three
 * lines, loads the reasons into a grid, and the post button becomes active once a reason is
 * chosen. selectedReason holds the chosen reason's type, with -999 meaning none, and the grid
 * adapter, the button colour and the post handler all read it. After a successful post the
 * activity finishes with RESULT_OK and returns the message, marked as reported, to its caller.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.AnnouceAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ErrorReasonPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageErrorPostActivity extends BaseActivity implements
        SpannableTextView.OnLayoutListener {

    /**
     * Intent extra key under which the caller passes the MessagePO; onCreate needs it to be
     * present.
     */
    public static final String MESSAGE_KEY = "message_key";

    private GridView reasonGridView;

    private MessagePO currentMessage = null;

    private ImageButton leftButton;
    private TextView titleName;
    private TextView messageSender;
    private SpannableTextView messageContent;
    private Button postErrorBtn;

    /**
     * Replaced as a whole by getPostItem; the adapter reads this field on every call, so the new
     * list shows after notifyDataSetChanged.
     */
    private List<ErrorReasonPO> reasonPOList = new ArrayList<ErrorReasonPO>();
    private ReasonAdapter adapter;

    /**
     * Type of the chosen reason, not its grid position; -999 means none chosen, which leaves the
     * post button inert and greyed.
     */
    private int selectedReason = -999;

    /**
     * Stays 0 (RESULT_CANCELED) until a post succeeds; handleBackKey sets a result only when it is
     * RESULT_OK.
     */
    private int resultCode = 0;

    /**
     * Summary text without the sender prefix; onLayouted shortens it in place.
     */
    private String content = "";

    /**
     * Coloured sender prefix, kept apart from content so truncation never cuts into it.
     */
    private String htmlString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_message_error_post);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleName = (TextView) findViewById(R.id.title_name);

        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
        titleName.setText(R.string.mx_work_circle_comment_error);
        messageSender = (TextView) findViewById(R.id.mx_message_error_name);
        messageContent = (SpannableTextView) findViewById(R.id.mx_message_error_content);
        reasonGridView = (GridView) findViewById(R.id.mx_message_error_reason);
        postErrorBtn = (Button) findViewById(R.id.post_error_btn);
        currentMessage = (MessagePO) getIntent().getSerializableExtra(
                MESSAGE_KEY);

        // Builds the prefix plus the cached sender's name and colours the span from the end of the
        // prefix to the end of that name. The offsets are measured in senderName and applied to
        // the formatted string; for example, a 4-character prefix and a 3-character name colour
        // characters 4 to 7.
        String senderName = getString(R.string.mx_work_circle_comment_error);
        int senderLength = senderName.length();
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, currentMessage.getMessageItemPO().getSender_id());
        if (cachePerson != null) {
            senderName = senderName + cachePerson.getName();
            senderLength = senderName.length();
        }
        SpannableString colorLengthStr = new SpannableString(getResources().getString(R.string.mx_work_circle_comment_error_senderName, senderName));
        colorLengthStr.setSpan(new ForegroundColorSpan(Color.parseColor("#1a85fe")), getString(R.string.mx_work_circle_comment_error).length(), senderLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageSender.setText(colorLengthStr);

        // An empty name is passed when the sender is not in the person cache.
        handleContent(cachePerson != null ? cachePerson.getName() : "");

        adapter = new ReasonAdapter();
        reasonGridView.setAdapter(adapter);

        // Reasons load asynchronously; the grid starts empty and fills when the call succeeds.
        getPostItem();

        reasonGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Placeholder cells only pad the grid and cannot be chosen.
                        if (reasonPOList.get(position).isPlaceHolder()) {
                            return;
                        }
                        selectedReason = reasonPOList.get(position).getType();
                        adapter.notifyDataSetChanged();
                        refreshPostBtn();
                    }
                });

        // Greys the button before any selection has been made.
        refreshPostBtn();

        postErrorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedReason == -999) {
                    return;
                }
                postErrorReason();
            }
        });
        messageContent.setOnLayoutListener(this);
    }

    private void handleContent(String senderName) {
        // The colon after the name is a full-width character.
        htmlString = "<font color=\"#1a85fe\">" + senderName + "：</font>";
        WBTextBodyPO bodyPO = currentMessage.getMessageItemPO().getBody();
        if (bodyPO != null && !TextUtils.isEmpty(bodyPO.getRich())) {
            content = content + bodyPO.getRich();
        }
        WBVoteAttachmentPO voteAttachment = currentMessage.getMessageItemPO().getVoteVO();
        WBTaskAttachmentPO taskAttachment = currentMessage.getMessageItemPO().getTaskVO();
        ActivityAttachmentPO activityAttachment = currentMessage.getMessageItemPO().getActivityVO();
        AnnouceAttachmentPO announcementAttachment = currentMessage.getMessageItemPO().getAnnouceVO();
        // Each of these four assignments replaces content instead of appending, so the body text
        // is dropped, and when several are set the last non-null one wins, in the order
        // announcement, activity, task, vote.
        if (voteAttachment != null) {
            content = "[" + getResources().getString(R.string.mx_vote) + "]" + voteAttachment.getTitle();
        }

        if (taskAttachment != null) {
            content = "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_task) + "]" + taskAttachment.getTitle();
        }

        if (activityAttachment != null) {
            content = "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_activity) + "]" + activityAttachment.getTitle();
        }

        if (announcementAttachment != null) {
            content = "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_Annoucement) + "]" + announcementAttachment.getTitle();
        }

        // A shared graph and each attachment only append a bracketed tag. Example: a vote titled
        // Lunch with one image and one other file gives the vote tag, Lunch, the picture tag and
        // the attachment tag, in that order.
        if (currentMessage.getMessageItemPO().getGraphVO() != null) {

            content = content + "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_share) + "]";

        }

        // One tag per attachment, chosen by file type: image, video, or anything else as a generic
        // attachment.
        ArrayList<WBNormalMessageAttachmentPO> attachments = currentMessage.getMessageItemPO().getAttachments();
        if (attachments.size() != 0) {
            for (WBNormalMessageAttachmentPO attachmentPO : attachments) {

                if (attachmentPO.getFileType() == FileType.IMAGE) {
                    content = content + "[" + getResources().getString(R.string.mx_app_panel_item_picture) + "]";

                } else if (attachmentPO.getFileType() == FileType.VIDEO) {
                    content = content + "[" + getResources().getString(R.string.mx_app_panel_item_video) + "]";
                } else {
                    content = content + "[" + getResources().getString(R.string.mx_work_circle_comment_error_type_attachment) + "]";

                }
            }
        }
        messageContent.setRichText(htmlString + content);
    }

    private void getPostItem() {
        WBMessageService messageService = new WBMessageService();
        messageService.getErrorReasons(new WBViewCallBack(
                MessageErrorPostActivity.this) {
            @Override
            public void success(Object respObj) {
                super.success(respObj);

                if (respObj != null) {
                    // The response list replaces the local one; a null response leaves the current
                    // list in place.
                    reasonPOList = (List<ErrorReasonPO>) respObj;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });

    }

    private void postErrorReason() {
        WBMessageService messageService = new WBMessageService();
        messageService.postErrorReason(currentMessage.getMessageItemPO()
                .getId(), selectedReason, new WBViewCallBack(
                MessageErrorPostActivity.this) {

            @Override
            public void success(Object respObj) {
                super.success(respObj);
                // Reports a click event with an empty parameter map, then sets RESULT_OK before
                // handleBackKey so the caller receives the updated message.
                HashMap<String, Object> param = new HashMap<String, Object>();
                MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_report", param);

                resultCode = Activity.RESULT_OK;
                WBSysUtils.toast(MessageErrorPostActivity.this, getResources()
                        .getString(R.string.mx_work_circle_comment_error_post_success), Toast.LENGTH_SHORT);
                handleBackKey();
            }

            @Override
            public void failure(MXError error) {
                // A failure only runs the base handling; the screen stays open so the user can
                // post again.
                super.failure(error);
            }
        });

    }

    /**
     * Grid adapter over reasonPOList; each cell is a radio image and a label.
     */
    class ReasonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reasonPOList.size();
        }

        @Override
        public Object getItem(int position) {
            return reasonPOList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call; convertView is not reused.
            View v = View.inflate(MessageErrorPostActivity.this,
                    R.layout.mx_message_error_reason, null);

            ImageView mx_vote_option_img_radio = (ImageView) v
                    .findViewById(R.id.mx_vote_option_img_radio);
            ImageView mx_vote_option_img_check = (ImageView) v
                    .findViewById(R.id.mx_vote_option_img_check);
            TextView mx_vote_option_text = (TextView) v
                    .findViewById(R.id.mx_vote_option_text);

            mx_vote_option_img_radio.setVisibility(View.VISIBLE);
            mx_vote_option_img_check.setVisibility(View.GONE);
            mx_vote_option_text.setText(reasonPOList.get(position).getContent());

            // Compares by type, which is what the click listener stores.
            if (selectedReason == reasonPOList.get(position).getType()) {
                mx_vote_option_img_radio
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_radio_button_checked));
            } else {
                mx_vote_option_img_radio
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_radio_button_unchecked));
            }

            // Placeholders render as empty cells.
            if (reasonPOList.get(position).isPlaceHolder()) {
                mx_vote_option_img_radio.setVisibility(View.GONE);
                mx_vote_option_text.setVisibility(View.GONE);

            } else {
                mx_vote_option_img_radio.setVisibility(View.VISIBLE);
                mx_vote_option_text.setVisibility(View.VISIBLE);
            }

            return v;
        }

    }

    @Override
    public void onLayouted(TextView view) {
        // Shrinks the summary until it fits in three lines. Above eight lines it halves the text;
        // otherwise it cuts the last four characters and adds the ellipsis again, so after the
        // first cut each pass removes the old ellipsis plus one character. Example: 100 characters
        // on ten lines become 53; if that takes four to eight lines, the next passes give 52, 51
        // and so on.
        while (messageContent.getLineCount() > 3) {
            if (messageContent.getLineCount() > 8) {
                content = content.substring(0, content.length() / 2);
                content = content + "...";
                messageContent.setRichText(htmlString + content);
            } else {
                content = content.substring(0, content.length() - 4);
                content = content + "...";
                messageContent.setRichText(htmlString + content);
            }
        }
        // Unregistered so that later layouts do not shorten the text again.
        messageContent.removeOnLayoutListener(this);
    }

    private void refreshPostBtn() {
        // Only the text colour shows the state; clicks are blocked by the -999 check in the click
        // listener.
        if (selectedReason == -999) {
            postErrorBtn.setTextColor(getResources().getColor(R.color.mx_app_add_confirm_disable));
        } else {
            postErrorBtn.setTextColor(getResources().getColor(R.color.mx_white));
        }
    }

    private boolean handleBackKey() {
        // Without a successful post the activity finishes with no result set, which the caller
        // sees as cancelled.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            if (currentMessage != null) {
                // Marks the message state 1 and swaps its body, if any, for the reported-text
                // string. The message is returned under the "message" extra.
                currentMessage.getMessageItemPO().setState(1);
                if (currentMessage.getMessageItemPO().getBody() != null) {
                    currentMessage.getMessageItemPO().getBody().setRich(getResources().getString(R.string.mx_work_circle_comment_error_text));
                }
                intent.putExtra("message", currentMessage);
            }
            setResult(resultCode, intent);
        }
        finish();
        return true;
    }
}
