/*
 * Searches domains by keyword while the user types. Each non-blank change of the input sends a
 * searchDomain request, and conditionList holds only the latest keyword. A reply is applied only
 * if its keyword is still that one, so replies for older input are dropped. Results are marked as
 * not joinable when the current user already belongs to them. Tapping a row then works as on the
 * recommend screen: confirm and join, or switch domain and finish with RESULT_OK. The soft
 * keyboard is raised 200 ms after setup and hidden on pause.
 */
package com.welbefen.kit.ui.domain;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianSearchAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * DomainSearchActivity
 * 功能：进行域的查询，用户输入关键字，进行联想查询操作
 * 		实现搜索框的实时监控
 *  	点击ListView可以进行跳转的事件
 */

public class DomainSearchActivity extends RootActivity implements View.OnClickListener,
                                                               AdapterView.OnItemClickListener {

    private TextView         mTvCancle;
    private ImageView        mIvClearInput;
    private EditText         mEtSearch;
    private ListView         mLvDomain;
    private LinearLayout     mLlNoData;
    private DomainService    mDomainService;
    private LinearLayout     mLlDefaultTip;
    private DomianSearchAdapter mDomianSearchAdapter;
    /**
     * The adapter is built with this same list and is refilled in place with clear/addAll, so both
     * keep sharing it.
     */
    private List<Domain>     mDomainLists  = new ArrayList<Domain>();
    /**
     * Shown when a request starts and hidden by each success or failure reply.
     */
    private ProgressBar firstloading;
    // 关键字的临时暂存队列
    private List<String>     conditionList = new ArrayList<String>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_search);
        // 获取操作domain的service类
        mDomainService = new DomainService();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_domain_find);

        mTvCancle = (TextView) findViewById(R.id.cancel_btn);
        mIvClearInput = (ImageView) findViewById(R.id.iv_domain_search_clear);

        ImageButton localOrgStationImageButton = (ImageButton) findViewById(R.id.title_left_button);
        mLlNoData = (LinearLayout) findViewById(R.id.nodata);
        mLlDefaultTip = (LinearLayout) findViewById(R.id.default_tips);
        firstloading = (ProgressBar)findViewById(R.id.firstloading);

        mIvClearInput.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
        localOrgStationImageButton.setOnClickListener(this);

        mLvDomain = (ListView) findViewById(R.id.lv_activity_domain_search);
        mDomianSearchAdapter = new DomianSearchAdapter(this, mDomainLists);
        mLvDomain.setAdapter(mDomianSearchAdapter);
        mLvDomain.setOnItemClickListener(this);

        mEtSearch = (EditText) findViewById(R.id.et_domain_search_input);
        //对搜索框的操作进行实时监控  处理显示是否有数据以及更新列表
        mEtSearch.addTextChangedListener(new TextWatcher() {
            // The text is trimmed first, so "  ab " searches for "ab", and input made only of
            // spaces is handled as empty.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String condition = s.toString().trim();
                // 未输出任何字符
                if (TextUtils.isEmpty(condition)) {

                    // Emptying conditionList makes any reply still in flight fail the contains
                    // check in refreshDomainLists, so old results cannot reappear after the input
                    // is cleared.
                    conditionList.clear();
                    mDomainLists.clear();
                    mLvDomain.setVisibility(View.GONE);
                    mIvClearInput.setVisibility(View.GONE);
                    mLlDefaultTip.setVisibility(View.VISIBLE);
                    mLlNoData.setVisibility(View.GONE);
                } else {// 输出了字符

                    // 更新临时的缓存队列中的数据
                    conditionList.clear();
                    // Keeps only the newest keyword. If "a" and then "ab" are typed, two requests
                    // go out and the reply for "a" is dropped. If the same text comes back, as in
                    // "ab", "abc", "ab", both "ab" replies pass the check.
                    conditionList.add(condition);
                    mIvClearInput.setVisibility(View.VISIBLE);
                    // A request is sent on every text change that is not blank; nothing delays or
                    // merges keystrokes.
                    refreshDomainLists(condition);
                    mLlDefaultTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // 200ms后 自动弹出键盘
        Handler handler = new Handler(getMainLooper());
        // Posted on the main looper and delayed 200 ms so the input field is laid out before the
        // keyboard is forced open for it.
        handler.postDelayed(new Runnable() {

            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtSearch, InputMethodManager.SHOW_FORCED);

            }

        }, 200);

    }

    /**
     * 通过用户输入的关键字进行实时查询 以及进行联想操作
     */

    private void refreshDomainLists(final String condition) {
        firstloading.setVisibility(View.VISIBLE);
        mDomainService.searchDomain(this, condition, new WBViewCallBack(this) {
            @Override public void success(Object response) {
                super.success(response);
                firstloading.setVisibility(View.GONE);
                // A null response shows the no-data panel in the same way as an empty list.
                if (response != null) {
                    List<Domain> domainLists = (List<Domain>) response;
                    // The staleness check comes after the spinner is hidden, so a dropped reply
                    // still hides the spinner.
                    if (!conditionList.contains(condition)) return;

                    if (!domainLists.isEmpty()) {
                        mDomainLists.clear();
                        mDomainLists.addAll(domainLists);

                        mLvDomain.setVisibility(View.VISIBLE);
                        mLlNoData.setVisibility(View.GONE);
                        //加载联想后的数据
                        loadData();
                    } else {
                        // For an empty result, mDomainLists keeps the previous results, but the
                        // list is hidden and the no-data panel is shown instead.
                        mLvDomain.setVisibility(View.GONE);
                        mLlNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLvDomain.setVisibility(View.GONE);
                    mLlNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override public void failure(MXError error) {
                super.failure(error);
                // On failure the spinner and the list are hidden, and the no-data panel keeps its
                // current visibility.
                firstloading.setVisibility(View.GONE);
                mLvDomain.setVisibility(View.GONE);

            }
        });
    }

    private void loadData() {
        // Join state is set before the adapter redraws, so each row shows the correct join or exit
        // state for the user.
        setDomainState(mDomainLists);
        mDomianSearchAdapter.setmDomainInfo(mDomainLists);
        mDomianSearchAdapter.notifyDataSetChanged();
    }

    /**
     * For each result, checks it against every domain id of the current user and clears the
     * joinable flag on a match. For example, with results [3, 7] and user domains [7], only 7 is
     * marked. The flag is never set back to true, and with no current user all flags stay as the
     * server sent them.
     */
    private void setDomainState(List<Domain> domanList) {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) return;

        List<MXDomain> list = currentUser.getDomains();
        for (int i = 0; i < domanList.size(); i++) {
            int domainId = domanList.get(i).getId();
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getId() == domainId) {
                    domanList.get(i).setDomainCanJoined(false);
                }
            }
        }

    }

    /**
     * 监听事件
     */
    @Override public void onClick(View v) {
        // Back and cancel both finish without a result, so the recommend screen stays open.
        if (v.getId() == R.id.title_left_button || v.getId() == R.id.cancel_btn) {
            finish();
        } else if (v.getId() == R.id.iv_domain_search_clear) {
            // Setting empty text fires onTextChanged, which clears the keyword and lists and shows
            // the default tip. The no-data panel is then hidden explicitly.
            mEtSearch.setText("");
            mLlNoData.setVisibility(View.GONE);
        }
    }

    /**
     * ListView的每个item点击事件的回调
     * @param view 当前被点击的ListView的Item View
     */
    @Override public void onItemClick(AdapterView<?> adapterView, final View view, final int i,
            long l) {
        // Uses the flag set by setDomainState and the server to choose between the join dialog and
        // an immediate switch.
        if (mDomainLists.get(i).isDomainCanJoined()) {
            MXDialog.Builder builder = new MXDialog.Builder(this);
            builder.setMessage(getString(R.string.mx_domain_switch_to_not_joined_message));
            builder.setNegativeButton(getString(R.string.mx_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialoginterface, int which) {
                            dialoginterface.dismiss();
                        }
                    });
            builder.setPositiveButton(getString(R.string.mx_domain_join),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            joinDomain(view, i);
                        }
                    });

            builder.create();
            // Because the dialog cannot be cancelled, the user must pick either cancel or join to
            // leave it.
            builder.setCancelable(false);
            builder.show();
        } else {

            MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(i).getId());
            WBSysUtils.toast(this, getResources().getString(R.string.mx_domain_switch_to_selected),
                    Toast.LENGTH_SHORT);
            // RESULT_OK makes DomainRecommendActivity set its own OK result and finish, which in
            // turn closes DomainActivity.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 进行域加入操作
     * @param v 将这个ListView的item View作为参数传入
     */

    private void joinDomain(final View v, final int position) {
        DomainService domainService = new DomainService();
        // The numeric id is sent as a decimal string for the join request.
        domainService.joineDomain(this, Integer.toString(mDomainLists.get(position).getId()),
                new WBViewCallBack(this) {// 加入域的回调对象

                    @Override public void success(Object response) {
                        super.success(response);
                        //将已加入的Domain添加到当前的用户信息中
                        addDomain(position);

                        // Depends on DomianSearchAdapter having stored its ViewHolder as the row
                        // tag. The label on the tapped row is updated before the redraw.
                        DomianSearchAdapter.ViewHolder holder =
                                (DomianSearchAdapter.ViewHolder) v.getTag();

                        holder.tvDomainJoinOrQuit.setText(
                                mContext.getResources().getString(R.string.mx_domain_exit));

                        holder.tvDomainJoinOrQuit.setSelected(false);
                        // Clearing the flag makes the next tap switch to this domain instead of
                        // offering to join it.
                        mDomainLists.get(position).setDomainCanJoined(false);

                        mDomianSearchAdapter.notifyDataSetChanged();
                        WBSysUtils.toast(mContext, mContext.getResources()
                                .getString(R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);

                    }

                    @Override public void failure(MXError error) {
                        // On failure only the base handling runs; the row and the flag stay
                        // unchanged, so joining can be tried again.
                        super.failure(error);
                    }
                });
    }

    private void addDomain(int position) {
        // Returns silently when there is no cached user or no current identity. Otherwise it
        // appends the domain and writes the account back to the cache.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) return;

        UserIdentity identity = userAccount.getCurrentIdentity();
        if (identity == null) return;

        identity.addDomain(mDomainLists.get(position));
        userAccount.setCurrentIdentity(identity);
        MXCacheManager.getInstance().cacheUser(userAccount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the search field's window token, so it does not stay open after
        // leaving the screen.
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
    }
}
