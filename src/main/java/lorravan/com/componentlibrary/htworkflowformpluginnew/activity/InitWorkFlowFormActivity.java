/*
 * Hosts a tabbed workflow task screen: it reads about thirty configuration strings from the
 * launching Intent, fills in defaults for missing or empty ones, parses most to ints, and passes
 * them in argument Bundles to up to three list fragments shown in a non-swipeable ViewPager under
 * a top tab indicator. Setup runs in a fixed order, onCreate → initView → initData →
 * onFragmentManager → addFragment, and each step reads fields the step before it set. Some
 * settings are written to static fields on Constant and BookInit, and the pager itself is held in
 * a static field. Later, results from started activities reload or refresh the lists. Touch events
 * are also fanned out to registered listeners before normal dispatch.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lorravan.htworkflowformpluginnew.constant.ActivityResultConstant;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.fragment.WorkFlowFormMineListFragment;
import lorravan.com.componentlibrary.fragment.WorkFlowFormTodoListFragment;
import lorravan.com.componentlibrary.adapter.MyFragmentPagerAdapter;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.pop.ToRightPopMenum;
import lorravan.com.componentlibrary.tab.MenuTabItem;
import lorravan.com.componentlibrary.ui.daiban.data.getdoclist.GetDocListEntity;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.widget.DaiBanTopTabIndicator;

import java.util.ArrayList;

/**
 * @description 待办入口
 */
public class InitWorkFlowFormActivity extends BaseFragmentActivity implements IBaseCallback, IBottomItemSelectCallBack, View.OnClickListener {
    /**
     * Log tag used by initView's creation log and initData's user-id log; onSuccess logs under its
     * own tag.
     */
    private static final String TAG = "InitWorkFlowFormActivit";
    //Fragment顺序 注意顺序
    private static final int FRAGMENT_DAIBAN = 0;//代办
    private static final int FRAGMENT_YIBAN = 1;//已办
    private static final int FRAGMENT_GUANZHU = 2;//关注
    /**
     * Copied from the boolean Intent extra "Type", which defaults to false when absent. When true,
     * the person button clears two preference files and finishes this activity. When false, the
     * home button is shown and the click is passed to the parent ClientTabActivity. It also sets
     * Constant.addGeneralChannel to "home" or "notHome".
     */
    private boolean flag = false;
    private FragmentManager mFragmentManager;
    /**
     * Static so code outside this instance can reach the pager. It is reassigned on each
     * onFragmentManager call, and onActivityResult checks it for null before reloading lists.
     */
    public static MainViewPager mViewpager;//自定义ViewPager
    private DaiBanTopTabIndicator mDaiBanTopTabIndicator;
    /**
     * 底部功能按钮
     */
    private ImageView btn_daiban_person, btn_daiban_person_home;
    /**
     * 我的关注
     */
    private WorkFlowFormMineListFragment mWorkFlowFormMineListFragment;
    /**
     * 已办
     */
    private WorkFlowFormTodoListFragment mWorkFlowFormTodoListFragmentYB;
    /**
     * 代办
     */
    private WorkFlowFormTodoListFragment mWorkFlowFormTodoListFragment;
    /**
     * Created again on each initData call and filled by addFragment. Its order gives each
     * fragment's page index, and its size becomes the pager's offscreen limit.
     */
    private ArrayList<MyBaseFragment> fragmentList;
    /**
     * Parsed from include_mystart and include_myfav, each defaulting to 0. They are combined with
     * bitwise OR, and the "mine" page is added only when the result is exactly 1. Examples: 0|1=1
     * adds the page, 0|0=0 does not, and 2|0=2 does not either.
     */
    private int isStartValue;
    private int isFavValue;
    /**
     * Parsed from include_security (default 0) and handed to the BookInit singleton in initData,
     * as well as to every fragment Bundle.
     */
    private int isWaterSecurity;
    private TextView tv_daiban_title;
    private ImageView functionButton;
    private ToRightPopMenum functionPopMenu;
    public int actionButtonStyle = -1;//	默认0：表示同APP切换样式、1： 表示按钮+菜单 下面功能按钮和菜单位置可配置、2：表示按钮+菜单今天功能按钮和菜单位置固定
    public int todoFlag = -1; //-1 表示不受限制；0表示时间顺序；1表示重要优先；2 表示签收时间
    public int isMyFav = -1; //-1 表示不受限制；0表示不显示；1表示显示
    public int isMyStart = -1; //-1 表示不受限制；0表示不显示；1表示显示
    /**
     * Stays 0 unless the docview_style extra is present, because initData parses that extra only
     * when it is non-null.
     */
    public int isTextUrl;//0表示默认native显示；1表示采用url显示
    public int com_workflow_mobileconfig_IM_enabled;//0表示默认显示按钮；1表示不显示按钮

