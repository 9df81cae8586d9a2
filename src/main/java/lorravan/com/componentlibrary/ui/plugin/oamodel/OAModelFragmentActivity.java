/*
 * Reads the plugin settings from string extras into public fields, using defaults for missing or
 * empty values. It then builds a two-page pager of DaiBanListFragment and YiBanListFragment, each
 * given the module name. The fields are filled before the fragments are created. Tapping the title
 * closes the screen.
 */
package lorravan.com.componentlibrary.ui.plugin.oamodel;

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
 * OA 插件入口（oaplugin 以 extra "ModelName" 打开）：所在模块的待办、已办两页。
 * 各页从本页的公开字段读取应用id、待办标记、标题关键字和显示配置。
 */
public class OAModelFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    public String app_id;
    public String com_workflow_plugin_selector_paramter_TodoFlag;
    public String com_workflow_plugin_selector_paramter_Title;
    public int actionButtonStyle;
    public int com_workflow_mobileconfig_IM_enabled;
    public int isShare;
    public int isWaterSecurity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_model);
        String modelName = getIntent().getStringExtra("ModelName");
        app_id = getIntent().getStringExtra("app_id");
        com_workflow_plugin_selector_paramter_TodoFlag = stringExtra("com_workflow_plugin_selector_paramter_TodoFlag", "0");
        com_workflow_plugin_selector_paramter_Title = stringExtra("com_workflow_plugin_selector_paramter_Title", "");
        // The numeric settings arrive as strings. A non-numeric value such as "yes" makes parseInt
        // throw NumberFormatException here.
        actionButtonStyle = Integer.parseInt(stringExtra("com_workflow_mobileconfig_actionbutton_style", "0"));
        com_workflow_mobileconfig_IM_enabled = Integer.parseInt(stringExtra("com_workflow_mobileconfig_IM_enabled", "0"));
        isShare = Integer.parseInt(stringExtra("com_workflow_mobileconfig_include_share", "0"));
        isWaterSecurity = Integer.parseInt(stringExtra("com_workflow_mobileconfig_include_security", "0"));

        ((TextView) findViewById(R.id.tv_oa_title)).setText(modelName);
        findViewById(R.id.tv_oa_title).setOnClickListener(this);
        List<Fragment> pages = new ArrayList<>();
        DaiBanListFragment daiBanListFragment = new DaiBanListFragment();
        daiBanListFragment.setModelName(modelName);
        pages.add(daiBanListFragment);
        YiBanListFragment yiBanListFragment = new YiBanListFragment();
        yiBanListFragment.setModelName(modelName);
        pages.add(yiBanListFragment);
        MainViewPager viewPager = (MainViewPager) findViewById(R.id.viewPager_oa);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages));
        // The limit equals the page count, so both pages stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(pages.size());
        ((NewTopTabIndicator) findViewById(R.id.topTabIndicator_oa)).setCommonData2(viewPager,
                new String[]{"待办", "已办"}, R.color.color_title, R.color.color_ff888888);
    }

    private String stringExtra(String name, String defaultValue) {
        String value = getIntent().getStringExtra(name);
        // TextUtils.isEmpty treats null and "" alike, so both return the default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    @Override
    public void onClick(View v) {
        // The title is the only view given this listener, so any click here closes the screen.
        finish();
    }
}
