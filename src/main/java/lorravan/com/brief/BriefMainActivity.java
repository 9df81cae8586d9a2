/*
 * Runs the work-briefing screen. It has a month header that changes when the user flings across
 * it, a two-page pager with a personal list and a department list, a department picker popup, and
 * a draggable floating button whose arc menu opens the briefing editor. On creation it binds the
 * views, reads configuration extras from the launching intent, sets up the pager, and then
 * requests the department list. That response decides whether department viewing is allowed and
 * starts the first load of both pages. Later month changes, department picks and "refreshBrief"
 * EventBus events reload the pages through the fragments' initData methods, while onTouch, onClick
 * and callBackLayout share touch-state fields so that dragging the button is not taken as a tap.
 */
package lorravan.com.brief;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.necer.calendar.Miui10Calendar;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.brief.enity.BriefDepartListResult;
import lorravan.com.brief.enity.BriefDepartListRoot;
import lorravan.com.brief.fragment.DepartBriefFragment;
import lorravan.com.brief.fragment.MyBriefFragment;
import lorravan.com.componentlibrary.MyView.NoScrollViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.CallBackLayout;
import lorravan.com.componentlibrary.entity.ActionInfo;
import lorravan.com.componentlibrary.schedule.adapter.ViewPagerAdapter;
import lorravan.com.componentlibrary.ui.detail.DetailActivityLayout;
import lorravan.com.componentlibrary.unit.DateUtil;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.FunctionPopupWindow;
import lorravan.com.componentlibrary.widget.flatingactionButton.AddFloatingActionButton;
import lorravan.com.componentlibrary.widget.flatingactionButton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工作简报页面
 */
public class BriefMainActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, CallBackLayout {
    private LayoutInflater inflate;
    /**
     * preMonth, currentMonth, selectMouth and selectYear hold 1-based month numbers and a year.
     * selectMouth and selectYear are the month shown in the centre label, preMonth is the month
     * before it, and currentMonth is the real month at start-up, which is the upper bound for
     * moving forward.
     */
    private int preMonth;
    private int currentMonth;
    private int selectMouth;
    private int selectYear;
    /**
     * Year shown in the right-hand label. It starts as the current year, and forward month steps
     * run only while it equals selectYear.
     */
    private int rightYear;
    private TextView tvLeft, tvCenter, tvRight;
    private FragmentManager fm;
    private NoScrollViewPager viewPager;
    private TextView tvMine, tvDepart;

    private ImageView ivBfDepart;
    private TabLayout tabLayout;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Index 0 holds MyBriefFragment and index 1 holds DepartBriefFragment. Several methods cast by
     * these fixed indexes, so the order set in onCreate must be kept.
     */
    private List<Fragment> fragments;
    /**
     * Page titles, parallel to fragments and passed together with them to ViewPagerAdapter.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Renders mDepartListResults in the department popup. The list is filled by the org-list
     * response in initData.
     */
    private CommonAdapter<BriefDepartListResult> idPopAdapter;
    private List<BriefDepartListResult> mDepartListResults = new ArrayList<>();
    /**
     * Popup content inflated once in initView and reused by the PopupWindow that clickDepart
     * creates.
     */
    private View view;
    private FixedIndicatorView moretab_indicator;
    /**
     * Dimming overlay, visible only while the department popup is open.
     */
    private LinearLayout grayBackground;
    /**
     * Arc menu of the floating button. onClick rebuilds it each time it is opened, so its size
     * matches the current mDataList.
     */
    private FunctionPopupWindow mFunctionPopupWindow;
    private TextView titleName;

    private LinearLayout llDepart;
    AddFloatingActionButton function;
    private ImageView ivMore;
    private DetailActivityLayout mDetailActivityLayout;
    FragmentTransaction ft;
    /**
     * Chooses which of the two back buttons initConfig makes visible.
     */
    private boolean isHome;
    private ImageButton titleLeftButtonHome;//左上角 返回按钮 菜单页面

    /**
     * Defaults of "0" that initConfig replaces with intent extras; getStringExtra gives null when
     * an extra is absent. All of these configuration strings are forwarded unchanged to
     * BriefDetailModuleActivity.
     */
    public String bubao = "0";
    public String modify = "0";
    public String includeSecurity;
    public String day_createviewConfig;
    public String day_detailviewConfig;
    public String any_createview;
    public String any_detailviewConfig;

    public String month_createview;
    public String month_detailviewConfig;

    public String week_createview;
    public String week_detailviewConfig;

