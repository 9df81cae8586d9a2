/*
 * Lets the signed-in user manage news channel subscriptions in two grids: subscribed channels in a
 * draggable DragGrid and the remaining channels in a MyGridView. On start it fetches the user's
 * channels first and records their ids in a semicolon-joined string. Only then does it fetch all
 * channels, keeping those whose id is not in that string as the unsubscribed list. Tapping an item
 * in either grid sends its channel id and the login name to the manager and, on success, moves the
 * item to the other grid. Leaving by the title bar back button or the back key posts the current
 * order of subscribed ids before the screen closes.
 */
package lorravan.com.componentlibrary.client.cms;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.cms.Adapter.DragAdapter;
import lorravan.com.componentlibrary.client.cms.Adapter.NewsChannelAdaptwe;
import lorravan.com.componentlibrary.client.cms.Manager.BaseActivity;
import lorravan.com.componentlibrary.client.cms.Manager.NewsManager;
import lorravan.com.componentlibrary.client.cms.Model.NewsChannelsModel;
import lorravan.com.componentlibrary.client.cms.Model.NewsWeiDingyueModel;
import lorravan.com.componentlibrary.client.cms.Widget.DragGrid;
import lorravan.com.componentlibrary.client.cms.Widget.MyGridView;
import lorravan.com.componentlibrary.client.cms.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻栏目管理
 */
