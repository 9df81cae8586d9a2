/*
 * Searches the schedules of one month by title and lists the matches. onCreate reads the app id,
 * year and month from the launching Intent and loads per-app settings from the local app database.
 * It then binds a list adapter to mDatas and waits for the keyboard's search action. Each search
 * posts the keyword with the month to the server, replaces mDatas with the returned schedules and
 * refreshes the list or the empty view. Tapping a row opens the detail screen for that schedule
 * id, and the cancel button closes the screen.
 */
package lorravan.com.componentlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersion;
import lorravan.com.componentlibrary.entity.ScheduleListResultBean;
import lorravan.com.componentlibrary.proxy.adapter.ScheduleListAdapter;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.schedule.enity.ScheduleList;
import lorravan.com.componentlibrary.schedule.enity.ScheduleListRoot;
import lorravan.com.componentlibrary.schedule.enity.ScheduleUsers;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Registers itself as the cancel button's click listener and as a TextWatcher on the search box;
 * its TextWatcher callbacks do nothing, so typing alone never queries.
 */
public class ScheduleSearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher {
    private ScheduleListAdapter scheduleListAdapter;
    EditText etSearchContent;
    TextView tvSearchCancel;
    LinearLayout llSearchHeader;
    FrameLayout flSearchRoot;
    XRecyclerView rcView;
    /**
     * Shared by the adapter and the response callback: the callback refills this same list and
     * notifies the adapter, so it must never be replaced by a new list object.
     */
    private List<ScheduleList> mDatas = new ArrayList<>();
    private CommonAdapter<ScheduleList> mAdapter;
    EmptyLayout empty_layout_root;
    private INetWorkManager netWorkManager;
    private String app_id;
    private int selectYear;
    private int selectMonth;
    private String detailviewConfig;//日程详情配置
    private String dropdownOptionManual;//日程参与人配置
    private String includeSecurity;
    private String keyword;
    private ScheduleListResultBean scheduleListResultBean;

