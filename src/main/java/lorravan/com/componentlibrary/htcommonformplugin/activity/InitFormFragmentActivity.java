package lorravan.com.componentlibrary.htcommonformplugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.htcommonformplugin.fragment.GeneralFormMineListFragment;
import lorravan.com.componentlibrary.htcommonformplugin.fragment.GeneralFormTodoListFragment;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.pop.ToRightPopMenum;
import lorravan.com.componentlibrary.ui.ActivityResultConstant;
import lorravan.com.componentlibrary.ui.daiban.data.getdoclist.GetDocListEntity;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.widget.DaiBanTopTabIndicator;

/**
 * 待办主界面
 */
public class InitFormFragmentActivity extends BaseFragmentActivity implements
        IBaseCallback, IBottomItemSelectCallBack, View.OnClickListener {
    /**
     * Page positions used by the adapter's getItem switch; getCount returns 3, so these are the
     * only positions the pager itself requests.
     */
    private static final int FRAGMENT_DAIBAN = 0;
    private static final int FRAGMENT_YIBAN = 1;
    private static final int FRAGMENT_GUANZHU = 2;
    private GeneralFormTodoListFragment mGeneralFormTodoListFragment;
    private GeneralFormTodoListFragment mGeneralFormTodoListFragmentYB;
    private GeneralFormMineListFragment mGuanZhuListFragment;
    /**
     * Static reference assigned in onFragmentManage, so it is shared by every instance of this
     * activity and stays null until the first onFragmentManage call.
     */
    public static MainViewPager mViewpager;
    private DaiBanTopTabIndicator mDaiBanTopTabIndicator;


    /**
     * 该值用于设置当前应该显示三个fragment的哪个
     */
    private int current_item;
    private FragmentManager mFragmentManager;
    /**
     * Taken from the boolean "Type" extra, which is false when absent; true shows the back button
     * and makes it finish the activity, false shows the home button and hands the click to the
     * parent tab activity.
     */
    private boolean flag = false;
    private int isFavValue;
    //别人的
    private int isOtherFavValue;
    private int isStartValue;
    private ViewPagerAdapter mViewPagerAdapter;
    private ImageView functionButton;
    private ToRightPopMenum functionPopMenu;
    private TextView tv_daiban_title;
    private int isWaterSecurity;
    public int actionButtonStyle = -1;
    public int todoFlag = -1;
    public int isMyFav = -1;
    public int isMyStart = -1;
    public int isShare = -1;
    /**
     * Shortcut settings parsed in initView; unlike the other settings they fall back to 1 when the
     * extra is missing or empty, and they are forwarded unchanged into every page's arguments.
     */
    private int hasdoneShortcuts;
    private int hasdoneShortcutsview;
    private int todoShortcuts;
    private int todoShortcutsview;
    public String modelName = "";
    public String app_id;

    /**
     * 定制化开关 自定义快捷方式 搜索
     */
    public int customerShortcuts = -1;
    /**
     * 是否已经开启IM
     */
    public int com_workflow_mobileconfig_IM_enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before initView, because initView looks up the header, pager
        // and indicator views by id and would get null without the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daiban);
        initView();
    }

    private void initView() {
        ImageView back = (ImageView) this.findViewById(R.id.btn_daiban_person);
        ImageView homeback = (ImageView) this.findViewById(R.id.btn_daiban_person_home);
        back.setOnClickListener(this);
        homeback.setOnClickListener(this);

        // Every configuration value arrives as a String extra; getStringExtra returns null for an
        // absent key, and the null checks below turn that into a default.
        String current_item1 = this.getIntent().getStringExtra("current_item");
        final String favValue = this.getIntent().getStringExtra("com_commonform_mobileconfig_include_myfav");
        //别人的
        final String favValueOther = this.getIntent().getStringExtra("com_commonform_mobileconfig_include_otherfav");
        final String isWaterSecurity = this.getIntent().getStringExtra("com_commonform_mobileconfig_include_security");
        final String shareStr = this.getIntent().getStringExtra("com_commonform_mobileconfig_include_share");
        final String startValue = this.getIntent().getStringExtra("com_commonform_mobileconfig_include_mystart");
        final String actionButtonStyle = this.getIntent().getStringExtra("com_commonform_mobileconfig_actionbutton_style");
        final String customerShortcuts = this.getIntent().getStringExtra("com_commonform_mobileconfig_customer_shortcuts");
        final String IMENABLED = this.getIntent().getStringExtra("com_commonform_mobileconfig_IM_enabled");
        final String todoFlag = this.getIntent().getStringExtra("com_commonform_plugin_selector_paramter_TodoFlag");
        final String isMyFav = this.getIntent().getStringExtra("com_commonform_plugin_selector_paramter_IsMyFav");
        final String isMyStart = this.getIntent().getStringExtra("com_commonform_plugin_selector_paramter_IsMyStart");
        final String hasdoneShortcutsStr = this.getIntent().getStringExtra("com_commonform_mobileconfig_customer_hasdone_shortcuts");
        final String hasdoneShortcutsviewStr = this .getIntent().getStringExtra("com_commonform_mobileconfig_customer_hasdone_shortcutsview");
        final String todoShortcutsStr2 = this.getIntent().getStringExtra("com_commonform_mobileconfig_customer_todo_shortcuts");
        final String todoShortcutsviewStr = this.getIntent().getStringExtra("com_commonform_mobileconfig_customer_todo_shortcutsview");
        final String modelName = this.getIntent().getStringExtra("com_commonform_plugin_selector_paramter_ModelName");
        this.modelName = modelName;
        // Turns a missing model name into an empty string, so the public field is non-null once
        // initView has run.
        this.modelName = this.modelName == null ? "" : this.modelName;
        final String com_workflow_mobileconfig_IM_enabled = IMENABLED == null ? "0" : IMENABLED;
        current_item1 = current_item1 == null ? "0" : current_item1;

        // Defaulting happens in two stages: null becomes the default here, and an empty string
        // becomes the same default in the parse step below. Example: with no include_myfav extra,
        // favValue1 is "0" and isFavValue ends up 0.
        final String favValue1 = favValue == null ? "0" : favValue;
        final String favValueOther1 = favValueOther == null ? "0" : favValueOther;
        final String isWaterSecurity1 = isWaterSecurity == null ? "0" : isWaterSecurity;
        final String shareValue = shareStr == null ? "0" : shareStr;
        final String startValue1 = startValue == null ? "0" : startValue;
        final String actionButton1 = actionButtonStyle == null ? "0" : actionButtonStyle;
        final String customerShortcuts1 = customerShortcuts == null ? "0" : customerShortcuts;

        // Selector parameters default to -1 rather than 0, so a missing value stays distinct from
        // an explicit 0.
        final String todoFlagValue = todoFlag == null ? "-1" : todoFlag;
        final String isMyFavG = isMyFav == null ? "-1" : isMyFav;
        final String isMyStartG = isMyStart == null ? "-1" : isMyStart;

        final String hasdoneShortcutsStrG = hasdoneShortcutsStr == null ? "1" : hasdoneShortcutsStr;
        final String hasdoneShortcutsviewStrG = hasdoneShortcutsviewStr == null ? "1" : hasdoneShortcutsviewStr;
        final String todoShortcutsStr2G = todoShortcutsStr2 == null ? "1" : todoShortcutsStr2;
        final String todoShortcutsviewStrG = todoShortcutsviewStr == null ? "1" : todoShortcutsviewStr;


        // Each parse repeats the default for an empty string. Any other value must be a decimal
        // integer such as "2"; text like "yes" makes Integer.parseInt throw NumberFormatException
        // and initView stops at that line. current_item later picks the starting page.
        this.current_item = Integer.parseInt(current_item1.equals("") ? "0" : current_item1);
        this.isStartValue = Integer.parseInt(startValue1.equals("") ? "0" : startValue1);
        this.isFavValue = Integer.parseInt(favValue1.equals("") ? "0" : favValue1);
        this.isOtherFavValue = Integer.parseInt(favValueOther1.equals("") ? "0" : favValueOther1);
        this.isWaterSecurity = Integer.parseInt(isWaterSecurity1.equals("") ? "0" : isWaterSecurity1);
        this.isShare = Integer.parseInt(shareValue.equals("") ? "0" : shareValue);
        this.actionButtonStyle = Integer.parseInt(actionButton1.equals("") ? "0" : actionButton1);
        this.customerShortcuts = Integer.parseInt(customerShortcuts1.equals("") ? "0" : customerShortcuts1);
        this.com_workflow_mobileconfig_IM_enabled = Integer.parseInt(com_workflow_mobileconfig_IM_enabled.equals("") ? "0" : com_workflow_mobileconfig_IM_enabled);
        this.todoFlag = Integer.parseInt(todoFlagValue.equals("") ? "-1" : todoFlagValue);
        this.isMyFav = Integer.parseInt(isMyFavG.equals("") ? "-1" : isMyFavG);
        this.isMyStart = Integer.parseInt(isMyStartG.equals("") ? "-1" : isMyStartG);
        this.hasdoneShortcuts = Integer.parseInt(hasdoneShortcutsStrG.equals("") ? "1" : hasdoneShortcutsStrG);
        this.hasdoneShortcutsview = Integer.parseInt(hasdoneShortcutsviewStrG.equals("") ? "1" : hasdoneShortcutsviewStrG);
        this.todoShortcuts = Integer.parseInt(todoShortcutsStr2G.equals("") ? "1" : todoShortcutsStr2G);
        this.todoShortcutsview = Integer.parseInt(todoShortcutsviewStrG.equals("") ? "1" : todoShortcutsviewStrG);
        this.flag = this.getIntent().getBooleanExtra("Type", false);
        this.app_id = this.getIntent().getStringExtra("app_id");
        // With flag false the home-styled button replaces the back button; both buttons share one
        // branch in onClick.
        if (!this.flag) {
            homeback.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        }

        functionButton = (ImageView) findViewById(R.id.imageview_daiban_more);
        // The pop-up menu is bound to the DB tab item and anchored to the more button; onClick
        // shows it only while it is not already showing.
        functionPopMenu = new ToRightPopMenum(this);
        functionPopMenu.setView(ApplicationAllEnum.DB.tab_item_id,functionButton);
        tv_daiban_title = (TextView) findViewById(R.id.tv_daiban_title);
        functionButton.setOnClickListener(this);
        //登录成功之后弹出引导界面
        PreferenceUtils.getOAUserID(this);
        // The preference is cleared before HelpActivity starts, so the help page appears once per
        // time the preference is set and re-creating this activity does not show it again.
        if (PreferenceUtils.isLoginDaiYiBan(this)) {
            PreferenceUtils.setLoginDaiYiBan(this, false);
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("current_helppage", "daiyiban");
            startActivity(intent);
        }
        // Writes a global static: "home" when flag is true, "notHome" otherwise; any code reading
        // Constant.addGeneralChannel afterwards sees this value.
        Constant.addGeneralChannel = !flag?"notHome":"home";
        // Runs last because onFragmentManage reads current_item, isFavValue and isOtherFavValue
        // directly and the adapter reads the other parsed fields, so all of them must be set
        // first.
        onFragmentManage();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the superclass, so key handling, Back included, is unchanged.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onSuccess(int requestTypeId, Object object) {
        // Expects a GetDocListEntity whenever the object is non-null; another type would throw
        // ClassCastException at the cast. The result is only logged with its count, and
        // requestTypeId is not consulted.
        if (object != null) {
            GetDocListEntity mGetDocListEntity = (GetDocListEntity) object;
            Log.d("InitForm", "取得了" + mGetDocListEntity.getResult().length + "条待办信息");

        }
    }

    /**
     * Failure callbacks are received but nothing is done with them in this class.
     */
    @Override
    public void onFail(int requestTypeId, int httpStatusCode, String url,
                       Object object) {

    }


    /**
     * Required by IBottomItemSelectCallBack; tab clicks have no effect in this activity.
     */
    @Override
    public void onFragmentTabClick(int fragmentId) {
    }


    /**
     * Builds the pager from the support FragmentManager, then links the tab indicator to it; it
     * relies on the fields initView parsed.
     */
    public void onFragmentManage() {
        mFragmentManager = getSupportFragmentManager();
        mViewpager = (MainViewPager) findViewById(R.id.daiban_viewpager_daiban);
        // mViewPager数据适配器
        mViewPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        // 设置mViewPager的adapter
        mViewpager.setAdapter(mViewPagerAdapter);
        mViewpager.setNoScroll(true);
        //设置当前页面左右预留多少页面
        mViewpager.setOffscreenPageLimit(4);
        // 设置viewpager当前页码
        mViewpager.setCurrentItem(current_item);

        mDaiBanTopTabIndicator = (DaiBanTopTabIndicator) findViewById(R.id.daiban_topTabIndicator_bbslist);

        // Bitwise OR of the two favourite flags: 0|0 gives 0, while 1|0 or 0|1 gives 1, so the
        // indicator receives a non-zero value when either is set. Other values combine bit by bit,
        // e.g. 2|1 gives 3.
        mDaiBanTopTabIndicator.setIsStartValue(isFavValue | isOtherFavValue);

        // 设置标签指示器随viewpager一起切换
        mDaiBanTopTabIndicator.setViewPager(mViewpager);
    }

    /**
     * 主界面fragment切换适配器
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // The title is the simple class name of the page's fragment, obtained through getItem,
            // so asking for a title also rebuilds that page's arguments; pages 0 and 1 get the
            // same title because both are GeneralFormTodoListFragment.
            final Fragment fragment = this.getItem(position);
            return fragment.getClass().getSimpleName();
        }

        @Override
        public Fragment getItem(final int position) {
            // Each case reuses the cached fragment if one exists, then attaches a new Bundle built
            // from the current int fields, so the fragment gets the values as they stand when this
            // call runs.
            switch (position) {

                case FRAGMENT_DAIBAN:
                    if (InitFormFragmentActivity.this.mGeneralFormTodoListFragment == null) {
                        InitFormFragmentActivity.this.mGeneralFormTodoListFragment = new GeneralFormTodoListFragment();
                    }
                    final Bundle arg_daiban = new Bundle();
                    arg_daiban.putString("com_commonform_plugin_selector_paramter_todoflag", "0");
                    arg_daiban.putInt("com_commonform_mobileconfig_actionbutton_style", InitFormFragmentActivity.this.actionButtonStyle);
                    arg_daiban.putInt("com_commonform_mobileconfig_customer_shortcuts", InitFormFragmentActivity.this.customerShortcuts);
                    arg_daiban.putInt("com_commonform_mobileconfig_IM_enabled", InitFormFragmentActivity.this.com_workflow_mobileconfig_IM_enabled);
                    arg_daiban.putInt("com_commonform_mobileconfig_include_myfav", InitFormFragmentActivity.this.isFavValue);
                    arg_daiban.putInt("com_commonform_mobileconfig_include_otherfav", InitFormFragmentActivity.this.isOtherFavValue);
                    arg_daiban.putInt("com_commonform_mobileconfig_include_security", InitFormFragmentActivity.this.isWaterSecurity);
                    arg_daiban.putInt("com_commonform_mobileconfig_include_share", InitFormFragmentActivity.this.isShare );
                    arg_daiban.putInt("com_commonform_mobileconfig_customer_hasdone_shortcuts", InitFormFragmentActivity.this.hasdoneShortcuts);
                    arg_daiban.putInt("com_commonform_mobileconfig_customer_hasdone_shortcutsview", InitFormFragmentActivity.this.hasdoneShortcutsview);
                    arg_daiban.putInt("com_commonform_mobileconfig_customer_todo_shortcuts", InitFormFragmentActivity.this.todoShortcuts);
                    arg_daiban.putInt("com_commonform_mobileconfig_customer_todo_shortcutsview", InitFormFragmentActivity.this.todoShortcutsview);

                    InitFormFragmentActivity.this.mGeneralFormTodoListFragment.setArguments(arg_daiban);
                    return InitFormFragmentActivity.this.mGeneralFormTodoListFragment;
                case FRAGMENT_YIBAN:
                    if (InitFormFragmentActivity.this.mGeneralFormTodoListFragmentYB == null) {
                        InitFormFragmentActivity.this.mGeneralFormTodoListFragmentYB = new GeneralFormTodoListFragment();
                    }
                    final Bundle arg_yiban = new Bundle();
                    arg_yiban.putString("com_commonform_plugin_selector_paramter_todoflag", "1");
                    arg_yiban.putInt("com_commonform_mobileconfig_actionbutton_style", InitFormFragmentActivity.this.actionButtonStyle);
                    arg_yiban.putInt("com_commonform_mobileconfig_customer_shortcuts", InitFormFragmentActivity.this.customerShortcuts);
                    arg_yiban.putInt("com_commonform_mobileconfig_IM_enabled", InitFormFragmentActivity.this.com_workflow_mobileconfig_IM_enabled);
                    arg_yiban.putInt("com_commonform_mobileconfig_include_myfav", InitFormFragmentActivity.this.isFavValue);
                    arg_yiban.putInt("com_commonform_mobileconfig_include_otherfav", InitFormFragmentActivity.this.isOtherFavValue);
                    arg_yiban.putInt("com_commonform_mobileconfig_include_security", InitFormFragmentActivity.this.isWaterSecurity);
                    arg_yiban.putInt("com_commonform_mobileconfig_include_share", InitFormFragmentActivity.this.isShare );
                    arg_yiban.putInt("com_commonform_mobileconfig_customer_hasdone_shortcuts", InitFormFragmentActivity.this.hasdoneShortcuts);
                    arg_yiban.putInt("com_commonform_mobileconfig_customer_hasdone_shortcutsview", InitFormFragmentActivity.this.hasdoneShortcutsview);
                    arg_yiban.putInt("com_commonform_mobileconfig_customer_todo_shortcuts", InitFormFragmentActivity.this.todoShortcuts);
                    arg_yiban.putInt("com_commonform_mobileconfig_customer_todo_shortcutsview", InitFormFragmentActivity.this.todoShortcutsview);

                    InitFormFragmentActivity.this.mGeneralFormTodoListFragmentYB.setArguments(arg_yiban);
                    return InitFormFragmentActivity.this.mGeneralFormTodoListFragmentYB;


                case FRAGMENT_GUANZHU:
                    if (InitFormFragmentActivity.this.mGuanZhuListFragment == null) {
                        InitFormFragmentActivity.this.mGuanZhuListFragment = new GeneralFormMineListFragment();
                    }
                    final Bundle argGuanzhu = new Bundle();
                    argGuanzhu.putInt("com_commonform_mobileconfig_actionbutton_style", InitFormFragmentActivity.this.actionButtonStyle);
                    argGuanzhu.putInt("com_commonform_mobileconfig_customer_shortcuts", InitFormFragmentActivity.this.customerShortcuts);
                    argGuanzhu.putInt("com_commonform_mobileconfig_IM_enabled", InitFormFragmentActivity.this.com_workflow_mobileconfig_IM_enabled);
                    argGuanzhu.putInt("com_commonform_mobileconfig_include_myfav", InitFormFragmentActivity.this.isFavValue);
                    argGuanzhu.putInt("com_commonform_mobileconfig_include_otherfav", InitFormFragmentActivity.this.isOtherFavValue);
                    argGuanzhu.putInt("com_commonform_mobileconfig_include_security", InitFormFragmentActivity.this.isWaterSecurity);
                    argGuanzhu.putInt("com_commonform_mobileconfig_include_share", InitFormFragmentActivity.this.isShare );
                    argGuanzhu.putInt("com_commonform_mobileconfig_customer_hasdone_shortcuts", InitFormFragmentActivity.this.hasdoneShortcuts);
                    argGuanzhu.putInt("com_commonform_mobileconfig_customer_hasdone_shortcutsview", InitFormFragmentActivity.this.hasdoneShortcutsview);
                    argGuanzhu.putInt("com_commonform_mobileconfig_customer_todo_shortcuts", InitFormFragmentActivity.this.todoShortcuts);
                    argGuanzhu.putInt("com_commonform_mobileconfig_customer_todo_shortcutsview", InitFormFragmentActivity.this.todoShortcutsview);

                    InitFormFragmentActivity.this.mGuanZhuListFragment.setArguments(argGuanzhu);
                    return InitFormFragmentActivity.this.mGuanZhuListFragment;


                // The pager itself does not request this, since getCount limits positions to 0–2;
                // a direct call with another position falls back to the first page's cached
                // fragment and arguments.
                default:
                    if (InitFormFragmentActivity.this.mGeneralFormTodoListFragment == null) {
                        InitFormFragmentActivity.this.mGeneralFormTodoListFragment = new GeneralFormTodoListFragment();
                    }
                    final Bundle arg_daiban1 = new Bundle();
                    arg_daiban1.putString("com_commonform_plugin_selector_paramter_todoflag", "0");
                    arg_daiban1.putInt("com_commonform_mobileconfig_actionbutton_style", InitFormFragmentActivity.this.actionButtonStyle);
                    arg_daiban1.putInt("com_commonform_mobileconfig_customer_shortcuts", InitFormFragmentActivity.this.customerShortcuts);
                    arg_daiban1.putInt("com_commonform_mobileconfig_IM_enabled", InitFormFragmentActivity.this.com_workflow_mobileconfig_IM_enabled);
                    arg_daiban1.putInt("com_commonform_mobileconfig_include_myfav", InitFormFragmentActivity.this.isFavValue);
                    arg_daiban1.putInt("com_commonform_mobileconfig_include_otherfav", InitFormFragmentActivity.this.isOtherFavValue);
                    arg_daiban1.putInt("com_commonform_mobileconfig_include_security", InitFormFragmentActivity.this.isWaterSecurity);
                    arg_daiban1.putInt("com_commonform_mobileconfig_include_share", InitFormFragmentActivity.this.isShare );
                    arg_daiban1.putInt("com_commonform_mobileconfig_customer_hasdone_shortcuts", InitFormFragmentActivity.this.hasdoneShortcuts);
                    arg_daiban1.putInt("com_commonform_mobileconfig_customer_hasdone_shortcutsview", InitFormFragmentActivity.this.hasdoneShortcutsview);
                    arg_daiban1.putInt("com_commonform_mobileconfig_customer_todo_shortcuts", InitFormFragmentActivity.this.todoShortcuts);
                    arg_daiban1.putInt("com_commonform_mobileconfig_customer_todo_shortcutsview", InitFormFragmentActivity.this.todoShortcutsview);

                    InitFormFragmentActivity.this.mGeneralFormTodoListFragment.setArguments(arg_daiban1);
                    return InitFormFragmentActivity.this.mGeneralFormTodoListFragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three FRAGMENT_ positions.
            return 3;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both header buttons share this branch; only one of them is visible, chosen in initView
        // from flag.
        if (id == R.id.btn_daiban_person || id == R.id.btn_daiban_person_home) {
            // When flag is false, this activity must be hosted inside a ClientTabActivity, because
            // getParent() is cast to that type; any other parent would throw at the cast.
            if (flag) {
                //从首页打开的
                finish();
            } else {
                //从底部导航打开的
                ((ClientTabActivity) getParent()).callUserMeesageMain();
            }
        } else if (id == R.id.imageview_daiban_more) {
            // The isShowing check stops a second tap from showing the menu again while it is
            // already open.
            if (!functionPopMenu.isShowing()) {
                functionPopMenu.showAsDropDown(view);
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only DOACTION_RESULT_OK triggers a refresh. The to-do fragment is refreshed when it
        // exists; the done-list fragment is refreshed only if the to-do fragment was never created.
        if (resultCode == ActivityResultConstant.DOACTION_RESULT_OK) {
            data.getStringExtra("kind");
            // Both branches refresh through getmHaveDoneListFragment() on the cached fragment,
            // calling pullDownRefresh on the list fragment it returns.
            if (mGeneralFormTodoListFragment != null) {
                //插件内部刷新
                mGeneralFormTodoListFragment.getmHaveDoneListFragment().pullDownRefresh();
            } else if (mGeneralFormTodoListFragmentYB != null) {
                //插件内部刷新
                mGeneralFormTodoListFragmentYB.getmHaveDoneListFragment().pullDownRefresh();
            }

        }
    }


}
