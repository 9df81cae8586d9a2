/*
 * Shows one news column as a paged list with pull-down refresh and pull-up load more. The column
 * id comes from the fragment arguments; getData asks NewsManager for a page and, on success,
 * fillUI reads the manager's newsPagerList and appends it to newsPagerAll, which the list adapter
 * shows. pageno and isPullRefresh are shared by the refresh handlers and fillUI: a page of fewer
 * than 10 items marks the end, after which pull-up only shows a toast. Tapping a row opens the
 * article page in InitWebView.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.client.cms.Manager.NewsManager;
import lorravan.com.componentlibrary.client.cms.Model.NewsPagerModel;
import lorravan.com.componentlibrary.client.cms.connection.callback.ViewCallBack;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.ILoadingLayout;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFragment extends Fragment{

    private View view;
    private NewsManager newsManager;
    private Activity mActivity;
    private EmptyLayout layout_search_no;
    private PullToRefreshListView mlistview;
    /**
     * True while another page may exist; fillUI sets it from the size of the last page, and
     * pull-down resets it to true.
     */
    boolean isPullRefresh = true;
    private String  cid;
    private NewsPagerAdapter newsPagerAdapter;
    /**
     * Every loaded row across pages, in load order; the adapter holds this same list object.
     */
    public List<NewsPagerModel> newsPagerAll = new ArrayList<NewsPagerModel>();
    /**
     * Page last requested, starting at 1; raised by one before each load-more request.
     */
    public int pageno = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the root of fragment_news_item are not
        // applied.
        view = inflater.inflate(R.layout.fragment_news_item, null);
        initUI();
        initData();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initUI(){
        newsManager = new NewsManager();
        mActivity = getActivity();
        mlistview = (PullToRefreshListView) view.findViewById(R.id.lv_news);
        layout_search_no = (EmptyLayout) view.findViewById(R.id.layout_search_no);
        // setCommon uses mlistview, so it must follow the lookups above; cid is read next and must
        // be set before initData sends the first request, so the arguments must not be null.
        setCommon();
        //获取bundle参数
        cid = getArguments().getString("id");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        pageno = 1;
        getData(1);
    }

    /**
     * 获取数据
     */
    private void getData(int pageno) {
        // The parameter shadows the field, and callers pass the field's current value. Success and
        // failure both close the refresh header or footer before the UI changes.
        if (newsManager != null) {
            newsManager.newsColumnList(new ViewCallBack() {
                @Override
                public void onSuccess() {
                    // 收起加载控件
                    if (mlistview != null) mlistview.onRefreshComplete();
                    // 填充数据
                    fillUI();
                }
                @Override
                public void onFailure(String errorMsg) {
                    if (mlistview != null) mlistview.onRefreshComplete();
                    // On failure the empty layout appears with a button that retries page 1
                    // through pullDownRefresh, which also drops the loaded rows.
                    layout_search_no.setEmptyButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pullDownRefresh();
                        }
                    });
                    layout_search_no.setShowEmptyButton(true);
                    layout_search_no.showEmpty();
                }
            },pageno,cid);
        }
    }

    /**
     * 数据填充
     */
    private void fillUI() {
        // Reads the page the manager stored during the request that just finished.
        List<NewsPagerModel> newsPagerList = newsManager.newsPagerList;

        // 判断当前页数据是否充满一页
        if (newsPagerList.size() < 10) {
            // A short page ends paging and exactly 10 keeps it open; a larger page leaves the flag
            // as it was. Example: pages of 10, 10 and 4 keep load-more open after pages 1 and 2
            // and close it after page 3.
            this.isPullRefresh = false;
        }
        // 判断可能会加载下一页
        if (newsPagerList.size() == 10) {
            this.isPullRefresh = true;
        }
        if (newsPagerList != null&&newsPagerList.size()>0) {
            //加载数据
            for (NewsPagerModel model  : newsPagerList) {
                newsPagerAll.add(model);
            }
            // A new adapter over the whole accumulated list replaces the previous one after each
            // successful page.
            newsPagerAdapter = new NewsPagerAdapter(mActivity, newsPagerAll);
            mlistview.setAdapter(newsPagerAdapter);
            // 刷新页面
            newsPagerAdapter.notifyDataSetChanged();

            // Set again on each load; it reads newsPagerAll at tap time, so it sees the current
            // rows, e.g. tapping row 1 opens item 0.
            mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // 列表带有刷新头部，位置需减一
                    String id = newsPagerAll.get(i - 1).getId();
                    // 拼接文章详情页地址
                    String url = PreferenceUtils.getDebugUrlFromSP() + "/mobile/article/" + id + ".html";
                    // The extras are string flags read by InitWebView; appShortName carries the
                    // row title and url the article address built above.
                    Intent pagerIntent = new Intent(mActivity, InitWebView.class);
                    pagerIntent.putExtra("com_active_next_navigation_show", "1");//隐藏下一界面按钮
                    pagerIntent.putExtra("com_active_navigation_close_show", "1");//隐藏左上角关闭按钮
                    pagerIntent.putExtra("is_next_page", "1");//是进入下一界面
                    pagerIntent.putExtra("appShortName",newsPagerAll.get(i-1).getTitle());//传入标题到网页
                    pagerIntent.putExtra("url", url);
                    startActivity(pagerIntent);
                }
            });
        }
    }

    /**
     * 设置上下拉加载
     */
    private void setCommon() {
        //设置上下拉刷新
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);

        //下拉刷新的标签
        ILoadingLayout startLabels = mlistview.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新");// 下拉达到一定距离时，显示的提示

        //上拉加载更多的标签
        ILoadingLayout endLabels = mlistview.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
        // Pull-down restarts from page 1; pull-up asks for the next page or, once the last page is
        // reached, only closes the footer.
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullDownRefresh();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullUpLoadMore();

            }
        });

    }

    /**
     * 下拉刷新
     */
    private void pullDownRefresh() {
        // Resets paging and drops the loaded rows before asking for page 1, so the new first page
        // is not appended after old rows.
        isPullRefresh = true;
        // 页码
        pageno = 1;
        newsPagerAll.clear();
        getData(pageno);
    }

    /**
     * 上拉加载更多
     */
    private void pullUpLoadMore() {
        // No request is made here; a posted Runnable closes the footer 100 ms later.
        if (!isPullRefresh) {
            Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
            mlistview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mlistview.onRefreshComplete();
                }
            }, 100);
        } else {
            // pageno advances before the request, so after page 1 this asks for page 2; a failed
            // request leaves it advanced.
            pageno++;
            getData(pageno);
        }
    }

    //内部类
    class NewsPagerAdapter extends BaseAdapter {

        private Activity mActivity;
        /**
         * The fragment's newsPagerAll itself, so getCount follows rows added to or cleared from
         * that list.
         */
        private List<NewsPagerModel> newsPagerModels;

        public NewsPagerAdapter(Activity mActivity, List<NewsPagerModel> newsPagerModels) {
            this.mActivity = mActivity;
            this.newsPagerModels = newsPagerModels;
        }

        @Override
        public int getCount() {
            return newsPagerModels.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the model.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row and a fresh ViewHolder; the incoming view is not
            // reused, so the tag set below is not read in this method.
            View view1 = View.inflate(mActivity, R.layout.item_news_pager, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mNewsTitle = (TextView) view1.findViewById(R.id.tv_news_title);
            viewHolder.mPubtime = (TextView) view1.findViewById(R.id.tv_pubtime);
            viewHolder.mAuthor = (TextView) view1.findViewById(R.id.tv_author);
            viewHolder.tv_pubtime_title = (TextView) view1.findViewById(R.id.tv_pubtime_title);
            viewHolder.tv_author_title = (TextView) view1.findViewById(R.id.tv_author_title);
            view1.setTag(viewHolder);

            NewsPagerModel newsPagerModel = newsPagerModels.get(i);
            String title = newsPagerModel.getTitle();
            // 新闻标题
            viewHolder.mNewsTitle.setText(title);
            // 发布日期
            viewHolder.mPubtime.setText(newsPagerModel.getPubtime());
            // 作者
            viewHolder.mAuthor.setText(newsPagerModel.getAuthor());

            // A missing author hides only the author label; the author TextView stays visible with
            // empty text.
            if(TextUtils.isEmpty(newsPagerModel.getAuthor())){
                viewHolder.tv_author_title.setVisibility(View.GONE);
            }
        return view1;
        }

        /**
         * Holds the row's text views and is attached to the row as its tag.
         */
        public class ViewHolder{
            public TextView mNewsTitle;
            public TextView mPubtime;
            public TextView mAuthor;
            public TextView tv_pubtime_title;
            public TextView tv_author_title;
        }
    }
}
