/*
 * Shows a department's briefings for a date range. initData posts the org, user and time range to
 * briefing/viewlist, parses the reply with fastjson into mDatas, then either refreshes the outer
 * list or shows the empty layout. Each outer row is bound by the adapter built in
 * onActivityCreated and lists, from its first orgData entry, the members who have submitted and
 * those who have not, each in a nested XRecyclerView. Tapping a member's action opens
 * BriefDetailModuleActivity with the brief's id, its date and configuration fields read from the
 * host BriefMainActivity. onCreateView and onActivityCreated must both run before initData,
 * because the response handler uses the views and the adapter they set up.
 */
package lorravan.com.brief.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.brief.BriefDetailModuleActivity;
import lorravan.com.brief.BriefMainActivity;
import lorravan.com.brief.enity.BriefViewListResult;
import lorravan.com.brief.enity.BriefViewListRoot;
import lorravan.com.brief.enity.NeedSubmitList;
import lorravan.com.brief.enity.SubmitList;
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
 * 部门日报
 */

public class DepartBriefFragment extends Fragment {
    /**
     * Outer list. Pull-to-refresh and load-more are switched off in onActivityCreated, so its rows
     * change only when an initData response arrives.
     */
    private XRecyclerView xrcView;
    /**
     * Hidden when a response carries at least one result; otherwise it shows the no-data image and
     * message.
     */
    private EmptyLayout empty_layout_root;
    private CommonAdapter<BriefViewListResult> mAdapter;
    /**
     * Handed to mAdapter by reference, so clearing and refilling this list and then notifying the
     * adapter is how new rows reach the screen.
     */
    private List<BriefViewListResult> mDatas = new ArrayList<>();
    /**
     * Set by initData from its appid argument. The request body reads the app id from
     * BriefMainActivity instead.
     */
    private String appId;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates the shared fragment2 layout and keeps the list and empty views in fields for
        // onActivityCreated and initData.
        View inflate = inflater.inflate(R.layout.fragment2, container, false);
        xrcView = (XRecyclerView)inflate.findViewById(R.id.xrc_view);
        empty_layout_root = (EmptyLayout)inflate.findViewById(R.id.empty_layout_root);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // The adapter is built here because convert and the click handlers need getActivity().
            // Any exception thrown while the adapter and layout manager are being wired is caught
            // below and ignored.
            mAdapter = new CommonAdapter<BriefViewListResult>(getActivity(), R.layout.brief_depart_item, mDatas) {

                // This outer adapter instance holds one inner adapter field and one backing list
                // per section, and every row shares them. Each convert call creates new inner
                // adapters and clears and refills the lists for the row being bound.
                private CommonAdapter<SubmitList> mAdapter2;
                private List<SubmitList> mDatasY = new ArrayList<>();
                private CommonAdapter<NeedSubmitList> mAdapter3;
                private List<NeedSubmitList> mDatasW = new ArrayList<>();
                // Read once, when the outer adapter is created, so every row shows the same
                // department short name.
                String  depart = PreferenceUtils.getUserDefaultEMPMOrgShortName();
                @Override
                protected void convert(ViewHolder holder, BriefViewListResult t, int position) {
                    // The connector line is hidden only when position equals mDatas.size(); every
                    // other position shows it.
                    if (position == mDatas.size()) {
                        holder.setVisible(R.id.lianxian, false);
                    } else {
                        holder.setVisible(R.id.lianxian, true);
                    }

                    // Keeps the text after the last hyphen of bfDate. For example, a value ending
                    // in -08 gives 08, and the label becomes 08日 followed by dayWeek. With no
                    // hyphen, lastIndexOf returns -1 and the whole string is kept.
                    String date = t.getBfDate().substring(t.getBfDate().lastIndexOf("-") + 1);
                    holder.setText(R.id.tv_date, date + "日" + t.getDayWeek());
                    holder.setText(R.id.tv_depart, depart);
                    //已提交
                    XRecyclerView xview_yitijiao = (XRecyclerView) holder.getView(R.id.xview_yitijiao);
                    //未提交
                    XRecyclerView xview_weitijiao = (XRecyclerView) holder.getView(R.id.xview_weitijiao);

                    //已提交不显示
                    if (t.getOrgData().get(0).getSubmitList()==null||t.getOrgData().get(0).getSubmitList().size()==0){
                        // Here and below, only orgData.get(0) is read, so each result must carry
                        // at least one orgData entry. A null or empty submitted list hides both
                        // the section header and its inner list.
                        holder.setVisible(R.id.ll_yitijiao, false);
                        xview_yitijiao.setVisibility(View.GONE);
                    }
                    else {
                        holder.setVisible(R.id.ll_yitijiao, true);
                        xview_yitijiao.setVisibility(View.VISIBLE);
                    }


                    //未提交不显示
                    if (t.getOrgData().get(0).getNeedSubmitList()==null||t.getOrgData().get(0).getNeedSubmitList().size()==0){
                        // The not-yet-submitted section follows the same rule: a null or empty
                        // needSubmitList hides its header and inner list.
                        holder.setVisible(R.id.ll_weitijiao, false);
                        xview_weitijiao.setVisibility(View.GONE);
                    }
                    else {
                        holder.setVisible(R.id.ll_weitijiao, true);
                        xview_weitijiao.setVisibility(View.VISIBLE);
                    }





                    // A new adapter over the shared mDatasY list is created on every bind. It is
                    // attached to this row's inner view below, before the list is filled.
                    mAdapter2 = new CommonAdapter<SubmitList>(getActivity(),R.layout.brief_mine_item2,mDatasY) {
                        @Override
                        protected void convert(ViewHolder holder2, SubmitList tt, int position1) {
                            holder2.setText(R.id.tv_time, tt.getSubmitTime());
                            holder2.setText(R.id.tv_name, tt.getUserName());
                            // The action area appears only when the action has a name, and the
                            // name becomes its label.
                            if (TextUtils.isEmpty(tt.getAction().getActionName()))
                            {
                                holder2.setVisible(R.id.ll_chakan, false);
                            }
                            else
                            {
                                holder2.setVisible(R.id.ll_chakan, true);
                                holder2.setText(R.id.tv_chakan, tt.getAction().getActionName());
                            }

                            // Only the "查看" action opens the detail screen. A tap on any other
                            // action name does nothing.
                            holder2.setOnClickListener(R.id.ll_chakan, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (TextUtils.equals("查看",tt.getAction().getActionName()))
                                    {
                                        // Every BriefMainActivity cast below requires the fragment
                                        // to be hosted by that activity; any other host throws
                                        // ClassCastException on tap.
                                        Intent intent=new Intent(getActivity(),BriefDetailModuleActivity.class);
                                        intent.putExtra("bfId", tt.getBfId());
                                        //是否可编辑修改（包含日报编辑和明细编辑）
                                        if (TextUtils.equals("" + tt.getUserId(), OAConText.getInstance(getActivity()).UserID))
                                        {
                                            // The modify extra is added only when the submitter's
                                            // userId, turned into a string, equals the current
                                            // UserID. It is true only when
                                            // BriefMainActivity.modify equals "1". edit is false
                                            // in both branches.
                                            intent.putExtra("modify", (((BriefMainActivity) getActivity()).modify.equals("1") ? true : false));
                                            intent.putExtra("edit", false);
                                        }
                                        else
                                        {
                                            intent.putExtra("edit", false);
                                        }
                                        // Date, weekday, department, the two option flags and the
                                        // eight create/detail view configs are copied from the
                                        // host so the detail screen gets the same settings as this
                                        // list.
                                        intent.putExtra("bfDate", tt.getBfDate());
                                        intent.putExtra("dayWeek", tt.getDayWeek());
                                        intent.putExtra("depart", ((BriefMainActivity) getActivity()).department);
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
                                        intent.putExtra("app_id", ((BriefMainActivity) getActivity()).app_id);
                                        startActivity(intent);

                                    }
                                }
                            });

                        }
                    };
                    // Inner lists are vertical, with refresh and load-more off, so they show only
                    // the items copied in below.
                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
                    layoutManager2.setOrientation(OrientationHelper.VERTICAL);
                    xview_yitijiao.setLayoutManager(layoutManager2);
                    xview_yitijiao.setPullRefreshEnabled(false);
                    xview_yitijiao.setLoadingMoreEnabled(false);
                    xview_yitijiao.setAdapter(mAdapter2);
                    //设置数据
                    mDatasY.clear();
                    // Copies this row's submitted entries into the just-cleared shared list. A
                    // null list leaves it empty, and notifyDataSetChanged then redraws the inner
                    // view.
                    if (t.getOrgData().get(0).getSubmitList() != null)
                    {
                        for (SubmitList day:t.getOrgData().get(0).getSubmitList())
                        {
                            mDatasY.add(day);
                        }
                    }
                    mAdapter2.notifyDataSetChanged();


