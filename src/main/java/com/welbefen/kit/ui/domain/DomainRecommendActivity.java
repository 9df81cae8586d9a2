/*
 * Lists the domains recommended by DomainService.recommendDomain, and shows a no-data panel when
 * there are none. Tapping a domain that can still be joined asks for confirmation in an MXDialog.
 * On confirm it calls joineDomain, records the domain in the cached user's current identity, and
 * flips that row to the exit label. Tapping a domain that is already joined saves it as the
 * current domain, sets RESULT_OK and finishes, so DomainActivity closes as well. The search button
 * opens DomainSearchActivity for a result, and an OK from there is passed up the same way.
 */
package com.welbefen.kit.ui.domain;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianRecommendAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * DomainRecommendActivity
 * 功能：发现域的主界面，列出推荐的域的列表，用户可以加入域
 */
public class DomainRecommendActivity extends RootActivity implements View.OnClickListener,
                                                                AdapterView.OnItemClickListener {

    private ListView                 mLvDomain;
    private DomianRecommendAdapter   mDomianRecommendAdapter;
    private LinearLayout             mLlNodata;
    /**
     * The same list object is given to the adapter at construction. Success fills it in place with
     * clear/addAll, so adapter and activity keep sharing one list.
     */
    private List<Domain>             mDomainLists  = new ArrayList<Domain>();

    private DomainService            mDomainService;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_recommend);
        // 实例化操作domain的service类
        mDomainService = new DomainService();
        // Must run before getRecommandDomains, because the request callback uses mLvDomain,
        // mLlNodata and the adapter that initView sets up.
        initView();
        //请求数据
        getRecommandDomains();
    }

    /**
     * 初始化视图
     * 设置监听
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_domain_find);

        LinearLayout searchBtn = (LinearLayout) findViewById(R.id.search_btn);
        ImageButton localOrgStationImageButton = (ImageButton) findViewById(R.id.title_left_button);
        searchBtn.setOnClickListener(this);
        localOrgStationImageButton.setOnClickListener(this);

        mLlNodata = (LinearLayout) findViewById(R.id.nodata);
        mLvDomain = (ListView) findViewById(R.id.lv_activity_domain_search);
        mDomianRecommendAdapter = new DomianRecommendAdapter(this, mDomainLists);
        mLvDomain.setAdapter(mDomianRecommendAdapter);
        //域列表的点击事件用来实现进入按钮的功能
        mLvDomain.setOnItemClickListener(this);

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // A null or empty list hides the ListView and shows the no-data panel. Any other list does
        // the reverse.
        if (mDomainLists != null && mDomainLists.size() > 0) {
            mLvDomain.setVisibility(View.VISIBLE);
            mLlNodata.setVisibility(View.GONE);
        } else {
            mLvDomain.setVisibility(View.GONE);
            mLlNodata.setVisibility(View.VISIBLE);
        }
        // Passes the very list the adapter already holds, and then redraws the rows from it.
        mDomianRecommendAdapter.setmDomainLists(mDomainLists);
        mDomianRecommendAdapter.notifyDataSetChanged();
    }

    /**
     * 获取推荐域的列表
     */
    private void getRecommandDomains() {
        mDomainService.recommendDomain(this, new WBViewCallBack(this) {
            @Override public void success(Object response) {
                super.success(response);
                List<Domain> domainLists = (List<Domain>) response;
                // Clearing before addAll replaces the previous results instead of appending to
                // them, while keeping the list object that the adapter shares.
                mDomainLists.clear();
                mDomainLists.addAll(domainLists);
                loadData();
            }

            // Only the base callback handling runs. The list and the two views keep whatever state
            // they had, which on first load is the layout's default.
            @Override public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    /**
     * 监听事件
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {

            finish();
        } else if (v.getId() == R.id.search_btn) {
            Intent intent = new Intent(this, DomainSearchActivity.class);
            // The request code 1 is not read back; onActivityResult reacts to the result code
            // alone.
            startActivityForResult(intent, 1);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK on means the search screen, this screen and DomainActivity all close
        // after a switch made in search.
        if (resultCode == RESULT_OK) {
            //从DomainSearchActivity搜索页面返回 跳转到域
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 在Domain选择好之后，进行加入操作
     * @param v 将这个ListView的item View作为参数传入
     */
    private void joinDomain(final View v, final int position) {
        DomainService domainService = new DomainService();
        // The numeric id is sent as a decimal string, so an id of 42 is sent as "42".
        domainService.joineDomain(this, Integer.toString(mDomainLists.get(position).getId()),
                new WBViewCallBack(this) {// 加入域的回调对象

                    // Runs in this order: cache the domain in the user's identity, update the
                    // tapped row's label, mark the data item as joined, then redraw. Redrawing
                    // rebinds the rows from the data, which is why the flag must be set too.
                    @Override public void success(Object response) {
                        super.success(response);
                        //将已加入的Domain添加到当前的用户信息中
                        addDomain(position);

                        // Depends on the adapter storing a DomianRecommendAdapter.ViewHolder as
                        // each row's tag. v is the row view that was captured when the item was
                        // tapped.
                        DomianRecommendAdapter.ViewHolder holder =
                                (DomianRecommendAdapter.ViewHolder) v.getTag();

                        holder.tvDomainJoinOrQuit.setText(
                                mContext.getResources().getString(R.string.mx_domain_exit));

                        holder.tvDomainJoinOrQuit.setSelected(false);
                        // With the flag cleared, the next tap on this item takes the switch branch
                        // of onItemClick instead of offering to join again.
                        mDomainLists.get(position).setDomainCanJoined(false);

                        mDomianRecommendAdapter.notifyDataSetChanged();
                        WBSysUtils.toast(mContext, mContext.getResources()
                                .getString(R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);
                    }

                    @Override public void failure(MXError error) {
                        // On failure the row and the flag stay unchanged, so the user can try
                        // joining again.
                        super.failure(error);
                        //显示错误信息
                        WBSysUtils.toast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 将已加入的Domain添加到当前用户信中
     */
    private void addDomain(int position) {
        // Returns without doing anything when there is no cached user or no current identity. In
        // that case only the row and flag updates in the join callback take effect.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) return;

        UserIdentity identity = userAccount.getCurrentIdentity();
        if (identity == null) return;

        // Appends the domain to the current identity, then writes the account back with
        // setCurrentIdentity and cacheUser so the cached user includes the new domain.
        identity.addDomain(mDomainLists.get(position));
        userAccount.setCurrentIdentity(identity);
        MXCacheManager.getInstance().cacheUser(userAccount);
    }

    /**
     * ListView的每个item点击事件的回调
     * @param view 当前被点击的ListView的Item View
     */
    @Override public void onItemClick(AdapterView<?> parent, final View view, final int position,
            long id) {
        //进行加入Domain的判断操作
        if (mDomainLists.get(position).isDomainCanJoined()) {
            // The flag from isDomainCanJoined picks the branch: joinable domains get this
            // confirmation dialog, and joined ones are switched to directly.
            MXDialog.Builder builder = new MXDialog.Builder(this);
            builder.setMessage(getString(R.string.mx_domain_switch_to_not_joined_message));
            builder.setNegativeButton(getString(R.string.mx_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialoginterface, int i) {
                            dialoginterface.dismiss();
                        }
                    });
            builder.setPositiveButton(getString(R.string.mx_domain_join),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //进行加入域的操作
                            joinDomain(view, position);
                        }
                    });

            builder.create();
            // Because the dialog cannot be cancelled, the user must pick either cancel or join to
            // leave it.
            builder.setCancelable(false);
            builder.show();
        } else {
            //切换到对应的Domain
            MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());

            WBSysUtils.toast(this, getResources().getString(R.string.mx_domain_switch_to_selected),
                    Toast.LENGTH_SHORT);
            //返回之后结束当前页面
            setResult(RESULT_OK);
            // RESULT_OK was set just before finishing, so DomainActivity's onActivityResult closes
            // it too.
            finish();
        }
    }
}
