/*
 * Renders the activity part of a circle message. injectPlugin inflates the item layout into the
 * holder's container and caches its child views in fields, and each later initPlugin call rewrites
 * those cached views from the message's activity attachment. injectPlugin must run before
 * initPlugin, because initPlugin dereferences the cached views. Dates arrive as ISO 8601 strings
 * and are reformatted through SystemDateUtils. The current user's identity decides the button
 * label, and a click opens ActionDialog for the same message.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.ActionDialog;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;

public class PluginAction extends Plugin{

    private TextView schedual_time = null;
    private TextView schedual_location = null;
    private TextView schedual_confirm = null;
    private TextView schedual_title = null;
    private LinearLayout schedual_content_layout;
    private LinearLayout action_status_expired;

    private TextView action_response = null;
    private Button answer_button = null;
    private SpannableTextView desc;
    private Context mContext;
    private View sub;
    private ActivityAttachmentPO actionAttachment;

    private MessageChangeListener changeListener;

    public PluginAction(Context context, MessageChangeListener changeListener){
        this.mContext = context;
        this.changeListener = changeListener;

    }
    @Override
    public void injectPlugin(View currentView, RelativeLayout rl) {
        // Inflated with no parent, so the root takes its layout params from the rl.addView call
        // below.
        sub = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_action_item, null);

        schedual_content_layout = (LinearLayout)sub.findViewById(R.id.schedual_content_layout);
        desc = (SpannableTextView)sub.findViewById(R.id.desc);
        schedual_time = (TextView)sub.findViewById(R.id.schedual_time);
        schedual_location = (TextView)sub.findViewById(R.id.schedual_location);
        schedual_confirm = (TextView)sub.findViewById(R.id.schedual_confirm);
        schedual_title= (TextView)sub.findViewById(R.id.schedual_title);
        action_status_expired = (LinearLayout)sub.findViewById(R.id.action_status_expired);
        action_response = (TextView)sub.findViewById(R.id.action_response);
        answer_button = (Button)sub.findViewById(R.id.answer_button);
        rl.addView(sub);

    }

    @Override
    public void initPlugin(final MessagePO msgItem, boolean isloadWebView) {
        // The attachment is kept in a field; without one the method returns before touching any
        // view.
        actionAttachment = msgItem.getMessageItemPO().getActivityVO();
        if(actionAttachment == null){
            return;
        }
        String title = actionAttachment.getTitle();
        //iso8601 format
        String start = actionAttachment.getStart(mContext);
        String end = actionAttachment.getEnd(mContext);
        String confirm_end_time = actionAttachment.getConfirm_end_time(mContext);
        String location = actionAttachment.getLocation(mContext);
        String description = actionAttachment.getDescription(mContext);

        // Start, end and deadline are shown in the month-day-hour-minute format from resources,
        // while the raw ISO strings are kept for the status and deadline checks below.
        String newstart = SystemDateUtils.iso8601ToCustomerDate(start, mContext.getString(R.string.mx_date_format_m_d_h_m));
        String newend = SystemDateUtils.iso8601ToCustomerDate(end, mContext.getString(R.string.mx_date_format_m_d_h_m));
        String newconfirm_end_time = SystemDateUtils.iso8601ToCustomerDate(confirm_end_time, mContext.getString(R.string.mx_date_format_m_d_h_m));

        // The end time is reformatted with the year-to-seconds pattern before ScheduleStatus
        // checks it; only an ACTION_OVERDUE result shows the expired marker, and any other status
        // hides it.
        if(ScheduleStatus.getActionStatus(mContext, SystemDateUtils.iso8601ToCustomerDate(end, mContext.getString(R.string.mx_date_format_y_m_d_h_m_s))) == ScheduleStatus.ACTION_OVERDUE){
            action_status_expired.setVisibility(View.VISIBLE);
        }else{
            action_status_expired.setVisibility(View.GONE);
        }

        // For example, a title of Picnic shows as #Picnic#, and the time line joins the two
        // formatted dates with a tilde.
        schedual_title.setText("#" + title + "#");
        schedual_time.setText(newstart + "~" + newend);
        schedual_location.setText(location);

        // A null, empty or whitespace-only description hides the content block; desc is still
        // given the raw description either way.
        if(description != null && !"".equals(description.trim())){
            schedual_content_layout.setVisibility(View.VISIBLE);


        }else{
            schedual_content_layout.setVisibility(View.GONE);

        }

        desc.setText(description);
        schedual_confirm.setText(mContext.getString(R.string.mx_lable_circle_action_deadline) + newconfirm_end_time);

        ActivityResponsePO responses = msgItem.getMessageItemPO().getActivityVO().getResponses();
        // If there are no responses, the button has no text or listener and no counts are shown,
        // as on a row that was never bound.
        answer_button.setText("");
        answer_button.setOnClickListener(null);
        action_response.setText("");
        if(responses == null){
            return;
        }
        MessageAttributePO yes = responses.getYes();
        MessageAttributePO no  = responses.getNo();
        MessageAttributePO maybe =responses.getMaybe();
        // If a responses object exists but has no yes, no or maybe group, the cleared button and
        // empty count from above stay as they are.
        if(yes == null && no == null && maybe == null){
            return;
        }
        // Defaults to 0 when there is no current user or identity; the id is compared as text, so
        // identity 42 matches an entry "42" in a group's ids.
        int id = 0;
        if( MXCacheManager.getInstance().getCurrentUser() != null && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null){
            id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }

        // Groups are checked yes, then no, then maybe; a match in any of them gives the modify
        // label, and only a user in none of them gets the confirm-now label.
        if(yes != null && yes.getIds().contains(String.valueOf(id))){
            answer_button.setText(mContext.getResources().getString(R.string.mx_modify_selected));
            answer_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
        }else if(no != null && no.getIds().contains(String.valueOf(id))){
            // 不参加
            answer_button.setText(mContext.getResources().getString(R.string.mx_modify_selected));
            answer_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
        }else if(maybe != null && maybe.getIds().contains(String.valueOf(id))){
            answer_button.setText(mContext.getResources().getString(R.string.mx_modify_selected));
            answer_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
        }  else{
            answer_button.setText(mContext.getResources().getString(R.string.mx_confirm_now));
            answer_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
        }


        // After the confirmation deadline the label becomes the result text, overriding the choice
        // above; the deadline is reparsed with pattern yyyy-M-d HH:mm:ss and compared in
        // milliseconds with the current time.
        if(System.currentTimeMillis() > SystemDateUtils.fromDateStringToLong(SystemDateUtils.iso8601ToCustomerDate(confirm_end_time, "yyyy-M-d HH:mm:ss"))){
            answer_button.setText(mContext.getResources().getString(R.string.mx_work_circle_action_status_result));
            answer_button.setBackgroundResource(R.drawable.mx_comm_blue_button);
        }
        // The listener is attached only once at least one response group exists; the dialog gets
        // the message and change listener and is cancelled by a touch outside it.
        answer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                ActionDialog dialog = new ActionDialog(mContext, changeListener, msgItem,R.style.mx_common_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // The counts fill the format in yes, maybe, no order. For example, 3 yes, 1 maybe and 2 no
        // give 3, 1, 2. A missing group counts as 0.
        action_response.setText(String.format(mContext.getString(R.string.mx_work_circle_action_response), yes == null ? 0 : yes.getIds().size(), maybe == null ? 0 : maybe.getIds().size(), no == null ? 0 : no.getIds().size()));


    }

}
