/*
 * Shows one schedule's details and offers the server-listed actions on it. onCreate reads the
 * schedule and app ids from the launching intent, binds every view in initView, then initData
 * posts a detail request whose callback fills the views and builds one bottom button per action.
 * Those buttons route to share, to the edit screen, to delete after a dialog, or to confirm. The
 * delete and confirm requests post "refreshSchedule" on the default EventBus and close the screen
 * once the server answers with code 200.
 */
package lorravan.com.componentlibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ShareLink;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.schedule.activity.ScheduleCreatActivity;
import lorravan.com.componentlibrary.schedule.enity.Actions;
import lorravan.com.componentlibrary.schedule.enity.ConfirmInfo;
import lorravan.com.componentlibrary.schedule.enity.ConfirmUsers;
import lorravan.com.componentlibrary.schedule.enity.NeedConfirmUsers;
import lorravan.com.componentlibrary.schedule.enity.OrgIds;
import lorravan.com.componentlibrary.schedule.enity.ScheduleDetailResult;
import lorravan.com.componentlibrary.schedule.enity.ScheduleDetailRoot;
import lorravan.com.componentlibrary.schedule.enity.ScheduleUsers;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Detail screen for a single schedule. The views are looked up once in initView, and the network
 * callbacks below write into them afterwards.
 */
