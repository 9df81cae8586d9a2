/*
 * A fragment that shows one category of message-center entries, chosen by the "cisCode" argument,
 * in a list that pulls to refresh and pages ten rows at a time. Creating the view sets up the pull
 * labels and listeners, reads the category and loads page 1. getData posts the query and parses
 * the JSON reply. A 200 reply appends rows to the shared newsPagerAll list and rebuilds the
 * adapter on it; a 400 reply or a network error shows the empty layout with a retry button.
 * Pull-up asks for the next page only once a pull-down refresh has happened.
 */
package lorravan.com.componentlibrary.client.cms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.cms.Manager.NewsManager;
import lorravan.com.componentlibrary.client.cms.Model.Message.MessageCenterData;
import lorravan.com.componentlibrary.client.cms.Model.Message.MessageCenterForm;
import lorravan.com.componentlibrary.client.cms.Model.Message.MessageCenterResult;
import lorravan.com.componentlibrary.client.cms.Widget.MessageNetRequestUtil;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.ILoadingLayout;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 自定义fragment
 */

public class MessageItemFragment extends Fragment {
    private PullToRefreshListView mlistview;
    private Activity mActivity;
    private NewsManager newsManager;
    private View view;
    private NewsPagerAdapter newsPagerAdapter;
    //固定请求地址
    String messageListUrl = ServerUrlConstant.SERVER_MESSAGE_URL()+"api/message/msglist";

    /**
     * Static handle reassigned on every onCreateView, so getMessageItemFragment returns the
     * fragment whose view was created most recently, or null before any.
     */
    public static MessageItemFragment messageItemFragment;
    /**
     * One-based page number; pullDownRefresh and initData reset it to 1 and pullUpLoadMore
     * increments it before each request.
     */
    public int pageno = 1;
    /**
     * Rows from every page loaded so far; the adapter is built on this same list object, not a
     * copy.
     */
    public List<MessageCenterData> newsPagerAll = new ArrayList<>();
    /**
     * Stays false until the first pull-down; while false, pull-up shows the last-page toast
     * instead of loading.
     */
    boolean isPullRefresh;
    private EmptyLayout layout_search_no;
    private String cisCode;
    /**
     * msgId of the last clicked row outside the "cjsw_shuiqing" category; it is public so other
     * code can read it.
     */
    public  String meano;


    public MessageItemFragment() {
    }

    public static MessageItemFragment getMessageItemFragment(){
        return messageItemFragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of the XML are not applied.
        view = inflater.inflate(R.layout.fragment_message_item,null);
        messageItemFragment = this;
        initUI();
        return view;
    }

    private void initUI() {
        newsManager = new NewsManager();
        mActivity = getActivity();
        mlistview =  view.findViewById(R.id.lv_message);
        layout_search_no = view.findViewById(R.id.layout_search_no);
        // The labels and refresh listener are set before initData, so the first request starts on
        // an already configured list.
        setCommon();
        Bundle bundle = this.getArguments();
        // Arguments must carry "cisCode"; it is sent with every request and decides what a row
        // click opens.
        cisCode = bundle.getString("cisCode");//通过getString方法获取键值
        isPullRefresh = false;
        initData();
    }


    /**
     * Starts over from page 1 with an empty row list; isPullRefresh is not changed here.
     */
    public void initData() {
        newsPagerAll = new ArrayList<>();
        pageno = 1;
        getData(pageno);
    }

    /**
     * Builds a ten-row window from the page number: pagen 3 gives recordStartIndex 20 and
     * recordEndIndex 29, both inclusive.
     */
    public void getData(int pagen) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", OAConText.getInstance(getActivity()).login_name);
        map.put("cisCode", cisCode);
        map.put("status", 0);
        map.put("pushTitle", "");
        map.put("recordStartIndex", (pagen - 1) * 10);
        map.put("recordEndIndex", (pagen * 10) - 1);