    public String app_id;
    public String app_version_id;
    public int isShare = -1;
    boolean IS_GYL = false;//是否批处理
    private String appName, typeCode;
    private String com_workflow_mobileconfig_others;
    public String com_workflow_mobileconfig_downloadType;
    public String com_workflow_mobileconfig_confirmdialog;//关闭提示框标志  0：显示，1：不显示
    public String modelName = "";
    private String com_workflow_mobileconfig_other_conditions;//其它导航条件
    public int customerShortcuts = -1;//	默认0：表示隐藏自定义按钮；1：表示显示自定义按钮
    /**
     * 已办的自定义标签和更多tab
     */
    private int hasdoneShortcuts;
    private int hasdoneShortcutsview;
    /**
     * 代办的自定义标签和更多tab
     */
    private int todoShortcuts;
    private int todoShortcutsview;
    /**
     * Parsed from the "current_item" extra (null or empty becomes 0) and used as the pager's first
     * selected page.
     */
    private int current_item;//	是否默认打开菜单  0表示默认第一页，1表示默认第二页

    private String com_workflow_mobileconfig_check_mustinput_except;//校验审批意见格式

    private String com_workflow_mobileconfig_importance_workas_toreadflag;//不需要展示重要程度为阅读的待办代办
    private int com_workflow_mobileconfig_include_options;//意见
    private int com_workflow_mobileconfig_opinion_style;//意见策略模式
    private String com_workflow_mobileconfig_opinion_styleStr;//意见策略模式
    private int com_workflow_mobileconfig_tabbutton_style;//tab栏样式 1表示已办代办波波 2代办已办波波 3代办 4已办 5代办我的关注 6已办我的关注
    private String com_workflow_mobileconfig_batchoperate;//是否批量操作 0表示不可以批量操作 1表示可以
    /**
     * Instance counter read and incremented only by the log line in initView.
     */
    private int index = 0;

    /**
     * Request failures are ignored; nothing on screen changes.
     */
    @Override
    public void onFail(int requestTypeId, int statusCode, String e, Object entity) {

    }

    /**
     * 底部按钮监听
     */
    private void initView() {
        // The click listeners are attached here, and initData later decides which of the two
        // buttons is visible, so both lookups must happen first.
        btn_daiban_person = findViewById(R.id.btn_daiban_person);
        btn_daiban_person_home = findViewById(R.id.btn_daiban_person_home);
        btn_daiban_person.setOnClickListener(this);
        btn_daiban_person_home.setOnClickListener(this);
        Log.e(TAG, "创建的次数 " + index++);
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, since every findViewById call in initView and
        // initData looks up views in this layout.
        setContentView(R.layout.activity_daiban);
        initView();
    }

