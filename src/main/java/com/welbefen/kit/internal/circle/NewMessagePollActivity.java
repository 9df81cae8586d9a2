/*
 * Builds the poll variant of the new-message screen by inflating a poll form into the inherited
 * plugin container and collecting a theme, an ordered list of options, single or multiple choice
 * with upper and lower pick limits, two yes/no voting flags, and start and stop times. Options are
 * added and edited through NewMessagePollItemActivity, and the results are written back into
 * pollOptions. commit validates the form and calls uploadAttach(false). The uploadAttachSuccess
 * override then sends everything through service.createVoteMessage. The picked dates are kept
 * twice: once as picker text for validation, and once as ISO 8601 text for sending.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.cal.CalendarDialog;
import com.welbefen.kit.internal.common.view.cal.CalendarDialogListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewMessagePollActivity extends NewMessageActivity {

    /**
     * Request codes that onActivityResult uses to tell an option that was just added from an
     * existing option that was edited.
     */
    private final static int              ADD_POLL_ITEM=19991;
    private final static int              UPDATE_POLL_ITEM=19992;

    private TextView poll_confirm;
    private TextView poll_start_time;

    private RelativeLayout poll_start_time_layout;
    private RelativeLayout poll_allow_look_result_layout;
    private RelativeLayout poll_allow_change_layout;
    private TextView poll_allow_change;
    private TextView poll_allow_look_result;
    private RelativeLayout click_add;
    private LinearLayout poll_layout;
    private EditText poll_theme;

    /**
     * The option list that is sent. After each refreshOptionsLayout, poll_layout holds one row per
     * entry, so the child-count checks in selectPollType and in the limit pickers match the size
     * of this list.
     */
    private List<WBVoteOptionPO> pollOptions=new ArrayList<WBVoteOptionPO>();

    /**
     * Picker text precise to the minute. The checks append ":00" or ":59" before parsing it with
     * mx_date_format_y_m_d_h_m_s.
     */
    private String poll_confirm_date;
    private String poll_start_date;

    /**
     * ISO 8601 forms passed to createVoteMessage. They are set only when a picked date passes its
     * check, or, for the start time, defaulted to now in commit.
     */
    private String iso8601_poll_confirm_date;
    private String iso8601_poll_start_date;

    private final static String POLL_TYPE_RADIO="radio";
    private final static String POLL_TYPE_SELECT="select";
    /**
     * Compared only against POLL_TYPE_SELECT. Any other value behaves as single choice.
     */
    private        String POLL_TYPE=POLL_TYPE_RADIO;

    private boolean POLL_ALLOW_CHANGE=true;              //投票过程中是否可以改变投票结果
    private boolean POLL_ALLOW_LOOK_RESULT=true;         //投票过程中是否可以看到实时结果
    /**
     * A value of 0 is sent to the service as "0", meaning no limit. Single choice forces both
     * limits back to 1.
     */
    private int POLL_MOST_SELECT=1;                      // 多选情况下项目最多可以选择几项  0代表无限制
    private int POLL_LEAST_SELECT=1;                     // 多选情况下项目最少可以选择几项  0代表无限制

    private RelativeLayout poll_type_parent;
    private RelativeLayout poll_most_layout;
    private RelativeLayout poll_least_layout;
    private TextView poll_type;
    private TextView poll_most;
    private TextView poll_least;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // titeName, leftButton, rightButton, baseView and new_message_bottombar are inherited.
        // They are used here only after super.onCreate has run.
        titeName.setText(title);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_send);

        // The inherited layout reserves this container for the poll-specific form.
        RelativeLayout pluginLayout=(RelativeLayout)baseView.findViewById(R.id.plugin);

        View pollView = LayoutInflater.from(NewMessagePollActivity.this).
                inflate(R.layout.mx_new_message_sub_poll, null);

        pluginLayout.addView(pollView);

        poll_layout=(LinearLayout)pollView.findViewById(R.id.poll_layout);

        poll_theme=(EditText)pollView.findViewById(R.id.poll_theme);

        //点击添加选项按钮监听
        click_add=(RelativeLayout)pollView.findViewById(R.id.click_add);
        click_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newMessagePollItem = new Intent(NewMessagePollActivity.this, NewMessagePollItemActivity.class);
                startActivityForResult(newMessagePollItem, ADD_POLL_ITEM);
            }
        });

        poll_type_parent      =(RelativeLayout)pollView.findViewById(R.id.poll_type_parent);
        poll_type             =(TextView)pollView.findViewById(R.id.poll_type);
        poll_most_layout      =(RelativeLayout)pollView.findViewById(R.id.poll_most_layout);
        poll_most             =(TextView)pollView.findViewById(R.id.poll_most);
        poll_least_layout     =(RelativeLayout)pollView.findViewById(R.id.poll_least_layout);
        poll_least            =(TextView)pollView.findViewById(R.id.poll_least);

        // The initial state matches the field defaults: single choice with limits 1 and 1. The
        // limit rows stay hidden until multiple choice is picked.
        poll_type.setText(R.string.mx_poll_the_radio);
        poll_most_layout.setVisibility(View.GONE);
        poll_least_layout.setVisibility(View.GONE);
        poll_type_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPollType();
            }
        });

        poll_most_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostSelectOption();
            }
        });

        poll_least_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leastSelectOption();
            }
        });

        poll_allow_change_layout=(RelativeLayout)pollView.findViewById(R.id.poll_allow_change_layout);
        poll_allow_change=(TextView)pollView.findViewById(R.id.poll_allow_change);
        poll_allow_change.setText(R.string.mx_poll_is_allow_change);
        poll_allow_change_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllowChange();
            }
        });

        poll_allow_look_result_layout=(RelativeLayout)pollView.findViewById(R.id.poll_allow_look_result_layout);
        poll_allow_look_result=(TextView)pollView.findViewById(R.id.poll_allow_look_result);
        poll_allow_look_result.setText(R.string.mx_poll_is_allow_change);
        poll_allow_look_result_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllowLookResult();
            }
        });

        poll_start_time_layout=(RelativeLayout)pollView.findViewById(R.id.poll_start_time_layout);
        poll_start_time=(TextView)pollView.findViewById(R.id.poll_start_time);
        poll_start_time.setText(R.string.mx_poll_default_start_time);
        poll_start_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen start text, which is null before the first
                // pick. The chosen text is stored before it is checked. If the check fails, the
                // label goes back to the default wording, but iso8601_poll_start_date keeps its
                // earlier value.
                CalendarDialog calendarDialog = new CalendarDialog(NewMessagePollActivity.this, R.style.mx_common_dialog, getResources().getString(R.string.mx_dialog_title_select_start_time), poll_start_date, new CalendarDialogListener() {
                    @Override
                    public void selectedDate(String date) {
                        poll_start_date = date;
                        if (checkStartDate()) {
                            poll_start_time.setText(poll_start_date);
                            iso8601_poll_start_date = SystemDateUtils.dateStringToiso8601(getString(R.string.mx_date_format_y_m_d_h_m_s), date + ":00");
                        } else {
                            poll_start_time.setText(R.string.mx_poll_default_start_time);
                        }
                    }
                });
                calendarDialog.show();
            }
        });

        RelativeLayout poll_confirm_item=(RelativeLayout)pollView.findViewById(R.id.poll_confirm_item);
        poll_confirm=(TextView)poll_confirm_item.findViewById(R.id.poll_confirm);
        poll_confirm_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the stop time, except that a rejected pick leaves the label and
                // iso8601_poll_confirm_date unchanged while poll_confirm_date already holds the
                // new text.
                CalendarDialog calendarDialog = new CalendarDialog(NewMessagePollActivity.this, R.style.mx_common_dialog, getResources().getString(R.string.mx_dialog_title_select_stop_time), poll_confirm_date, new CalendarDialogListener() {
                    @Override
                    public void selectedDate(String date) {
                        poll_confirm_date = date;
                        if (checkEndDate()) {
                            poll_confirm.setText(poll_confirm_date);
                            iso8601_poll_confirm_date = SystemDateUtils.dateStringToiso8601(getString(R.string.mx_date_format_y_m_d_h_m_s), date + ":00");
                        }
                    }
                });
                calendarDialog.show();
            }
        });

        new_message_bottombar.hideAtButton();

    }

    @Override
    public void commit() {
        // The checks stop at the first failure and show one toast. Nothing is uploaded until the
        // theme, at least two options and a stop time are all present.
        String poll_theme_str=poll_theme.getText().toString();
        if(poll_theme_str==null || poll_theme_str.trim().length()==0){
            WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_toast_vote_input_subject), Toast.LENGTH_SHORT);
            return;
        }
        if (pollOptions.size() < 2) {
            WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
            return;
        }
        if(iso8601_poll_confirm_date==null || iso8601_poll_confirm_date.trim().length()==0){
            WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_toast_vote_stop_time_needed), Toast.LENGTH_SHORT);
            return;
        }

        // With no start picked, the poll starts now. The value comes from dateLongToiso8601M
        // applied to the current time in milliseconds.
        if(iso8601_poll_start_date==null || iso8601_poll_start_date.trim().length()==0){
            iso8601_poll_start_date= SystemDateUtils.dateLongToiso8601M(System.currentTimeMillis());
        }

        // Both dates are checked again because time may have passed since they were picked. A
        // start that was valid when chosen can fall into the past before sending.
        if(!checkStartDate()){
            return;
        }

        if(!checkEndDate()){
            return;
        }

        //如果有附件就先上传附件
        uploadAttach(false);
    }

    /**
     * Returns false and shows a toast if the stop minute has already ended or lies before the
     * start minute. A ParseException is only printed, and the method then returns true. Because
     * ":59" is appended to the stop and ":00" to the start, a stop in the same minute as the start
     * passes. For example, a start of 10:30:00 and a stop of 10:30:59 are not out of order, and a
     * stop of 10:30 picked at 10:30:20 still counts as in the future.
     */
    private boolean checkEndDate() {
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m_s));
        try {
            //比较投票截至日期是否在今天以前,投票截至日期不能在今天以前
            if(simpleDateFormat.parse(poll_confirm_date+":59").before(new Date(System.currentTimeMillis()))){
                WBSysUtils.toast(NewMessagePollActivity.this,getResources().getString(R.string.mx_toast_vote_stop_should_not_early_than_today),Toast.LENGTH_SHORT);
                return false;
            }

            //比较投票截至日期和投票开始日期，截至日期不能在开始日期以前
            if(poll_start_date!="" && poll_start_date!=null && simpleDateFormat.parse(poll_confirm_date+":59").before(simpleDateFormat.parse(poll_start_date+":00"))){
                WBSysUtils.toast(NewMessagePollActivity.this,getResources().getString(R.string.mx_toast_vote_stop_should_not_early_than_vote_start),Toast.LENGTH_SHORT);
                return false;
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The start is compared at the top of its minute. So a start in the current minute fails: a
     * start of 10:30:00 checked at 10:30:20 is rejected, and the earliest accepted start is the
     * next minute. A ParseException is swallowed, and the check returns true.
     */
    private boolean checkStartDate() {
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m_s));
        try {
            //比较投票开始日期是否在今天以前  投票开始日期不能在今天以前
            if(simpleDateFormat.parse(poll_start_date+":00").before(new Date(System.currentTimeMillis()))){
                WBSysUtils.toast(NewMessagePollActivity.this,getResources().getString(R.string.mx_toast_vote_start_should_not_early_than_today),Toast.LENGTH_SHORT);
                return false;
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rebuilds every option row from scratch. Each row captures its own item and index, so after
     * any change the list is redrawn to keep the numbering and the captured indices in line with
     * the list. Both callers shown pass pollOptions.
     */
    public void refreshOptionsLayout(final List<WBVoteOptionPO> options) {
        poll_layout.removeAllViews();
        for (int i = 0; i < options.size(); i++) {

            final WBVoteOptionPO pollItemPO=options.get(i);
            final View optionItemView=LayoutInflater.from(NewMessagePollActivity.this).
                    inflate(R.layout.mx_new_message_poll_option_item, null);
            final TextView optionContentView=(TextView)optionItemView.findViewById(R.id.poll_option_item_content);
            final int index=i;
            // The label is numbered from 1, so the third item shows as "3." followed by its name.
            optionContentView.setText((i + 1) + "." + pollItemPO.getName());

            //长按删除选项
            optionItemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Resources resources = getResources();
                    WBSysUtils.showSystemDialog(NewMessagePollActivity.this,
                            resources.getString(R.string.mx_system_tip),
                            resources.getString(R.string.mx_ask_delete_poll_option),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The removal goes by object, not by the captured index. This
                                    // removes the right entry even if indices have shifted since
                                    // this row was built.
                                    options.remove(pollItemPO);
                                    poll_layout.removeView(optionItemView);
                                    //如果是多选，项目被删除后项目多选限制清零
                                    if (TextUtils.equals(POLL_TYPE, POLL_TYPE_SELECT)) {
                                        poll_most.setText(R.string.mx_poll_option_no_limit);
                                        poll_least.setText(R.string.mx_poll_option_no_limit);
                                        POLL_MOST_SELECT = 0;
                                        POLL_LEAST_SELECT = 0;
                                    }
                                    // Redrawing renumbers the remaining rows and refreshes their
                                    // captured indices for later edits.
                                    refreshOptionsLayout(options);
                                }
                            }, null, true);
                    return true;
                }
            });
            //修改选项
            optionItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen gets the item and its position. The position comes back as
                    // "pollItemIndex" and decides where UPDATE_POLL_ITEM writes the result.
                    Intent newMessagePollItem = new Intent(NewMessagePollActivity.this, NewMessagePollItemActivity.class);
                    newMessagePollItem.putExtra("pollItemPO", pollItemPO);
                    newMessagePollItem.putExtra("pollItemIndex", index);
                    startActivityForResult(newMessagePollItem, UPDATE_POLL_ITEM);
                }
            });
            //往布局里添加一项
            poll_layout.addView(optionItemView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything. If the user backs out of the item screen, the list
        // stays as it was.
        switch(requestCode){
            case ADD_POLL_ITEM:
                //添加投票项目用户点击了完成按钮会执行此方法
                if (resultCode == RESULT_OK) {
                    //输入完项目信息点击确定按钮后添加到投票项目列表
                    WBVoteOptionPO voteOptionPO = (WBVoteOptionPO) data.getSerializableExtra("pollItemPO");
                    pollOptions.add(voteOptionPO);
                    refreshOptionsLayout(pollOptions);
                }
                break;
            case UPDATE_POLL_ITEM:
                //更新投票项目用户点击了完成按钮会执行此方法
                if(resultCode==RESULT_OK){
                    //获得用户添加的项目的信息并更新UI
                    WBVoteOptionPO voteOptionPO=(WBVoteOptionPO)data.getSerializableExtra("pollItemPO");
                    int index=data.getIntExtra("pollItemIndex", 0);
                    // Removing and then inserting at the same index keeps the edited option in its
                    // place. If "pollItemIndex" is missing, the index defaults to 0 and the first
                    // option is replaced.
                    pollOptions.remove(index);
                    pollOptions.add(index, voteOptionPO);
                    refreshOptionsLayout(pollOptions);
                }
                break;
        }
    }

    @Override
    public void uploadAttachSuccess(ArrayList<String> arrayList) {
        super.uploadAttachSuccess(arrayList);
        // Taken before the request so that the success handler can report how long the send took.
        final long beforeTime=System.currentTimeMillis();
        ArrayList<String> select_options=new ArrayList<String>();
        // Only the option names are sent. Their order in pollOptions becomes the order in the
        // poll.
        for(WBVoteOptionPO voteOptionPO:pollOptions){
            select_options.add(voteOptionPO.getName());
        }

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        String poll_theme_str=poll_theme.getText().toString();

        int group_id;
        // The group the user picked is used only when this screen asks for a group and one was
        // actually chosen. Otherwise the inherited defaultGroupID is used.
        if(isNeedGroupSelected && selectedGroup!=null){
            group_id=selectedGroup.getId();

        }else{
            group_id=defaultGroupID;
        }

        // arrayList is the attachment list handed in by the upload step. The limits are sent as
        // text, so for example multiple choice with no limit sends "0" and "0".
        service.createVoteMessage(NewMessagePollActivity.this, group_id, user.getCurrentIdentity().getName(), poll_theme_str, select_options,
                POLL_MOST_SELECT + "", POLL_LEAST_SELECT + "", POLL_ALLOW_CHANGE, POLL_ALLOW_LOOK_RESULT,
                iso8601_poll_start_date, iso8601_poll_confirm_date, arrayList, selectedTopics,
                new WBViewCallBack(NewMessagePollActivity.this,true,getResources().getString(R.string.mx_warning_dialog_title),getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object obj) {
                        // The duration event "mx_circles_poll_send" measures the time from the
                        // start of this method to the reply, using msecDiffer.
                        long afterTime=System.currentTimeMillis();
                        HashMap<String, String> tmpMap = new HashMap<String, String>();
                        MXKit.getInstance().callBackCountDurationEvent(this.context, "mx_circles_poll_send",  tmpMap, SystemDateUtils.msecDiffer(afterTime, beforeTime));
                        WBSysUtils.toast(NewMessagePollActivity.this, R.string.mx_message_create_complete_toast_poll, Toast.LENGTH_SHORT);
                        storeSelectedGroup();
                        Intent intent = new Intent();
                        // The reply is treated as a list. Its first element is handed back to the
                        // calling activity as "messagePO" before this screen finishes.
                        intent.putExtra("messagePO", (Serializable) ((ArrayList) obj).get(0));
                        setResult(Activity.RESULT_OK, intent);
                        NewMessagePollActivity.this.finish();
                        updateFileComplete();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
    }

    /**
     * Switching the type needs at least two option rows. Either choice overwrites both limits:
     * single choice sets 1 and 1 and hides the limit rows, while multiple choice sets 0 and 0 (no
     * limit) and shows them.
     */
    private void selectPollType(){

        if(poll_layout.getChildCount()<2){
            WBSysUtils.toast(NewMessagePollActivity.this,getResources().getString(R.string.mx_toast_vote_two_item_at_lest),Toast.LENGTH_SHORT);
            return;
        }

        MXDialog.Builder builder=new MXDialog.Builder(NewMessagePollActivity.this);
        builder.setTitle(R.string.mx_poll_type);
        builder.setItems(new String[]{getResources().getString(R.string.mx_poll_the_radio),getResources().getString(R.string.mx_poll_multi_select)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            POLL_TYPE=POLL_TYPE_RADIO;
                            poll_type.setText(R.string.mx_poll_the_radio);
                            poll_most_layout.setVisibility(View.GONE);
                            poll_least_layout.setVisibility(View.GONE);
                            POLL_MOST_SELECT=1;//单选  限制不  能选  多个
                            POLL_LEAST_SELECT=1;
                        }else{
                            POLL_TYPE=POLL_TYPE_SELECT;
                            poll_type.setText(R.string.mx_poll_multi_select);
                            poll_most_layout.setVisibility(View.VISIBLE);
                            poll_least_layout.setVisibility(View.VISIBLE);
                            poll_most.setText(R.string.mx_poll_option_no_limit);
                            poll_least.setText(R.string.mx_poll_option_no_limit);
                            POLL_MOST_SELECT=0;//多选最多和最少限制从0开始，代表没有限制
                            POLL_LEAST_SELECT=0;//多选最多和最少限制从0开始，代表没有限制
                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    /**
     * Item 0 allows changing a vote and any other item forbids it. The flag is sent with the poll.
     */
    private void selectAllowChange(){
        MXDialog.Builder builder=new MXDialog.Builder(NewMessagePollActivity.this);
        builder.setTitle(R.string.mx_poll_allow_change);
        builder.setItems(new String[]{getResources().getString(R.string.mx_poll_is_allow_change),getResources().getString(R.string.mx_poll_not_allow_change)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(which==0){
                            POLL_ALLOW_CHANGE=true;
                            poll_allow_change.setText(R.string.mx_poll_is_allow_change);
                        }else{
                            POLL_ALLOW_CHANGE=false;
                            poll_allow_change.setText(R.string.mx_poll_not_allow_change);
                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    /**
     * Item 0 lets voters see live results and any other item hides them. The flag is sent with the
     * poll.
     */
    private void selectAllowLookResult(){
        MXDialog.Builder builder=new MXDialog.Builder(NewMessagePollActivity.this);
        builder.setTitle(R.string.mx_poll_allow_look_result);
        builder.setItems(new String[]{getResources().getString(R.string.mx_poll_is_allow_change),getResources().getString(R.string.mx_poll_not_allow_change)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            POLL_ALLOW_LOOK_RESULT=true;
                            poll_allow_look_result.setText(R.string.mx_poll_is_allow_change);
                        }else{
                            POLL_ALLOW_LOOK_RESULT=false;
                            poll_allow_look_result.setText(R.string.mx_poll_not_allow_change);
                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    /**
     * Offers "no limit" plus every upper limit from the current lower limit up to the number of
     * options. For example, with 4 options and a lower limit of 2 the list is no limit, 2, 3, 4.
     * With a lower limit of 0 it is 1 to 4. Outside multiple choice the method returns without
     * showing anything.
     */
    private void mostSelectOption(){
        List<String> options=new ArrayList<String>();
        options.add(getResources().getString(R.string.mx_poll_option_no_limit));
        if(TextUtils.equals(POLL_TYPE,POLL_TYPE_SELECT)){
            int count=poll_layout.getChildCount();//所有选项的数量
            if(count<2){
                WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
                return;
            }
            //最多选择选项数量不能少于最少选择选项数量
            //能选   选项  （从最少选项不为无穷值开始的数字  到投票选项选项的总数）
            for(int i=1;i<=count;i++){

                if(POLL_LEAST_SELECT==0 ? i>=0 : i>=POLL_LEAST_SELECT) {
                    options.add("" + i);
                }
            }

            customSelectOption(options,0);
        }
    }

    /**
     * Offers "no limit" plus every lower limit from 1 up to the current upper limit or the option
     * count, whichever applies. For example, with 4 options and an upper limit of 3 the list is no
     * limit, 1, 2, 3. With an upper limit of 0 it runs to 4.
     */
    private void leastSelectOption(){
        List<String> options=new ArrayList<String>();
        options.add(getResources().getString(R.string.mx_poll_option_no_limit));
        if(TextUtils.equals(POLL_TYPE,POLL_TYPE_SELECT)){
            int count=poll_layout.getChildCount();//所有选项的数量
            if(count<2){
                WBSysUtils.toast(NewMessagePollActivity.this,getResources().getString(R.string.mx_toast_vote_two_item_at_lest),Toast.LENGTH_SHORT);
                return;
            }
            //最少选择选项数量不能多余最多选择选项数量
            //能选   选项  （从1到选项最多选无穷数种情况除外的数）
            for(int i=1;i<=count;i++){

                if(POLL_MOST_SELECT==0 ? i<=count : i<=POLL_MOST_SELECT){
                    options.add("" + i);
                }
            }
            customSelectOption(options,1);
        }
    }

    /**
     * type 0 sets the upper limit and any other value sets the lower one. The "no limit" text maps
     * to 0 and a number text is parsed. If parsing fails, a toast is shown and the old value and
     * label are kept.
     */
    private void customSelectOption(List<String> options,final int type) {
        String title = type == 0 ? getResources().getString(R.string.mx_poll_most_option) : getResources().getString(R.string.mx_poll_least_option);
        SelectOptionNumDialog.OptionClickListener optionClickListener = new SelectOptionNumDialog.OptionClickListener() {
            @Override
            public void selectOption(SelectOptionNumDialog dialog, final String option) {

                dialog.dismiss();

                if(type==0){
                    if (TextUtils.equals(option, getResources().getString(R.string.mx_poll_option_no_limit))){
                        POLL_MOST_SELECT = 0;
                    }else {
                        try {
                            POLL_MOST_SELECT=Integer.parseInt(option);
                        }catch (Exception e){
                            WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_common_format_parse_err), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    poll_most.setText(option);
                }else{
                    if (TextUtils.equals(option, getResources().getString(R.string.mx_poll_option_no_limit))){
                        POLL_LEAST_SELECT = 0;
                    }else {
                        try {
                            POLL_LEAST_SELECT=Integer.parseInt(option);
                        }catch (Exception e){
                            WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_common_format_parse_err), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    poll_least.setText(option);
                }
            }
        };
        SelectOptionNumDialog dialog = new SelectOptionNumDialog(NewMessagePollActivity.this, title, options, optionClickListener);
        dialog.show();
    }

}
