/*
 * Shows a vertical list of schedule entries for one schedule flag and opens a detail screen when
 * an entry is tapped. onCreateView finds the list and empty-state views, onActivityCreated reads
 * the app id from the host activity and binds an adapter over mDatas, and initData posts a query
 * for one date and refills mDatas from the reply. The adapter and the request callback share the
 * same mDatas instance. initData must run only after onActivityCreated: before that appId is still
 * null and mAdapter is unset, so the reply handler would have no adapter to notify.
 */
package lorravan.com.componentlibrary.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ScheduleDetailActivityNew;
import lorravan.com.componentlibrary.activity.ScheduleMainActivity;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.schedule.enity.ScheduleList;
import lorravan.com.componentlibrary.schedule.enity.ScheduleListRoot;
import lorravan.com.componentlibrary.schedule.enity.ScheduleUsers;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class Fragment1 extends Fragment {
    /**
     * Sent as the schFlag request parameter, so it selects which kind of schedule this list shows;
     * it stays 0 when the fragment is built through the no-argument constructor.
     */
    private int tag;

    private RecyclerView rcView;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<ScheduleList> mDatas = new ArrayList<>();
    private CommonAdapter<ScheduleList> mAdapter;
    private EmptyLayout empty_layout_root;
    private String appId;


    /**
     * The system re-creates the fragment through this one, for example when the screen turns.
     */
    public Fragment1() {
    }

    /**
     * Stores the flag later sent as schFlag by initData.
     */
    public Fragment1(int tag) {
        this.tag=tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1, container, false);
        rcView = view.findViewById(R.id.recyclerView);
        empty_layout_root = view.findViewById(R.id.empty_layout_root);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be ScheduleMainActivity; any other host throws
        // ClassCastException here.
        appId = ((ScheduleMainActivity) getActivity()).app_id;


        mAdapter = new CommonAdapter<ScheduleList>(getActivity(), R.layout.schedule_item, mDatas) {
            @Override
            protected void convert(ViewHolder viewHolder, ScheduleList item, int position) {
                viewHolder.setText(R.id.title, item.getSchTitle());
                StringBuilder Users = new StringBuilder();
                Users.append("参与人：");
                // Example: participants A and B build "参与人：A，B，" and the trailing comma is cut
                // below. With no participants only the prefix remains, lastIndexOf returns -1 and
                // nothing is removed.
                for (ScheduleUsers i : item.getScheduleUsers()) {
                    Users.append(i.getUserName() + "，");
                }
                //移除最后一个逗号
                int lastComma = Users.lastIndexOf("，");
                if (lastComma >= 0) {
                    Users.replace(lastComma, lastComma + 1, "");
                }


                viewHolder.setText(R.id.tv_canyu, Users.toString());
                viewHolder.setText(R.id.tv_canyu_time, item.getBeginTime());
                // Despite its id, this view receives the end time.
                viewHolder.setText(R.id.tv_creat_time, item.getEndTime());
                viewHolder.setText(R.id.tv_creat, "创建人：" + item.getCreater());
            }
        };
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        rcView.setLayoutManager(layout);
        rcView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                Intent i = new Intent(getActivity(), ScheduleDetailActivityNew.class);
                // The click position indexes mDatas directly, which holds because the adapter
                // renders exactly one row per list entry.
                i.putExtra("sch_id", mDatas.get(position).getSchId());
                i.putExtra("app_id", appId);
                startActivity(i);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Requests the first page (pageNum "0", 15 items) with an empty title filter for schDate and
     * this fragment's flag. A reply replaces the whole list. On a network error it only prints to
     * standard output and leaves the current list on screen.
     */
    public void initData(String schDate) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", OAConText.getInstance(getActivity()).UserID);
        params.put("pageSize", "15");
        params.put("schTitle", "");
        params.put("schDate", schDate);
        params.put("schFlag", tag);
        params.put("pageNum", "0");
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/schlist", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int id) {
                // Cleared before parsing, so a reply with no entries empties the list shown.
                mDatas.clear();
                ScheduleListRoot scheduleListRoot = new Gson().fromJson(response, ScheduleListRoot.class);
                // Only the inner list is checked for null or empty; getResult() itself is expected
                // to be non-null.
                if (scheduleListRoot.getResult().getScheduleList() != null && scheduleListRoot.getResult().getScheduleList().size() > 0) {
                    empty_layout_root.hide();
                    for (ScheduleList scheduleList : scheduleListRoot.getResult().getScheduleList()) {
                        mDatas.add(scheduleList);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Still needed because mDatas was cleared above, so the rows on screen must be
                    // dropped before the empty view is shown.
                    mAdapter.notifyDataSetChanged();
                    empty_layout_root.showEmpty(R.drawable.img_empty_nodata, "当前没有日程");
                }
            }
        });
    }
}