                    // Built the same way as mAdapter2, but over mDatasW and the brief_mine_item3
                    // layout, for members who still owe a brief. It shows no submit time.
                    mAdapter3 = new CommonAdapter<NeedSubmitList>(getActivity(),R.layout.brief_mine_item3,mDatasW) {
                        @Override
                        protected void convert(ViewHolder holder3, NeedSubmitList ttt, int position2) {
                            holder3.setText(R.id.tv_name, ttt.getUserName());
                            // As in the submitted section, the action area appears only for a
                            // named action.
                            if (TextUtils.isEmpty(ttt.getAction().getActionName()))
                            {
                                holder3.setVisible(R.id.ll_chakan, false);
                            }
                            else
                            {
                                holder3.setVisible(R.id.ll_chakan, true);
                                holder3.setText(R.id.tv_chakan, ttt.getAction().getActionName());
                            }


                            holder3.setOnClickListener(R.id.ll_chakan, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the "补报" and "填报" actions open the detail screen. These
                                    // always open it with edit true and without a modify extra.
                                    if (TextUtils.equals("补报",ttt.getAction().getActionName())||TextUtils.equals("填报",ttt.getAction().getActionName()))
                                    {
                                        Intent intent=new Intent(getActivity(),BriefDetailModuleActivity.class);
                                        intent.putExtra("bfId", ttt.getBfId());
                                        //是否可编辑修改（包含日报编辑和明细编辑）
                                        intent.putExtra("edit", true);
                                        intent.putExtra("bfDate", ttt.getBfDate());
                                        intent.putExtra("dayWeek", ttt.getDayWeek());
                                        intent.putExtra("depart", ((BriefMainActivity) getActivity()).department);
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
                                        intent.putExtra("app_id", ((BriefMainActivity) getActivity()).app_id);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    };
                    // The not-yet-submitted inner list gets the same vertical, non-refreshing
                    // setup as the submitted one.
                    LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity());
                    layoutManager3.setOrientation(OrientationHelper.VERTICAL);
                    xview_weitijiao.setLayoutManager(layoutManager3);
                    xview_weitijiao.setPullRefreshEnabled(false);
                    xview_weitijiao.setLoadingMoreEnabled(false);
                    xview_weitijiao.setAdapter(mAdapter3);
                    //数据
                    mDatasW.clear();
                    // Filled from needSubmitList after clearing; null leaves the section empty.
                    if (t.getOrgData().get(0).getNeedSubmitList() != null)
                    {
                        for (NeedSubmitList week:t.getOrgData().get(0).getNeedSubmitList())
                        {
                            mDatasW.add(week);
                        }
                    }
                    mAdapter3.notifyDataSetChanged();


                }
            };
            // Outer list setup. With refresh and load-more off, rows change only through initData.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            xrcView.setLayoutManager(layoutManager);
            xrcView.setPullRefreshEnabled(false);
            xrcView.setLoadingMoreEnabled(false);
            xrcView.setAdapter(mAdapter);
        }
        catch (Exception ee)
        {

        }
    }
    /**
     * Posts the query for one org over the given begin and end times. The callback runs later and
     * replaces mDatas. The fragment must be attached to BriefMainActivity, since getActivity() is
     * cast for the app id and used for the user ID.
     */
    public void initData(String bubao_begin, String bubao_end, String orgId, String appid)
    {
        appId = appid;
        Map<String, Object> params = new HashMap<>();
        params.put("appId", ((BriefMainActivity) getActivity()).app_id);
        params.put("userId", OAConText.getInstance(getActivity()).UserID);
        params.put("orgId", orgId);
        // afterSubmit is fixed at "0" and keyWord is empty, so the caller supplies only orgId and
        // the two time bounds.
        params.put("afterSubmit","0");
        params.put("keyWord", "");
        params.put("beginTime", bubao_begin);
        params.put("endTime", bubao_end);


        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "briefing/viewlist", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only a message is printed; mDatas, the list and the empty layout keep
                // their previous state.
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int id) {
                //解析放到bean里

                mDatas.clear();
                // mDatas is cleared just before parsing, so a new reply replaces earlier rows
                // instead of appending to them.
                BriefViewListRoot root= JSONObject.parseObject(response,BriefViewListRoot.class);

                // A null root, a null result or an empty result counts as no data and shows the
                // empty layout with its message.
                if (root!=null && root.getResult()!=null && root.getResult().size()>0)
                {
                    empty_layout_root.hide();
                    for (BriefViewListResult day: root.getResult())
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
