/*
 * Main news screen: a carousel banner at the top and a tabbed ViewPager with one NewsItemFragment
 * for each channel the signed-in user subscribes to. After showing a loading dialog it issues the
 * carousel request and the channel request without waiting for either. The carousel callback
 * builds the banner and closes the dialog. The channel callback builds the tabs and pages or, on
 * failure, shows an empty view that opens NewsChannelActivity, which the title bar's right button
 * also opens for result. Whether the close button or the person button appears depends on whether
 * the app id is marked as a bottom app.
 */
package lorravan.com.componentlibrary.client.cms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.cms.Adapter.NewsPagerAdapter;
import lorravan.com.componentlibrary.client.cms.Manager.NewsManager;
import lorravan.com.componentlibrary.client.cms.Model.NewsChannelsModel;
import lorravan.com.componentlibrary.client.cms.Model.NewsLblistModel;
import lorravan.com.componentlibrary.client.cms.Widget.Banner;
import lorravan.com.componentlibrary.client.cms.connection.callback.ViewCallBack;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.unit.MyLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻页面
 */
public class NewsIndexActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TabLayout mTabTitle;
    private ViewPager mNewsPager;
    private List<String> titles = new ArrayList<>();
    private List<String> titlesId = new ArrayList<>();
    /**
     * titles, titlesId and fragments run in parallel, so entry i of each belongs to the same
     * channel; getuUserColumnList replaces all three before each load.
     */
    private List<NewsItemFragment> fragments = new ArrayList<>();
    private FrameLayout mFlImgContent;
    private NewsManager newsManager;
    private int type = 0;//0代表初始化，1代表进入栏目定制
    private TextView mTvRight;
    private TextView mTvtitle;
    private EmptyLayout emptyLayout;
    private LinearLayout ll_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // The dialog is closed by the carousel callbacks and the channel failure callback, not by
        // channel success. initUI runs before setTitlebarRightButton because that method uses
        // mTvRight, which initUI looks up.
        showDialog();
        //设置UI
        initUI();
        //设置头部
        setTitlebarRightButton("栏目定制", this);

        //设置Data
        initData();

    }


    private void initUI() {
        mFlImgContent = (FrameLayout) this.findViewById(R.id.fl_img_content);
        mTabTitle = (TabLayout) this.findViewById(R.id.tab_findfragment_title);
        mNewsPager = (ViewPager) this.findViewById(R.id.vp_findfragment_pager);
        mTvRight = (TextView) this.findViewById(R.id.button_titlebar_rightBtn);
        mTvtitle = (TextView) this.findViewById(R.id.textView_titlebar_title);
        emptyLayout = (EmptyLayout)findViewById(R.id.layout_search_no);
        ll_tab = (LinearLayout)findViewById(R.id.ll_tab);
        newsManager = new lorravan.com.componentlibrary.client.cms.Manager.NewsManager();

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        // This handler casts the parent activity to ClientTabActivity, so it assumes the screen is
        // hosted inside one; the button is shown only for bottom apps.
        findViewById(R.id.btn_home_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ClientTabActivity)getParent()).callUserMeesageMain();
            }
        });
        // appShortName from the launching intent becomes the title text; app_id decides which
        // top-left button is shown.
        String appShortName = getIntent().getStringExtra("appShortName");
        mTvtitle.setText(appShortName);

        String app_id = getIntent().getStringExtra("app_id");

        AppliationCenterDao appliationCenterDao = new AppliationCenterDao(this);
        // A bottom app shows the person button and hides close; any other app shows close and
        // hides the person button.
        boolean isButtomApp = appliationCenterDao.getIsButtomApp(app_id);
        if (isButtomApp) {//如果为底部应用
            findViewById(R.id.btn_home_person).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_close).setVisibility(View.GONE);

        } else {
            findViewById(R.id.btn_home_person).setVisibility(View.GONE);
            findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The carousel lists run in parallel: the image subpath, link and title of item i sit at index
     * i in each.
     */
    private List<String> subpathList;
    private List<String> urlList;
    private List<String> titleList;
    /**
     * The carousel and channel requests are issued back to back, and nothing fixes the order of
     * their callbacks.
     */
    private void initData() {
        subpathList = new ArrayList<String>();
        urlList = new ArrayList<String>();
        titleList = new ArrayList<String>();
        //设置新闻轮播图
        newsManager.newsCarousel(new ViewCallBack() {

            @Override
            public void onSuccess() {
                // Any exception while reading the items, such as a null field being trimmed, is
                // logged and skips the banner; the dialog is already closed by then.
                try {
                    dismissDialog();
                    List<NewsLblistModel> newsLblistList = newsManager.newsLblistList;
                    int size = newsLblistList.size();
                    // Each value is trimmed before it is stored, and every item adds exactly one
                    // entry to each list, so indexes stay aligned.
                    for (int i=0; i<size; i++) {
                        //获取第i个新闻图片，链接，标题
                        NewsLblistModel model = newsLblistList.get(i);
                        String subpath = model.getSubpath();
                        subpath = subpath.trim();
                        String url = model.getUrl();
                        url = url.trim();
                        String title = model.getTitle();
                        title = title.trim();
                        subpathList.add(subpath);
                        urlList.add(url);
                        titleList.add(title);
                    }
                    // The image subpaths go in as the banner's image list; links and titles are
                    // used when an item is clicked.
                    addBanner(subpathList, urlList, titleList);

                } catch ( Exception e) {
                    MyLogUtil.d("Spider",e.toString()+"");
                }
            }
            @Override
            public void onFailure(String error) {
                dismissDialog();
            }

        });

        //设置新闻栏目
        getuUserColumnList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void getuUserColumnList() {
        // Fresh lists are created on each call so a reload does not append to the old tabs; the
        // adapter built below is given these new lists.
        titles = new ArrayList<String>();
        titlesId = new ArrayList<String>();
        fragments = new ArrayList<NewsItemFragment>();
        //获取当前登入用户订阅的栏目
        newsManager.userColumnList(new ViewCallBack() {
            @Override
            public void onSuccess() {
                // On success the empty view is hidden and the tab strip is shown.
                emptyLayout.hide();
                emptyLayout.setVisibility(View.INVISIBLE);
                ll_tab.setVisibility(View.VISIBLE);
                List<NewsChannelsModel> userChannelList = newsManager.userChannelList;
                for (NewsChannelsModel model:
                        userChannelList) {
                    String title = model.getTitle();
                    String id = model.getId();
                    titles.add(title.trim());
                    titlesId.add(id.trim());
                    // Each fragment gets its trimmed channel id under the key "id"; the trimmed
                    // title goes into titles at the same index.
                    NewsItemFragment newsItemFragment = new NewsItemFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id.trim());
                    newsItemFragment.setArguments(bundle);
                    fragments.add(newsItemFragment);
                }
                NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager(), fragments, titles);
                mNewsPager.setAdapter(adapter);
                // Tabs are linked to the pager after the adapter is set; scrollable mode lets the
                // tabs extend past the screen width.
                mTabTitle.setupWithViewPager(mNewsPager);
                mTabTitle.setTabMode(mTabTitle.MODE_SCROLLABLE);
                mNewsPager.setCurrentItem(0);
                // The offscreen limit equals the channel count, so every page stays alive once
                // created, e.g. 5 channels give a limit of 5; ViewPager raises values below 1 to
                // 1.
                mNewsPager.setOffscreenPageLimit(userChannelList.size());
                }

            @Override
            public void onFailure(String error) {
                // On failure the tab strip is hidden and a tappable empty message offers to open
                // NewsChannelActivity with request code 1.
                dismissDialog();
                emptyLayout.setVisibility(View.VISIBLE);
                ll_tab.setVisibility(View.INVISIBLE);
                emptyLayout.setEmptyMessage("当前无订阅栏目\r\n点击添加订阅");
                emptyLayout.showEmpty();
                emptyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NewsIndexActivity.this,NewsChannelActivity.class);
                        startActivityForResult(intent,1);
                    }
                });
                // An empty fragment list and the freshly reset titles clear any pages shown
                // before.
                fragments = new ArrayList<NewsItemFragment>();
                NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager(), fragments, titles);
                mNewsPager.setAdapter(adapter);
                mTabTitle.setupWithViewPager(mNewsPager);
            }
        },OAConText.getInstance(this).login_name);

    }

    @Override
    public void onClick(View v) {
        // Only the right title button reacts; type becomes 1 to mark that channel customization
        // was opened, and request code 1 matches the one used from the empty view.
        if (mTvRight == v) {
            type = 1;
            Intent intent = new  Intent(NewsIndexActivity.this, NewsChannelActivity.class);
            startActivityForResult(intent,1);
        }
    }
    /**
     * Despite its name, urlList receives the image subpaths; urlListUrl and urlListTitle give the
     * link and title for a clicked index. A new Banner is created and added to the frame on each
     * call, so a second call stacks another banner.
     */
    private void addBanner(List<String> urlList,final List<String> urlListUrl,final List<String> urlListTitle) {
        Banner banner = new Banner(this);
        banner.setImgUrlData(urlList,urlListTitle);
        banner.setOnHeaderViewClickListener(new Banner.HeaderViewClickListener() {
            @Override
            public void HeaderViewClick(int count) {
                // count is the tapped banner index into the lists built in initData; it picks the
                // link to open in InitWebView and the title passed as appShortName, along with
                // three flags each set to "1".
                String urlVlaue = urlListUrl.get(count);
                String titleValue = urlListTitle.get(count);
                Intent intent = new Intent(NewsIndexActivity.this, InitWebView.class);
                intent.putExtra("com_active_next_navigation_show", "1");
                intent.putExtra("com_active_navigation_close_show", "1");
                intent.putExtra("is_next_page","1");
                intent.putExtra("appShortName", titleValue);
                intent.putExtra("url", urlVlaue);
                startActivity(intent);
            }
        });
        mFlImgContent.addView(banner);
    }

    /**
     * 通过代码方式，动态设置titlebar上右边按钮的显示，文字和响应函数
     *
     * @param text     按钮文字，为null时表示为空字符串
     * @param listener 按钮响应函数，为null时不设置点击响应
     */
    protected void setTitlebarRightButton(String text, View.OnClickListener listener) {
        mTvRight.setText((text == null ? "" : text));
        // The button is always made visible, even when the text is null.
        mTvRight.setVisibility(View.VISIBLE);
        //设置监听回调函数
        if (listener != null)
            mTvRight.setOnClickListener(listener);
    }

}
