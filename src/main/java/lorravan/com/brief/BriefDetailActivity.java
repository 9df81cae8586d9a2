/*
 * Shows one daily work report in a mode chosen by intent extras. With "edit" set it is a blank
 * form with save-draft and submit buttons. Otherwise initData fetches the report from the server,
 * and "modify" additionally enables the fields and shows a single update button. initView builds
 * the buttons, sets which fields are editable, restores any local draft stored under the report
 * date, and can draw a watermark of the user's name. save writes the four text fields to
 * preferences as JSON, while commit and modify post them with fixed parameters and close the
 * screen when the server answers code 200.
 */
package lorravan.com.brief;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.brief.enity.BriefDetailRoot;
import lorravan.com.brief.enity.Briefing;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.unit.DateUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;
import lorravan.com.componentlibrary.unit.WaterMarkBg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class BriefDetailActivity extends BaseFragmentActivity {

    private ImageView ivMore;
    private ImageButton titleLeftButton;
    private TextView titleName;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvTodayXing;
    private TextView tvToday;
    private TextView tvTomorrowXing;
    private TextView tvTomorrow;
    private EditText etTomorrow;
    private TextView tvHelp;
    private EditText etHelp;
    private TextView tvRemark;
    private EditText etRemark;
    private View divider;
    private LinearLayout llBottomButton;
    /**
     * From the "edit" extra; when true, no detail request is made, the history row is hidden and
     * the draft and submit buttons are added.
     */
    private boolean isEdit;
    /**
     * From the "modify" extra; when true, the bottom bar holds only the update button, and the
     * fields are editable even though the report is still fetched.
     */
    private boolean isModify;
    private String appId;
    private String bfDate;
    /**
     * Appended directly after bfDate in the header, with no separator between them.
     */
    private String dayWeek;
    private String depart;
    private LinearLayout llHistory;
    private EditText etToday;
    private String bfId;
    private TextView tvSubmitTime;
    private TextView tvModifyTime;
    private String includeSecurity;
    /**
     * Stays 0 unless the security extra is exactly "1"; only the value 1 turns the watermark on.
     */
    private int isWaterSecurity;
    private LinearLayout llContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brief_detail);
        bfId = getIntent().getStringExtra("bfId");
        includeSecurity = getIntent().getStringExtra("com_schedule_mobileconfig_include_security");
        // isEmpty is checked first, so a missing extra (null) is never dereferenced; any other
        // value, such as "0", leaves the watermark off.
        if (!TextUtils.isEmpty(includeSecurity) && includeSecurity.equals("1")) {
            isWaterSecurity = 1;
        }
        appId = getIntent().getStringExtra("appId");
        bfDate = getIntent().getStringExtra("bfDate");
        depart = getIntent().getStringExtra("depart");
        dayWeek = getIntent().getStringExtra("dayWeek");
        isEdit = getIntent().getBooleanExtra("edit",false);
        isModify = getIntent().getBooleanExtra("modify",false);
        // initView has to run before initData, because the response callback writes into the views
        // that initView looks up.
        initView();
        if (!isEdit)
            initData();
    }

    /**
     * Posts appId, userId and bfId to briefing/detail. When the answer arrives it replaces the
     * header set from the intent and overwrites any draft text already restored into the fields.
     */
    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId",appId);
        params.put("userId",OAConText.getInstance(this).UserID);
        params.put("bfId",bfId);
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/detail", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only printed; the screen keeps the header values taken from the intent extras.
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int id) {
                // getResult() is used without a null check; only a null briefing inside the result
                // is skipped.
                BriefDetailRoot briefDetailRoot = JSONObject.parseObject(response, BriefDetailRoot.class);
                Briefing briefing = briefDetailRoot.getResult().getBriefing();
                if (briefing != null) {
                   // Formatted date and day name are concatenated the same way initView joins
                   // bfDate and dayWeek.
                   tvTime.setText(DateUtil.dateStr6(briefing.getBfDate())+briefing.getDayWeek());
                   tvName.setText(briefing.getUserName()+" "+briefing.getOrgShortname());
                   etToday.setText(briefing.getTodayWork());
                   etTomorrow.setText(briefing.getTomorrowPlan());
                   etHelp.setText(briefing.getNeedAssist());
                   etRemark.setText(briefing.getRemark());
                   // The submit and modify timestamps fill the history row, which is visible
                   // whenever this request runs, since both depend on isEdit being false.
                   tvSubmitTime.setText(DateUtil.dateStr4(briefing.getSubmitTime())+"提交");
                   tvModifyTime.setText(DateUtil.dateStr4(briefing.getModifyTime())+"修改");
                }
            }
        });
    }

    private void initView() {
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setVisibility(View.GONE);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("日报");
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvName = (TextView) findViewById(R.id.tv_name);
        // Provisional header from the intent; in the non-edit modes initData later replaces it
        // with server values.
        tvTime.setText(bfDate+dayWeek);
        tvName.setText(OAConText.getInstance(this).UserName+" "+depart);
        tvTodayXing = (TextView) findViewById(R.id.tv_today_xing);
        tvToday = (TextView) findViewById(R.id.tv_today);
        tvTomorrowXing = (TextView) findViewById(R.id.tv_tomorrow_xing);
        tvTomorrow = (TextView) findViewById(R.id.tv_tomorrow);
        etTomorrow = (EditText) findViewById(R.id.et_tomorrow);
        tvHelp = (TextView) findViewById(R.id.tv_help);
        etHelp = (EditText) findViewById(R.id.et_help);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        etRemark = (EditText) findViewById(R.id.et_remark);
        divider = findViewById(R.id.divider);
        llBottomButton = (LinearLayout) findViewById(R.id.ll_bottom_button);
        // Width 0 with weight 1 shares the bar equally: two buttons get half each, a single button
        // gets the whole width.
        LinearLayout.LayoutParams texts = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (isEdit) {
            TextView tvDraft = new TextView(getApplicationContext());
            tvDraft.setText("存草稿");
            tvDraft.setGravity(Gravity.CENTER);
            tvDraft.setLayoutParams(texts);
            tvDraft.setTextColor(Color.BLACK);
            tvDraft.setBackgroundColor(Color.WHITE);
            tvDraft.setTextSize(16);
            TextView tvCommit = new TextView(getApplicationContext());
            tvCommit.setText("提交");
            tvCommit.setGravity(Gravity.CENTER);
            tvCommit.setLayoutParams(texts);
            tvCommit.setTextColor(Color.WHITE);
            tvCommit.setBackgroundColor(Color.parseColor("#297BFB"));
            tvCommit.setTextSize(16);
            llBottomButton.addView(tvDraft);
            llBottomButton.addView(tvCommit);
            llBottomButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            tvDraft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            tvCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commit();
                }
            });
        }
        // Runs after the edit branch, so if both extras are true, removeAllViews drops the draft
        // and submit buttons and only the update button remains.
        if (isModify) {
            llBottomButton.removeAllViews();
            TextView tvCommit = new TextView(getApplicationContext());
            tvCommit.setText("修改日报");
            tvCommit.setGravity(Gravity.CENTER);
            tvCommit.setLayoutParams(texts);
            tvCommit.setTextColor(Color.WHITE);
            tvCommit.setBackgroundColor(Color.parseColor("#297BFB"));
            tvCommit.setTextSize(16);
            llBottomButton.addView(tvCommit);
            llBottomButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            tvCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modify();
                }
            });
        }
        etToday = (EditText) findViewById(R.id.et_today);
        etTomorrow = (EditText) findViewById(R.id.et_tomorrow);
        // Fields are writable when "edit" or "modify" is true, so an update can change the report.
        etToday.setEnabled(isEdit || isModify);
        etTomorrow.setEnabled(isEdit || isModify);
        etHelp.setEnabled(isEdit || isModify);
        etRemark.setEnabled(isEdit || isModify);
        tvSubmitTime = (TextView) findViewById(R.id.tv_submit_time);
        tvModifyTime = (TextView) findViewById(R.id.tv_modify_time);
        // The history row shows submit and modify times, which only initData fills, and initData
        // does not run in edit mode.
        llHistory = (LinearLayout) findViewById(R.id.ll_history);
        if (isEdit) {
            llHistory.setVisibility(View.GONE);
        } else {
            llHistory.setVisibility(View.VISIBLE);
        }
        // The draft is looked up by report date in every mode. A key missing from the stored map
        // yields null, which setText shows as empty text.
        String riBaoCaoGao = PreferenceUtils.getRiBaoCaoGao(bfDate);
        if (!TextUtils.isEmpty(riBaoCaoGao)) {
            Map map = JSON.parseObject(riBaoCaoGao,Map.class);
            etToday.setText((CharSequence) map.get("todayWork"));
            etTomorrow.setText((CharSequence) map.get("tomorrowPlan"));
            etHelp.setText((CharSequence) map.get("needAssist"));
            etRemark.setText((CharSequence) map.get("remark"));
        }
        llContainer = (LinearLayout)findViewById(R.id.ll_container);
        if (isWaterSecurity==1) {
            List<String> waterList = new ArrayList<>();
            waterList.add(OAConText.getInstance(this).UserName);
            // The watermark text list holds only the current user's name.
            llContainer.setBackgroundDrawable(new WaterMarkBg(this, waterList, -30, 14));
        }
    }

    /**
     * Sends bfId so the server targets an existing report at briefing/update. Unlike commit, it
     * sends no actionFlag and posts no refresh event before closing.
     */
    private void modify() {
        showDialog();
        Map params = new HashMap<>();
        params.put("appId",appId);
        params.put("userId",OAConText.getInstance(this).UserID);
        params.put("bfTheme","个人工作简报（日）");
        params.put("bfDate",bfDate);
        params.put("bfId",bfId);
        params.put("bfType","0");
        params.put("afterSumit","0");
        params.put("todayWork", etToday.getText());
        params.put("tomorrowPlan",etTomorrow.getText());
        params.put("needAssist",etHelp.getText());
        params.put("remark",etRemark.getText());
        params.put("efs1","1");
        params.put("efs2","2");
        params.put("efs3","3");
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/update", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The progress dialog opened by showDialog is dismissed on both the error and the
                // response path.
                dismissDialog();
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                JSONObject json = JSONObject.parseObject(response);
                if (json != null && json.get("code") != null){
                    // The code must equal the Integer 200. Any other code, or a body that does not
                    // parse to an object, shows nothing and leaves the screen open with the dialog
                    // dismissed.
                    if (json.get("code").equals(200)) {
                        ToastUtils.showToast(BriefDetailActivity.this,"简报修改成功");
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Posts a new report to briefing/save with no bfId, and sends actionFlag "0" alongside the
     * same fixed theme, type and extra fields that modify uses.
     */
    private void commit() {
        showDialog();
        Map params = new HashMap<>();
        params.put("appId",appId);
        params.put("userId",OAConText.getInstance(this).UserID);
        params.put("bfTheme","个人工作简报（日）");
        params.put("bfDate",bfDate);
        params.put("bfType","0");
        params.put("afterSumit","0");
        params.put("todayWork", etToday.getText());
        params.put("tomorrowPlan",etTomorrow.getText());
        params.put("needAssist",etHelp.getText());
        params.put("remark",etRemark.getText());
        params.put("actionFlag","0");
        params.put("efs1","1");
        params.put("efs2","2");
        params.put("efs3","3");
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/save", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                JSONObject json = JSONObject.parseObject(response);
                if (json != null && json.get("code") != null){
                    if (json.get("code").equals(200)) {
                        ToastUtils.showToast(BriefDetailActivity.this,"简报保存成功");
                        // The plain string "refreshBrief" is posted on the default bus, so any
                        // subscriber to that event can react before this screen closes.
                        EventBus.getDefault().post("refreshBrief");
                        finish();
                    }

                }
            }
        });
    }

    // Keeps the draft locally, keyed by the report date
    private void save() {
        Map param = new HashMap<>();
        param.put("todayWork", etToday.getText());
        param.put("tomorrowPlan",etTomorrow.getText());
        param.put("needAssist",etHelp.getText());
        param.put("remark",etRemark.getText());
        // Stored under bfDate, which is the key initView reads back, so reopening a report for the
        // same date restores these four fields.
        PreferenceUtils .saveRiBaoCaoGao(bfDate, JSON.toJSONString(param));
        // Closes right after storing, without any network call and without showing a toast.
        finish();
    }

}
