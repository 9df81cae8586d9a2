/*
 * Shows the domains the user has joined and lets the user switch to one of them. The list is
 * fetched through DomainService when the screen is created and again on every resume, and each
 * result is pushed into the adapter by loadData. Tapping a row saves that domain's id as the
 * current domain through MXKit and closes the screen. The search button opens
 * DomainRecommendActivity for a result, and any RESULT_OK coming back also closes this screen.
 */
package com.welbefen.kit.ui.domain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;

import java.util.ArrayList;
import java.util.List;

/**
 * DomainActivity
 * 功能：负责显示已加入的域列表，用户可以点击域，然后执行相关的操作
 */

public class DomainActivity extends RootActivity implements AdapterView.OnItemClickListener {

    // 存放已加入域的list
    private List<Domain>             mDomainLists = new ArrayList<Domain>();
    // 适配器
    private DomianAdapter            mDomianAdapter;
    // 请求数据类
    private DomainService            mDomainService;

    /**
     * Uses the calling activity both as the Intent context and as the launcher; no extras are
     * passed.
     */
    public static void startDomainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DomainActivity.class));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain);
        mDomainService = new DomainService();
        initView();
        getJoinedDomains();  //获取已加入的域列表
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the list is fetched again whenever the user comes back, such
        // as from the recommend screen after joining a domain there.
        getJoinedDomains();
    }

    /**
     * 初始化视图，设置监听
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_domain);
        ImageButton localOrgStationImageButton = (ImageButton) findViewById(R.id.title_left_button);
        localOrgStationImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DomainActivity.this.finish();
            }
        });
        ImageView searchBtn = (ImageView) findViewById(R.id.iv_domain_find);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //点击跳转域查找操作
                Intent intent = new Intent(DomainActivity.this, DomainRecommendActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_activity_domain);
        listView.setOnItemClickListener(this);
        mDomianAdapter = new DomianAdapter(this, mDomainLists);
        listView.setAdapter(mDomianAdapter);
    }

    /**
     * 请求数据
     * 通过网络获取域列表
     */
    private void getJoinedDomains() {

        // The response is cast to List<Domain> with no type check, and the field is pointed at
        // that list object rather than copied into.
        mDomainService.getJoinedDomains(new WBViewCallBack(this) {
            @Override public void success(Object response) {
                super.success(response);
                mDomainLists = (List<Domain>) response;
                loadData();
            }

            // On failure the previous list stays in the field and on screen; only the error
            // message is shown.
            @Override public void failure(MXError error) {
                super.failure(error);
                //显示错误信息
                WBSysUtils.toast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadData() {
        // Needed because getJoinedDomains replaces the field's reference. The adapter was built
        // with the first empty list and would keep showing it without this call.
        mDomianAdapter.setmDomainLists(mDomainLists);
        mDomianAdapter.notifyDataSetChanged();
    }

    /**
     * 从发现域的页面返回时进行返回值判断
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result closes this screen. DomainRecommendActivity
        // returns OK after a domain switch, so the user lands back on the caller.
        if (resultCode == RESULT_OK) {
            //跳转到相应的正确的域
            finish();
        }
    }

    /**
     * 通过点击事件
     * 跳转到相应的域
     */

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //切换Domain
        MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());
        WBSysUtils.toast(this, getResources().getString(R.string.mx_domain_switch_to_selected),
                Toast.LENGTH_SHORT);
        // No result is set here; the caller only sees this screen close after the switch.
        finish();
    }
}
