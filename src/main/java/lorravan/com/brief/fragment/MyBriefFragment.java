/*
 * Shows the current user's own briefings. initData posts a fixed query (page 1, size 10, bfType 0,
 * a fixed keyword) plus the caller's date range to briefing/mylist, parses the reply with Gson
 * into mDatas, and either refreshes the list or shows the empty layout. The adapter built in
 * onActivityCreated colours each row by its submit state and wires its action area to open
 * BriefDetailModuleActivity. appId is stored by initData and reused as the app_id extra on tap, so
 * each tap carries whatever initData last received.
 */
package lorravan.com.brief.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.brief.BriefDetailModuleActivity;
import lorravan.com.brief.BriefMainActivity;
import lorravan.com.brief.enity.MyBriefResult;
import lorravan.com.brief.enity.MyBriefRoot;
import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的日报
 */

public class MyBriefFragment extends Fragment {
    /**
     * Outer list. Refresh and load-more are disabled below, so rows change only through initData.
     */
    private XRecyclerView xrcView;
    private EmptyLayout empty_layout_root;
    private CommonAdapter<MyBriefResult> mAdapter;
    /**
     * Shared with mAdapter by reference; the response handler clears and refills it before
     * notifying.
     */
    private List<MyBriefResult> mDatas = new ArrayList<>();
    /**
     * Written by initData and read by both the request and the row click handler.
     */
    private String appId;
    private int year;
    private int month;
    private int day;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Uses the same fragment2 layout as the department list and keeps both views for later
        // lifecycle steps and responses.
        View inflate = inflater.inflate(R.layout.fragment2, container, false);
        xrcView = (XRecyclerView)inflate.findViewById(R.id.xrc_view);
        empty_layout_root = (EmptyLayout)inflate.findViewById(R.id.empty_layout_root);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new CommonAdapter<MyBriefResult>(getActivity(), R.layout.brief_mine_item, mDatas) {
            @Override
            protected void convert(ViewHolder holder, MyBriefResult t, int position) {
                // The connector line is hidden only when position equals mDatas.size().
                if (position == mDatas.size()) {
                    holder.setVisible(R.id.lianxian, false);
                } else {
                    holder.setVisible(R.id.lianxian, true);
                }
                // Day part of bfDate, taken after the last hyphen. A value ending in -08 yields
                // the label 08日 followed by dayWeek.
                String date = t.getBfDate().substring(t.getBfDate().lastIndexOf("-") + 1);
                holder.setText(R.id.tv_date, date + "日" + t.getDayWeek());
                holder.setText(R.id.tv_state, t.getSubmitRemark());
                // The action area is hidden when the action name is empty and otherwise labelled
                // with it.
                if (TextUtils.isEmpty(t.getAction().getActionName()))
                    holder.setVisible(R.id.ll_chakan, false);
                else
                {
                    holder.setVisible(R.id.ll_chakan, true);
                    holder.setText(R.id.tv_chakan, t.getAction().getActionName());
                }

                //设置提交或日期状态
                if (t.getIsSubmit() == 0)
                {
                    // For unsubmitted rows, position 1 skips hiding tv_time and then overrides the
                    // default colours with its own and uses the dangqian icon. Other positions
                    // hide tv_time and show the weiti icon.
                    if (position != 1)
                        holder.setVisible(R.id.tv_time, false);
                    holder.setTextColor(R.id.tv_date, Color.parseColor("#C9CDD4"));
                    holder.setTextColor(R.id.tv_state, Color.parseColor("#C9CDD4"));
                    holder.setImageResource(R.id.iv_state, R.drawable.weiti);
                    if (position == 1)
                    {
                        holder.setTextColor(R.id.tv_date, Color.parseColor("#75B2FD"));
                        holder.setTextColor(R.id.tv_state, Color.parseColor("#75B2FD"));
                        holder.setImageResource(R.id.iv_state, R.drawable.dangqian);
                    }
                }
                else if (t.getIsSubmit() == 1)
                {
                    // Submitted rows show their submit time and the yiti icon. isSubmit values
                    // other than 0 or 1 change none of these views.
                    holder.setVisible(R.id.tv_time, true);
                    holder.setText(R.id.tv_time, t.getSubmitTime());
                    holder.setTextColor(R.id.tv_state, Color.parseColor("#1959CF"));
                    holder.setTextColor(R.id.tv_date, Color.parseColor("#1959CF"));
                    holder.setImageResource(R.id.iv_state, R.drawable.yiti);
                }

                // Every tap opens the detail screen. "查看" opens it with edit false and with modify
                // true only when BriefMainActivity.modify equals "1". Any other action name opens
                // it with edit true.
                holder.setOnClickListener(R.id.ll_chakan, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Intent intent=new Intent(getActivity(), BriefDetailModuleActivity.class);
                        intent.putExtra("bfId", t.getBfId());

                        if (TextUtils.equals(t.getAction().getActionName(), "查看"))
                        {
                            intent.putExtra("edit", false);
                            if (TextUtils.equals(t.getAction().getActionName(), "查看"))
                                intent.putExtra("modify",(((BriefMainActivity) getActivity()).modify.equals("1") ? true : false));
                        }
                        else
                        {
                            intent.putExtra("edit", true); //表示可编辑
                        }
                        intent.putExtra("app_id", appId);
                        intent.putExtra("bfDate", t.getBfDate());
                        intent.putExtra("dayWeek", t.getDayWeek());
                        // The department comes from the stored default org short name, not from
                        // the host activity. The casts below require BriefMainActivity as host.
                        intent.putExtra("depart",  PreferenceUtils.getUserDefaultEMPMOrgShortName());
                        intent.putExtra("com_briefing_mobileconfig_op_bubao", ((BriefMainActivity) getActivity()).bubao);
                        intent.putExtra("com_briefing_mobileconfig_op_modify", ((BriefMainActivity) getActivity()).modify);
                        intent.putExtra("com_briefing_mobileconfig_include_security", ((BriefMainActivity) getActivity()).includeSecurity);
                        intent.putExtra("com_briefing_mobileconfig_day_createview_config", ((BriefMainActivity) getActivity()).day_createviewConfig);
                        intent.putExtra("com_briefing_mobileconfig_day_detailview_config", ((BriefMainActivity) getActivity()).day_detailviewConfig);
                        intent.putExtra("com_briefing_mobileconfig_week_createview_config", ((BriefMainActivity) getActivity()).week_createview);
                        intent.putExtra("com_briefing_mobileconfig_week_detailview_config", ((BriefMainActivity) getActivity()).week_detailviewConfig);
                        intent.putExtra("com_briefing_mobileconfig_month_createview_config", ((BriefMainActivity) getActivity()).month_createview);
                        intent.putExtra("com_briefing_mobileconfig_month_detailview_config", ((BriefMainActivity) getActivity()).month_detailviewConfig);
                        intent.putExtra("com_briefing_mobileconfig_any_createview_config", ((BriefMainActivity) getActivity()).any_createview);
                        intent.putExtra("com_briefing_mobileconfig_any_detailview_config", ((BriefMainActivity) getActivity()).any_detailviewConfig);
                        startActivity(intent);
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        xrcView.setLayoutManager(layoutManager);
        xrcView.setPullRefreshEnabled(false);
        xrcView.setLoadingMoreEnabled(false);
        xrcView.setAdapter(mAdapter);

    }
    /**
     * Must run after onActivityCreated, since the response handler notifies mAdapter and uses
     * empty_layout_root. getActivity() must be non-null for the user ID lookup.
     */
    public void initData(String bubao_begin, String bubao_end, String appid) {
        appId = appid;
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", OAConText.getInstance(getActivity()).UserID);
        // Only page 1 of size 10 is requested. bfType, afterSubmit and keyWord are fixed, and the
        // time range and app id come from the caller.
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        params.put("bfType", "0");
        params.put("afterSubmit","0");
        params.put("keyWord", "会议");
        params.put("beginTime", bubao_begin);
        params.put("endTime", bubao_end);


        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/mylist", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Failure only prints a message, and earlier rows stay on screen.
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int id) {
                //解析放到bean里
                mDatas.clear();
                // mDatas is cleared first, so the new reply replaces older rows.
                MyBriefRoot root =new Gson().fromJson(response, MyBriefRoot.class);

                // A null root, a missing result or an empty result shows the empty layout instead
                // of refreshing the list.
                if (root!=null && root.getResult()!=null && root.getResult().size()>0)
                {
                    empty_layout_root.hide();
                    for (MyBriefResult day: root.getResult())
                    {
                        mDatas.add(day);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    empty_layout_root.showEmpty(R.drawable.img_empty_nodata, "当前没有日报");
                }


            }
        });

    }
}
