/*
 * Shows news categories as tabs over a ViewPager, with one ChildFragment per category. On creation
 * it first shows any category list cached under a key built from the login name and
 * switchDomainID, then always requests fresh categories through NewsHttpUtils. A successful reply
 * refills categoryLists, is cached again, and rebuilds the fragments and adapter. Domain and
 * network switch listeners re-run the same request, with the domain id as the area for a domain
 * switch. Subclasses change the endpoint, group, title and plugin mode through the public hook
 * methods at the end.
 */
package com.welbefen.kit.ui.news.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.news.Uitls.PreferenceUtils.NewsHttpUtils;
import com.welbefen.kit.ui.news.adapter.NewsCategoryAdapter;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.ui.news.common.NewsManager;
import com.welbefen.kit.ui.news.fragment.ChildFragment;
import com.welbefen.kit.ui.news.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MXNewsActivity extends FragmentActivity {

    private NewsCategoryAdapter adapter;
    private ImageView back_btn;
    /**
     * Handed to the adapter and every ChildFragment; parserResult clears and refills whichever
     * list this field currently holds.
     */
    private List<NewsCategories> categoryLists = new ArrayList<NewsCategories>();
    private ViewPager childViewPager;
    public final static String NEWS_CATEGORY = "category";
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private PagerSlidingTabStrip pst;
    public static final String NEWS_DATA_KEY = "news_data_key";
    private NewsData newsData;
    private MXCurrentUser currentUser;
    /**
     * Set once a network switch arrives; passed on to each new ChildFragment and checked in
     * initView before the cache is read.
     */
    private boolean isNetWorkSwitch = false;
    /**
     * Holds the last domain id from a domain switch; until then it is null, and string
     * concatenation puts the text null at the end of the cache key.
     */
    private String switchDomainID = null;
    private LinearLayout pstContainer;
    private LinearLayout news_waiting;
    private TextView news_waiting_tips;
    private RelativeLayout headerContainer;
    private TextView title;
    private TextView mTvDomainName;
    private NewsManager newsManager;
    /**
     * Group sent with each request; taken from getgroupParams when that is non-empty, otherwise
     * the previous value, initially null, is kept.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_tab_news);
        // newsManager and currentUser must be set before initView, which reads the manager's
        // header view and builds the cache key from the login name.
        newsManager = MXUIEngine.getInstance().getNewsManager();
        currentUser = MXAPI.getInstance(this).currentUser();
        initView();
        // The domain name view comes from the manager and may be null; updateDomainName checks for
        // that.
        mTvDomainName = newsManager.getDomainNameView();
        MXKit kit = MXKit.getInstance();

        kit.addDomainSwitchListener(new MXKit.DomainSwitchListener() {
            @Override
            public void switchDomain(int domainId) {
                // Stored first so the parsing that follows caches the new categories under this
                // domain's key.
                switchDomainID = String.valueOf(domainId);
                updateDomainName(domainId);
                // The domain id becomes the area filter; limit -1 drops the limit parameter and
                // page 0 is sent as page=0.
                getNewsCate(String.valueOf(domainId), null, -1, 0, true);
            }
        });

        newsManager.setNetworkSwitchListener(new NewsManager.NetworkSwitchListener() {
            @Override
            public void switchNetwork(int networkId) {
                isNetWorkSwitch = true;
                // Refetches with no area, so the reply is not tied to a domain id.
                getNewsCate(null, null, -1, 0, false);

            }
        });
        // Shows the name of the domain that is current at startup.
        updateDomainName(kit.getCurrentDomainId(this));
    }

    private void initView() {
        pst = (PagerSlidingTabStrip) findViewById(R.id.pst);
        pstContainer = (LinearLayout) findViewById(R.id.pst_container);
        childViewPager = (ViewPager) findViewById(R.id.child_vp);
        headerContainer = (RelativeLayout) findViewById(R.id.view_header);
        news_waiting = (LinearLayout) findViewById(R.id.news_waiting);
        news_waiting_tips = (TextView) findViewById(R.id.news_waiting_tips);
        title = (TextView) findViewById(R.id.title);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Plugin mode only sets the text title; otherwise the manager's header view, when present,
        // replaces the header container's content.
        if (isPlugin()) {
            title.setText(getTitleName());
        } else {
            View headerView = getHeaderView();
            if (headerView != null) {
                headerContainer.removeAllViews();
                ViewGroup.LayoutParams paramsDomainView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // A View can have only one parent, so it is detached from any earlier container
                // before addView, which would otherwise throw IllegalStateException.
                if (headerView.getParent() != null)
                    ((ViewGroup) headerView.getParent()).removeView(headerView);

                headerContainer.addView(headerView, paramsDomainView);
            }

        }

        // The waiting panel stays visible until cached or fetched categories are placed.
        news_waiting.setVisibility(View.VISIBLE);
        if (isNetWorkSwitch) {
            WBSysUtils.saveObj(MXNewsActivity.NEWS_DATA_KEY + NEWS_CATEGORY + currentUser.getLoginName() + switchDomainID, null);
        }
        // Reads the cached NewsData for this user and domain; when it holds categories they are
        // shown at once while the request below refreshes them.
        newsData = (NewsData) WBSysUtils.readObj(MXNewsActivity.NEWS_DATA_KEY + NEWS_CATEGORY + currentUser.getLoginName() + switchDomainID);
        if (newsData != null) {
            this.categoryLists = newsData.getCategories();
            if (this.categoryLists != null && this.categoryLists.size() != 0) {
                childViewPager.setVisibility(View.VISIBLE);
                news_waiting.setVisibility(View.GONE);
                pstContainer.setVisibility(View.VISIBLE);
                addCategoryData();
            }
        }

        getNewsCate(null, null, -1, 0, false);
    }

    private void updateDomainName(int domainId) {
        String domainName = MXKit.getInstance().getCurrentDomainNameById(this, domainId);
        // An empty or missing name leaves the label as it was.
        if (TextUtils.isEmpty(domainName))
            return;

        if (mTvDomainName != null) {
            mTvDomainName.setVisibility(View.VISIBLE);
            mTvDomainName.setText(domainName);
        }
    }

    /**
     * Fetches the category list from getNewsRequestUrl; NewsHttpUtils filters the arguments, so
     * area null, cate null, limit -1 and page 0 send only page=0 plus any group.
     */
    private void getNewsCate(final String area, String cate, int limit, int page, final boolean isSwich) {
        if (!TextUtils.isEmpty(getgroupParams())) {
            groupId = getgroupParams();
        }
            NewsHttpUtils.getInstance(this).geteNewsRsult(getNewsRequestUrl(),area, cate, limit, page, groupId, new MXRequestCallBack(MXNewsActivity.this) {
                @Override
                public void onSuccess(String successJsonStr) {
                    // An empty reply changes nothing on screen.
                    if (TextUtils.isEmpty(successJsonStr)) {
                        return;
                    } else {
                        parserResult(successJsonStr, isSwich, area);
                        // When parserResult returns early on a missing data object the previous
                        // categories remain and are rebuilt below; an empty list stops before
                        // rebuilding.
                        if (categoryLists == null || categoryLists.size() == 0) {
                            return;
                        }
                        addCategoryData();

                    }
                }

                @Override
                public void onFailure(MXError error) {
                    // With cached categories the pager stays on screen; without them the no-data
                    // tip text is set.
                    if (newsData != null && newsData.getCategories() != null && !(newsData.getCategories().size() == 0)) {
                        childViewPager.setVisibility(View.VISIBLE);
                        pstContainer.setVisibility(View.VISIBLE);
                        news_waiting.setVisibility(View.GONE);
                    } else {
                        childViewPager.setVisibility(View.GONE);
                        pstContainer.setVisibility(View.GONE);
                        news_waiting.setVisibility(View.VISIBLE);
                        news_waiting_tips.setText(getResources().getString(R.string.mx_no_data));
                    }
                    news_waiting.setVisibility(View.GONE);
                    // Then hands the error to MXRequestCallBack's own onFailure.
                    super.onFailure(error);
                }
            });
        }


    /**
     * Parses a reply of the form data.categories into categoryLists, switches between the pager
     * and the no-data panel, and caches the result under the current user and domain key.
     */
    private void parserResult(String result, boolean isSwitch, String area) {
        try {
            // A malformed reply fails in JSON.parseObject before anything changes, and the
            // JSONException is swallowed by the catch below.
            JSONObject jsonObject = JSON.parseObject(result);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // A missing or empty data object returns before clearing, so the current categories
            // and the cache stay untouched.
            if (dataObject == null || dataObject.size() == 0) {
                return;
            }

            if (categoryLists.size() != 0) {
                categoryLists.clear();
            }
            JSONArray jsonArray = dataObject.getJSONArray("categories");
            if (jsonArray != null) {
                if (jsonArray.size() != 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        NewsCategories newsCategories = new NewsCategories();
                        JSONObject categoryObject = jsonArray.getJSONObject(i);
                        newsCategories.setTitle(categoryObject.getString("title"));
                        newsCategories.setId(categoryObject.getIntValue("id"));
                        newsCategories.setIs_current(categoryObject.getBooleanValue("is_current"));
                        // category_type is set only when the key exists, so an absent key keeps
                        // the NewsCategories default instead of getIntValue's 0.
                        if (categoryObject.containsKey("category_type"))
                            newsCategories.setCategory_type(categoryObject.getIntValue("category_type"));
                        categoryLists.add(newsCategories);
                    }
                    childViewPager.setVisibility(View.VISIBLE);
                    news_waiting.setVisibility(View.GONE);
                    pstContainer.setVisibility(View.VISIBLE);
                } else {
                    childViewPager.setVisibility(View.GONE);
                    pstContainer.setVisibility(View.GONE);
                    news_waiting.setVisibility(View.VISIBLE);
                    news_waiting_tips.setText(getResources().getString(R.string.mx_no_data));
                }
            } else {
                childViewPager.setVisibility(View.GONE);
                pstContainer.setVisibility(View.GONE);
                news_waiting.setVisibility(View.VISIBLE);
                news_waiting_tips.setText(getResources().getString(R.string.mx_no_data));
            }

            // The cache is written even when categories is missing or empty, so an empty list
            // replaces an earlier cached one.
            NewsData newsData = new NewsData();
            newsData.setCategories(categoryLists);
            WBSysUtils.saveObj(MXNewsActivity.NEWS_DATA_KEY + NEWS_CATEGORY + currentUser.getLoginName() + switchDomainID, newsData);
        } catch (JSONException justIgnore) {

        }
    }

    /**
     * Rebuilds every fragment and a new adapter from categoryLists; ChildFragment i receives the
     * full list and its own index.
     */
    private void addCategoryData() {
        if (fragments.size() != 0) {
            fragments.clear();
        }

        for (int i = 0; i < categoryLists.size(); i++) {
            Fragment childFragment = new ChildFragment(MXNewsActivity.this, categoryLists, i, isNetWorkSwitch,groupId,getNewsRequestUrl());
            fragments.add(childFragment);

        }
        adapter = new NewsCategoryAdapter(getSupportFragmentManager(), MXNewsActivity.this, categoryLists, fragments);
        childViewPager.setAdapter(adapter);
        news_waiting.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // The tab strip is bound last, once the pager holds the new adapter.
        pst.setViewPager(childViewPager);

    }
    /**
     * Lets the manager's back listener decide; with no listener it returns false.
     */
    protected boolean handleBack() {
        NewsManager.HomeScreenBackListener backListener = newsManager.getBackListener();
        if (backListener != null) {
            return backListener.onBack(MXNewsActivity.this);
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside plugin mode the back key bypasses super.onKeyDown, and the return value comes
        // from handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isPlugin()) {
            return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // When READ_PHONE_STATE is missing, the request goes through the parent activity with code
        // 2002, so it only happens when this activity is embedded in one.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (getParent() != null)
                getParent().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2002);
        }

    }

    /**
     * Hooks for subclasses; the base values are non-plugin mode, the news platform title, the
     * manager's header view, an empty group and the news home endpoint.
     */
    public boolean isPlugin() {
        return false;
    }

    public String getTitleName() {

        return getString(R.string.mx_news_platform);
    }

    public View getHeaderView() {
        return newsManager.getHeaderView();
    }

    /**
     * Empty here, so getNewsCate keeps groupId as it was.
     */
    public String getgroupParams(){

       return "";
    }
    public String getNewsRequestUrl(){

        return NewsHttpUtils.requstUrl;
    }
}