public class ScheduleDetailActivityNew extends BaseFragmentActivity {
    private TextView tvScheduleTheme;
    private TextView tvBeginTime;
    private TextView tvBeginDate;
    private TextView tvState;
    private TextView tvEndTime;
    private TextView tvEndDate;
    private TextView tvLeixing;
    private TextView tvYouxianji;
    private TextView tvDidian;
    private TextView tvChuangjianren;
    private TextView tvCanyu;
    private TextView tvNum;
    private TextView tvYiqueren;
    private TextView tvYituichu;
    private TextView tvDaiqueren;
    private TextView tvKejianfanwei;
    private TextView tvShifouxunhuan;
    private TextView tvJieshuxunhuan;
    private TextView tvTixing;
    private TextView tvBeizhu;
    private ImageButton titleLeftButton;
    private TextView titleName;
    private ImageView ivMore;
    /**
     * Both ids come from intent extras and are sent, together with the current user id, in every
     * request this screen makes.
     */
    private String schId;
    private String app_id;
    private LinearLayout llBottomButton;//底部的按钮组
    private TextView tvCanyuren;
    private LinearLayout llKejianfanwei;
    private LinearLayout llYiqueren;
    private LinearLayout llYituichu;
    private LinearLayout llDaiqueren;
    private TextView tvCanyurenState;
    /**
     * Set only when the detail response carries code 200; share reads it, so a share button can
     * exist only after it is set.
     */
    private ScheduleDetailResult scheduleDetailResult;
    private EmptyLayout etView;
    private View divider;
    /**
     * Index of the share target chosen in the share dialog: 0 sends to a chat, any other value to
     * a circle. Its default of 0 matches the item that setSingleChoiceItems pre-checks.
     */
    public int curItem = 0;
    /**
     * Holds the last share payload string built in share(); null until the first share.
     */
    public String apiUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, or every findViewById returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail2);
        schId = getIntent().getStringExtra("sch_id");
        app_id = getIntent().getStringExtra("app_id");
        // initView has to run before initData, because the response callback writes straight into
        // the view fields.
        initView();
        initData();
    }

    /**
     * Loads the schedule detail and renders it. With code 200 every section is filled and the
     * action buttons are built; with code 800 the empty view shows the server message; any other
     * code leaves the screen unchanged.
     */
    private void initData() {
        // The appId, userId and schId keys are the same three that confirm and delete send.
        Map<String, Object> map = new HashMap<>();
        map.put("appId", app_id);
        map.put("userId", OAConText.getInstance(this).UserID);
        map.put("schId", schId);
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/detail", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(final String response, int id) {
                List<Actions> actions = new ArrayList<>();
                Gson gson = new Gson();
                // Gson maps the whole response onto ScheduleDetailRoot. The raw string is also
                // kept (final) so the edit button can pass it on unchanged.
                final ScheduleDetailRoot scheduleDetailRoot = gson.fromJson(response, ScheduleDetailRoot.class);
                if (scheduleDetailRoot.getCode() == 200) {
                    scheduleDetailResult = scheduleDetailRoot.getResult();

                    String text = "";
                    if (scheduleDetailResult.getSchedule() != null && !TextUtils.isEmpty(scheduleDetailResult.getSchedule().getSchTitle())) {
                        text = scheduleDetailResult.getSchedule().getSchTitle();
                    }
                    // The title is read again here directly from the schedule, so the value shown
                    // does not depend on the text variable above.
                    tvScheduleTheme.setText("日程主题：" + scheduleDetailResult.getSchedule().getSchTitle());
                    String begin = scheduleDetailResult.getSchedule().getSchBeginTime();
                    String end = scheduleDetailResult.getSchedule().getSchEndTime();
                    // Begin and end times are split at the first space: text after it goes to the
                    // time view and text before it to the date view. For "D T", the date view gets
                    // "D" and the time view gets "T".
                    tvBeginTime.setText(begin.substring(begin.indexOf(" ") + 1));
                    tvBeginDate.setText(begin.substring(0, begin.indexOf(" ")));
                    tvEndTime.setText(end.substring(end.indexOf(" ") + 1));
                    tvEndDate.setText(end.substring(0, end.indexOf(" ")));
                    tvState.setText(scheduleDetailResult.getSchedule().getSchStatus());
                    // Only the three listed status names get a custom text colour. Any other
                    // status keeps the colour from the layout.
                    if (TextUtils.equals(scheduleDetailResult.getSchedule().getSchStatus(), "待确认")) {
                        tvState.setTextColor(Color.parseColor("#D96363"));
                    } else if (TextUtils.equals(scheduleDetailResult.getSchedule().getSchStatus(), "待开始")) {
                        tvState.setTextColor(Color.parseColor("#E89C51"));
                    } else if (TextUtils.equals(scheduleDetailResult.getSchedule().getSchStatus(), "进行中")) {
                        tvState.setTextColor(Color.parseColor("#C2EFBD"));
                    }
                    tvLeixing.setText(scheduleDetailResult.getSchedule().getClassfyName());
                    ArrayList<String> arrayList = new ArrayList<>();
                    // The priority number is used directly as an index into the
                    // schedule_start_youxianji string array, so 0 selects the first entry.
                    List<String> strings = Arrays.asList(getResources().getStringArray(R.array.schedule_start_youxianji));
                    tvYouxianji.setText(strings.get(scheduleDetailResult.getSchedule().getPriority()));
                    tvDidian.setText(scheduleDetailResult.getSchedule().getSchPlace());
                    tvChuangjianren.setText(scheduleDetailResult.getSchedule().getCreater());
                    String isCanyu = scheduleDetailResult.getSchedule().getConfirmFlagName();
                    tvCanyu.setText(isCanyu);
                    // When the confirm flag name is "否", the three confirmation rows are hidden
                    // and only the plain participant list is shown. When it is "是", that list is
                    // hidden and each confirmation row is filled or hidden on its own. Any other
                    // value leaves visibility as set in the layout.
                    if (TextUtils.equals(isCanyu, "否")) {
                        llYiqueren.setVisibility(View.GONE);
                        llYituichu.setVisibility(View.GONE);
                        llDaiqueren.setVisibility(View.GONE);
                        tvCanyuren.setVisibility(View.VISIBLE);
                        tvCanyurenState.setText("参与人");
                    } else if (TextUtils.equals(isCanyu, "是")) {
                        llYiqueren.setVisibility(View.VISIBLE);
                        llYituichu.setVisibility(View.VISIBLE);
                        llDaiqueren.setVisibility(View.VISIBLE);
                        tvCanyuren.setVisibility(View.GONE);
                        // Each name is appended with a trailing "，", and the last "，" is then cut
                        // off. The row is hidden when the list is null or empty.
                        if (scheduleDetailResult.getConfirmUsers() != null && scheduleDetailResult.getConfirmUsers().size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (ConfirmUsers confirmUsers : scheduleDetailResult.getConfirmUsers()) {
                                String userName = confirmUsers.getUserName();
                                sb.append(userName + "，");
                            }
                            // Worked case: names A and B build "A，B，". lastIndexOf("，") is 3, so
                            // replace(3, 4, "") leaves "A，B".
                            String text2 = sb.replace(sb.lastIndexOf("，"), sb.lastIndexOf("，") + 1, "").toString();
                            tvYiqueren.setText(text2);
                        } else {
                            llYiqueren.setVisibility(View.GONE);
                        }

                        // Cancelled users use the same ConfirmUsers type and the same
                        // join-and-trim pattern as the confirmed list.
                        if (scheduleDetailResult.getCancelUsers() != null && scheduleDetailResult.getCancelUsers().size() > 0) {
                            StringBuilder sb1 = new StringBuilder();
                            for (ConfirmUsers cancelUsers : scheduleDetailResult.getCancelUsers()) {
                                String userName = cancelUsers.getUserName();
                                sb1.append(userName + "，");
                            }
                            String text2 = sb1.replace(sb1.lastIndexOf("，"), sb1.lastIndexOf("，") + 1, "").toString();
                            tvYituichu.setText(text2);
                        } else {
                            llYituichu.setVisibility(View.GONE);
                        }

                        // Users still needing confirmation are joined the same way. The row is
                        // hidden when the list is absent or empty.
                        if (scheduleDetailResult.getNeedConfirmUsers() != null && scheduleDetailResult.getNeedConfirmUsers().size() > 0) {
                            StringBuilder sb2 = new StringBuilder();
                            for (NeedConfirmUsers needConfirmUsers : scheduleDetailResult.getNeedConfirmUsers()) {
                                String userName = needConfirmUsers.getUserName();
                                sb2.append(userName + "，");
                            }
                            String text2 = sb2.replace(sb2.lastIndexOf("，"), sb2.lastIndexOf("，") + 1, "").toString();
                            tvDaiqueren.setText(text2);
                        } else {
                            llDaiqueren.setVisibility(View.GONE);
                        }

                    }
                    // The count and the joined name list come from the same scheduleUsers list.
                    // The name view is filled even when the branch above has hidden it.
                    tvNum.setText("共" + scheduleDetailResult.getScheduleUsers().size() + "人");
                    StringBuilder sb = new StringBuilder();
                    for (ScheduleUsers scheduleUsers : scheduleDetailResult.getScheduleUsers()) {
                        String userName = scheduleUsers.getUserName();
                        sb.append(userName + "，");
                    }
                    String s = sb.replace(sb.lastIndexOf("，"), sb.lastIndexOf("，") + 1, "").toString();
                    tvCanyuren.setText(s);
                    // Any public flag other than 2 shows the flag's display name. Flag 2 instead
                    // lists the organisation names from the public scope.
                    if (scheduleDetailResult.getSchedule().getPublicFlag() != 2) {
                        tvKejianfanwei.setText(scheduleDetailResult.getSchedule().getPublicFlagName());
                    } else {
                        // For the organisation list, the row is stretched to full width with
                        // wrapped height, and the text is start-aligned so long, multi-name text
                        // reads from the left edge.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
                        llKejianfanwei.setLayoutParams(layoutParams);
                        tvKejianfanwei.setGravity(Gravity.START);
                        StringBuilder sb1 = new StringBuilder();
                        for (OrgIds orgIds : scheduleDetailResult.getPublicScope().getOrgIds()) {
                            String orgName = orgIds.getOrgName();
                            sb1.append(orgName + "，");
                        }
                        // Same trailing-separator trim as above: "X，Y，" becomes "X，Y".
                        String s1 = sb1.replace(sb1.lastIndexOf("，"), sb1.lastIndexOf("，") + 1, "").toString();
                        tvKejianfanwei.setText(s1);
                    }

                    tvTixing.setText(scheduleDetailResult.getSchedule().getFirstRemindName());
                    tvBeizhu.setText(scheduleDetailResult.getSchedule().getRemark());
                    // One params instance, zero width with weight 1, is shared by every generated
                    // button, so each button gets an equal share of the bottom bar's width.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    // The bottom bar and its divider are shown only when the server returns at
                    // least one action; otherwise both are hidden.
                    if (scheduleDetailResult.getActions() != null && scheduleDetailResult.getActions().size() > 0) {
                        llBottomButton.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        for (Actions action : scheduleDetailResult.getActions()) {
                            // Actions with id "save" get no button. Every other action id gets
                            // one, but only share, edit, delete and confirm react to clicks.
                            if (!TextUtils.equals("save", action.getActionId())) {
                                TextView textView = new TextView(getApplicationContext());
                                textView.setText(action.getActionName());
                                // The action id is stored as the view tag. The click listener
                                // reads the tag back to decide what to do, so it does not depend
                                // on the display name.
                                textView.setTag(action.getActionId());
                                textView.setGravity(Gravity.CENTER);
                                textView.setLayoutParams(layoutParams);
                                textView.setTextColor(Color.BLACK);
                                textView.setBackgroundColor(Color.WHITE);
                                // Delete and confirm buttons get fixed, distinct background
                                // colours with white text. All other buttons stay black on white.
                                if (TextUtils.equals("delete", action.getActionId())) {
                                    textView.setBackgroundColor(Color.parseColor("#DC5656"));
                                    textView.setTextColor(Color.WHITE);
                                }
                                if (TextUtils.equals("confirm", action.getActionId())) {
                                    textView.setBackgroundColor(Color.parseColor("#297BFB"));
                                    textView.setTextColor(Color.WHITE);
                                }
                                textView.setTextSize(16);
                                // Buttons are appended in the order the server lists the actions.
                                llBottomButton.addView(textView);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tag set above is always a String here, so toString()
                                        // gives back the action id.
                                        if (TextUtils.equals("share", v.getTag().toString())) {
                                            //分享
                                            share();
                                        } else if (TextUtils.equals("edit", v.getTag().toString())) {
                                            //编辑
                                            Intent intent = new Intent(ScheduleDetailActivityNew.this, ScheduleCreatActivity.class);
                                            // The edit screen receives the full raw detail JSON
                                            // under "editSchedule" rather than the parsed object.
                                            intent.putExtra("editSchedule", response);
                                            // The edit screen is started with request code 102, so
                                            // its result comes back tagged with 102.
                                            startActivityForResult(intent, 102);
                                        } else if (TextUtils.equals("delete", v.getTag().toString())) {
                                            //删除
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleDetailActivityNew.this);
                                            builder.setTitle("您确定要取消该日程");
                                            // Only the positive button runs delete(). The negative
                                            // button's empty handler just lets the dialog close.
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    delete();
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            // The dialog only asks for confirmation; no request is
                                            // sent until the positive button is pressed.
                                            builder.show();
                                        } else if (TextUtils.equals("confirm", v.getTag().toString())) {
                                            //确认
                                            confirm();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        llBottomButton.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                } else if (scheduleDetailRoot.getCode() == 800) {
                    // Code 800 shows the empty-state image together with the server's own message
                    // text.
                    etView.showEmpty(R.drawable.img_empty_nodata, scheduleDetailRoot.getMessage());
                }
            }
        });
    }

    /**
     * Sends a confirmation for the current user with advice status 1 and empty message fields. On
     * code 200 it shows a toast, notifies listeners, and closes this screen.
     */
    private void confirm() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", app_id);
        map.put("userId", OAConText.getInstance(this).UserID);
        map.put("schId", schId);
        // ConfirmInfo is put into the map as an object, alongside the plain string ids;
        // NetRequestUtil is left to serialise it.
        ConfirmInfo confirmInfo = new ConfirmInfo();
        confirmInfo.setSchAdviceStatus(1);
        confirmInfo.setSchAdviceMsg("");
        confirmInfo.setSchUserRemark("");
        map.put("confirmInfo", confirmInfo);
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/confirm", map, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                if (jsonObject != null && jsonObject.get("code") != null) {
                    // fastjson parses a whole-number JSON code as an Integer, so equals(200)
                    // matches a numeric 200. A code sent as the string "200" would not match, and
                    // nothing would happen.
                    if (jsonObject.get("code").equals(200)) {
                        ToastUtils.showToast(ScheduleDetailActivityNew.this, "确认成功");
                        // The plain string event lets other screens subscribed to String events
                        // reload their schedule lists before this one finishes.
                        EventBus.getDefault().post("refreshSchedule");
                        finish();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Deletes the schedule with the same three ids used for loading it. The success path mirrors
     * confirm: a toast, a "refreshSchedule" event, then finish.
     */
    private void delete() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", app_id);
        map.put("userId", OAConText.getInstance(this).UserID);
        map.put("schId", schId);
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/deleteschedule", map, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                if (jsonObject != null && jsonObject.get("code") != null) {
                    // Any response other than a numeric code 200 is ignored, so the screen stays
                    // open.
                    if (jsonObject.get("code").equals(200)) {
                        ToastUtils.showToast(ScheduleDetailActivityNew.this, "删除成功");
                        EventBus.getDefault().post("refreshSchedule");
                        finish();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Looks up every view once and applies the fixed initial state: the two loop-related rows and
     * the more icon are hidden, the title text is set, and the back button closes the screen.
     */
    private void initView() {
        tvScheduleTheme = (TextView) findViewById(R.id.tv_schedule_theme);
        tvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
        tvBeginDate = (TextView) findViewById(R.id.tv_begin_date);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvLeixing = (TextView) findViewById(R.id.tv_leixing);
        tvYouxianji = (TextView) findViewById(R.id.tv_youxianji);
        tvDidian = (TextView) findViewById(R.id.tv_didian);
        tvChuangjianren = (TextView) findViewById(R.id.tv_chuangjianren);
        tvCanyu = (TextView) findViewById(R.id.tv_canyu);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvYiqueren = (TextView) findViewById(R.id.tv_yiqueren);
        tvYituichu = (TextView) findViewById(R.id.tv_yituichu);
        tvDaiqueren = (TextView) findViewById(R.id.tv_daiqueren);
        tvKejianfanwei = (TextView) findViewById(R.id.tv_kejianfanwei);
        tvShifouxunhuan = (TextView) findViewById(R.id.tv_shifouxunhuan);
        // These two loop-related rows are hidden here and never shown anywhere on this screen.
        tvShifouxunhuan.setVisibility(View.GONE);
        tvJieshuxunhuan = (TextView) findViewById(R.id.tv_jieshuxunhuan);
        tvJieshuxunhuan.setVisibility(View.GONE);
        tvTixing = (TextView) findViewById(R.id.tv_tixing);
        tvBeizhu = (TextView) findViewById(R.id.tv_beizhu);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleName = (TextView) findViewById(R.id.title_name);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setVisibility(View.GONE);
        titleName.setText("日程详情");
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llBottomButton = (LinearLayout) findViewById(R.id.ll_bottom_button);
        tvCanyuren = (TextView) findViewById(R.id.tv_canyuren);
        llYiqueren = (LinearLayout) findViewById(R.id.ll_yiqueren);
        llYituichu = (LinearLayout) findViewById(R.id.ll_yituichu);
        llDaiqueren = (LinearLayout) findViewById(R.id.ll_daiqueren);
        tvCanyurenState = (TextView) findViewById(R.id.tv_canyuren_state);
        etView = (EmptyLayout) findViewById(R.id.etView);
        // The empty layout starts hidden and becomes visible only through showEmpty in the
        // code-800 branch.
        etView.hide();
        divider = findViewById(R.id.divider);
        llKejianfanwei = (LinearLayout) findViewById(R.id.ll_kejianfanwei);
    }

    /**
     * Builds a share link from the loaded schedule, then asks the user where to send it. The
     * choice is tracked in curItem by the list listener and acted on by the positive button.
     */
    private void share() {
        //分享
        final ShareLink shareLink = new ShareLink();
        shareLink.setTitle("日程管理");
        shareLink.setThumbnail(scheduleDetailResult.getSchedule().getShareLogo());
        shareLink.setUrl(scheduleDetailResult.getSchedule().getClassfyName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择分享位置");
        String[] strings = new String[]{"分享给同事", "分享到工作组"};
        // When the positive button is pressed, curItem holds the last item the user tapped, or 0
        // if they tapped none.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            private String jsonString;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 shares to a chat. Any other index shares to a circle and also changes
                // the link title for that target.
                if (curItem == 0) {
                    // The app URL is "RC" followed by five fields joined with "|": user id, app
                    // id, schedule id, corp id and group corp id. For example, user U, app P,
                    // schedule S, corp C and group G give "RCU|P|S|C|G".
                    apiUrl = "RC" + OAConText.getInstance(ScheduleDetailActivityNew.this).UserID + "|" + app_id + "|" + schId + "|" + BookInit.getInstance().getCorp_id() + "|" + OAConText.getInstance(ScheduleDetailActivityNew.this).group_corp_id;
                    shareLink.setAppUrl(apiUrl);
                    MXAPI.getInstance(ScheduleDetailActivityNew.this).shareToChat(ScheduleDetailActivityNew.this, shareLink);
                } else {
                    apiUrl = "RC" + OAConText.getInstance(ScheduleDetailActivityNew.this).UserID + "|" + app_id + "|" + schId + "|" + BookInit.getInstance().getCorp_id() + "|" + OAConText.getInstance(ScheduleDetailActivityNew.this).group_corp_id;
                    shareLink.setAppUrl(apiUrl);
                    shareLink.setTitle("分享日程");
                    MXAPI.getInstance(ScheduleDetailActivityNew.this).shareToCircle(ScheduleDetailActivityNew.this, shareLink);
                }
                // Resetting to 0 keeps curItem in step with the pre-checked item the next time the
                // dialog opens, because a new dialog starts on item 0 again.
                curItem = 0;
            }
        });
        // Tapping an item only records its index. Nothing is shared until the positive button is
        // pressed.
        builder.setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                curItem = which;
            }
        });
        builder.show();
    }
}
