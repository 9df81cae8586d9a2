/*
 * Shows an activity invitation dialog where the signed-in user answers yes, no or maybe and sees
 * who gave each answer. onCreate reads the activity attachment from the message, hides the answer
 * buttons once the confirm end time has passed, highlights the user's current answer and builds
 * three collapsible member sections through initGallery. A button click calls setStatus, which
 * sends the answer to the activity's api url. On success it moves the user's id between the three
 * id lists, notifies the change listener with the message and closes the dialog. The member
 * sections act as an accordion: opening one collapses the other two.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.assist.AnimateFirstDisplayListener;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Dialog for one MessagePO, whose message item must carry an activity attachment with responses,
 * since onCreate reads them without null checks.
 */
public class ActionDialog extends Dialog {
    private LinearLayout radio_option;
    private TextView dialog_title;
    Button yes;
    Button no;
    Button uncertainty;

    /**
     * Root views of the three member sections, in the order yes, no, maybe; each holds its own
     * member_list and member_list_status_icon children.
     */
    View view_join_member;
    View view_unjoin_member;
    View view_uncertainty_member;

    /**
     * Member lists and arrow buttons of the three sections, kept as fields so a header click in
     * any section can collapse the other sections and reset their arrows.
     */
    private ScrollView memberList1;
    private ScrollView memberList2;
    private ScrollView memberList3;

    private Button memberListStatus1;
    private Button memberListStatus2;
    private Button memberListStatus3;

    /**
     * Maps each answer to the status string that setStatus sends to the server and to the format
     * string that shows how many members gave that answer.
     */
    enum ActivityStatus {
        JOIN(R.string.mx_join_count, "yes"), UNJOIN(R.string.mx_unjoin_count, "no"), UNCERTAINTY(R.string.mx_uncertainty_count, "maybe");
        String status;
        int stringId;

        ActivityStatus(int stringId, String status) {
            this.status = status;
            this.stringId = stringId;
        }
    }

    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Context mContext;
    MessageChangeListener changeListener;
    MessagePO message;
    /**
     * Response entries for the three answers; setStatus and its callback do nothing unless all
     * three are non-null.
     */
    MessageAttributePO yesAttr;
    MessageAttributePO noAttr;
    MessageAttributePO maybeAttr;
    /**
     * Id of the current identity, compared as a string with the entries of the id lists; stays 0
     * when onCreate returns early for lack of a current user.
     */
    int userId;
    WBMessageService messageService;

    public ActionDialog(Context context, MessageChangeListener changeListener, MessagePO message, int theme) {
        super(context, theme);
        this.mContext = context;
        this.changeListener = changeListener;
        this.message = message;
        messageService = new WBMessageService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_action_dialog);// 设置布局
        this.dialog_title = (TextView) findViewById(R.id.dialog_title);
        radio_option = (LinearLayout) findViewById(R.id.radio_option);
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        uncertainty = (Button) findViewById(R.id.uncertainty);
        view_join_member = findViewById(R.id.gallery_join_member);
        view_unjoin_member = findViewById(R.id.gallery_unjoin_member);
        view_uncertainty_member = findViewById(R.id.gallery_uncertainty_member);
        // Each section layout uses the same child ids, so these lookups go through the section
        // root rather than through the dialog.
        memberList1 = (ScrollView) view_join_member.findViewById(R.id.member_list);
        memberList2 = (ScrollView) view_unjoin_member.findViewById(R.id.member_list);
        memberList3 = (ScrollView) view_uncertainty_member.findViewById(R.id.member_list);

        memberListStatus1 = (Button) view_join_member.findViewById(R.id.member_list_status_icon);
        memberListStatus2 = (Button) view_unjoin_member.findViewById(R.id.member_list_status_icon);
        memberListStatus3 = (Button) view_uncertainty_member.findViewById(R.id.member_list_status_icon);

        ImageView member_status_list_divider = (ImageView) findViewById(R.id.member_status_list_divider);
        member_status_list_divider.setVisibility(View.INVISIBLE);

        ActivityAttachmentPO activityVO = message.getMessageItemPO().getActivityVO();
        String confirm_end_time = activityVO.getConfirm_end_time(mContext);
        long system_date = System.currentTimeMillis();
        // The ISO-8601 end time is first rewritten in the "yyyy-M-d HH:mm:ss" pattern and then
        // turned into milliseconds, so it can be compared with the current clock.
        long end_date = SystemDateUtils.fromDateStringToLong(SystemDateUtils.iso8601ToCustomerDate(confirm_end_time, "yyyy-M-d HH:mm:ss"));
        // Once the deadline has passed, the answer buttons are hidden and the title switches to
        // the expired text; the member sections are still built below.
        if (system_date > end_date) {
            radio_option.setVisibility(View.GONE);

            dialog_title.setText(mContext.getResources().getString(R.string.mx_r_u_sure_join_expired));

        } else {
            radio_option.setVisibility(View.VISIBLE);

            dialog_title.setText(mContext.getResources().getString(R.string.mx_r_u_sure_join));

        }

