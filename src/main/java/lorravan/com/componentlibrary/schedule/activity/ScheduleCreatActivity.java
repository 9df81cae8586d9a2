/*
 * Creates a new schedule entry or edits an existing one, collecting its fields through pickers and
 * sending them to the server. onCreate runs initView and then initData. initView reads the intent
 * extras, wires the click listeners and, in edit mode, fills the fields from the passed detail
 * JSON. initData fetches the option lists for type, priority, visibility and reminder. Row clicks
 * open an option picker, a time picker or the shared address-book picker, and each writes its
 * choice back into a label and into the participation or orgIdsList fields. Saving validates the
 * form, and update() turns each label back into a list index and posts it to "save" or "update".
 * On code 200 it may set a reminder alarm, broadcasts "refreshSchedule" and closes.
 */
package lorravan.com.componentlibrary.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.ScheduleCpId;
import lorravan.com.componentlibrary.entity.ScheduleDetailResultBean;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.schedule.enity.Classfy;
import lorravan.com.componentlibrary.schedule.enity.First_remind;
import lorravan.com.componentlibrary.schedule.enity.OrgIds;
import lorravan.com.componentlibrary.schedule.enity.Priority;
import lorravan.com.componentlibrary.schedule.enity.PublicScope;
import lorravan.com.componentlibrary.schedule.enity.Public_flag;
import lorravan.com.componentlibrary.schedule.enity.ScheduleDetailResult;
import lorravan.com.componentlibrary.schedule.enity.ScheduleDetailRoot;
import lorravan.com.componentlibrary.schedule.enity.ScheduleDicResult;
import lorravan.com.componentlibrary.schedule.enity.ScheduleDicRoot;
import lorravan.com.componentlibrary.schedule.enity.ScheduleUsers;
import lorravan.com.componentlibrary.unit.DateUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import utils.ScheduleUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/*
 * 新建日程
 */
