/*
 * Shows a pull-to-refresh list of records fetched through GetFaQiListModel, which reports back to
 * this fragment's onSuccess and onFail. First-page requests come from initNet, onQueryTextSubmit,
 * onQueryTextChange and pull-down, and use TYPE_GET_ZERO_LIST; onSuccess rebuilds results from
 * their replies. Pull-up calls getMoredata, which sends the more_start/more_end window as
 * TYPE_GET_MORE_LISTDATA and appends the reply. The handlers share several fields: results,
 * SearchKeyWords, the window bounds and isHasMore. Tapping a row opens DetailActivity with values
 * from that row and from the host DaiBanFragmentActivity.
 */
package lorravan.com.componentlibrary.ui.daiban;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;

import lorravan.com.componentlibrary.MyView.GlideRoundTransform;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.ui.daiban.MineMode.FaQiRequestBean;
import lorravan.com.componentlibrary.ui.daiban.MineMode.GetFaQiListModel;
import lorravan.com.componentlibrary.ui.daiban.MineMode.MineFaQiResultBean;
import lorravan.com.componentlibrary.ui.daiban.MineMode.Result;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MineFaQiFragment extends MyBaseFragment implements SearchView.OnQueryTextListener, IBaseCallback {

    /**
     * Read from the host activity's intent, then sent with every list request and passed on to the
     * detail screen.
     */
    private String app_id;
    /**
     * Cleared only when a type-3 page comes back with zero rows. After that, pulling up only shows
     * the last-page toast. A new first page sets it back to true.
     */
    public boolean isHasMore = true;// 判断返回list是否为空，默认认为非空，返回null或者list.size=0
    private MyAdapter adapter;
    private SearchView sv_search;
    private TextView tv_search;
    private ImageView iv_search;

    /**
     * Backing list read directly by MyAdapter; stays null until the first first-page reply, and
     * the adapter is only attached to the list view after this list exists.
     */
    private ArrayList<Result> results;
    private PullToRefreshListView faqi_listview;
    /**
     * Filled only by parseData and consumed by initData.
     */
    private MineFaQiResultBean resultBean;
    /**
     * Holds the latest first-page reply; it is assigned inside the null check in onSuccess.
     */
    private MineFaQiResultBean entity;

    /**
     * Row count seen at the previous initData call, so that call can tell when a reply added
     * nothing.
     */
    private int CurrentIndex;//当前加载到的条数
    /**
     * Operation codes passed as OpertType to initData, and as state to initNet.
     */
    private int PULLTOREFRESH_STATE = 1;
    private int PULLDOWNMORE_STATE = 2;
    private int START_STATE = 0;

    /**
     * Record window sent by getMoredata; onSuccess advances it after each reply.
     */
    private int more_start = 0;//点击加载更多起始值
    private int more_end = 29;//点击加载更多结束值
    /**
     * Page size; a more-page reply is compared against it to decide how far to advance the window.
     */
    private int Count = 30;//每页显示条数总数
    public RelativeLayout rl_search;
    public LinearLayout layout_search_no;

    /**
     * Incremented by each tap on the search row and by each onQueryTextChange call; an empty-text
     * change reloads only when this is not 1.
     */
    public int SearchState = 0;
    /**
     * Current title filter, read by initNet and getMoredata; empty means unfiltered.
     */
    public String SearchKeyWords = "";


    @Override
    protected int getLayoutId() {
        return R.layout.mine_faqi_fragment;
    }


    @Override
    protected void initViews() {

        app_id = getActivity().getIntent().getStringExtra("app_id");
        String modelName = getArguments().getString("modelName");
        int todoFlag = getArguments().getInt("todoFlag");

        rl_search = ((RelativeLayout) findViewById(R.id.faqi_rv_serach));
        sv_search = ((SearchView) findViewById(R.id.faqi_sv_search));
        faqi_listview = ((PullToRefreshListView) findViewById(R.id.faqi_listview));
        iv_search = ((ImageView) findViewById(R.id.faqi_iv_serach));
        tv_search = ((TextView) findViewById(R.id.faqi_tv_serach));
        layout_search_no = ((LinearLayout) findViewById(R.id.faqi_layout_search_no));
        if (todoFlag != 0 && todoFlag != 1) {
            SearchKeyWords = modelName;
        }
        initNet(0, 29, START_STATE, SearchKeyWords);

        adapter = new MyAdapter();
        // The SearchView's internal icon and text view are looked up by their framework resource
        // names so they can be restyled.
        int id = sv_search.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView img = (ImageView) sv_search.findViewById(id);
        img.setImageResource(R.drawable.mx_search_bar_icon_normal);
        sv_search.setQueryHint(Html.fromHtml("<font color = #999999>请输入标题关键字</font>"));
        int id3 = this.sv_search.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView txt = (TextView) this.sv_search.findViewById(id3);
        txt.setTextSize(14.0f);
        rl_search.setVisibility(View.VISIBLE);
        // With a preset keyword, the search box is shown filled in instead of the placeholder icon
        // and label.
        if (!SearchKeyWords.equals("")) {
            iv_search.setVisibility(View.GONE);
            tv_search.setVisibility(View.GONE);
            sv_search.setVisibility(View.VISIBLE);
            sv_search.setQuery(SearchKeyWords, false);
        }

        // Swaps the placeholder for the expanded SearchView and opens the keyboard on it; the
        // SearchState bump here feeds the check in onQueryTextChange.
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SearchState++;
                iv_search.setVisibility(View.GONE);
                tv_search.setVisibility(View.GONE);
                sv_search.setVisibility(View.VISIBLE);
                sv_search.onActionViewExpanded();
                InputMethodManager imm = (InputMethodManager) sv_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(sv_search, 0);
            }
        });

        // Returning true consumes the close request, so the SearchView stays expanded.
        sv_search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return true;
            }
        });
        // Reads the private mSearchPlate field by reflection to clear its background; any failure,
        // such as the field being absent, is caught and printed, and the default background stays.
        if (sv_search != null) {
            try {      //--拿到字节码
                Class<?> argClass = sv_search.getClass();
                //--指定某个私有属性,mSearchPlate是搜索框父布局的名字
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                //--暴力反射,只有暴力反射才能拿到私有属性
                ownField.setAccessible(true);
                View mView = (View) ownField.get(sv_search);
                //--设置背景
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sv_search.setOnQueryTextListener(this);
        sv_search.setIconifiedByDefault(false);
        faqi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one to index results; the first data row
                // arrives as position 1 and maps to results.get(0).
                if (results != null) {
                    Result resultsBean = results.get(position - 1);
                    if (resultsBean != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DetailActivity.class);
                        intent.putExtra("DocId", resultsBean.DocID);
                        intent.putExtra("DocType", resultsBean.DocType);
                        intent.putExtra("DocTitle", resultsBean.DocTitle);
                        intent.putExtra("Kind", "");
                        intent.putExtra("TodoFlag", resultsBean.TodoFlag);
                        intent.putExtra("IconId", "");
                        intent.putExtra("sendFrom", resultsBean.SendFrom);
                        intent.putExtra("sendDate", resultsBean.SendDate);
                        intent.putExtra("app_id", app_id);
                        // These casts require the host activity to be DaiBanFragmentActivity, or a
                        // ClassCastException is thrown.
                        intent.putExtra("actionButtonStyle", ((DaiBanFragmentActivity) getActivity()).actionButtonStyle);
                        intent.putExtra("com_workflow_mobileconfig_IM_enabled", ((DaiBanFragmentActivity) getActivity()).com_workflow_mobileconfig_IM_enabled);
                        intent.putExtra("isShare", ((DaiBanFragmentActivity) getActivity()).isShare);
                        intent.putExtra("isTextUrl", ((DaiBanFragmentActivity) getActivity()).isTextUrl);
                        intent.putExtra("app_version_id", ((DaiBanFragmentActivity) getActivity()).app_version_id);
                        intent.putExtra("isWaterSecurity", ((DaiBanFragmentActivity) getActivity()).isWaterSecurity);
                        // The row's icon is forwarded only if it is non-empty and ends in .png or
                        // .jpg.
                        if (resultsBean.iconId != null && !"".equals(resultsBean.iconId) && (resultsBean.iconId.endsWith(".png") || resultsBean.iconId.endsWith(".jpg"))) {
                            intent.putExtra("IconId", resultsBean.iconId);
                        } else {
                            intent.putExtra("IconId", "");
                        }
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        faqi_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down empties the visible list and drops any keyword, resets the window to
                // 0..29, then reloads the first page.
                if (results != null) {
                    results.clear();
                    adapter.notifyDataSetChanged();
                }
                SearchKeyWords = "";
                more_start = 0;
                more_end = 29;
                initNet(0, 29, PULLTOREFRESH_STATE, SearchKeyWords);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Once a more-page reply has come back empty, pull-up only shows a toast and ends
                // the refresh after 100 ms instead of fetching.
                if (!isHasMore) {
                    Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
                    faqi_listview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faqi_listview.onRefreshComplete();
                        }
                    }, 100);
                } else {
                    getMoredata();
                }

            }

        });


    }

    public void initNet(int SOfset, int position, int state, String searchKeyWords) {

        FaQiRequestBean mainModel = new FaQiRequestBean();
        mainModel.context = OAConText.getInstance(getActivity());
        if (!SearchKeyWords.equals("")) {
            mainModel.Title = SearchKeyWords;
        } else {
            mainModel.Title = "";
        }
        mainModel.TodoFlag = "0";
        mainModel.recordStartIndex = "0";
        mainModel.recordEndIndex = "29";
        mainModel.app_id = app_id;
        GetFaQiListModel faQiListModel=new GetFaQiListModel(this);
        faQiListModel.getDataFromServerByType(GetFaQiListModel.TYPE_GET_ZERO_LIST,mainModel);
    }


    /**
     * Stops the refresh indicator first, then either replaces results with a first page or appends
     * a following page, depending on which request type answered.
     */
    @Override
    public void onSuccess(int requestTypeId, Object result) {
        faqi_listview.onRefreshComplete();
        if (requestTypeId == GetFaQiListModel.TYPE_GET_ZERO_LIST) {
            results = new ArrayList<Result>();
            isHasMore = true;
            // A null reply or null Result leaves results empty, so the no-result layout is shown
            // below.
            if (result != null && (entity = (MineFaQiResultBean) result).Result != null) {
                for (int i = 0; i < entity.Result.size(); i++) {
                    Log.e("SSSS", entity.Result.size() + "");
                    results.add(entity.Result.get(i));
                }

                // Advances the window by the rows received; a 30-row first page after a pull-down
                // (0..29) gives more_start 29 and more_end 59.
                more_start = more_end;
                more_end = more_end + entity.Result.size();
                faqi_listview.setAdapter(adapter);
                faqi_listview.onRefreshComplete();
            }
            if (results.size() == 0) {
                layout_search_no.setVisibility(View.VISIBLE);
            } else {
                layout_search_no.setVisibility(View.GONE);
            }
        } else if (requestTypeId == GetFaQiListModel.TYPE_GET_MORE_LISTDATA) {
            // A null more-page reply keeps the current rows and window; the indicator was already
            // stopped above.
            if (result == null || ((MineFaQiResultBean) result).Result == null) {
                return;
            }
            MineFaQiResultBean resultBean = (MineFaQiResultBean) result;
            for (int i = 0; i < resultBean.Result.size(); i++) {
                Log.e("SSSS", resultBean.Result.size() + "");
                results.add(resultBean.Result.get(i));
            }
            // Window advance examples from 29..59: a full page of 30 gives 59..89, a page of 12
            // gives 59..71, and an empty page leaves the window unchanged and clears isHasMore.
            if (resultBean.Result.size() >= Count) {
                more_start = more_end;
                more_end = more_end + Count;
            } else if (resultBean.Result.size() < Count && resultBean.Result.size() > 0) {
                more_start = more_end;
                more_end = more_end + resultBean.Result.size();
            } else if (resultBean.Result.size() == 0) {
                isHasMore = false;
                faqi_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faqi_listview.onRefreshComplete();
                    }
                }, 100);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Any failure stops the refresh indicator; the toast is skipped when the fragment is no longer
     * attached to an activity.
     */
    @Override
    public void onFail(int requestTypeId, int statusCode, String errorMsg,Object data) {
        faqi_listview.onRefreshComplete();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Only state 0 is handled: the JSON is parsed into resultBean and merged by initData under the
     * given operation code.
     */
    public  void  parseData(String result, int state, int OpertType) {
        Gson gson = new Gson();
        if (state==0){
            resultBean = gson.fromJson(result, MineFaQiResultBean.class);
            initData(OpertType);
        }
    }

    /**
     * Requests the next window with the current keyword; the reply is appended in onSuccess under
     * TYPE_GET_MORE_LISTDATA.
     */
    public void getMoredata() {
        FaQiRequestBean mainModel = new FaQiRequestBean();
        mainModel.context = OAConText.getInstance(getActivity());
        if (!SearchKeyWords.equals("")) {
            mainModel.Title = SearchKeyWords;
        } else {
            mainModel.Title = "";
        }
        mainModel.TodoFlag = "0";
        mainModel.recordStartIndex = more_start + "";
        mainModel.recordEndIndex = more_end + "";
        mainModel.app_id = app_id;
        GetFaQiListModel faQiListModel=new GetFaQiListModel(this);
        faQiListModel.getDataFromServerByType(GetFaQiListModel.TYPE_GET_MORE_LISTDATA,mainModel);
    }

    /**
     * Merges resultBean into results: a pull-to-refresh clears existing rows first, a start load
     * attaches the adapter, and a refresh or more load stops the indicator.
     */
    public void initData(int OpertType) {
        if (results == null) {
            results = new ArrayList<Result>();
        } else {
            if (OpertType == PULLTOREFRESH_STATE) {
                results.clear();
            }
        }
        if (resultBean!=null){
            if (resultBean.Result == null) {
                return;
            }

            for (int i = 0; i < resultBean.Result.size(); i++) {
                results.add(resultBean.Result.get(i));
            }
            //首次进入加载
            if (OpertType == START_STATE) {
                faqi_listview.setAdapter(adapter);
            }

            //下拉刷新或者上拉加载更多
            if ((OpertType == PULLTOREFRESH_STATE) ||
                    (OpertType == PULLDOWNMORE_STATE)) {
                faqi_listview.onRefreshComplete();
            }
            // If the row count did not change, for example 30 before and a reply adding 0 rows, it
            // shows a finished toast; otherwise it records the new count.
            if (CurrentIndex == results.size()) {
                Toast.makeText(getActivity(), "已加载完毕", Toast.LENGTH_SHORT).show();
                faqi_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faqi_listview.onRefreshComplete();
                    }
                }, 100);
            } else {
                CurrentIndex = results.size();//当前加载到的条数
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Starts a filtered first page: the visible rows are cleared and the query becomes the
     * keyword, and records 0 to 30 are requested. onSuccess then moves the window from 1..30 to
     * 30..30+n. Returning false lets the SearchView apply its default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (results != null) {
            results.clear();
            adapter.notifyDataSetChanged();
        }
        SearchKeyWords = query;
        more_start = 1;
        more_end = 30;
        FaQiRequestBean mainModel = new FaQiRequestBean();
        mainModel.context = OAConText.getInstance(getActivity());
        mainModel.Title = query;
        mainModel.TodoFlag = "0";
        mainModel.recordStartIndex = "0";
        mainModel.recordEndIndex = "30";
        mainModel.app_id = app_id;
        GetFaQiListModel model=new GetFaQiListModel(this);
        model.getDataFromServerByType(GetFaQiListModel.TYPE_GET_ZERO_LIST,mainModel);
        sv_search.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every edit updates the keyword used by later requests, even when no request is sent.
        SearchKeyWords = newText;
        // Only clearing the text reloads the unfiltered first page, and this is skipped while
        // SearchState is exactly 1. For example, after one tap on the search row an empty-text
        // change is ignored and moves SearchState to 2, so a later clear does reload.
        if ((newText.toString().equals("")) && (SearchState != 1)) {
            more_start = 0;
            more_end = 29;
            FaQiRequestBean mainModel = new FaQiRequestBean();
            mainModel.context = OAConText.getInstance(getActivity());
            mainModel.Title = newText;
            mainModel.TodoFlag = "0";
            mainModel.recordStartIndex = "0";
            mainModel.recordEndIndex = "30";
            mainModel.app_id = app_id;
            GetFaQiListModel model=new GetFaQiListModel(this);
            model.getDataFromServerByType(GetFaQiListModel.TYPE_GET_ZERO_LIST,mainModel);
            sv_search.clearFocus();
        }
        SearchState++;
        return false;
    }

    /**
     * Reads results directly, so any change to that list must be followed by notifyDataSetChanged;
     * item ids are just positions.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Each new row view is inflated once and its child views are cached in a ViewHolder
            // tag; recycled views reuse that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_faqi_item, null);
                holder.titleTextView = (TextView) view.findViewById(R.id.tv_faqi_title);
                holder.infoTextView = (TextView) view.findViewById(R.id.tv_faqi_committer);
                holder.timeTextView = (TextView) view.findViewById(R.id.tv_faqi_time);
                holder.imgView = (ImageView) view.findViewById(R.id.iv_faqi_type);
                holder.faqiType = (TextView) view.findViewById(R.id.tv_faqi_type);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleTextView.setText(results.get(position).DocTitle);
            holder.infoTextView.setText(results.get(position).SendFrom);
            holder.timeTextView.setText(results.get(position).SendDate);
            holder.faqiType.setText(results.get(position).DocType);
            // The row icon loads from iconId with a rounded transform; icon_email is shown while
            // loading and when the load fails.
            if (holder.imgView != null) {
                Glide.with(getActivity()).load(results.get(position).iconId)
                        .placeholder(R.drawable.icon_email)
                        .error(R.drawable.icon_email)
                        .transform(new GlideRoundTransform(getActivity()))
                        .into(holder.imgView);
            }
            return view;
        }
    }

    /**
     * Cached child views of one row, stored as that view's tag.
     */
    class ViewHolder {
        TextView titleTextView;//标题
        TextView infoTextView;//发送人
        TextView timeTextView;//发布时间
        TextView faqiType;
        ImageView imgView;
    }
}