public class NewsChannelActivity extends BaseActivity implements View.OnClickListener{
    private Activity mActivity;
    private DragGrid userGridView;
    private MyGridView otherGridView;
    private DragAdapter userAdapter;        //用户栏目对应的适配器，可以拖动
    private NewsManager newsManager;
    private NewsChannelAdaptwe otherAdapter;//其它栏目对应的适配器
    /**
     * userChannel backs userAdapter and otherChannel backs otherAdapter; both lists are changed in
     * place and the matching adapter is notified after each change.
     */
    private List<NewsChannelsModel> userChannel;
    private List<NewsChannelsModel> otherChannel;
    //记录订阅的栏目
    String ids = "   ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_channel);
        mActivity = this ;
        this.initTitlebar("新闻栏目选择", true);
        // The title bar back button does not finish directly; sort() saves the order and finishes
        // from its callbacks.
        btnTitlebarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort();
            }
        });
        newsManager = new  NewsManager();
        // initUI must run before initData, because initData sets adapters and click listeners on
        // the grids looked up here.
        initUI();
        //设置UI
        initData();
        //数据绑定及设置点击拖动事件
    }
    private void initUI() {
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (MyGridView) findViewById(R.id.otherGridView);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        userChannel = new ArrayList<NewsChannelsModel>();
        otherChannel = new ArrayList<>();
        //获取用户栏目
        userAdapter = new DragAdapter(mActivity, userChannel);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new NewsChannelAdaptwe(mActivity, otherChannel);
        otherGridView.setAdapter(otherAdapter);

        //获取当前登入用户订阅的栏目
        newsManager.userColumnList(new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The manager stores the fetched result in its userChannelList field, which is
                // read here once the request succeeds.
                List<NewsChannelsModel> userChannelList = newsManager.userChannelList;
                // ids is rebuilt as each id followed by a semicolon, e.g. ids 3 and 12 give
                // "3;12;". getAllChannels matches against it, so the call to it comes only after
                // this loop. If the request fails, ids keeps its initial spaces, which match no
                // id, so every channel lands in the other list.
                ids = "";
                for (int i =0 ; i < userChannelList.size(); i++ ) {
                    NewsChannelsModel newsChannelsModel = userChannelList.get(i);
                    ids += (newsChannelsModel.getId()+";");
                }
                // Clearing before addAll keeps a repeated success from duplicating entries.
                userChannel.clear();
                userChannel.addAll(userChannelList);
                userAdapter.notifyDataSetChanged();

                //获取所有的栏目
                getAllChannels();

            }
            // Even when the user's channels can't be fetched, all channels are still loaded so the
            // user can subscribe to them.
            @Override
            public void onFailure(String error) {
                //获取所有的栏目
                getAllChannels();
            }
        },OAConText.getInstance(getApplicationContext()).login_name);

        //userGridView中取消订阅的栏目操作
        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                //如果是已添加频道页面，执行点击操作
                    DragAdapter adapter = (DragAdapter) parent.getAdapter();

                    // The item at the tapped position is captured here, so the success callback
                    // removes this object rather than whatever sits at that position later.
                    final NewsChannelsModel item = adapter.getItem(position);
                    final String channelId = item.getId();
                    //取消订阅
                    newsManager.subscribeCancelColumn(new ViewCallBack() {
                        @Override
                        public void onSuccess() {
                            // remove(item) relies on NewsChannelsModel equality; the same object
                            // is then appended to the end of the other list.
                            userChannel.remove(item);
                            userAdapter.notifyDataSetChanged();
                            otherChannel.add(item);
                            otherAdapter.notifyDataSetChanged();
                        }

                        // On failure both lists stay unchanged.
                        @Override
                        public void onFailure(String error) {

                        }
                    }, channelId,OAConText.getInstance(getApplicationContext()).login_name);

            }
        });
        /**
         * 点击新增其它频道
         * pos为 item 的位置
         */
        //订阅未订阅的栏目
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int pos,
                                    long id) {
                // An empty list means no channel has loaded yet, so the tap is ignored.
                if(otherChannel.size()>0) {
                    String channelId = otherChannel.get(pos).getId();
                    newsManager.subscribeCancelColumn(new ViewCallBack() {
                        @Override
                        public void onSuccess() {
                            //添加一腔道UserGrid中
                            //第一次加载过快的话，点击数组会错误
                            if (pos < otherChannel.size() && pos < otherChannel.size()) {
                                NewsChannelsModel channel = otherChannel.remove(pos);
                                // New subscriptions are appended to the end of the subscribed
                                // grid.
                                userChannel.add(channel);
                                userAdapter.notifyDataSetChanged();
                                otherAdapter.notifyDataSetChanged();
                            }
                        }
                        @Override
                        public void onFailure(String error) {

                        }
                    }, channelId,OAConText.getInstance(getApplicationContext()).login_name);
                }
            }
        });
    }

    /**
     * 获取所有的栏目
     */
    private void getAllChannels() {
        newsManager.getChannels(new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The manager's channelsList holds NewsWeiDingyueModel entries, which are
                // converted to NewsChannelsModel with only id and title set.
                List<NewsWeiDingyueModel> channelsList = newsManager.channelsList;
                for (NewsWeiDingyueModel model : channelsList) {
                    // Prefixing ids with a semicolon bounds every id on both sides: with ids
                    // "3;12;", cid 12 matches ";3;12;" but cid 1 or 2 does not.
                    String cid = model.getCid();
                    // ids 以 ";" 分隔，按完整的栏目ID匹配
                    if (!(";" + ids).contains(";" + cid + ";")) {
                        NewsChannelsModel channelsModel = new NewsChannelsModel();
                        channelsModel.setId(model.getCid());
                        channelsModel.setTitle(model.getTitle());

                        // Results are appended without clearing otherChannel first, so a second
                        // call would add the channels again.
                        otherChannel.add(channelsModel);
                    }
                }
                otherAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 保存栏目排序并关闭页面
     */
    private void sort() {
        String login_name = OAConText.getInstance(getApplicationContext()).login_name;
        // The order is read from the adapter's list rather than from userChannel.
        List<NewsChannelsModel> channnelLst = userAdapter.getChannnelLst();
        String column_ids = "";
        // Ids are joined with commas and no trailing comma, e.g. 3, 12 and 7 give "3,12,7"; an
        // empty list gives an empty string.
        for (int i=0; i<channnelLst.size();i++) {
            String id = channnelLst.get(i).getId();
            if (i == channnelLst.size() - 1) {
                column_ids += id;
            } else {
                column_ids += (id + ",");
            }
        }

        // RESULT_OK is set before the request so the caller gets a result even if saving fails;
        // success replaces it with 2101.
        setResult(RESULT_OK,getIntent());
        //保持栏目排序
        newsManager.newsSort(new ViewCallBack() {
            @Override
            public void onSuccess() {
                setResult(2101,getIntent());
                mActivity.finish();
            }
            @Override
            public void onFailure(String error) {
                mActivity.finish();
            }
        },login_name,column_ids);
    }
    //响应返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key triggers a save, so key repeats don't post the
        // order again; finishing is left to the callbacks in sort().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            sort();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