public class ScheduleCreatActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvLeixing;
    private TextView tvYouxianji;
    private TextView tvCanyuren;
    private TextView tvCanyuqueren;
    private TextView tvKejianfanwei;
    private TextView tvTixing;
    private EditText tvBeizhu;
    private EditText tvScheduleTheme;
    private EditText etDidian;
    private ImageView ivDidian;
    private LinearLayout llStartTime;
    private LinearLayout llCanyurenqueren;
    private LinearLayout llEndTime;
    private LinearLayout llDidian;
    private LinearLayout llLeixing;
    private LinearLayout llYuoxinaji;
    private LinearLayout llCanyuren;
    private LinearLayout llKejianfanwei;
    private LinearLayout llTixing;
    private TextView titleLeftTextButton;
    private ImageButton titleLeftButton;
    private TextView tvRightComplete;
    private LinearLayout llKejianfanweiDepartment;
    private TextView tvKejianfanweiDepartment;
    /**
     * Initial position of the time picker. It is set to the current time in initView and never
     * changed, so each time picker opens at the present moment whatever the field already shows.
     */
    private Calendar selectedDate;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Filled asynchronously by initData in server order. update() sends the position of the chosen
     * label in this list as the type code, so the order of this list defines the codes. It stays
     * empty until the dictionary response arrives.
     */
    private List<String> scheduleLeixingItems = new ArrayList<>();
    /**
     * Priority labels from the dictionary. The index of the matching label is sent as "priority".
     */
    private List<String> scheduleYouxianjiItems = new ArrayList<>();
    /**
     * Visibility labels from the dictionary. The index of the matching label is sent as
     * "publicFlag".
     */
    private List<String> scheduleKejianfanweiItems = new ArrayList<>();
    /**
     * Reminder labels from the dictionary. The matching index becomes firstRemind, and index 0
     * means no alarm is set after saving.
     */
    private List<String> scheduleTixingItems = new ArrayList<>();
    /**
     * Fixed two-item list for the participant-confirmation row. update() sends "0" only when the
     * label reads "否" and "1" for anything else, including an empty label.
     */
    private List<String> scheduleShiFouItems = new ArrayList<>();
    private TextView titleName;
    /**
     * Raw JSON from the "editSchedule" extra. A non-null value puts the screen into edit mode: it
     * changes the title, turns on the prefill and makes update() call "update" with the schedule
     * id instead of "save".
     */
    private String editScheduleData;
    /**
     * Parsed result of editScheduleData, set only in edit mode. update() reads the schedule id
     * from it.
     */
    private ScheduleDetailResult scheduleDetailResult;
    /**
     * Participant user ids joined with "|", for example "7|9". It is set by the edit prefill or by
     * a people pick. It stays null in create mode until a person is chosen, and it is then sent as
     * null.
     */
    private String participation;
    /**
     * Place object sent as "schPlace". It comes from the edit prefill (title only), from the
     * location result in onActivityResult, or is created empty in update().
     */
    private ScheduleCpId scheduleCpId;
    /**
     * Departments picked for the visibility scope. Each department-only pick replaces its
     * contents, and update() sends it as publicScope.orgIds.
     */
    private List<OrgIds> orgIdsList = new ArrayList<>();
    private ImageView ivMore;
    private LinearLayout llContainer;
    private TextView tvDepart;
    private String appId;
    /**
     * Becomes 1 only when the include-security extra is exactly "1". A null or empty extra leaves
     * it at 0.
     */
    private int isWaterSecurity = 0; //安全水印
    /**
     * Raw config string from the intent. update() passes it unchanged to
     * ScheduleUtils.setAlarmTime.
     */
    private String dropdownOptionManual;
    private String includeSecurity;
    /**
     * Index of the reminder label in scheduleTixingItems. It is a field because the response
     * callback in update() reads the value that update() computed just before the request.
     */
    private int firstRemind;//提醒选项
    private String requestValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_creat);
        // initView must run before initData. initView reads the intent and creates the listener
        // that row clicks depend on, while initData only appends to lists that already exist.
        initView();
        initData();
    }

    /**
     * Posts tableName "sch_schedule" to the dictionary endpoint. The response fills the four
     * option lists, and a failure only prints "failed", which leaves those pickers empty.
     */
    private void initData() {
        Map<String, Object> params1 = new HashMap<String, Object>();
        params1.put("tableName", "sch_schedule");
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "diccontroller/getDicListByTable", params1, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                System.out.print("failed");
            }
            @Override
            public void onResponse(String s, int i) {
                // Gson maps the body onto ScheduleDicRoot. Each section of its result supplies the
                // display texts for one picker.
                ScheduleDicRoot scheduleDicRoot = new Gson().fromJson(s, ScheduleDicRoot.class);
                ScheduleDicResult schedule_Result = scheduleDicRoot.getResult();
                // Each loop appends rather than replacing, so the lists hold one copy only as long
                // as this request runs once per activity.
                for (Classfy classfy : schedule_Result.getClassfy()) {
                    scheduleLeixingItems.add(classfy.getFieldText());
                }
                for (Priority priority : schedule_Result.getPriority()) {
                    scheduleYouxianjiItems.add(priority.getFieldText());
                }
                for (Public_flag publicFlag : schedule_Result.getPublic_flag()) {
                    scheduleKejianfanweiItems.add(publicFlag.getFieldText());
                }
                for (First_remind firstRemind : schedule_Result.getFirst_remind()) {
                    scheduleTixingItems.add(firstRemind.getFieldText());
                }

            }
        });
    }

    private void initView() {

        // "是" sits at index 0 and "否" at index 1. The confirmation picker is opened with index 1
        // preselected.
        scheduleShiFouItems.add("是");
        scheduleShiFouItems.add("否");



        //dropdownOptionManual	是否显示手动下拉选框
        //includeSecurity 是否添加安全水印
        dropdownOptionManual = getIntent().getStringExtra("com_schedule_mobileconfig_dropdown_option_manual");
        includeSecurity = getIntent().getStringExtra("com_schedule_mobileconfig_include_security");
        // Only the exact string "1" turns on isWaterSecurity. Any other value, including null,
        // leaves it at 0.
        if(!TextUtils.isEmpty(includeSecurity)){
            if(includeSecurity.equals("1")){
                isWaterSecurity = 1;
            }
        }
        titleName = (TextView) findViewById(R.id.title_name);
        editScheduleData = getIntent().getStringExtra("editSchedule");
        // Edit mode: the whole detail JSON is parsed once here, and later prefill steps read from
        // scheduleDetailResult.
        if (editScheduleData != null) {
            ScheduleDetailRoot scheduleDetailRoot = new Gson().fromJson(editScheduleData, ScheduleDetailRoot.class);
            scheduleDetailResult = scheduleDetailRoot.getResult();
            titleName.setText("编辑日程");
        } else {
            titleName.setText("新建日程");
        }
        // Creates the shared people and department picker listener. onClick calls it only when it
        // is non-null, so this call must come before the rows can be clicked.
        addXuanRenCallBack();
        appId = getIntent().getStringExtra("app_id");
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        // The image back button is hidden and the text back button is shown instead. Its click
        // goes through onClick and finishes the activity.
        titleLeftButton.setVisibility(View.GONE);
        titleLeftTextButton = (TextView) findViewById(R.id.title_left_text_button);
        titleLeftTextButton.setOnClickListener(this);
        titleLeftTextButton.setTextSize(16);
        tvRightComplete = (TextView) findViewById(R.id.tv_right_complete);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setVisibility(View.GONE);
        tvRightComplete.setVisibility(View.VISIBLE);
        tvRightComplete.setText("保存");
        tvRightComplete.setOnClickListener(this);
        titleLeftTextButton.setVisibility(View.VISIBLE);
        tvScheduleTheme = (EditText) findViewById(R.id.tv_schedule_theme);

        llStartTime = (LinearLayout) findViewById(R.id.ll_start_time);
        llStartTime.setOnClickListener(this);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        llEndTime = (LinearLayout) findViewById(R.id.ll_end_time);
        llEndTime.setOnClickListener(this);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);

        llLeixing = (LinearLayout) findViewById(R.id.ll_leixing);
        llLeixing.setOnClickListener(this);
        tvLeixing = (TextView) findViewById(R.id.tv_leixing);
        llYuoxinaji = (LinearLayout) findViewById(R.id.ll_yuoxinaji);
        llYuoxinaji.setOnClickListener(this);
        tvYouxianji = (TextView) findViewById(R.id.tv_youxianji);

        llDidian = (LinearLayout) findViewById(R.id.ll_didian);
        ivDidian = (ImageView) findViewById(R.id.iv_didian);
        ivDidian.setOnClickListener(this);
        tvCanyuren = (TextView) findViewById(R.id.tv_canyuren);
        tvCanyuqueren = (TextView) findViewById(R.id.tv_canyuqueren);

        llKejianfanwei = (LinearLayout) findViewById(R.id.ll_kejianfanwei);
        llKejianfanwei.setOnClickListener(this);
        tvKejianfanwei = (TextView) findViewById(R.id.tv_kejianfanwei);
        llTixing = (LinearLayout) findViewById(R.id.ll_tixing);
        llTixing.setOnClickListener(this);
        tvTixing = (TextView) findViewById(R.id.tv_tixing);

        tvBeizhu = (EditText) findViewById(R.id.tv_beizhu);
        etDidian = (EditText) findViewById(R.id.et_didian);

        selectedDate = Calendar.getInstance();
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        // The picker cannot move outside this fixed range.
        startDate.set(2013, Calendar.JANUARY, 1);
        endDate.set(2024, Calendar.DECEMBER, 31);
        llCanyuren = (LinearLayout) findViewById(R.id.ll_canyuren);
        llCanyuren.setOnClickListener(this);
        // Prefill for edit mode, run before the visibility TextWatcher is attached. Because of
        // that order, the prefilled visibility label does not trigger the department row.
        if (editScheduleData != null) {
            tvScheduleTheme.setText(scheduleDetailResult.getSchedule().getSchTitle());
            // Server times arrive as "yyyy-MM-dd HH:mm" and are shown in the "yyyy年MM月dd日 HH:mm"
            // form produced by getTime. Saving parses that display form back, so both patterns
            // must stay in step.
            tvStartTime.setText(getTime(DateUtil.str2Date(scheduleDetailResult.getSchedule().getSchBeginTime(), "yyyy-MM-dd HH:mm")));
            tvEndTime.setText(getTime(DateUtil.str2Date(scheduleDetailResult.getSchedule().getSchEndTime(), "yyyy-MM-dd HH:mm")));
            tvLeixing.setText(scheduleDetailResult.getSchedule().getClassfyName());
            List<String> items_Priority = Arrays.asList(getResources().getStringArray(R.array.schedule_start_youxianji));
            // The stored priority number is used as an index into the local resource array
            // schedule_start_youxianji, not into the dictionary list, so it must fall inside that
            // array.
            tvYouxianji.setText(items_Priority.get(scheduleDetailResult.getSchedule().getPriority()));
            // Only cpTitle is copied into a fresh place object. Because scheduleCpId is now
            // non-null, update() keeps this object instead of creating its own.
            scheduleCpId = new ScheduleCpId();
            scheduleCpId.cpTitle = scheduleDetailResult.getSchedule().getCpTitle();
            etDidian.setText(scheduleDetailResult.getSchedule().getSchPlace());
            StringBuilder sbIbemt = new StringBuilder();
            // Names are joined with a full-width "，" separator, and the final separator is then
            // cut off. For example, users A and B give "A，B，" and then "A，B".
            for (ScheduleUsers scheduleUsers : scheduleDetailResult.getScheduleUsers()) {
                sbIbemt.append(scheduleUsers.getUserName() + "，");
            }
            tvCanyuren.setText(sbIbemt.replace(sbIbemt.lastIndexOf("，"), sbIbemt.lastIndexOf("，") + 1, "").toString());
            StringBuilder sb = new StringBuilder();
            for (ScheduleUsers scheduleUsers : scheduleDetailResult.getScheduleUsers()) {
                sb.append(scheduleUsers.getUserId() + "|");
            }
            // User ids are joined with "|" and the last character is dropped. For example, ids 7
            // and 9 give "7|9|" and then "7|9".
            participation = sb.subSequence(0, sb.length() - 1).toString();
            String index = scheduleDetailResult.getSchedule().getConfirmFlagName();
            tvCanyuqueren.setText(index);

            tvKejianfanwei.setText(scheduleDetailResult.getSchedule().getPublicFlagName());
            tvTixing.setText(scheduleDetailResult.getSchedule().getFirstRemindName());
            tvBeizhu.setText(scheduleDetailResult.getSchedule().getRemark());
        }
        llKejianfanweiDepartment = (LinearLayout) findViewById(R.id.ll_kejianfanwei_department);
        llKejianfanweiDepartment.setOnClickListener(this);
        tvKejianfanweiDepartment = (TextView) findViewById(R.id.tv_kejianfanwei_department);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        tvDepart = (TextView) findViewById(R.id.tv_depart);
        llCanyurenqueren = (LinearLayout) findViewById(R.id.ll_canyurenqueren);
        llCanyurenqueren.setOnClickListener(this);
        // Watches the visibility label. Any text other than "公开" or "非公开" shows the
        // department-scope row. Nothing in this watcher hides the row again.
        tvKejianfanwei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.equals(s, "公开") || TextUtils.equals(s, "非公开")) {
                } else {
                    llKejianfanweiDepartment.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 单项选择器
     *
     * @param optionItems
     * @param tv
     * @param select
     */
    private void showSingleOption(final List<String> optionItems, final TextView tv, int select) {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            // options1 is the chosen position in optionItems, and only its label is written to tv.
            // The code sent to the server is recovered later by looking that label up in the same
            // list.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv.setText(optionItems.get(options1));
            }
        }).setTitleSize(16)
                .setSelectOptions(select).setCancelColor(getResources().getColor(R.color.schedule_detail_gray)).build();
        // The list reference is handed to the picker as it is, so a picker opened before the
        // dictionary response arrives shows no options.
        pvOptions.setPicker(optionItems);
        pvOptions.show();
    }

    /**
     * 返回的是选中的时间
     */
    private void showStartTime(final TextView tv) {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            // The picker shows a seconds column, but getTime keeps only hours and minutes, so any
            // chosen seconds are dropped from the label.
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tv.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, true}).setCancelText("取消").setSubmitText("确定")
                .setContentTextSize(18).setTitleSize(20).setOutSideCancelable(true).isCyclic(true).setTitleColor(
                        getResources().getColor(R.color.schedule_detail_black))
                .setSubmitColor(getResources().getColor(R.color.windowbackgroundcolor))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.schedule_detail_gray))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvTime.show();
    }

    /**
     * Display format used for the time labels. onClick and update() parse the labels back with
     * this exact pattern, so a change here must be made there too.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return format.format(date);
    }

    /**
     * Server format. It matches the pattern used to parse the edit-mode times, and update() sends
     * times in this form.
     */
    private String getTime2(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 隐藏软键盘
     *
     * @param editText
     */
    public static void hiddenSoftInputFromWindow(EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Picker rows open pickers, the save button validates and then
        // calls update(), and the back text closes the screen.
        int id = view.getId();
        if (id == R.id.ll_start_time) {
            showStartTime(tvStartTime);
        } else if (id == R.id.ll_end_time) {
            showStartTime(tvEndTime);
        } else if (id == R.id.ll_leixing) {
            // The last argument is the index preselected when the picker opens.
            showSingleOption(scheduleLeixingItems, tvLeixing, 1);
        } else if (id == R.id.ll_yuoxinaji) {
            showSingleOption(scheduleYouxianjiItems, tvYouxianji, 2);
        } else if (id == R.id.ll_canyuren) {
            // The people picker writes names into tvCanyuren and ids into participation.
            if (iCallCheckUserListener != null) {
                iCallCheckUserListener.getCheckUserListener(tvCanyuren, ICallCheckUserListener.IChooseWay.PEOPLECHOOSE, ICallCheckUserListener.Choose.MORE_CHOOSE);
            }
        } else if (id == R.id.ll_kejianfanwei) {
            showSingleOption(scheduleKejianfanweiItems, tvKejianfanwei, 0);
        } else if (id == R.id.ll_tixing) {
            showSingleOption(scheduleTixingItems, tvTixing, 0);
        } else if (id == R.id.iv_didian) {
            // 地点图标点击暂无操作
        } else if (id == R.id.tv_right_complete) {
            // The checks run in order and stop at the first failure: start time, end time, title,
            // then time order. Each failure shows a toast and returns before any request is made.
            if (TextUtils.isEmpty(tvStartTime.getText())) {
                ToastUtils.showToast(this, "请选择开始时间");
                return;
            }
            if (TextUtils.isEmpty(tvEndTime.getText())) {
                ToastUtils.showToast(this, "请选择结束时间");
                return;
            }
            if (TextUtils.isEmpty(tvScheduleTheme.getText())) {
                ToastUtils.showToast(this, "请输入日程主题");
                return;
            }
            // Only an end time strictly before the start time is rejected, so equal times pass.
            // Both labels are parsed with the display pattern used by getTime.
            if (!TextUtils.isEmpty(tvStartTime.getText()) && !TextUtils.isEmpty(tvEndTime.getText())
                    && DateUtil.str2Date(tvEndTime.getText().toString(), "yyyy年MM月dd日 HH:mm")
                    .before(DateUtil.str2Date(tvStartTime.getText().toString(), "yyyy年MM月dd日 HH:mm"))) {
                ToastUtils.showToast(this, "结束时间不能早于开始时间");
                return;
            }
            update();
        } else if (id == R.id.ll_kejianfanwei_department) {
            if (iCallCheckUserListener != null) {
                // The same listener is used in department mode. A pick here fills orgIdsList and
                // tvKejianfanweiDepartment.
                iCallCheckUserListener.getCheckUserListener(tvKejianfanweiDepartment, ICallCheckUserListener.IChooseWay.DEPARTMENTCHOOSE, ICallCheckUserListener.Choose.MORE_CHOOSE);
            }
        } else if (id == R.id.ll_canyurenqueren) {
            showSingleOption(scheduleShiFouItems, tvCanyuqueren, 1);
        } else if (id == R.id.title_left_text_button) {
            this.finish();
        }
    }

    /**
     * Builds the request from the current labels. The dialog shown here is dismissed in both the
     * error and the response callback.
     */
    private void update() {
        showDialog();
        Map<String, Object> params1 = new HashMap<String, Object>();
        params1.put("appId", appId);
        params1.put("userId", OAConText.getInstance(this).UserID);
        firstRemind = 0;
        // Linear search in which the last matching label wins. If the label is empty or not found,
        // the index stays 0, and for the reminder that also means no alarm.
        for (int i = 0, len = scheduleTixingItems.size(); i < len; i++) {
            if (TextUtils.equals(scheduleTixingItems.get(i), tvTixing.getText())) {
                firstRemind = i;
            }
        }
        params1.put("firstRemind", firstRemind + "");
        // The server's confirmation flag is "0" only for the label "否". An empty label sends "1".
        params1.put("confirmFlag", TextUtils.equals(tvCanyuqueren.getText(), "否") ? "0" : "1");
        // The display label is converted to the "yyyy-MM-dd HH:mm" server form through a Date.
        params1.put("schBeginTime", getTime2(DateUtil.str2Date(tvStartTime.getText().toString(), "yyyy年MM月dd日 HH:mm")));
        params1.put("schEndTime", getTime2(DateUtil.str2Date(tvEndTime.getText().toString(), "yyyy年MM月dd日 HH:mm")));
        int type = 0;
        for (int i = 0, len = scheduleLeixingItems.size(); i < len; i++) {
            if (TextUtils.equals(scheduleLeixingItems.get(i), tvLeixing.getText())) {
                type = i;
            }
        }
        params1.put("classfy", type + "");
        int priority = 0;
        for (int i = 0, len = scheduleYouxianjiItems.size(); i < len; i++) {
            if (TextUtils.equals(scheduleYouxianjiItems.get(i), tvYouxianji.getText())) {
                priority = i;
            }
        }
        params1.put("priority", priority + "");
        // The title is known to be non-empty here, because onClick rejected an empty one before
        // calling update().
        params1.put("schTitle", tvScheduleTheme.getText().toString());
        int public_flag = 0;
        for (int i = 0, len = scheduleKejianfanweiItems.size(); i < len; i++) {
            if (TextUtils.equals(scheduleKejianfanweiItems.get(i), tvKejianfanwei.getText())) {
                public_flag = i;
            }
        }
        params1.put("publicFlag", public_flag + "");
        params1.put("renewFlag", "0");
        params1.put("participation", participation);
        params1.put("remark", tvBeizhu.getText());
        // A place object is built only when none exists yet. Its title is always taken from the
        // typed text.
        if(scheduleCpId==null){
            scheduleCpId = new ScheduleCpId();
            scheduleCpId.cpDesc = "";
            scheduleCpId.cpLatitude = "";
            scheduleCpId.cpLongitude = "";
        }
        scheduleCpId.cpTitle = etDidian.getText().toString();
        params1.put("schPlace",scheduleCpId );

        // User ids in the visibility scope are always sent as an empty list. Only the department
        // ids from orgIdsList are sent.
        PublicScope publicScope = new PublicScope();
        publicScope.setUserIds(new ArrayList<>());
        publicScope.setOrgIds(orgIdsList);
        params1.put("publicScope", publicScope);
        String url;
        // Without edit data the path is "schschedule/save". With edit data it is
        // "schschedule/update" plus the existing "schId".
        if (editScheduleData == null) {
            url = "save";
        } else {
            params1.put("schId", scheduleDetailResult.getSchedule().getSchId());
            url = "update";
        }

        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/" + url, params1, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                System.out.print("failed");
                dismissDialog();
            }
            @Override
            public void onResponse(String s, int i) {
                // The dialog is dismissed first, so it closes even when the checks below fail.
                dismissDialog();
                ScheduleDetailResultBean detailResultBean = null;
                if (TextUtils.isEmpty(s)) {
                } else {
                    try {
                        // A parse failure is only printed and leaves detailResultBean null, which
                        // skips the alarm below.
                        detailResultBean = JSONObject.parseObject(s, ScheduleDetailResultBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ":00" is added so the string matches the seconds-bearing pattern of sdf. The
                    // result is the start time in epoch milliseconds.
                    String startTime = getTime2(DateUtil.str2Date(tvStartTime.getText().toString(), "yyyy年MM月dd日 HH:mm")) + ":00";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long startData;
                    try {
                        startData = sdf.parse(startTime).getTime();
                        // The alarm is scheduled only when the response body parses into a bean
                        // with a result and the save reports code 200.
                        if (detailResultBean != null && detailResultBean.result != null
                                && Integer.valueOf(200).equals(JSONObject.parseObject(s).get("code"))){
                            // The alarm fires (firstRemind - 1) × 5 minutes before the start. For
                            // example, index 1 fires at the start and index 3 fires 600000 ms (10
                            // minutes) earlier. Index 0 sets no alarm.
                            if(firstRemind != 0) {
                                ScheduleUtils.setAlarmTime(ScheduleCreatActivity.this, startData - ((firstRemind - 1) * 5 * 60 * 1000), appId, detailResultBean.result.schId, "", dropdownOptionManual, includeSecurity, tvScheduleTheme.getText().toString(), firstRemind + "");
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The success check is separate from the bean parse. It needs a "code" equal to
                // Integer 200, and any other reply leaves the screen open with no message, so the
                // user can save again.
                JSONObject jsonObject = JSONObject.parseObject(s);
                if (jsonObject != null && jsonObject.get("code") != null && jsonObject.get("code").equals(200)) {
                    ToastUtils.showToast(ScheduleCreatActivity.this, "保存成功");
                    // Subscribers listening for the string "refreshSchedule" reload their lists
                    // before this screen closes.
                    EventBus.getDefault().post("refreshSchedule");
                    finish();
                }
            }
        });

    }

    /**
     * Any returned Intent is treated as a location result, whatever the request or result code. A
     * null Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data == null)return;
        String strJson = data.getStringExtra("positionInfo");
        // The parsed place replaces scheduleCpId completely, coordinates included, and its title
        // is shown in the place field for further editing.
        scheduleCpId = JSONObject.parseObject(strJson, ScheduleCpId.class);
        etDidian.setText(scheduleCpId.cpTitle);
    }

    /**
     * Created in addXuanRenCallBack. The people row and the department row both use it.
     */
    private ICallCheckUserListener iCallCheckUserListener ;

    /**
     * Builds one listener that opens the shared address-book picker for any label view. It passes
     * the label's current text and restores the previous user selection stored under that view's
     * hash code.
     */
    private void addXuanRenCallBack() {
        iCallCheckUserListener = new ICallCheckUserListener() {
            private StringBuffer authorName;
            @Override
            public void getCheckUserListener(final View v, IChooseWay mChooseWay, Choose mChoose) {
                // The picker reads and writes the label of the view it was opened for.
                final TextView tvTarget = (TextView) v;

                String title = "";
                ChooseWayEnum cwe = null;
                // Maps this interface's enums onto the picker library's enums. Any value not
                // listed stays null.
                switch (mChooseWay){
                    case PEOPLECHOOSE:
                        title = "人员选择";
                        cwe = ChooseWayEnum.PEOPLECHOOSE;
                        break;
                    case DEPARTMENTCHOOSE:
                        title = "部门选择";
                        cwe = ChooseWayEnum.DEPARTMENTCHOOSE;
                        break;
                }
                ChooseWay chooseWay = null;
                switch (mChoose){
                    case MORE_CHOOSE:
                        chooseWay = ChooseWay.MORE_CHOOSE;
                        break;
                    case SINGLE_CHOOSE:
                        chooseWay = ChooseWay.SINGLE_CHOOSE;
                        break;
                }
                // The label's current text is passed to setCallCheckUserListener as its userid
                // argument.
                String userid = tvTarget.getText().toString();
                // Restores the users last picked for this same view. They are stored under its
                // hashCode string at the end of a people pick.
                BookInit.getInstance().setCheckAllUser(BookInit.getInstance().getTempPeopleAppInfo().get(v.hashCode()+""));
                BookInit.getInstance().setCallCheckUserListener(ScheduleCreatActivity.this, cwe, chooseWay, ChooseTreeHierarchy.HIERARCHY, ChooseSystemBook.ADDRESSBOOK,
                        title, true, null, userid, new CallCheckAllUserListener() {
                    private StringBuffer authorId;
                    @Override
                    public void checkAll(ArrayList<SYS_User> checkAllUser, ArrayList<SYS_Department> checkAllDepartment) {
                        // An empty user result is treated as a department pick, and a result with
                        // no departments either changes nothing.
                        if(checkAllUser == null || checkAllUser.size() == 0){
                            if(checkAllDepartment != null && checkAllDepartment.size() != 0){
                                // Clearing first makes each department pick replace the previous
                                // scope instead of adding to it.
                                orgIdsList.clear();
                                ArrayList<AuthorInfo> authorInfos2 = new ArrayList<AuthorInfo>();
                                StringBuffer authorName2 = new StringBuffer();
                                for (SYS_Department department : checkAllDepartment) {
                                    AuthorInfo authorInfo = new AuthorInfo();
                                    OrgIds orgIds = new OrgIds();
                                    authorInfo.setUserId(department.getDepartmentCode());
                                    authorInfo.setUserName(department.getFullName());
                                    authorName2.append(department.getFullName() + ";");
                                    authorInfos2.add(authorInfo);
                                    orgIds.setOrgId(department.getDepartmentCode());
                                    orgIds.setIncludeSuborg("0");
                                    // Each department of the latest pick is added to orgIdsList,
                                    // the list that is sent as publicScope.
                                    orgIdsList.add(orgIds);
                                }
                                // Department names are joined with ";" and the trailing one is
                                // removed. For example, two departments A and B give "A;B".
                                tvKejianfanweiDepartment.setText(authorName2.substring(0, authorName2.length() - 1));

                            }
                        }else {
                            ArrayList<AuthorInfo> authorInfos = new ArrayList<AuthorInfo>();
                            for (SYS_User user : checkAllUser) {
                                AuthorInfo authorInfo = new AuthorInfo();
                                authorInfo.setUserId(user.getUserId());
                                authorInfo.setUserName(user.getFullName());
                                authorInfos.add(authorInfo);
                            }

                             // Stores the pick both as the current selection and per view, so
                             // reopening the picker for this row starts from it.
                             BookInit.getInstance().setCheckAllUser(checkAllUser);

                            BookInit.getInstance().getTempPeopleAppInfo().put(v.hashCode()+"", checkAllUser);
                            authorId = new StringBuffer();
                            authorName = new StringBuffer();
                            if(checkAllUser != null){
                                for (SYS_User user : checkAllUser) {
                                    authorName.append(user.getFullName() + "；");
                                    authorId.append(user.getUserId() + "|");
                                }
                                // Replaces participation with the new "|"-joined ids, so the
                                // edit-mode participant list is overwritten by the latest pick.
                                participation = authorId.substring(0, authorId.length() - 1);
                            }
                            // The label uses a full-width "；" separator here, unlike the "，" used
                            // by the edit-mode prefill.
                            tvTarget.setText(authorName.subSequence(0, authorName.length() - 1));
                        }

                    }
                });
            }
        };
    }
}