    /**
     * String of digits 0 to 3 that initView turns into menu actions.
     */
    public String op_option;
    /**
     * Menu actions built from op_option and shown by mFunctionPopupWindow.
     */
    private ArrayList<ActionInfo> mDataList;
    private String app_version_id;
    public String app_id;
    private String parentAppId;
    /**
     * Set true only after the org list returned at least one entry, so code guarded by it can read
     * index 0 of mDepartListResults.
     */
    public boolean isPermissionView;

    private String isSupportModify;

    private String dropdownOptionManual;
    private String actionbuttonStyle;
    /**
     * department is the first department name from the response and is sent as "depart" to the
     * editor. departmentSelect follows the name picked in the popup.
     */
    public String department;
    public String departmentSelect;
    private ImageButton titleLeftButton;

    private RelativeLayout rlDate;
    /**
     * Turns touches on the date row into fling callbacks that change the month.
     */
    private GestureDetector mDetector;
    private DisplayMetrics dm;
    /**
     * Screen size in pixels, used as the bounds when dragging the floating button.
     */
    private int screenWidth, screenHeight;
    private Miui10Calendar miui10Calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand as a DetailActivityLayout so that initView can pass this
        // activity to it through setValue.
        mDetailActivityLayout = (DetailActivityLayout) LayoutInflater.from(this).inflate(R.layout.activity_brief_main, null);
        setContentView(mDetailActivityLayout);
        // Registered before any "refreshBrief" event can arrive. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // initView runs before the date fields below are set. It also calls initConfig, which
        // reads the extras and op_option.
        initView();
        app_id = getIntent().getStringExtra("app_id");
        Calendar calendar = Calendar.getInstance();
        selectYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added. For example MONTH 4 gives currentMonth and
        // selectMouth 5 and preMonth 4.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        selectMouth = currentMonth;
        preMonth = selectMouth - 1;
        rightYear = calendar.get(Calendar.YEAR);

        viewPager = findViewById(R.id.view_pager);
        tvLeft.setText("年" + preMonth + "月");
        tvCenter.setText(selectYear + "年" + selectMouth + "月");
        tvRight.setText(selectYear + "年");

        titles.add("我的日报");
        titles.add("技术部");

