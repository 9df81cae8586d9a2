/*
 * Hosts three swipeable pages, pending, done and mine, configured by string extras on the
 * launching intent. onCreate reads the extras into public fields that the pages read from their
 * host, and passes the mine page its own settings as arguments. The fields are assigned at the top
 * of onCreate, before the pager and its pages are set up. A tap on the title closes the screen.
 */
package lorravan.com.componentlibrary.ui.daiban;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.MyFragmentPagerAdapter;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文待办入口：待办、已办和“我的”（我发起的、我关注的）三页。入口配置以 extra 传入，
 * 各页从本页的公开字段读取（应用id、待办/已办所在模块、按钮样式、水印、分享、正文显示方式等）。
 */
public class DaiBanFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    public String app_id;
    public String app_version_id;
    public String modelName;
    /**
     * -1 means the extras carry no flag; a value of 1 opens the screen on the done page.
     */
    public int todoFlag = -1;
    public int customerShortcuts;
    public int actionButtonStyle;
    public int com_workflow_mobileconfig_IM_enabled;
    public int isShare;
    public int isTextUrl;
    public int isWaterSecurity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_model);
        app_id = getIntent().getStringExtra("app_id");
        app_version_id = getIntent().getStringExtra("app_version_id");
        modelName = getIntent().getStringExtra("com_workflow_plugin_selector_paramter_ModelName");
        // A missing model name becomes empty, so the pages can use it without a null check.
        modelName = modelName == null ? "" : modelName;
        todoFlag = intExtra("com_workflow_plugin_selector_paramter_TodoFlag", -1);
        customerShortcuts = intExtra("com_workflow_mobileconfig_customer_shortcuts", 0);
        actionButtonStyle = intExtra("com_workflow_mobileconfig_actionbutton_style", 0);
        com_workflow_mobileconfig_IM_enabled = intExtra("com_workflow_mobileconfig_IM_enabled", 0);
        isShare = intExtra("com_workflow_mobileconfig_include_share", 0);
        isTextUrl = intExtra("com_workflow_mobileconfig_docview_style", 0);
        isWaterSecurity = intExtra("com_workflow_mobileconfig_include_security", 0);

        ((TextView) findViewById(R.id.tv_oa_title)).setText(getIntent().getStringExtra("appShortName"));
        findViewById(R.id.tv_oa_title).setOnClickListener(this);
        List<Fragment> pages = new ArrayList<>();
        pages.add(new DaiBanListFragment());
        pages.add(new YiBanListFragment());
        MineListFragment mineListFragment = new MineListFragment();
        Bundle bundle = new Bundle();
        // The mine page gets its two switches and the filter values as arguments instead of
        // reading the host's fields.
        bundle.putInt("isStartValue", intExtra("com_workflow_mobileconfig_include_mystart", 0));
        bundle.putInt("isFavValue", intExtra("com_workflow_mobileconfig_include_myfav", 0));
        bundle.putInt("todoFlag", todoFlag);
        bundle.putString("modelName", modelName);
        mineListFragment.setArguments(bundle);
        pages.add(mineListFragment);
        MainViewPager viewPager = (MainViewPager) findViewById(R.id.viewPager_oa);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages));
        // A limit equal to the page count keeps all three pages alive while swiping, so none is
        // destroyed and rebuilt when it leaves the screen.
        viewPager.setOffscreenPageLimit(pages.size());
        ((NewTopTabIndicator) findViewById(R.id.topTabIndicator_oa)).setCommonData2(viewPager,
                new String[]{"待办", "已办", "我的"}, R.color.color_title, R.color.color_ff888888);
        // 已办模块的入口默认打开已办页
        viewPager.setCurrentItem(todoFlag == 1 ? 1 : 0);
    }

    /**
     * Every setting arrives as a string extra and is parsed here. A missing or empty value gives
     * the default, "1" gives 1, and text that is not a whole number makes Integer.parseInt throw,
     * which ends onCreate.
     */
    private int intExtra(String name, int defaultValue) {
        String value = getIntent().getStringExtra(name);
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value);
    }

    @Override
    public void onClick(View v) {
        // Only the title registers this listener, so any click that reaches it closes the screen.
        finish();
    }
}