    /**
     * 初始化
     */
    public void initData() {
        // A fresh list on each call keeps repeated setups from stacking duplicate pages; the
        // fragment objects themselves are reused if they already exist.
        fragmentList = new ArrayList<>();
        // Every setting arrives as a String extra, and an absent extra gives null. The
        // normalisation further down turns null and empty values into defaults before any parsing.
        String current_item = getIntent().getStringExtra("current_item");
        appName = getIntent().getStringExtra("appShortName");
        String com_workflow_mobileconfig_actionbutton_style = getIntent().getStringExtra("com_workflow_mobileconfig_actionbutton_style");
        String com_workflow_mobileconfig_customer_shortcuts = getIntent().getStringExtra("com_workflow_mobileconfig_customer_shortcuts");
        String com_workflow_mobileconfig_docview_style = getIntent().getStringExtra("com_workflow_mobileconfig_docview_style");
        String com_workflow_mobileconfig_IM_enabled = getIntent().getStringExtra("com_workflow_mobileconfig_IM_enabled");
        String com_workflow_mobileconfig_include_myfav = getIntent().getStringExtra("com_workflow_mobileconfig_include_myfav");
        String com_workflow_mobileconfig_include_mystart = getIntent().getStringExtra("com_workflow_mobileconfig_include_mystart");
        String com_workflow_mobileconfig_include_security = getIntent().getStringExtra("com_workflow_mobileconfig_include_security");
        String com_workflow_mobileconfig_include_share = getIntent().getStringExtra("com_workflow_mobileconfig_include_share");
        String com_workflow_plugin_selector_paramter_IsMyFav = getIntent().getStringExtra("com_workflow_plugin_selector_paramter_IsMyFav");
        String com_workflow_plugin_selector_paramter_IsMyStart = getIntent().getStringExtra("com_workflow_plugin_selector_paramter_IsMyStart");
        String com_workflow_plugin_selector_paramter_ModelName = getIntent().getStringExtra("com_workflow_plugin_selector_paramter_ModelName");
        getIntent().getStringExtra("com_workflow_plugin_selector_paramter_Title");
        String com_workflow_plugin_selector_paramter_TodoFlag = getIntent().getStringExtra("com_workflow_plugin_selector_paramter_TodoFlag");
        String com_workflow_mobileconfig_include_options = getIntent().getStringExtra("com_workflow_mobileconfig_include_options");
        String com_workflow_mobileconfig_customer_hasdone_shortcuts = getIntent().getStringExtra("com_workflow_mobileconfig_customer_hasdone_shortcuts");
        String com_workflow_mobileconfig_customer_hasdone_shortcutsview = getIntent().getStringExtra("com_workflow_mobileconfig_customer_hasdone_shortcutsview");
        String com_workflow_mobileconfig_customer_todo_shortcuts = getIntent().getStringExtra("com_workflow_mobileconfig_customer_todo_shortcuts");
        String com_workflow_mobileconfig_customer_todo_shortcutsview = getIntent().getStringExtra("com_workflow_mobileconfig_customer_todo_shortcutsview");
        String com_workflow_mobileconfig_tabbutton_style = getIntent().getStringExtra("com_workflow_mobileconfig_tabbutton_style");
        com_workflow_mobileconfig_check_mustinput_except = getIntent().getStringExtra("com_workflow_mobileconfig_check_mustinput_except");
        // Written to a static shared field, using an empty string instead of null so other readers
        // never see null.
        Constant.com_workflow_mobileconfig_check_mustinput_except = TextUtils.isEmpty(com_workflow_mobileconfig_check_mustinput_except) ? "" : com_workflow_mobileconfig_check_mustinput_except;
        String com_workflow_mobileconfig_todoflag = getIntent().getStringExtra("com_workflow_mobileconfig_todoflag");
        String com_workflow_mobileconfig_importance_workas_toreadflag_ = getIntent().getStringExtra("com_workflow_mobileconfig_importance_workas_toreadflag");
        String com_workflow_mobileconfig_flowhistory_display_order = getIntent().getStringExtra("com_workflow_mobileconfig_flowhistory_display_order");
        com_workflow_mobileconfig_others = getIntent().getStringExtra("com_workflow_mobileconfig_others");//其他
        com_workflow_mobileconfig_batchoperate = getIntent().getStringExtra("com_workflow_mobileconfig_batchoperate");//是否支持批量
        com_workflow_mobileconfig_other_conditions = getIntent().getStringExtra("com_workflow_mobileconfig_other_conditions");
        com_workflow_mobileconfig_confirmdialog = getIntent().getStringExtra("com_workflow_mobileconfig_confirmdialog");
        com_workflow_mobileconfig_downloadType = getIntent().getStringExtra("com_workflow_mobileconfig_docDownloadType");
        com_workflow_mobileconfig_opinion_styleStr = getIntent().getStringExtra("com_workflow_mobileconfig_opinion_style");
        if (TextUtils.isEmpty(com_workflow_mobileconfig_confirmdialog)) {
            com_workflow_mobileconfig_confirmdialog = "0";
        }
        if (TextUtils.isEmpty(com_workflow_mobileconfig_other_conditions)) {
            com_workflow_mobileconfig_other_conditions = "";
        }

        typeCode = getIntent().getStringExtra("appCode");


        if (TextUtils.isEmpty(com_workflow_mobileconfig_importance_workas_toreadflag_)) {
            com_workflow_mobileconfig_importance_workas_toreadflag = "";
        }
        if (com_workflow_mobileconfig_todoflag != null) {
            if (!TextUtils.isEmpty(com_workflow_mobileconfig_todoflag)) {
                com_workflow_mobileconfig_importance_workas_toreadflag = "";
            }
        }
        // The default "0" guarantees that the equals call on the next line cannot hit null.
        if (TextUtils.isEmpty(com_workflow_mobileconfig_batchoperate)) {
            com_workflow_mobileconfig_batchoperate = "0";
        }

        IS_GYL = com_workflow_mobileconfig_batchoperate.equals("1") ? true : false;
        IS_GYL = "1".equals(com_workflow_plugin_selector_paramter_TodoFlag) ? false : IS_GYL;
        // The null checks below give each missing extra a default: "0" for include and style
        // switches, "-1" for selector parameters (meaning no restriction), and "1" for shortcut
        // settings and tab style. Handling null first means the equals("") calls further down
        // cannot throw.
        if (com_workflow_mobileconfig_IM_enabled == null) {
            com_workflow_mobileconfig_IM_enabled = "0";
        }
        if (current_item == null) {
            current_item = "0";
        }
        if (TextUtils.isEmpty(com_workflow_mobileconfig_flowhistory_display_order)) {
            com_workflow_mobileconfig_flowhistory_display_order = "0";
        }
        if (com_workflow_mobileconfig_include_myfav == null) {
            com_workflow_mobileconfig_include_myfav = "0";
        }
        if (com_workflow_mobileconfig_include_security == null) {
            com_workflow_mobileconfig_include_security = "0";
        }
        if (com_workflow_mobileconfig_include_share == null) {
            com_workflow_mobileconfig_include_share = "0";
        }
        if (com_workflow_mobileconfig_include_mystart == null) {
            com_workflow_mobileconfig_include_mystart = "0";
        }
        if (com_workflow_mobileconfig_actionbutton_style == null) {
            com_workflow_mobileconfig_actionbutton_style = "0";
        }
        if (com_workflow_mobileconfig_customer_shortcuts == null) {
            com_workflow_mobileconfig_customer_shortcuts = "0";
        }

        if (com_workflow_plugin_selector_paramter_TodoFlag == null) {
            com_workflow_plugin_selector_paramter_TodoFlag = "-1";
        }
        if (com_workflow_plugin_selector_paramter_IsMyFav == null) {
            com_workflow_plugin_selector_paramter_IsMyFav = "-1";
        }
        if (com_workflow_plugin_selector_paramter_IsMyStart == null) {
            com_workflow_plugin_selector_paramter_IsMyStart = "-1";
        }
        if (com_workflow_mobileconfig_customer_hasdone_shortcuts == null) {
            com_workflow_mobileconfig_customer_hasdone_shortcuts = "1";
        }
        if (com_workflow_mobileconfig_customer_hasdone_shortcutsview == null) {
            com_workflow_mobileconfig_customer_hasdone_shortcutsview = "1";
        }
        if (com_workflow_mobileconfig_customer_todo_shortcuts == null) {
            com_workflow_mobileconfig_customer_todo_shortcuts = "1";
        }
        if (com_workflow_mobileconfig_customer_todo_shortcutsview == null) {
            com_workflow_mobileconfig_customer_todo_shortcutsview = "1";
        }
        if (com_workflow_mobileconfig_include_options == null) {
            com_workflow_mobileconfig_include_options = "0";
        }
        if (com_workflow_mobileconfig_tabbutton_style == null) {
            com_workflow_mobileconfig_tabbutton_style = "1";
        }
        // A present but empty extra gets the same default as a missing one. Two passes are needed
        // because the checks above only catch null.
        current_item = current_item.equals("") ? "0" : current_item;
        com_workflow_mobileconfig_actionbutton_style = com_workflow_mobileconfig_actionbutton_style.equals("") ? "0" : com_workflow_mobileconfig_actionbutton_style;
        com_workflow_mobileconfig_customer_shortcuts = com_workflow_mobileconfig_customer_shortcuts.equals("") ? "0" : com_workflow_mobileconfig_customer_shortcuts;
        com_workflow_mobileconfig_IM_enabled = com_workflow_mobileconfig_IM_enabled.equals("") ? "0" : com_workflow_mobileconfig_IM_enabled;
        com_workflow_mobileconfig_todoflag = com_workflow_plugin_selector_paramter_TodoFlag.equals("") ? "-1" : com_workflow_plugin_selector_paramter_TodoFlag;
        com_workflow_plugin_selector_paramter_IsMyFav = com_workflow_plugin_selector_paramter_IsMyFav.equals("") ? "-1" : com_workflow_plugin_selector_paramter_IsMyFav;
        com_workflow_plugin_selector_paramter_IsMyStart = com_workflow_plugin_selector_paramter_IsMyStart.equals("") ? "-1" : com_workflow_plugin_selector_paramter_IsMyStart;
        com_workflow_mobileconfig_include_mystart = com_workflow_mobileconfig_include_mystart.equals("") ? "0" : com_workflow_mobileconfig_include_mystart;
        com_workflow_mobileconfig_include_myfav = com_workflow_mobileconfig_include_myfav.equals("") ? "0" : com_workflow_mobileconfig_include_myfav;
        com_workflow_mobileconfig_include_security = com_workflow_mobileconfig_include_security.equals("") ? "0" : com_workflow_mobileconfig_include_security;
        com_workflow_mobileconfig_include_share = com_workflow_mobileconfig_include_share.equals("") ? "0" : com_workflow_mobileconfig_include_share;
        com_workflow_mobileconfig_customer_hasdone_shortcuts = com_workflow_mobileconfig_customer_hasdone_shortcuts.equals("") ? "1" : com_workflow_mobileconfig_customer_hasdone_shortcuts;
        com_workflow_mobileconfig_customer_hasdone_shortcutsview = com_workflow_mobileconfig_customer_hasdone_shortcutsview.equals("") ? "1" : com_workflow_mobileconfig_customer_hasdone_shortcutsview;
        com_workflow_mobileconfig_customer_todo_shortcuts = com_workflow_mobileconfig_customer_todo_shortcuts.equals("") ? "1" : com_workflow_mobileconfig_customer_todo_shortcuts;
        com_workflow_mobileconfig_customer_todo_shortcutsview = com_workflow_mobileconfig_customer_todo_shortcutsview.equals("") ? "1" : com_workflow_mobileconfig_customer_todo_shortcutsview;
        com_workflow_mobileconfig_include_options = com_workflow_mobileconfig_include_options.equals("") ? "0" : com_workflow_mobileconfig_include_options;
        com_workflow_mobileconfig_tabbutton_style = com_workflow_mobileconfig_tabbutton_style.equals("") ? "1" : com_workflow_mobileconfig_tabbutton_style;

        // There is no catch around these parses: an extra holding non-numeric text such as "x" or
        // " 1" throws NumberFormatException out of onCreate.
        this.current_item = Integer.parseInt(current_item);
        isStartValue = Integer.parseInt(com_workflow_mobileconfig_include_mystart);
        isFavValue = Integer.parseInt(com_workflow_mobileconfig_include_myfav);
        isWaterSecurity = Integer.parseInt(com_workflow_mobileconfig_include_security);
        isShare = Integer.parseInt(com_workflow_mobileconfig_include_share);
        actionButtonStyle = Integer.parseInt(com_workflow_mobileconfig_actionbutton_style);
        customerShortcuts = Integer.parseInt(com_workflow_mobileconfig_customer_shortcuts);
        this.com_workflow_mobileconfig_IM_enabled = Integer.parseInt(com_workflow_mobileconfig_IM_enabled);
        todoFlag = Integer.parseInt(com_workflow_mobileconfig_todoflag);
        isMyFav = Integer.parseInt(com_workflow_plugin_selector_paramter_IsMyFav);
        isMyStart = Integer.parseInt(com_workflow_plugin_selector_paramter_IsMyStart);
        hasdoneShortcuts = Integer.parseInt(com_workflow_mobileconfig_customer_hasdone_shortcuts);
        hasdoneShortcutsview = Integer.parseInt(com_workflow_mobileconfig_customer_hasdone_shortcutsview);
        todoShortcuts = Integer.parseInt(com_workflow_mobileconfig_customer_todo_shortcuts);
        todoShortcutsview = Integer.parseInt(com_workflow_mobileconfig_customer_todo_shortcutsview);
        this.com_workflow_mobileconfig_include_options = Integer.parseInt(com_workflow_mobileconfig_include_options);
        this.com_workflow_mobileconfig_tabbutton_style = Integer.parseInt(com_workflow_mobileconfig_tabbutton_style);
        // The opinion style skips the null pass above and is normalised inline instead: null or
        // empty becomes 0.
        com_workflow_mobileconfig_opinion_style = Integer.parseInt(TextUtils.isEmpty(com_workflow_mobileconfig_opinion_styleStr) ? "0" : com_workflow_mobileconfig_opinion_styleStr);
        // Stored as the raw string, after an empty value has become "0", in a static field for
        // other classes to read.
        Constant.com_workflow_mobileconfig_flowhistory_display_order = com_workflow_mobileconfig_flowhistory_display_order;
        // When this extra is absent, isTextUrl keeps its current value (0 on first run) instead of
        // being defaulted.
        if (com_workflow_mobileconfig_docview_style != null) {
            com_workflow_mobileconfig_docview_style = com_workflow_mobileconfig_docview_style.equals("") ? "0" : com_workflow_mobileconfig_docview_style;
            isTextUrl = Integer.parseInt(com_workflow_mobileconfig_docview_style);
        }

        flag = getIntent().getBooleanExtra("Type", false);
        app_id = getIntent().getStringExtra("app_id");
        app_version_id = getIntent().getStringExtra("app_version_id");
        modelName = com_workflow_plugin_selector_paramter_ModelName;
        // Normalised so that later readers of modelName never get null.
        modelName = modelName == null ? "" : modelName;
        BookInit.getInstance().setIsWaterSecurity(isWaterSecurity);
        // Only the false case changes visibility. When flag is true, both buttons keep whatever
        // visibility the layout gives them.
        if (!flag) {
            btn_daiban_person_home.setVisibility(View.VISIBLE);
            btn_daiban_person.setVisibility(View.GONE);
        }
        // The overflow pop menu is built around the "more" image, and setView gets the DB tab id
        // together with that image.
        functionButton = findViewById(R.id.imageview_daiban_more);
        functionPopMenu = new ToRightPopMenum(this);
        functionPopMenu.setView(ApplicationAllEnum.DB.tab_item_id, functionButton);
        tv_daiban_title = ((TextView) findViewById(R.id.tv_daiban_title));
        functionButton.setOnClickListener(this);
        Log.d(TAG, PreferenceUtils.getOAUserID(this));
        // A static flag recording whether this screen was opened with Type=true.
        Constant.addGeneralChannel = flag ? "home" : "notHome";
        // Must run before the branch below, because it assigns mViewpager and
        // mDaiBanTopTabIndicator, which the branch uses.
        onFragmentManager();
        // Single-page mode applies when neither the mine nor the favourites page is enabled and
        // the tab style is 3 or 4. The app name title replaces the tab indicator, and the return
        // skips the two lines after the block that would show the indicator again.
        if ((isStartValue | isFavValue) == 0) {
            if (this.com_workflow_mobileconfig_tabbutton_style == 3 || this.com_workflow_mobileconfig_tabbutton_style == 4) {
                tv_daiban_title.setVisibility(View.VISIBLE);
                tv_daiban_title.setText(appName);
                mDaiBanTopTabIndicator.setVisibility(View.GONE);
                int singlePage = this.com_workflow_mobileconfig_tabbutton_style == 3 ? 0 : 1;
                mViewpager.setCurrentItem(singlePage);
                return;
            }
        }
        // Every other configuration shows the tab indicator and hides the plain title.
        tv_daiban_title.setVisibility(View.GONE);
        mDaiBanTopTabIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Tab clicks are not handled here; the pager and indicator manage page changes.
     */
    @Override
    public void onFragmentTabClick(int index) {

    }

    /**
     * super.onBackPressed is not called, so this activity is not finished. Instead the device home
     * screen is started in a new task, which puts the app in the background. The book type is set
     * to "tab" first.
     */
    @Override
    public void onBackPressed() {
        BookInit.getInstance().setBookType("tab");
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onResume() {
        // The help page should appear once. The preference flag is cleared before HelpActivity
        // starts, so later resumes skip it.
        super.onResume();

        // 处理tab切换后，首次登录待办模块会出现两个一代引导页
        boolean contains = false;
        // Searches the static tab host of ClientTabActivity for a DB tab. If anything in the
        // search throws, the exception is printed and contains stays false, which leads to the
        // older path below.
        try {
            if (ClientTabActivity.mTabHost != null && ClientTabActivity.mTabHost.getMenuTabItem() != null) {
                // 判断是否包含待办模块，如果不包含，直接走老版的进来逻辑
                for (MenuTabItem mti : ClientTabActivity.mTabHost.getMenuTabItem()) {
                    if (mti.getButtomEnum() == ApplicationAllEnum.DB) {
                        contains = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If there is no DB tab, the help page is shown on the first resume. If there is one, it
        // is shown only while the tab host's current tab is DB; otherwise the preference flag
        // stays set until a resume where it is.
        if (!contains) {
            if (PreferenceUtils.isLoginDaiYiBan(this) == true) {
                PreferenceUtils.setLoginDaiYiBan(this, false);
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("current_helppage", "daiyiban");
                startActivity(intent);
            }
        } else {
            // 判断当前代办没有被消息拦截
            if (ClientTabActivity.mTabHost.getMenuTabItemByIndex(ClientTabActivity.mTabHost.getCurrentTab()).getButtomEnum() == ApplicationAllEnum.DB) {
                if (PreferenceUtils.isLoginDaiYiBan(this) == true) {
                    PreferenceUtils.setLoginDaiYiBan(this, false);
                    Intent intent = new Intent(this, HelpActivity.class);
                    intent.putExtra("current_helppage", "daiyiban");
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Expects a GetDocListEntity; any other non-null entity type would throw ClassCastException. A
     * null entity is ignored.
     */
    @Override
    public void onSuccess(int requestTypeId, Object entity) {
        if (entity != null) {
            GetDocListEntity getDocListEntity = (GetDocListEntity) entity;
            Log.d("InitForm", "取得了" + getDocListEntity.getResult().length + "条待办信息");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both bottom buttons share the same action, and the flag extra read in initData decides
        // what it does.
        if (id == R.id.btn_daiban_person_home || id == R.id.btn_daiban_person) {
            if (flag) {
                // commit() writes synchronously, so both preference files are cleared before
                // finish() runs.
                SharedPreferences preferences = InitWorkFlowFormActivity.this.getSharedPreferences("form_504_505_506", Context.MODE_PRIVATE);
                SharedPreferences.Editor editors = preferences.edit();
                editors.clear();
                editors.commit();
                // 清除待办生成器收藏缓存
                editors = InitWorkFlowFormActivity.this.getSharedPreferences("form_403", Context.MODE_PRIVATE).edit();
                editors.clear();
                editors.commit();
                this.finish();
            } else {
                // Assumes this activity is embedded in ClientTabActivity. getParent returns null
                // for an activity that is not embedded.
                ClientTabActivity clientTabActivity = (ClientTabActivity) this.getParent();
                clientTabActivity.callUserMeesageMain();
            }
        } else if (id == R.id.imageview_daiban_more) {
            // Returning when the menu is already showing keeps it from being shown a second time.
            if (functionPopMenu.isShowing()) {
                return;
            }
            functionPopMenu.showAsDropDown(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // After a save result, both the done and pending lists reset checkIndex to 0 and reload
        // for app_id. The pager null check skips this when setup has not run.
        if (resultCode == ActivityResultConstant.SAVEOCUS_RESULT_OK && mViewpager != null) {
            // 通过跳转代办详情，然后更新代办的tag
            if (mWorkFlowFormTodoListFragmentYB != null) {
                mWorkFlowFormTodoListFragmentYB.checkIndex = 0;
                mWorkFlowFormTodoListFragmentYB.initDataForPrivew(app_id, LorravanApplication.getInstance());
            }

            if (mWorkFlowFormTodoListFragment != null) {
                mWorkFlowFormTodoListFragment.checkIndex = 0;
                mWorkFlowFormTodoListFragment.initDataForPrivew(app_id, LorravanApplication.getInstance());
            }
        } else if (resultCode == ActivityResultConstant.DOACTION_RESULT_OK) {
            data.getStringExtra("kind");
            // Only one fragment is refreshed: the pending-task fragment when it exists, otherwise
            // the done fragment. In both cases the refresh goes through that fragment's
            // getmHaveDoneListFragment().
            if (mWorkFlowFormTodoListFragment != null) {
                mWorkFlowFormTodoListFragment.getmHaveDoneListFragment().pullDownRefresh();
            } else if (mWorkFlowFormTodoListFragmentYB != null) {
                mWorkFlowFormTodoListFragmentYB.getmHaveDoneListFragment().pullDownRefresh();
            }
        }

    }


    /**
     * addFragment has to fill fragmentList before the adapter is created from it.
     */
    public void onFragmentManager() {
        mFragmentManager = getSupportFragmentManager();
        mViewpager = (MainViewPager) findViewById(R.id.daiban_viewpager_daiban);
        addFragment();
        mViewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Swipe paging is turned off, so pages change only through the tab indicator or
        // setCurrentItem.
        mViewpager.setNoScroll(true);
        // The offscreen limit equals the page count, so all pages stay loaded: three in the
        // default layout, one or two in the others.
        mViewpager.setOffscreenPageLimit(fragmentList.size());
        mViewpager.setCurrentItem(this.current_item);
        mDaiBanTopTabIndicator = (DaiBanTopTabIndicator) findViewById(R.id.daiban_topTabIndicator_bbslist);
        // The indicator gets the same tab style and OR value that addFragment used, so its tabs
        // line up with the pages.
        mDaiBanTopTabIndicator.setCom_workflow_mobileconfig_tabbutton_style(com_workflow_mobileconfig_tabbutton_style, true);
        mDaiBanTopTabIndicator.setIsStartValue(isStartValue | isFavValue);
        mDaiBanTopTabIndicator.setViewPager(mViewpager);

    }

    /**
     * Builds three argument Bundles: one for the mine list, one for the done fragment and one for
     * the pending fragment. Fragments are created only when their field is still null, but their
     * arguments are replaced on every call. The shared settings are the same in all three Bundles;
     * the other fields differ per Bundle.
     */
    public void addFragment() {


        if (mWorkFlowFormMineListFragment == null) {
            mWorkFlowFormMineListFragment = new WorkFlowFormMineListFragment();
        }
        Bundle myListBundle = new Bundle();
        myListBundle.putInt("com_workflow_mobileconfig_actionbutton_style", actionButtonStyle);
        myListBundle.putInt("com_workflow_mobileconfig_customer_shortcuts", customerShortcuts);
        myListBundle.putInt("com_workflow_mobileconfig_IM_enabled", com_workflow_mobileconfig_IM_enabled);
        myListBundle.putInt("com_workflow_mobileconfig_include_myfav", isFavValue);
        myListBundle.putInt("com_workflow_mobileconfig_include_mystart", isStartValue);
        myListBundle.putInt("com_workflow_mobileconfig_include_security", isWaterSecurity);
        myListBundle.putInt("com_workflow_mobileconfig_include_share", isShare);
        myListBundle.putInt("com_workflow_mobileconfig_customer_hasdone_shortcuts", hasdoneShortcuts);
        myListBundle.putInt("com_workflow_mobileconfig_customer_hasdone_shortcutsview", hasdoneShortcutsview);
        myListBundle.putInt("com_workflow_mobileconfig_customer_todo_shortcuts", todoShortcuts);
        myListBundle.putInt("com_workflow_mobileconfig_customer_todo_shortcutsview", todoShortcutsview);
        myListBundle.putInt("com_workflow_mobileconfig_tabbutton_style", com_workflow_mobileconfig_tabbutton_style);
        myListBundle.putInt("com_workflow_mobileconfig_docview_style", isTextUrl);
        myListBundle.putString("com_workflow_mobileconfig_others", com_workflow_mobileconfig_others);
        myListBundle.putString("com_workflow_mobileconfig_others", com_workflow_mobileconfig_others);
        myListBundle.putString("appShortName", appName);
        myListBundle.putString("typeCode", typeCode);
        myListBundle.putBoolean("IS_GYL", IS_GYL);
        mWorkFlowFormMineListFragment.setArguments(myListBundle);


        // The done fragment reuses WorkFlowFormTodoListFragment. It is marked by purpose "hasDone"
        // and STATE_FRAGMENT_SHOW 1, and IS_GYL is always false for it.
        if (mWorkFlowFormTodoListFragmentYB == null) {
            mWorkFlowFormTodoListFragmentYB = new WorkFlowFormTodoListFragment();
        }
        Bundle yibanBundle = new Bundle();
        if (com_workflow_mobileconfig_tabbutton_style == 1 || com_workflow_mobileconfig_tabbutton_style == 4) {//已办波波
            yibanBundle.putString("com_workflow_plugin_selector_paramter_TodoFlag", "1");
            yibanBundle.putString("com_workflow_mobileconfig_importance_workas_toreadflag", "");
        } else {
            yibanBundle.putString("com_workflow_plugin_selector_paramter_TodoFlag", "");
            yibanBundle.putString("com_workflow_mobileconfig_importance_workas_toreadflag", "1");
        }

        yibanBundle.putInt("com_workflow_mobileconfig_actionbutton_style", actionButtonStyle);
        yibanBundle.putInt("com_workflow_mobileconfig_customer_shortcuts", customerShortcuts);
        yibanBundle.putInt("com_workflow_mobileconfig_IM_enabled", com_workflow_mobileconfig_IM_enabled);
        yibanBundle.putInt("com_workflow_mobileconfig_include_myfav", isFavValue);
        yibanBundle.putInt("com_workflow_mobileconfig_include_mystart", isStartValue);
        yibanBundle.putInt("com_workflow_mobileconfig_include_security", isWaterSecurity);
        yibanBundle.putInt("com_workflow_mobileconfig_include_share", isShare);
        yibanBundle.putInt("com_workflow_mobileconfig_customer_hasdone_shortcuts", hasdoneShortcuts);
        yibanBundle.putInt("com_workflow_mobileconfig_customer_hasdone_shortcutsview", hasdoneShortcutsview);
        yibanBundle.putInt("com_workflow_mobileconfig_customer_todo_shortcuts", todoShortcuts);
        yibanBundle.putInt("com_workflow_mobileconfig_customer_todo_shortcutsview", todoShortcutsview);
        yibanBundle.putString("com_workflow_mobileconfig_others", com_workflow_mobileconfig_others);
        yibanBundle.putInt("com_workflow_mobileconfig_tabbutton_style", com_workflow_mobileconfig_tabbutton_style);
        yibanBundle.putInt("com_workflow_mobileconfig_docview_style", isTextUrl);

        yibanBundle.putInt("STATE_FRAGMENT_SHOW", 1);
        yibanBundle.putString("com_workflow_mobileconfig_other_conditions", com_workflow_mobileconfig_other_conditions);
        yibanBundle.putString("typeCode", typeCode);
        yibanBundle.putString("appShortName", appName);
        yibanBundle.putBoolean("IS_GYL", false);

        yibanBundle.putString("purpose", "hasDone");
        mWorkFlowFormTodoListFragmentYB.setArguments(yibanBundle);

        // The pending fragment is marked by STATE_FRAGMENT_SHOW 2 and gets the computed IS_GYL.
        if (mWorkFlowFormTodoListFragment == null) {
            mWorkFlowFormTodoListFragment = new WorkFlowFormTodoListFragment();
        }
        Bundle todoBundle = new Bundle();

        if (com_workflow_mobileconfig_tabbutton_style == 1 || com_workflow_mobileconfig_tabbutton_style == 3) {//代办波波
            todoBundle.putString("com_workflow_plugin_selector_paramter_TodoFlag", "0");
            todoBundle.putString("com_workflow_mobileconfig_importance_workas_toreadflag", "");
        } else {
            todoBundle.putString("com_workflow_plugin_selector_paramter_TodoFlag", "");
            todoBundle.putString("com_workflow_mobileconfig_importance_workas_toreadflag", "0");
        }
        todoBundle.putInt("com_workflow_mobileconfig_actionbutton_style", actionButtonStyle);
        todoBundle.putInt("com_workflow_mobileconfig_customer_shortcuts", customerShortcuts);
        todoBundle.putInt("com_workflow_mobileconfig_IM_enabled", com_workflow_mobileconfig_IM_enabled);
        todoBundle.putInt("com_workflow_mobileconfig_include_myfav", isFavValue);
        todoBundle.putInt("com_workflow_mobileconfig_include_mystart", isStartValue);
        todoBundle.putInt("com_workflow_mobileconfig_include_security", isWaterSecurity);
        todoBundle.putInt("com_workflow_mobileconfig_include_share", isShare);
        todoBundle.putInt("com_workflow_mobileconfig_customer_hasdone_shortcuts", hasdoneShortcuts);
        todoBundle.putInt("com_workflow_mobileconfig_customer_hasdone_shortcutsview", hasdoneShortcutsview);
        todoBundle.putInt("com_workflow_mobileconfig_customer_todo_shortcuts", todoShortcuts);
        todoBundle.putInt("com_workflow_mobileconfig_customer_todo_shortcutsview", todoShortcutsview);
        todoBundle.putInt("com_workflow_mobileconfig_docview_style", isTextUrl);
        todoBundle.putString("com_workflow_mobileconfig_others", com_workflow_mobileconfig_others);
        // Of the three Bundles, only the pending fragment's carries include_options and the
        // opinion style.
        todoBundle.putInt("com_workflow_mobileconfig_include_options", com_workflow_mobileconfig_include_options);
        todoBundle.putInt("com_workflow_mobileconfig_opinion_style", com_workflow_mobileconfig_opinion_style);
        todoBundle.putInt("com_workflow_mobileconfig_tabbutton_style", com_workflow_mobileconfig_tabbutton_style);


        todoBundle.putInt("STATE_FRAGMENT_SHOW", 2);
        todoBundle.putString("com_workflow_mobileconfig_other_conditions", com_workflow_mobileconfig_other_conditions);
        todoBundle.putString("typeCode", typeCode);
        todoBundle.putString("appShortName", appName);
        todoBundle.putBoolean("IS_GYL", IS_GYL);


        mWorkFlowFormTodoListFragment.setArguments(todoBundle);

        // Styles 3 and 5 page the pending list; styles 4 and 6 page the done list. In both, the
        // mine list is added second only when the OR of the flags is 1. Example: style 5 with
        // fav=1 and start=0 gives [pending, mine].
        if (com_workflow_mobileconfig_tabbutton_style == 3 || com_workflow_mobileconfig_tabbutton_style == 5) {//直接取掉飘波

            fragmentList.add(mWorkFlowFormTodoListFragment);
            if ((isStartValue | isFavValue) == 1) {
                fragmentList.add(mWorkFlowFormMineListFragment);
            }
        } else if (com_workflow_mobileconfig_tabbutton_style == 4 || com_workflow_mobileconfig_tabbutton_style == 6) {
            fragmentList.add(mWorkFlowFormTodoListFragmentYB);
            if ((isStartValue | isFavValue) == 1) {
                fragmentList.add(mWorkFlowFormMineListFragment);
            }
        } else {
            // Every remaining style, including the default 1, always gives three pages in the
            // order pending, done, mine, whatever the fav and start flags are.
            fragmentList.add(mWorkFlowFormTodoListFragment);
            fragmentList.add(mWorkFlowFormTodoListFragmentYB);
            fragmentList.add(mWorkFlowFormMineListFragment);
        }


    }

    /**
     * Callback that receives every touch event the activity dispatches. The boolean it returns is
     * ignored.
     */
    public interface MyOnTouchListener {
        public boolean dispatchTouchEvent(MotionEvent ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ActivityResultConstant.otherses is a static collection, so clearing it affects every
        // other reader of that state.
        ActivityResultConstant.otherses.clear();
    }

    /**
     * Listeners are called in registration order. Registering the same listener twice makes it run
     * twice, and unregistering removes only one occurrence.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each listener sees the event before the view hierarchy does. None of them can consume
        // it, because the result always comes from super.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    //让Activity的分发事件接口通给这些注册的Fragment
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        // Each registration must be matched by unregisterMyOnTouchListener, or the listener keeps
        // receiving events for as long as this activity lives.
        onTouchListeners.add(myOnTouchListener);
    }

    /**
     * Removes the first entry equal to the given listener; an unknown listener leaves the list
     * unchanged.
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }
}