    private String actionbuttonStyle;
    private String createviewConfig;//手机端新建配置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_search);
        etSearchContent = findViewById(R.id.et_search_content);
        tvSearchCancel = findViewById(R.id.tv_search_cancel);
        llSearchHeader = findViewById(R.id.ll_search_header);
        flSearchRoot = findViewById(R.id.fl_search_root);
        rcView = findViewById(R.id.recyclerView);
        empty_layout_root = findViewById(R.id.empty_layout_root);
        // Shows the search illustration with no text before the first search, so the screen is not
        // blank.
        empty_layout_root.showEmpty(R.drawable.schedule_search,"");
        netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);

        initConfig();
        initListView();
        tvSearchCancel.setOnClickListener(this);
        etSearchContent.addTextChangedListener(this);
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action sends a request, using the field's current
                // text; returning true consumes the action, while other actions fall through with
                // false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//修改回车键功能
                    getDataFromServer(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Must run before any search, since getDataFromServer reads app_id, selectYear and selectMonth
     * from here.
     */
    private void initConfig() {
        Intent intent = getIntent();
        app_id = intent.getStringExtra("app_id");
        // Without extras the search covers year 2022, month 1.
        selectYear = intent.getIntExtra("selectYear", 2022);
        selectMonth = intent.getIntExtra("selectMonth", 1);

        AppliationCenterDao appDao = new AppliationCenterDao(this);
        AppInfo appinfo = appDao.getAppInfo(app_id);

        if (appinfo != null) {
            // Only the first AppVersion's config list is read; apps with no stored info or no
            // versions leave all three settings null.
            if (appinfo.getmAppVersionList() != null && appinfo.getmAppVersionList().size() > 0) {
                ArrayList<AppVersion> mAppVersionList = appinfo.getmAppVersionList();
                AppVersion appVersion = mAppVersionList.get(0);
                if (appVersion != null) {
                    if (appVersion.getAppVersionConfigArrayList() != null) {
                        // Each config entry is checked against three codes; if a code appears
                        // twice, the later value overwrites the earlier one.
                        for (int i = 0; i < appVersion.getAppVersionConfigArrayList().size(); i++) {
                            if (appVersion.getAppVersionConfigArrayList().get(i).getConfig_code().equals("com_schedule_mobileconfig_detailview_config")) {
                                detailviewConfig = appVersion.getAppVersionConfigArrayList().get(i).getConfig_value();
                            } else if (appVersion.getAppVersionConfigArrayList().get(i).getConfig_code().equals("com_schedule_mobileconfig_dropdown_option_manual")) {
                                dropdownOptionManual = appVersion.getAppVersionConfigArrayList().get(i).getConfig_value();
                            } else if (appVersion.getAppVersionConfigArrayList().get(i).getConfig_code().equals("com_schedule_mobileconfig_include_security")) {
                                includeSecurity = appVersion.getAppVersionConfigArrayList().get(i).getConfig_value();
                            }
                        }
                    }
                }

            }

        }

        // These two settings come straight from Intent extras rather than from the app database.
        actionbuttonStyle = intent.getStringExtra("com_schedule_mobileconfig_actionbutton_style");
        createviewConfig = intent.getStringExtra("com_schedule_mobileconfig_createview_config");
    }

    private void initListView() {
        mAdapter = new CommonAdapter<ScheduleList>(this, R.layout.schedule_item, mDatas) {
            @Override
            protected void convert(ViewHolder viewHolder, ScheduleList data, int position) {
                viewHolder.setText(R.id.title, data.getSchTitle());//标题
                StringBuilder sb = new StringBuilder();
                sb.append("参与人：");
                // Appends every participant name followed by "，", then strips the last one. For
                // users A and B this gives "参与人：A，B". With no users no separator is added,
                // lastIndexOf returns -1, the replace is skipped, and only "参与人：" is shown.
                for (ScheduleUsers cys : data.getScheduleUsers()) {
                    sb.append(cys.getUserName() + "，");
                }
                int s1 = sb.lastIndexOf("，");
                int e1 = sb.lastIndexOf("，") + 1;
                // 去掉末尾的分隔符（无参与人时没有分隔符）
                if (s1 >= 0) {
                    sb.replace(s1, e1, "");
                }
                viewHolder.setText(R.id.tv_canyu, sb.toString());//参与人
                viewHolder.setText(R.id.tv_canyu_time, data.getBeginTime());//开始时间
                viewHolder.setText(R.id.tv_creat_time, data.getEndTime());//结束时间
                viewHolder.setText(R.id.tv_creat, "创建人：" + data.getCreater());//提交人
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rcView.setLayoutManager(manager);
        rcView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(ScheduleSearchActivity.this, ScheduleDetailActivityNew.class);
                // The click position is treated as one ahead of the data index, so position 1
                // opens mDatas.get(0).
                intent.putExtra("sch_id", mDatas.get(position - 1).getSchId());
                intent.putExtra("app_id", app_id);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * The keyword parameter shadows the unused field of the same name; only the parameter is sent.
     */
    public void getDataFromServer(String keyword) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("appId", app_id);
        maps.put("userId", OAConText.getInstance(this).UserID);
        maps.put("pageSize", "999");
        // A null keyword is sent as an empty title filter rather than as null.
        maps.put("schTitle", keyword == null ? "" : keyword);
        String month = "";
        // Pads the month to two digits: month 3 becomes "03", giving schDate "2022-03", while
        // month 11 gives "2022-11".
        if (selectMonth < 10) {
            month = "0" + selectMonth;
        } else {
            month = String.valueOf(selectMonth);
        }
        maps.put("schDate", selectYear + "-" + month);
        maps.put("schFlag", "012");
        maps.put("pageNum", "0");
        // The request is asynchronous, and the list is only changed inside onResponse. A failed
        // request leaves the previous results and empty view as they were.
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "schschedule/schlist", maps, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int id) {
                // Clearing first means each search replaces the earlier results instead of adding
                // to them, even when the new result is empty.
                mDatas.clear();
                Gson gson = new Gson();
                ScheduleListRoot root = gson.fromJson(response, ScheduleListRoot.class);
                // A null or empty schedule list takes the else branch, which refreshes the
                // now-cleared list and shows the no-data image.
                if (root.getResult().getScheduleList() != null && root.getResult().getScheduleList().size() > 0) {
                    empty_layout_root.hide();//有数据隐藏
                    for (ScheduleList bean : root.getResult().getScheduleList()) {
                        mDatas.add(bean);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The notify is still needed here, because mDatas was cleared above and old
                    // rows would otherwise stay on screen.
                    mAdapter.notifyDataSetChanged();
                    //无日程默认显示
                    empty_layout_root.showEmpty(R.drawable.img_empty_nodata, "当前没有日程");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; clicks from other views are ignored.
        if (v.getId() == R.id.tv_search_cancel) {
            //收起键盘
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the cancel button's window token to hide the keyboard before finishing, so the
            // keyboard does not stay open over the previous screen.
            imm.hideSoftInputFromWindow(tvSearchCancel.getWindowToken(), 0);
            this.finish();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Left empty: text changes are not watched, and searching waits for the keyboard's search
     * action.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