        // The fragments must exist before initData, because its response callback calls into them.
        fragments = new ArrayList<>();
        fragments.add(new MyBriefFragment());
        fragments.add(new DepartBriefFragment());
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        // The support fragment manager is used because the pages are androidx fragments.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages attached, so either can be reloaded while the other is on
        // screen.
        viewPager.setOffscreenPageLimit(2);//缓存的页面
        // Swiping between pages is disabled. Pages change only through the tv_mine and tv_depart
        // labels in onClick.
        viewPager.setNoScroll(true);
        // Runs last so that the department request answers after the pager and fragments are
        // ready.
        initData();
    }


    /**
     * Reads the screen size and the configuration extras, then shows exactly one back button.
     * initView calls it before parsing op_option, which depends on it.
     */
    private void initConfig() {
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Intent intent = getIntent();//com_briefing_mobileconfig_op_bubao com_briefing_mobileconfig_op_modify com_briefing_mobileconfig_include_security
        bubao = intent.getStringExtra("com_briefing_mobileconfig_op_bubao");
        modify = intent.getStringExtra("com_briefing_mobileconfig_op_modify");
        includeSecurity = intent.getStringExtra("com_briefing_mobileconfig_include_security");
        day_createviewConfig = intent.getStringExtra("com_briefing_mobileconfig_day_createview_config");
        day_detailviewConfig = intent.getStringExtra("com_briefing_mobileconfig_day_detailview_config");
        any_createview = intent.getStringExtra("com_briefing_mobileconfig_any_createview_config");
        any_detailviewConfig = intent.getStringExtra("com_briefing_mobileconfig_any_detailview_config");

        month_createview = intent.getStringExtra("com_briefing_mobileconfig_month_createview_config");
        month_detailviewConfig = intent.getStringExtra("com_briefing_mobileconfig_month_detailview_config");

        week_createview = intent.getStringExtra("com_briefing_mobileconfig_week_createview_config");
        week_detailviewConfig = intent.getStringExtra("com_briefing_mobileconfig_week_detailview_config");
        op_option = intent.getStringExtra("com_briefing_mobileconfig_op_option");

        app_version_id = intent.getStringExtra("app_version_id");
        app_id = intent.getStringExtra("app_id");
        parentAppId = intent.getStringExtra("parentAppId");
        // When isHome is true the plain back button is hidden and the home button is shown;
        // otherwise the reverse.
        isHome = intent.getBooleanExtra("isHome", false);
        if (isHome) {
            titleLeftButton.setVisibility(View.GONE);
            titleLeftButtonHome.setVisibility(View.VISIBLE);
        } else {
            titleLeftButton.setVisibility(View.VISIBLE);
            titleLeftButtonHome.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views and listeners, builds the date gesture detector, the department popup list and
     * the menu actions. Order matters: both back buttons must be bound before initConfig toggles
     * them, and initConfig must run before op_option is split.
     */
    private void initView() {
        function = (AddFloatingActionButton) findViewById(R.id.function);
        function.setVisibility(View.VISIBLE);
        function.setOnTouchListener(this);
        function.setOnClickListener(this);
        function.setSize(0);
        mDataList = new ArrayList<>();
        // Built with size 0 because mDataList is still empty here. onClick replaces it with one
        // sized to the final list.
        mFunctionPopupWindow = new FunctionPopupWindow(this, new MenuOnClickListener(), mDataList.size());
        mDetailActivityLayout.setValue(BriefMainActivity.this);

        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setVisibility(View.GONE);

        titleLeftButtonHome = (ImageButton) findViewById(R.id.title_left_button_home);

        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("工作简报");
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvCenter = (TextView) findViewById(R.id.tv_center);
        tvRight = (TextView) findViewById(R.id.tv_right);

        //改变日期的采用的GestureDetector手势处理函数
        mDetector = new GestureDetector(BriefMainActivity.this, new GestureDetector.OnGestureListener() {
            // Minimum horizontal travel in pixels for a rightward fling to go back a month.
            final float FLIP_DISTANCE = 50;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here is why rlDate is made long-clickable below.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // Offsets are start minus end, so a rightward fling gives a negative offsetX.
                float offsetX = e1.getX() - e2.getX();
                float offsetY = e1.getY() - e2.getY();

                // Only mostly horizontal flings change the month. Vertical ones fall through and
                // are still consumed by the true return.
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    // 向右滑动，切换到上个月
                    if (offsetX < -FLIP_DISTANCE) {
                        // A rightward fling longer than 50 px steps back one month and wraps month
                        // 0 to 12. For example selectMouth 1 becomes 0, then 12, and selectYear
                        // drops by one.
                        preMonth--;
                        selectMouth--;
                        if (preMonth == 0) {
                            preMonth = 12;
                        }
                        if (selectMouth == 0) {
                            selectMouth = 12;
                            selectYear = selectYear - 1;
                        }
                        tvLeft.setText("年" + preMonth + "月");
                        tvCenter.setText(selectYear + "年" + selectMouth + "月");
                        tvRight.setText(rightYear + "年");

                        // Reloads both pages for the month now shown.
                        initFragmentData(selectYear, selectMouth);
                    }

                    // 其余横向滑动，未超过当前月时切换到下个月
                    else if (rightYear == selectYear && selectMouth < currentMonth) {
                        preMonth++;
                        selectMouth++;
                        if (preMonth == 1) {
                            preMonth = 12;
                            selectYear = selectYear + 1;
                        }
                        if (selectMouth == 13) {
                            selectMouth = 1;
                            selectYear = selectYear + 1;
                        }
                        if (selectMouth == 12) {
                            rightYear = rightYear + 1;
                        }
                        tvLeft.setText("年" + preMonth + "月");
                        tvCenter.setText(selectYear + "年" + selectMouth + "月");
                        tvRight.setText(rightYear + "年");

                        initFragmentData(selectYear, selectMouth);
                    }
                }
                // The fling is always reported as handled, whether or not the month changed.
                return true;

            }
        });

        rlDate = (RelativeLayout) findViewById(R.id.rl_date);
        rlDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes the date row's raw touches to the gesture detector, which decides whether
                // they form a fling.
                if (mDetector != null) {
                    return mDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        // onDown returns false, so the row's own touch handling must consume ACTION_DOWN by being
        // long-clickable. Without that, the later events of the gesture would not reach the
        // listener and onFling would never fire.
        rlDate.setLongClickable(true);
        tvMine = (TextView) findViewById(R.id.tv_mine);
        tvDepart = (TextView) findViewById(R.id.tv_depart);
        // Both tab labels and the picker arrow share this activity's onClick.
        tvMine.setOnClickListener(this);
        tvDepart.setOnClickListener(this);

        ivBfDepart = (ImageView) findViewById(R.id.iv_bf_depart);
        ivBfDepart.setOnClickListener(this);
        // The popup layout is inflated once; clickDepart wraps it in a PopupWindow on first use.
        view = getLayoutInflater().inflate(R.layout.pop_admin_license, null);
        XRecyclerView xrcView = (XRecyclerView) view.findViewById(R.id.xrc_view);

        idPopAdapter = new CommonAdapter<BriefDepartListResult>(this, R.layout.pop_simple_list_item, mDepartListResults) {
            @Override
            protected void convert(ViewHolder holder, BriefDepartListResult result, int position) {
                holder.setText(R.id.tv_title, result.getOrgShortname());
                if (position % 2 != 0) {
                    holder.setBackgroundColor(R.id.tv_title, Color.parseColor("#F2F2F2"));
                }
                if (position % 2 == 0) {
                    holder.setBackgroundColor(R.id.tv_title, Color.parseColor("#ffffff"));
                }
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrcView.setLayoutManager(linearLayoutManager);
        xrcView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        xrcView.setLoadingMoreProgressStyle(ProgressStyle.BallSpinFadeLoader);
        xrcView.setPullRefreshEnabled(false);
        xrcView.setAdapter(idPopAdapter);
        idPopAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (idPopupWindow.isShowing()) {
                    ivBfDepart.setImageResource(R.drawable.bf_down_blue);
                    idPopupWindow.dismiss();
                } else {
                    ivBfDepart.setImageResource(R.drawable.bf_up_blue);
                    idPopupWindow.showAsDropDown(llDepart);
                }
                // The position passed in is one higher than the matching index in
                // mDepartListResults, so position - 1 selects the tapped department.
                tvDepart.setText(mDepartListResults.get(position - 1).getOrgShortname());
                String monthStr = "";
                // Zero-pads the month, for example 3 becomes "03" and 11 stays "11", so the range
                // starts at year-MM-01.
                if (selectMouth < 10) {
                    monthStr = "0" + selectMouth;
                } else {
                    monthStr = selectMouth + "";
                }
                // The range ends on the selected month's last day as returned and formatted by
                // DateUtil.
                String lastDay = DateUtil.dateStr2(DateUtil.monthLastDay(selectYear, selectMouth));
                departmentSelect = mDepartListResults.get(position - 1).getOrgShortname();
                if (isPermissionView) {
                    ((DepartBriefFragment) fragments.get(1)).initData(selectYear + "-" + monthStr + "-01", lastDay, mDepartListResults.get(position - 1).getOrgId() + "", app_id);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Header row of the department picker. initData hides it when there are no departments,
        // and the item click uses it as the drop-down anchor.
        llDepart = (LinearLayout) findViewById(R.id.ll_depart);

        // Must run before the split below, because op_option is read from the intent there.
        initConfig();
        // Splitting on "" yields one piece per character, so "02" adds the daily and then the
        // monthly action. Any other character, or an empty piece, matches no branch and adds
        // nothing, while a repeated digit adds a duplicate entry.
        String[] split = op_option.split("");
        for (int i = 0; i < split.length; i++) {
            if (split[i].equals("0")) {
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.setActionName("日报");
                // These action IDs are matched by substring in MenuOnClickListener to choose the
                // report type.
                actionInfo.setActionID("dayBrief");
                mDataList.add(actionInfo);
            } else if (split[i].equals("1")) {
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.setActionName("周报");
                actionInfo.setActionID("weekBrief");
                mDataList.add(actionInfo);
            } else if (split[i].equals("2")) {
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.setActionID("monthBrief");
                actionInfo.setActionName("月报");
                mDataList.add(actionInfo);
            } else if (split[i].equals("3")) {
                ActionInfo actionInfo = new ActionInfo();
                actionInfo.setActionName("随心报");
                actionInfo.setActionID("otherBrief");
                mDataList.add(actionInfo);
            }
        }
        grayBackground = (LinearLayout) findViewById(R.id.grayBackground);
        // Stays hidden until clickDepart opens the department popup.
        grayBackground.setVisibility(View.GONE);
    }

    /**
     * Reloads both pages for a month chosen by a fling, from its first day to its last day. For
     * example month 2 of selectYear gives a start of selectYear-02-01. The department page is
     * reloaded only when isPermissionView is true, and it uses the first entry of
     * mDepartListResults.
     */
    private void initFragmentData(int selectYear, int selectMouth) {
        String monthStr = "";
        if (selectMouth < 10) {
            monthStr = "0" + selectMouth;
        } else {
            monthStr = selectMouth + "";
        }
        String lastDay = DateUtil.dateStr2(DateUtil.monthLastDay(selectYear, selectMouth));
        //切换月份刷新数据
        ((MyBriefFragment) fragments.get(0)).initData(selectYear + "-" + monthStr + "-01", lastDay, app_id);
        if (isPermissionView) {
            ((DepartBriefFragment) fragments.get(1)).initData(selectYear + "-" + monthStr + "-01", lastDay, mDepartListResults.get(0).getOrgId() + "", app_id);
        }
    }

    /**
     * 请求部门列表数据
     */
    private void initData() {
        // Posts the user ID to the briefing/orglist endpoint. The response decides department
        // access and starts the first load of both pages.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", OAConText.getInstance(this).UserID);
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL()+"briefing/orglist",params,new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // On failure it only prints, so neither page gets its first load and
                // isPermissionView stays false.
                System.out.print("failed");
            }

            @Override
            public void onResponse(String s, int i) {
                // Parses with fastjson. A null root, a null result or an empty result all take the
                // no-permission branch.
                BriefDepartListRoot briefDepartListRoot = JSONObject.parseObject(s, BriefDepartListRoot.class);
                if (briefDepartListRoot == null || briefDepartListRoot.getResult() == null || briefDepartListRoot.getResult().size() <= 0) {
                    //无分部门权限查看
                    llDepart.setVisibility(View.GONE);
                    isPermissionView = false;
                } else {
                    //有权限
                    for (BriefDepartListResult briefDepartListResult : briefDepartListRoot.getResult()) {
                        // Appends without clearing. initData runs once from onCreate, so the list
                        // holds a single copy of the response.
                        mDepartListResults.add(briefDepartListResult);
                    }
                    //部门权限查看
                    isPermissionView = true;
                    // The first department becomes the label, department and departmentSelect
                    // until the user picks another.
                    tvDepart.setText(briefDepartListRoot.getResult().get(0).getOrgShortname());
                    department = briefDepartListRoot.getResult().get(0).getOrgShortname();
                    departmentSelect = briefDepartListRoot.getResult().get(0).getOrgShortname();
                }

                // The first load runs from the first of the current month to today, not to the
                // month's end. For example day 7 gives an end date of year-MM-07.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthStr = "";
                if (month < 10) {
                    monthStr = "0" + month;
                } else {
                    monthStr = month + "";
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String dayStr = "";
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = day + "";
                }
                ((MyBriefFragment) fragments.get(0)).initData(year + "-" + monthStr + "-01", year + "-" + monthStr + "-" + dayStr, app_id);
                if (isPermissionView) {
                    ((DepartBriefFragment) fragments.get(1)).initData(year + "-" + monthStr + "-01", year + "-" + monthStr + "-" + dayStr, mDepartListResults.get(0).getOrgId() + "", app_id);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Highlights the tapped label, greys the other one and shows the matching page.
        if (id == R.id.tv_mine) {
            tvMine.setTextColor(getResources().getColor(R.color.windowbackgroundcolor));
            tvDepart.setTextColor(getResources().getColor(R.color.schedule_detail_black));
            viewPager.setCurrentItem(0);
        } else if (id == R.id.tv_depart) {
            tvDepart.setTextColor(getResources().getColor(R.color.windowbackgroundcolor));
            tvMine.setTextColor(getResources().getColor(R.color.schedule_detail_black));
            viewPager.setCurrentItem(1);
        } else if (id == R.id.iv_bf_depart) {
            // Refreshes the adapter so the popup shows rows added by the org-list response before
            // it opens.
            idPopAdapter.notifyDataSetChanged();
            clickDepart();
        } else if (id == R.id.function) {
            // onTouch sets isTuoZhuai on ACTION_UP, before the click is delivered. A press longer
            // than 200 ms or a drag therefore leaves it true, and the tap is ignored.
            if (isTuoZhuai) {
                return;
            }
            if (mFunctionPopupWindow == null) {
                return;
            }
            if (!mFunctionPopupWindow.isShowing()) {
                for (int i = 0; i < mDataList.size(); i++) {
                    // Drops entries with action ID "Share" before the menu is rebuilt.
                    if (mDataList.get(i).getActionID().equals("Share")) {
                        mDataList.remove(i);
                    }
                }
                // Rebuilds the menu so its size matches the current action list.
                mFunctionPopupWindow = new FunctionPopupWindow(BriefMainActivity.this, new MenuOnClickListener(), mDataList.size());
                mFunctionPopupWindow.initArcMenu(mDataList, "1");
                // The menu's measured width plus a 55 dp margin, and its height, set the position.
                // onTouch reuses them to keep the popup beside the button while dragging.
                popupWidth = mFunctionPopupWindow.mMenuView.getMeasuredWidth();
                popupWidth += DeviceUtils.dip2px(BriefMainActivity.this, 55);
                popupHeight = mFunctionPopupWindow.getHeight();
                int[] location = new int[2];
                v.getLocationOnScreen(location);

                // Places the menu up and to the left of the button. For example a button at (900,
                // 1500) with popupWidth 400 and popupHeight 300 shows it at (500, 1200).
                mFunctionPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWidth, location[1] - popupHeight);
                mFunctionPopupWindow.update();
            } else {
                mFunctionPopupWindow.dismiss();
            }
        }
    }


    /**
     * Handles taps on arc-menu entries. The view's tag chooses the report type, and each branch
     * starts BriefDetailModuleActivity to create a new briefing, passing every configuration
     * extra.
     */
    public class MenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String menuTag = v.getTag().toString();
            String title = null;
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                title = tv.getText().toString().trim();
            } else if (v instanceof FloatingActionButton) {
                FloatingActionButton btn = (FloatingActionButton) v;
                title = btn.getTitle();
            }
            // intOptionType is 0 for daily, 1 for weekly, 2 for monthly and 3 for free-form.
            // purpose 1 and edit true are the same in all four branches.
            if (menuTag.contains("dayBrief")) {
                Intent intent = new Intent(BriefMainActivity.this, BriefDetailModuleActivity.class);
                intent.putExtra("com_briefing_mobileconfig_op_bubao", bubao);
                intent.putExtra("com_briefing_mobileconfig_op_modify", modify);
                intent.putExtra("com_briefing_mobileconfig_include_security", includeSecurity);
                intent.putExtra("com_briefing_mobileconfig_day_createview_config", day_createviewConfig);
                intent.putExtra("com_briefing_mobileconfig_day_detailview_config", day_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_week_createview_config", week_createview);
                intent.putExtra("com_briefing_mobileconfig_week_detailview_config", week_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_month_createview_config", month_createview);
                intent.putExtra("com_briefing_mobileconfig_month_detailview_config", month_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_any_createview_config", any_createview);
                intent.putExtra("com_briefing_mobileconfig_any_detailview_config", any_detailviewConfig);
                intent.putExtra("intOptionType", 0);
                intent.putExtra("purpose", 1);
                intent.putExtra("app_version_id", app_version_id);
                intent.putExtra("app_id", app_id);
                intent.putExtra("parentAppId", parentAppId);
                intent.putExtra("edit", true);
                // bfDate is today's date zero-padded; for example month 9, day 5 gives year-09-05.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthStr = "";
                if (month < 10) {
                    monthStr = "0" + month;
                } else {
                    monthStr = month + "";
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String dayStr = "";
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = day + "";
                }
                intent.putExtra("bfDate", year + "-" + monthStr + "-" + dayStr);
                intent.putExtra("dayWeek", DateUtil.getWeekOfDate());
                // Sends the first department from the org list, which is null when no department
                // was returned.
                intent.putExtra("depart", department);
                startActivity(intent);
            } else if (menuTag.contains("weekBrief")) {
                Intent intent = new Intent(BriefMainActivity.this, BriefDetailModuleActivity.class);
                intent.putExtra("com_briefing_mobileconfig_op_bubao", bubao);
                intent.putExtra("com_briefing_mobileconfig_op_modify", modify);
                intent.putExtra("com_briefing_mobileconfig_include_security", includeSecurity);
                intent.putExtra("com_briefing_mobileconfig_day_createview_config", day_createviewConfig);
                intent.putExtra("com_briefing_mobileconfig_day_detailview_config", day_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_week_createview_config", week_createview);
                intent.putExtra("com_briefing_mobileconfig_week_detailview_config", week_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_month_createview_config", month_createview);
                intent.putExtra("com_briefing_mobileconfig_month_detailview_config", month_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_any_createview_config", any_createview);
                intent.putExtra("com_briefing_mobileconfig_any_detailview_config", any_detailviewConfig);
                intent.putExtra("app_version_id", app_version_id);
                intent.putExtra("app_id", app_id);
                intent.putExtra("parentAppId", parentAppId);
                intent.putExtra("edit", true);
                intent.putExtra("intOptionType", 1);
                intent.putExtra("purpose", 1);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthStr = "";
                if (month < 10) {
                    monthStr = "0" + month;
                } else {
                    monthStr = month + "";
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String dayStr = "";
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = day + "";
                }
                intent.putExtra("bfDate", year + "-" + monthStr + "-" + dayStr);
                intent.putExtra("dayWeek", DateUtil.getWeekOfDate());
                intent.putExtra("depart", department);
                startActivity(intent);
            } else if (menuTag.contains("monthBrief")) {
                Intent intent = new Intent(BriefMainActivity.this, BriefDetailModuleActivity.class);
                intent.putExtra("com_briefing_mobileconfig_op_bubao", bubao);
                intent.putExtra("com_briefing_mobileconfig_op_modify", modify);
                intent.putExtra("com_briefing_mobileconfig_include_security", includeSecurity);
                intent.putExtra("com_briefing_mobileconfig_day_createview_config", day_createviewConfig);
                intent.putExtra("com_briefing_mobileconfig_day_detailview_config", day_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_week_createview_config", week_createview);
                intent.putExtra("com_briefing_mobileconfig_week_detailview_config", week_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_month_createview_config", month_createview);
                intent.putExtra("com_briefing_mobileconfig_month_detailview_config", month_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_any_createview_config", any_createview);
                intent.putExtra("com_briefing_mobileconfig_any_detailview_config", any_detailviewConfig);
                intent.putExtra("app_version_id", app_version_id);
                intent.putExtra("app_id", app_id);
                intent.putExtra("parentAppId", parentAppId);
                intent.putExtra("edit", true);
                intent.putExtra("intOptionType", 2);
                intent.putExtra("purpose", 1);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthStr = "";
                if (month < 10) {
                    monthStr = "0" + month;
                } else {
                    monthStr = month + "";
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String dayStr = "";
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = day + "";
                }
                intent.putExtra("bfDate", year + "-" + monthStr + "-" + dayStr);
                intent.putExtra("dayWeek", DateUtil.getWeekOfDate());
                intent.putExtra("depart", department);
                startActivity(intent);
            } else if (menuTag.contains("otherBrief")) {
                Intent intent = new Intent(BriefMainActivity.this, BriefDetailModuleActivity.class);
                intent.putExtra("com_briefing_mobileconfig_op_bubao", bubao);
                intent.putExtra("com_briefing_mobileconfig_op_modify", modify);
                intent.putExtra("com_briefing_mobileconfig_include_security", includeSecurity);
                intent.putExtra("com_briefing_mobileconfig_day_createview_config", day_createviewConfig);
                intent.putExtra("com_briefing_mobileconfig_day_detailview_config", day_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_week_createview_config", week_createview);
                intent.putExtra("com_briefing_mobileconfig_week_detailview_config", week_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_month_createview_config", month_createview);
                intent.putExtra("com_briefing_mobileconfig_month_detailview_config", month_detailviewConfig);
                intent.putExtra("com_briefing_mobileconfig_any_createview_config", any_createview);
                intent.putExtra("com_briefing_mobileconfig_any_detailview_config", any_detailviewConfig);
                intent.putExtra("app_version_id", app_version_id);
                intent.putExtra("app_id", app_id);
                intent.putExtra("parentAppId", parentAppId);
                intent.putExtra("edit", true);
                intent.putExtra("intOptionType", 3);
                intent.putExtra("purpose", 1);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthStr = "";
                if (month < 10) {
                    monthStr = "0" + month;
                } else {
                    monthStr = month + "";
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String dayStr = "";
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = day + "";
                }
                intent.putExtra("bfDate", year + "-" + monthStr + "-" + dayStr);
                intent.putExtra("dayWeek", DateUtil.getWeekOfDate());
                intent.putExtra("depart", department);
                startActivity(intent);
            }
            // The menu closes after any tap, including one whose tag matches no branch.
            if (mFunctionPopupWindow != null) {
                mFunctionPopupWindow.dismiss();
            }
        }

    }

    /**
     * Created lazily by clickDepart on the first tap of the picker arrow. The item click handler
     * uses it too, which is reachable only from inside the popup once it exists.
     */
    private PopupWindow idPopupWindow;
    /**
     * Last bounds computed during a drag. callBackLayout reapplies them.
     */
    private int left, top, right, bottom;

    /**
     * Toggles the department popup and keeps the arrow icon and the grey overlay in step with it.
     */
    private void clickDepart() {
        if (idPopupWindow == null) {
            // Focusable, with outside touches enabled and a transparent background, so a tap
            // outside dismisses it and fires the dismiss listener.
            idPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            idPopupWindow.setOutsideTouchable(true);
            idPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Resets the arrow and hides the overlay for every dismissal, including taps outside.
            idPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    ivBfDepart.setImageResource(R.drawable.bf_down);
                    grayBackground.setVisibility(View.GONE);
                }
            });
        }

        if (idPopupWindow.isShowing()) {
            ivBfDepart.setImageResource(R.drawable.bf_down_blue);
            idPopupWindow.dismiss();
            grayBackground.setVisibility(View.GONE);
        } else {
            ivBfDepart.setImageResource(R.drawable.bf_up_blue);
            // Opens the popup 20 px right of and 50 px below the department label.
            idPopupWindow.showAsDropDown(tvDepart, 20, 50);
            grayBackground.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Moves the floating button with the finger and records whether the gesture counts as a drag.
     * It returns false so the button's click listener still receives the events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        ey = 0;
        ex = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Records the press time and raw screen position and clears the drag flag for the
                // new gesture.
                startTime = System.currentTimeMillis();
                x = event.getX();
                y = event.getY();

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                isTuoZhuai = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // action_move stays true after the first drag, so callBackLayout keeps reapplying
                // the dragged position from then on.
                action_move = true;
                isTuoZhuai = true;
                // Deltas use raw screen coordinates, which do not shift as the view itself moves.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                // 在滑动中，左边距，上边距，右边距，下边距都是相对父亲布局边界来说的
                left = v.getLeft() + dx;
                top = v.getTop() + dy;
                right = v.getRight() + dx;
                bottom = v.getBottom() + dy;
                //左边拖动超出边界
                if (left < 0) {
                    // Clamps to the left edge and keeps the width. For example left -20 with width
                    // 150 becomes left 0, right 150.
                    left = 0;
                    right = left + v.getWidth();
                }
                // 右边超出
                if (right > screenWidth) {
                    // For example screenWidth 1080, width 150 and a computed right of 1150 give
                    // right 1080 and left 930.
                    right = screenWidth;
                    left = right - v.getWidth();
                }


                // While the menu is showing, the top is held at least popupHeight below the screen
                // top, so the menu above the button stays on screen. For example popupHeight 300
                // keeps top at 300 or more.
                if (top - (mFunctionPopupWindow.isShowing() ? popupHeight : 0) < 0) {
                    top = (mFunctionPopupWindow.isShowing() ? popupHeight : 0);
                    bottom = top + v.getHeight();
                }

                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - v.getHeight();
                }
                // Lays the button out directly at the clamped bounds.
                v.layout(left, top, right, bottom);

                // Stores the current raw position so the next move measures only the new step.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();


                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The menu follows the button with the same offsets as in onClick; -1 keeps its
                // size.
                mFunctionPopupWindow.update(location[0] - popupWidth, location[1] - popupHeight, -1, -1);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A press longer than 200 ms counts as a drag. For example 150 ms leaves
                // isTuoZhuai false and the tap opens the menu, while 350 ms sets it true and the
                // tap is ignored even without movement.
                endTime = System.currentTimeMillis();
                ex = event.getX() - x;
                ey = event.getY() - y;
                if ((endTime - startTime) > 200) {
                    isTuoZhuai = true;
                } else {
                    isTuoZhuai = false;
                }
                break;
            }
            default:
                break;
        }

        return false;
    }

    @Override
    public void callBackLayout() {
        // Called through CallBackLayout. Once a drag has happened it lays the button out at the
        // stored bounds again, so a later layout pass keeps the dragged position.
        if (action_move)
            function.layout(left, top, right, bottom);
    }

    private float ex;
    private float ey;
    private float x;
    private float y;
    /**
     * Press timing and last raw coordinates used by onTouch to detect drags and compute movement.
     */
    private long startTime = 0, endTime = 0;
    int lastX;
    int lastY;
    /**
     * Set by onTouch and read by onClick to tell a drag from a tap.
     */
    private boolean isTuoZhuai = false;
    private boolean action_move = false;
    /**
     * Both are 0 until the menu is first opened in onClick.
     */
    int popupWidth, popupHeight;

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLeftMenu(String str) {
        if ("refreshBrief".equals(str)) {//刷新
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            String monthStr = "";
            if (month < 10) {
                monthStr = "0" + month;
            } else {
                monthStr = month + "";
            }
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String dayStr = "";
            if (day < 10) {
                dayStr = "0" + day;
            } else {
                dayStr = day + "";
            }
            ((MyBriefFragment) fragments.get(0)).initData(year + "-" + monthStr + "-01", year + "-" + monthStr + "-" + dayStr, app_id);
            // Department reload uses the first entry of mDepartListResults, which exists whenever
            // isPermissionView is true.
            if (isPermissionView) {
                ((DepartBriefFragment) fragments.get(1)).initData(year + "-" + monthStr + "-01", year + "-" + monthStr + "-" + dayStr, mDepartListResults.get(0).getOrgId() + "", app_id);
            }
        }
    }
}