        ActivityResponsePO responses = activityVO.getResponses();

        yesAttr = responses.getYes();
        noAttr = responses.getNo();
        maybeAttr = responses.getMaybe();

        // Without a signed-in identity the dialog stops here: the buttons get no click listeners
        // and the member sections are not filled.
        if (MXCacheManager.getInstance().getCurrentUser() == null
                || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
            return;
        }
        userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // All three buttons start with the unselected background; the user's existing answer is
        // highlighted further down.
        yes.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_blue_button_unselect));
        no.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_blue_button_unselect));
        uncertainty.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_blue_button_unselect));

        View.OnClickListener yesClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStatus(ActivityStatus.JOIN);
            }
        };

        View.OnClickListener noClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setStatus(ActivityStatus.UNJOIN);

            }
        };

        View.OnClickListener uncertaintyClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setStatus(ActivityStatus.UNCERTAINTY);

            }
        };
        yes.setOnClickListener(yesClickListener);
        no.setOnClickListener(noClickListener);
        uncertainty.setOnClickListener(uncertaintyClickListener);
        // If any response entry is missing, the buttons stay wired but highlighting and the member
        // sections are skipped, and setStatus then returns without sending.
        if (yesAttr == null || noAttr == null || maybeAttr == null) {
            return;
        }
        // The first list that contains the user wins; its button gets the selected background and
        // loses its listener, so the current answer cannot be sent again from that button.
        if (yesAttr.getIds().contains(String.valueOf(userId))) {
            yes.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_blue_button_select));
            yes.setOnClickListener(null);

        } else if (noAttr.getIds().contains(String.valueOf(userId))) {
            no.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_blue_button_select));
            no.setOnClickListener(null);
        } else if (maybeAttr.getIds().contains(String.valueOf(userId))) {
            uncertainty.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_blue_button_select));
            uncertainty.setOnClickListener(null);
        }
        // Only the first non-empty member list is expanded initially
        boolean isContainData = false;
        // For example, with yes empty and no holding two ids, the yes section is built collapsed,
        // no is expanded, and maybe is collapsed even if it has ids.
        if (yesAttr != null && yesAttr.getIds() != null && yesAttr.getIds().size() > 0) {
            initGallery(view_join_member, ActivityStatus.JOIN, yesAttr.getIds(), true);
            isContainData = true;
        } else {
            initGallery(view_join_member, ActivityStatus.JOIN, yesAttr.getIds(), false);
        }

        if (!isContainData && noAttr != null && noAttr.getIds() != null && noAttr.getIds().size() > 0) {
            initGallery(view_unjoin_member, ActivityStatus.UNJOIN, noAttr.getIds(), true);
            isContainData = true;
        } else {
            initGallery(view_unjoin_member, ActivityStatus.UNJOIN, noAttr.getIds(), false);
        }

        if (!isContainData && maybeAttr != null && maybeAttr.getIds() != null && maybeAttr.getIds().size() > 0) {
            initGallery(view_uncertainty_member, ActivityStatus.UNCERTAINTY, maybeAttr.getIds(), true);
        } else {
            initGallery(view_uncertainty_member, ActivityStatus.UNCERTAINTY, maybeAttr.getIds(), false);
        }
    }

    /**
     * Sends the chosen answer to the server. The WBViewCallBack is built with a progress title and
     * message, and the dialog is dismissed on success and on failure alike.
     */
    public void setStatus(final ActivityStatus status) {
        if (yesAttr == null || noAttr == null || maybeAttr == null) {
            return;
        }
        messageService.confirmActivityMessage(message.getMessageItemPO().getActivityVO().getApi_url(), status.status, new WBViewCallBack(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object result) {
                super.success(result);
                // Checked again when the asynchronous result arrives, before any id list is
                // edited.
                if (yesAttr == null || noAttr == null || maybeAttr == null) {
                    return;
                }
                // Adds the user's id to the chosen list and removes it from the other two; the
                // local lists change only after the server reports success.
                switch (status) {
                    case JOIN:
                        yesAttr.getIds().add(String.valueOf(userId));
                        noAttr.getIds().remove(String.valueOf(userId));
                        maybeAttr.getIds().remove(String.valueOf(userId));
                        break;
                    case UNJOIN:
                        noAttr.getIds().add(String.valueOf(userId));
                        yesAttr.getIds().remove(String.valueOf(userId));
                        maybeAttr.getIds().remove(String.valueOf(userId));
                        break;
                    case UNCERTAINTY:
                        maybeAttr.getIds().add(String.valueOf(userId));
                        yesAttr.getIds().remove(String.valueOf(userId));
                        noAttr.getIds().remove(String.valueOf(userId));
                        break;

                }
                // The change listener is told about the message after the lists are edited, and
                // only then does the dialog close.
                ActionDialog.this.changeListener.messageDataChange(ActionDialog.this.message);
                ActionDialog.this.dismiss();

            }

            // On failure the id lists stay unchanged, and the dialog closes after the base
            // callback runs.
            @Override
            public void failure(MXError error) {
                super.failure(error);
                ActionDialog.this.dismiss();

            }

        });
    }

    /**
     * Fills one member section: the header shows the count, the grid shows the ids through
     * MyAdapter, and shownMemberList decides whether the list starts expanded. ids must not be
     * null, since its size is read at once.
     */
    private void initGallery(final View layout, ActivityStatus status, List<String> ids, boolean shownMemberList) {
        // For example, with JOIN and three ids, the JOIN format string is filled with 3.
        String strCount = String.format(mContext.getResources().getString(status.stringId), ids.size());

        TextView member_status = (TextView) layout.findViewById(R.id.member_status);
        RelativeLayout member_status_container = (RelativeLayout) layout.findViewById(R.id.member_status_container);
        final GridView member_head = (GridView) layout.findViewById(R.id.member_head);
        final ScrollView memberList = (ScrollView) layout.findViewById(R.id.member_list);

        // The height cap needs measured child sizes, so it runs after layout rather than when the
        // adapter is set.
        member_head.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // A hidden list is skipped without removing the listener, so the cap is tried
                // again on a later layout pass while the list is visible.
                if (memberList.getVisibility() != View.VISIBLE) {
                    return;
                }

                // Limit the visible list height to four rows
                int columnCount = getColumnCount();
                // Example: a 720 px wide grid with 180 px cells gives 4 columns, so the cap
                // applies beyond 16 members. With 100 px rows and 10 px spacing, the list becomes
                // 100 × 4 + 10 × 5 = 450 px tall, four rows plus five gaps.
                if (member_head.getChildCount() > columnCount * 4) {
                    int space = mContext.getResources().getDimensionPixelOffset(R.dimen.mx_circle_item_action_popup_gridview_spacing);
                    memberList.getLayoutParams().height = member_head.getChildAt(0).getMeasuredHeight() * 4 + space * 5;
                }

                // Removed after the first visible layout, so later layouts do not resize the list
                // again.
                member_head.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            /**
             * 获取报名用户列表，GridView的列数
             */
            private int getColumnCount() {
                // Columns come from dividing the grid width by the first cell's measured width;
                // integer division drops any remainder.
                int childCount = member_head.getChildCount();
                int width = 0, columnCount = 0;
                if (childCount > 0) {
                    width = member_head.getChildAt(0).getMeasuredWidth();
                    if (width > 0) {
                        columnCount = member_head.getWidth() / width;
                    }
                }
                // With no children or a zero cell width the count is 0. If children exist while
                // the count is 0, the caller's four-row check passes and the cap is applied.
                if (columnCount <= 0) {
                    columnCount = 0;
                }
                return columnCount;
            }
        });

        MyAdapter adapter = new MyAdapter(mContext);
        adapter.setIds(ids);
        member_head.setAdapter(adapter);
        if (shownMemberList) {
            memberList.setVisibility(View.VISIBLE);
        } else {
            memberList.setVisibility(View.GONE);
        }

        member_status.setText(strCount);
        // The header click works as an accordion. An open list closes; a closed one first
        // collapses all three sections and resets their arrows, then opens itself with an up
        // arrow.
        member_status_container.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                // The arrow is looked up in this section's own layout, so it is the same button as
                // one of the three arrow fields.
                Button memberListStatus = (Button) layout.findViewById(R.id.member_list_status_icon);
                if (memberList.getVisibility() == View.VISIBLE) {
                    memberList.setVisibility(View.GONE);
                    memberListStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_arrow_down_black));
                } else {
                    memberList1.setVisibility(View.GONE);
                    memberList2.setVisibility(View.GONE);
                    memberList3.setVisibility(View.GONE);
                    memberListStatus1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_arrow_down_black));
                    memberListStatus2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_arrow_down_black));
                    memberListStatus3.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_arrow_down_black));

                    memberListStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_arrow_up_black));
                    memberList.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