        MessageNetRequestUtil.postString(messageListUrl, map, new Callback<MessageCenterForm>() {
            @Override
            public MessageCenterForm parseNetworkResponse(Response response,int id) throws Exception {
                // Runs off the main thread; the body is read once and mapped to MessageCenterForm
                // with fastjson.
                String string = response.body().string();
                return JSON.parseObject(string,MessageCenterForm.class);
            }

            @Override
            public void onError(Call call, Exception e,int id) {
                // The refresh indicator is ended before any result handling, so it also stops on
                // codes other than 200 and 400.
                if (mlistview != null) {
                    mlistview.onRefreshComplete();
                }
                messageOnError();
            }

            @Override
            public void onResponse(MessageCenterForm response, int id) {
                if (mlistview != null) {
                    mlistview.onRefreshComplete();
                }
                // A 200 reply with a null result or null data changes nothing; codes other than
                // 200 and 400 only end the refresh.
                if (response.getCode() == 200) {
                    MessageCenterResult result = response.getResult();
                    if (result == null)return;
                    List<MessageCenterData> data = result.data;
                    if (data != null) {
                        fillUI(data);
                    }
                }

                if (response.getCode() == 400) {
                    messageOnError();
                }
            }


        });
    }

    /**
     * Shows the empty layout with a retry button that does a full pull-down refresh from page 1.
     */
    private void messageOnError() {
        if (mlistview != null) {
            mlistview.onRefreshComplete();
        }
        layout_search_no.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullDownRefresh();
            }
        });
        layout_search_no.setShowEmptyButton(true);
        layout_search_no.showEmpty();
        layout_search_no.setShowEmptyButton(true);
    }
    /**
     * A null or empty page returns at once, so after a refresh that comes back empty the list
     * keeps its old adapter and rows.
     */
    private void fillUI(List<MessageCenterData> data) {
        if (data == null || data.size() <= 0) {
            return;
        }
        newsPagerAll.addAll(data);

        // The adapter and click listener are rebuilt on each non-empty page, which resets the list
        // to the full accumulated rows.
        newsPagerAdapter = new NewsPagerAdapter(mActivity,newsPagerAll);
        mlistview.setAdapter(newsPagerAdapter);

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // For "cjsw_shuiqing" the row's detailUrl opens in InitWebView with the navigation
                // flag "1"; other categories open an app by the row's detailAppCode.
                if(TextUtils.equals(cisCode,"cjsw_shuiqing")){
                    Intent intent = new Intent(getActivity(),InitWebView.class);
                    intent.putExtra("com_active_navigation_show", "1");
                    // The click position i is used directly as the index into newsPagerAll.
                    String detailUrl = newsPagerAll.get(i).getDetailUrl();
                    intent.putExtra("url", detailUrl);
                    startActivity(intent);
                }else{
                    String detailAppCode = newsPagerAll.get(i).getDetailAppCode();
                    meano = newsPagerAll.get(i).getMsgId();
                    OpenAppUtil.startAppByAppId(getActivity(), detailAppCode,view,i);
                }
            }
        });

    }

    private void setCommon() {
        // BOTH mode turns on pull-down (refresh) and pull-up (next page) on the same list.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);// 可以上拉下拉
        ILoadingLayout startLabels = mlistview.getLoadingLayoutProxy(true, false);// 下拉布局
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = mlistview.getLoadingLayoutProxy(false, true);// 上拉布局
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 刷新时
        endLabels.setReleaseLabel("释放开始加载");
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pullUpLoadMore();
            }
        });
    }

    /**
     * Without a prior pull-down the request is skipped, so the toast is the only answer to
     * pull-up.
     */
    private void pullUpLoadMore() {
        if (!isPullRefresh) {
            Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
            // The indicator is ended 100 ms later rather than inside the listener call.
            mlistview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mlistview.onRefreshComplete();
                }
            }, 100);
        } else {
            getData(++pageno);

        }
    }

    /**
     * Sets isPullRefresh, so from then on pull-up loads pages; the new empty list only reaches the
     * adapter when fillUI gets rows.
     */
    private void pullDownRefresh() {
        newsPagerAll = new ArrayList<>();
        isPullRefresh = true;
        pageno = 1;
        getData(pageno);
    }


    /*adapter*/
    class NewsPagerAdapter extends BaseAdapter {
        private Activity mActivity;
        private List<MessageCenterData> newsPagerModels;

        /**
         * Keeps the caller's list reference, so getCount and getView read the fragment's
         * accumulated rows.
         */
        public NewsPagerAdapter(Activity activity, List<MessageCenterData> newsPagerModels) {
            mActivity = activity;
            this.newsPagerModels = newsPagerModels;
        }


        @Override
        public int getCount() {
            return newsPagerModels.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the MessageCenterData at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the passed-in view and the holder set as
            // its tag are not reused.
            View convertView = View.inflate(mActivity, R.layout.item_messagecenter_pager_tab, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.tv_message_persion = (TextView) convertView.findViewById(R.id.tv_message_persion);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_message_persion_label = (TextView) convertView.findViewById(R.id.tv_message_persion_label);

            convertView.setTag(holder);
            final MessageCenterData newsData = newsPagerModels.get(i);

            String msgTitle = newsData.getMsgTitle();
            // The message body is what fills the field labelled "提交人:".
            String posterName = newsData.getMsgBody();
            String time = newsData.getMsgTime();

            /*绑定数据*/
            //标题
            holder.tv_message_persion_label.setText("提交人:");
            // Null or empty strings show as " - " so no field is left blank.
            holder.tv_message_title.setText(TextUtils.isEmpty(msgTitle)?" - ":msgTitle);
            holder.tv_message_persion.setText(TextUtils.isEmpty(posterName)?" - ":posterName);
            holder.tv_time.setText(TextUtils.isEmpty(time)?" - ":time);

            return convertView;
        }

        public class ViewHolder {
            public TextView tv_message_title;
            public TextView tv_message_persion;
            public TextView tv_message_persion_label;
            public TextView tv_time;
        }

    }
}
