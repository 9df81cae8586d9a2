/*
 * Displays a home page with two parts: a looping banner carousel filled from a server tile
 * request, and an application grid loaded from the local DAO. onCreate calls initView, which wires
 * the header buttons and pop-up menus and then calls initUrl. initUrl posts the portal's init
 * request. On success the response is parsed into pageRes, and initData builds arrBitmap on a
 * worker thread before posting message 0, so that initViewPager runs on the main thread. initUrl
 * also calls getViewGroupNumber. That loads the app list on a worker thread and posts message 1,
 * which fills the child layout. An endless thread advances the carousel through viewHandler. The
 * shared counter what is read and written by that thread, by whatOption and by the page listener.
 */
package lorravan.com.componentlibrary.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.MyView.ApplicationCenterListChildLayout;
import lorravan.com.componentlibrary.MyView.LoopViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.adapter.AdvAdapter;
import lorravan.com.componentlibrary.adapter.HomePageGridAdapter;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.Banner;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.PageResult;
import lorravan.com.componentlibrary.entity.PageResultDoman;
import lorravan.com.componentlibrary.entity.PageResultInfo;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.pop.ToRightPopMenum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.RefreshTotal;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.PortalSwitchPopwindow;
import lorravan.com.componentlibrary.widget.UserMessageScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with EventBus in initView and unregisters in onDestroy. The person button casts
 * getParent() to ClientTabActivity, so this activity must be hosted inside one.
 */
public class HomeGridListSysle extends BaseFragmentActivity implements View.OnClickListener {


    private String upName;
    /**
     * Holds the result of the init request. It is set in the network success callback and read by
     * initData's worker thread; while it is null, no banners are built.
     */
    private PageResult pageRes;


    /**
     * 导航轮换显示的 ViewPager
     */
    private LoopViewPager mCustomViewpager;
    /**
     * Written by the initCitie worker thread before message 1 is sent. The handler's case 1 then
     * reads it on the main thread.
     */
    private List<AppInfo> appInfoList;
    /**
     * Created in initView. getList creates it again if it is still null.
     */
    private AppliationCenterDao mAppliationCenterDao;
    /**
     * 负责当前ViewPage的下面的文字显示
     */
    private TextView binnername;

    /**
     * 轮播图片的Model数组
     */
    private ArrayList<BinnerBitmapMessage> magnetBinnerBitmapMessage;
    /**
     * 轮播图片的Model数组
     */
    private ArrayList<BinnerBitmapMessage> arrBitmap;
    /**
     * 装点点的ImageView数组
     */
    private ImageView[] imageViews = null;
    /**
     * 真正进行显示的ImageView视图
     */
    private ImageView imageView;
    /**
     * Cleared while the user is touching or dragging the carousel, and set again on release. The
     * auto-scroll thread posts a page change only while this is true.
     */
    private boolean isContinue = true;
    /**
     * 当前轮播页的位置
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Created again on every getList call. The current value is handed to AdvAdapter when
     * initViewPager runs.
     */
    private ProxyDealApplicationPlugin mProxyDealApplication;
    public UserMessageScrollView scroll_view;
    /**
     * Read from the launching intent's "CurrentTabIndex" extra; the default is -1.
     */
    private int CurrentTabIndex = -1;
    private LorravanApplication app;

    private ToRightPopMenum functionPopMenu;
    private ImageView functionButton;

    /**
     * Loaded at the end of initView and passed into AdvAdapter when the carousel is built.
     */
    private ArrayList<AppInfo> buttomAppinfoList;

    private ApplicationCenterListChildLayout mApplicationCenterListChildLayout;

    private HomePageGridAdapter mHomePageGridAdapter;

    /**
     * Main-thread dispatcher for the two worker threads. Message 0 builds the carousel from
     * arrBitmap, and message 1 fills the app grid from appInfoList.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    HomeGridListSysle.this.initViewPager();
                    break;
                case 1:
                    // Configures the child layout and gives it the page's scroll view before
                    // handing over the freshly loaded list.
                    mApplicationCenterListChildLayout.isOnLong(false);
                    mApplicationCenterListChildLayout.setUserMessageScrollView(scroll_view);
                    mApplicationCenterListChildLayout.initData(appInfoList);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * msg.what carries the target page index, not a message type. Posting it here moves
     * setCurrentItem from the auto-scroll thread onto the main thread.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mCustomViewpager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * Assigned inline in initUrl's request call.
     */
    private String DOWNPATH;

    /**
     * Acts only when the DAO reports more than one portal and the event message is "redflag". It
     * then reads a boolean keyed by the current portal id from the "all_portal_num" preferences,
     * defaulting to false. The marker is shown only if that flag is true and the view has already
     * been found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(ClassEvent event) {
        if (mAppliationCenterDao != null && mAppliationCenterDao.getPortalAll() != null && mAppliationCenterDao.getPortalAll().size() > 1) {
            if (event.msg.equals("redflag")) {
                SecuritySharedPreference spf = new SecuritySharedPreference(this, "all_portal_num", Context.MODE_PRIVATE);
                boolean all_message = spf.getBoolean(BookInit.getInstance().getPortalId(), false);

                if (portalMessageFlag != null && all_message) {
                    portalMessageFlag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * onCreate passes this layout to setContentView. Because the method is protected, a subclass
     * can supply a different layout.
     */
    protected int getLayoutById() {
        return R.layout.activity_home_gridsyslelist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutById());
        // Must follow setContentView, because initView looks up every view by id.
        initView();
    }

    public void initView() {
        // Paired with the unregister call in onDestroy; without that call the bus would keep a
        // reference to this activity.
        EventBus.getDefault().register(this);
        CurrentTabIndex = getIntent().getIntExtra("CurrentTabIndex", -1);
        app = ((LorravanApplication) getApplication());
        mAppliationCenterDao = new AppliationCenterDao(this);
        View btn_home_person = findViewById(R.id.btn_home_person);
        btn_home_person.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到我的
                ((ClientTabActivity) getParent()).callUserMeesageMain();
            }

        });
        scroll_view = findViewById(R.id.scroll_view);

        mApplicationCenterListChildLayout = findViewById(R.id.ll_app_center_list_child);
        functionButton = findViewById(R.id.imageview_home_more);
        TextView title_speed = findViewById(R.id.text_home_title);
        // Created before the click listeners below, because those listeners open it.
        mPortalSwitchPopwindow = new PortalSwitchPopwindow(this);
        portalMessageFlag = findViewById(R.id.protal_message_flag);
        ImageView portalFlag = findViewById(R.id.portal_flag);
        functionPopMenu = new ToRightPopMenum(this);
        // Portal switching is offered only when more than one portal exists. The flag icon and the
        // title open the same pop-up, and the isShowing check stops a second showAsDropDown while
        // it is open.
        if (mAppliationCenterDao != null && mAppliationCenterDao.getPortalAll().size() > 1) {
            portalFlag.setVisibility(View.VISIBLE);
            portalFlag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!mPortalSwitchPopwindow.isShowing()) {
                        mPortalSwitchPopwindow.setView();
                        mPortalSwitchPopwindow.showAsDropDown(view);
                    }
                }
            });
            title_speed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mPortalSwitchPopwindow.isShowing()) {
                        mPortalSwitchPopwindow.setView();
                        mPortalSwitchPopwindow.showAsDropDown(view);
                    }
                }
            });
        }
        // Binds the right-hand function menu to the home tab id and anchors it to the "more"
        // button.
        functionPopMenu.setView(ApplicationAllEnum.ZY.tab_item_id, functionButton);

        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!functionPopMenu.isShowing()) {
                    functionPopMenu.showAsDropDown(v);
                }
            }
        });
        MXAPI.getInstance(HomeGridListSysle.this).currentUser();
        mCustomViewpager = findViewById(R.id.vp);
        binnername = findViewById(R.id.binnername);

        // The carousel views are found above, before initUrl starts the request whose success path
        // ends in initViewPager.
        initUrl();
        buttomAppinfoList = mAppliationCenterDao.getButtomInfo();
    }

    /**
     * Static, so the 500 ms window is shared by every instance. It starts at class-load time, so a
     * click within 500 ms of loading is also rejected.
     */
    private static long lastClickTime = System.currentTimeMillis();

    /**
     * Returns true without updating the timestamp when the click falls inside the window. Example:
     * the last accepted click is at 0 ms; a click at 300 ms is rejected, and a click at 600 ms is
     * accepted and becomes the new reference.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            //两次点击小于500ms 不处理
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private void initUrl() {
        // The request URL is the employee API base plus "tilecontroller/init/" plus this portal
        // id; for example, portal "p1" ends in "tilecontroller/init/p1".
        String portalId = BookInit.getInstance().getPortalId();
        // DOWNPATH is assigned inside the call and holds the URL used for this request.
        AnsynHttpRequest.requestByPostWithToken(this, null, DOWNPATH = ServerUrlConstant.SERVER_EMPAPI_URL() + "tilecontroller/init/" + portalId, CHTTP.POSTWITHTOKEN, new ObserverCallBackType() {
            @Override
            public void callbackMainUI(String request) {
            }

            @Override
            public void success(String requestValue, int whichRequest, String messageName) {
                // Any exception, such as unparseable JSON or a null result, is caught and printed.
                // initData is then skipped and no carousel is built.
                PageResultDoman doman = null;
                try {
                    doman = JSON.parseObject(requestValue, PageResultDoman.class);
                    pageRes = doman.result;
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void fail(String requestValue, int whichRequest, String messageName) {
            }

            @Override
            public void notNetwork() {
                //没有网络
            }
        }, "", "");
        // Starts the app-list load at once, independent of the banner request's outcome.
        getViewGroupNumber();

    }

    /**
     * 初始化引导图片列表
     */
    public void initData() {
        // Replaced on the calling thread before the worker fills it. initViewPager reads it only
        // after message 0, which is sent once the loop has finished.
        arrBitmap = new ArrayList<BinnerBitmapMessage>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (pageRes != null) {
                    for (Banner mBanner : pageRes.getBannerItems()) {
                        JSONObject src = null;
                        String appid = "";
                        String avatarUrl = "";
                        // Each banner's app description is a JSON string. When it parses to null,
                        // appid and avatarUrl stay empty strings.
                        src = JSON.parseObject(mBanner.getAppDescObject());
                        if (src != null) {
                            appid = src.get("appId").toString();
                            avatarUrl = src.get("avatarUrl").toString();
                        }
                        // The order argument is always "0", so every banner gets FavDisOrder 0.
                        // The banner text becomes the caption.
                        BinnerBitmapMessage debinnerBitmapMessage = new BinnerBitmapMessage(null, appid, mBanner.getText(), "0", null, "", avatarUrl, mBanner.getBackGroundImageURL());
                        arrBitmap.add(debinnerBitmapMessage);//添加传送过来的资源中的资源
                    }
                }
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Loads the app list off the main thread, then posts message 1 so the grid is filled on the
     * main thread.
     */
    public void initCitie() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                appInfoList = getList();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        // Reloads the grid only when the RefreshTotal home flag is set, then clears the flag so
        // later resumes skip the reload until the flag is set again.
        if (RefreshTotal.isZY()) {
            if (mApplicationCenterListChildLayout != null) {
                initCitie();
                RefreshTotal.refershZY(false);
            }
        }
        super.onResume();
    }

    /**
     * 返回应用中心的数据
     *
     * @return
     */
    private List<AppInfo> getList() {
        // Runs on the initCitie worker thread. Each AppInfo from the DAO is passed through
        // interceptAPK before the list is returned.
        mProxyDealApplication = new ProxyDealApplicationPlugin(HomeGridListSysle.this);
        if (mAppliationCenterDao == null) {
            mAppliationCenterDao = new AppliationCenterDao(this);
        }
        ArrayList<AppInfo> mList = mAppliationCenterDao.getApplicationCenterInfo();
        /**
         * 进入数据处理的插件
         */
        if (mProxyDealApplication != null) {
            for (AppInfo mAppInfo : mList) {
                mProxyDealApplication.interceptAPK(mAppInfo);
            }
        }
        return mList;
    }

    /**
     * 排序
     */
    public void sort() {
        // Orders magnetBinnerBitmapMessage by FavDisOrder, ascending. For example, orders 3, 1, 2
        // become 1, 2, 3, and equal orders return 0.
        Comparator comp = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) { // 实现接口中的方法
                BinnerBitmapMessage p1 = (BinnerBitmapMessage) o1; // 强制转换
                BinnerBitmapMessage p2 = (BinnerBitmapMessage) o2;
                if (p1.FavDisOrder < p2.FavDisOrder) {
                    return -1;
                } else if (p1.FavDisOrder == p2.FavDisOrder) {
                    return 0;
                } else if (p1.FavDisOrder > p2.FavDisOrder) {
                    return 1;
                }

                return 0;
            }
        };
        Collections.sort(magnetBinnerBitmapMessage, comp);
    }

    /**
     * 用轮播数据刷新VP
     */
    private void initViewPager() {

        // The dot container is cleared first, so a repeated build does not add a second set of
        // dots.
        ViewGroup group = findViewById(R.id.viewGroup);
        group.removeAllViews();
        ProgressBar v_progress = findViewById(R.id.viewProgress);
        v_progress.setVisibility(View.GONE);
        List views = new ArrayList<>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // With no banners, only the progress bar is hidden; no adapter, dots or auto-scroll thread
        // are set up.
        if (arrBitmap.size() == 0) {
            return;
        }
        // One or two banners get two extra pages so the loop has enough pages. Size 1 gives 3
        // pages, size 2 gives 4 pages, and size 5 gives 5 pages.
        for (int i = 0; i < (arrBitmap.size() <= 2 ? arrBitmap.size() + 2
                : arrBitmap.size()); i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int bannerIndex;
            if (i >= arrBitmap.size()) {
                // Extra pages reuse banners cyclically. For example, with 2 banners page 3 shows
                // banner 3 % 2 = 1, so the pages show 0, 1, 0, 1.
                bannerIndex = i % (arrBitmap.size() == 0 ? 1 : arrBitmap.size());
            } else {
                bannerIndex = i;
            }
            // Loaded with the application context; the same drawable serves as placeholder and
            // error image.
            Glide.with(LorravanApplication.getInstance()).load(arrBitmap.get(bannerIndex).BackGroundImageURL).placeholder(R.drawable.pictures_no).error(R.drawable.pictures_no).into(imageView);

            // Each page bundles its image view with the banner's app id, order, avatar URL and
            // image URL so the adapter can act on a tap.
            views.add(new BinnerBitmapImageView(imageView, arrBitmap.get(bannerIndex).appid, arrBitmap.get(bannerIndex).FavDisOrder + "", "0", arrBitmap.get(bannerIndex).avatarUrl, arrBitmap.get(bannerIndex).BackGroundImageURL));
        }

        // 创建图片的小圆点
        imageViews = new ImageView[arrBitmap.size()];

        for (int i = 0; i < arrBitmap.size(); i++) {
            // 循环新建点点
            TextView img = new TextView(this);
            img.setWidth(20);
            ImageView point = new ImageView(this);
            point.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            point.setPadding(5, 5, 5, 5);
            point.setTag("banner" + i);
            imageViews[i] = point;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.white_dot);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.gray_dot);
            }
            group.addView(img);
            group.addView(imageViews[i]);
        }
        // The first banner's caption is shown before any page change fires.
        binnername.setText(arrBitmap.get(0).Caption);

        AdvAdapter adapter = new AdvAdapter(HomeGridListSysle.this, views, app, mProxyDealApplication, mAppliationCenterDao, buttomAppinfoList);
        mCustomViewpager.setAdapter(adapter);

        mCustomViewpager.setOnPageChangeListener(new GuidePageChangeListener());
        mCustomViewpager.setCurrentItem(0);
        // Returns false so the ViewPager still receives the touch and handles swipes. ACTION_DOWN
        // falls through to the ACTION_MOVE case.
        mCustomViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View mView, MotionEvent mEvent) {

                switch (mEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;

                    case MotionEvent.ACTION_UP:
                    default:
                        isContinue = true;
                        break;

                }


                return false;
            }
        });
        // While isContinue is true, each pass posts the current index and then waits two seconds
        // inside whatOption. The thread loops forever, and each initViewPager call that gets past
        // the empty check starts another one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }
                }
            }

        }).start();
    }

    /**
     * VP改变页数方法
     */
    private void whatOption() {
        //下一个ViewPage
        what.incrementAndGet();
        int id = what.get();
        // The counter wraps by the dot count. With 3 dots, 2 becomes 3 and then 3 - 3 = 0. With 2
        // banners on 4 pages, auto-scroll therefore visits pages 0 and 1 only.
        if (id > imageViews.length - 1) {
            what.getAndAdd(-imageViews.length);
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 页卡切换监听
     *
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        private int currentPosition;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Maps the page to a banner by modulo; with 2 banners, page 3 maps to 1. Storing that
         * index in what makes auto-scroll continue from the page the user chose. It then updates
         * the caption and lights only that banner's dot.
         */
        @Override
        public void onPageSelected(int arg0) {
            int bannerIndex;
            if (arrBitmap.size() == 0) {
                bannerIndex = 1;
            } else {
                bannerIndex = arg0 % arrBitmap.size();
            }

            what.getAndSet(bannerIndex);
            if (arrBitmap.size() != 0) {
                binnername.setText(arrBitmap.get(bannerIndex).Caption);
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[bannerIndex].setBackgroundResource(R.drawable.white_dot);
                    if (bannerIndex != i) {
                        imageViews[i].setBackgroundResource(R.drawable.gray_dot);
                    }

                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        //解注册的过程
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 19 from a started activity triggers a reload of the app grid.
        if (resultCode == 19) {
            getViewGroupNumber();
        }
    }

    /**
     * Delegates directly to initCitie.
     */
    public void getViewGroupNumber() {
        initCitie();
    }

    @Override
    public void onClick(View view) {
        // Only reads the clicked view's tag.
        String flagTag = (String) view.getTag();
    }

    /**
     * An inner, non-static class, so each instance can build angle_nulber with the activity as its
     * context. It holds one banner's display data.
     */
    public class BinnerBitmapMessage {
        public Bitmap mBitmap;
        public String appid;
        public String Caption;
        public String AppDescObject;
        /**
         * Parsed with Integer.parseInt in both constructors, so a non-numeric order string throws
         * NumberFormatException.
         */
        public int FavDisOrder;
        public AppInfo mAppInfo;
        public String avatarUrl;
        public String compCode;
        public String BackGroundImageURL;
        public Integer selected;
        public TextView angle_nulber = new TextView(HomeGridListSysle.this);
        /**
         * A badge visibility value that defaults to GONE, paired with an empty number string.
         */
        public int numberFlag = View.GONE;
        public String number = "";


        public BinnerBitmapMessage(Bitmap mBitmap, String appid, String Caption, String FavDisOrder, AppInfo mAppInfo, String compCode, String avatarUrl) {
            super();
            this.mBitmap = mBitmap;
            this.appid = appid;
            this.Caption = Caption;
            this.FavDisOrder = Integer.parseInt(FavDisOrder);
            this.mAppInfo = mAppInfo;
            this.compCode = compCode;
            this.avatarUrl = avatarUrl;
        }

        /**
         * Same as the seven-argument constructor, but it also stores the background image URL; the
         * other constructor leaves that URL null.
         */
        public BinnerBitmapMessage(Bitmap mBitmap, String appid, String Caption, String FavDisOrder, AppInfo mAppInfo, String compCode, String avatarUrl, String BackGroundImageURL) {
            super();
            this.mBitmap = mBitmap;
            this.appid = appid;
            this.Caption = Caption;
            this.FavDisOrder = Integer.parseInt(FavDisOrder);
            this.mAppInfo = mAppInfo;
            this.compCode = compCode;
            this.avatarUrl = avatarUrl;
            this.BackGroundImageURL = BackGroundImageURL;
        }

        /**
         * Equality between two messages depends only on their mAppInfo app ids, compared with ==.
         * Any other type falls back to Object.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof BinnerBitmapMessage) {
                BinnerBitmapMessage BinnerBitmapMessage = (BinnerBitmapMessage) o;
                return this.mAppInfo.getApp_id() == BinnerBitmapMessage.mAppInfo.getApp_id();
            } else {
                return super.equals(o);
            }
        }
    }

    List<MXAppInfo> currentOcuList = null;

    private PageResultInfo pageResInfo;
    /**
     * Created in initView and shown from the portal flag and the title.
     */
    private PortalSwitchPopwindow mPortalSwitchPopwindow;
    /**
     * Found in initView. onStringEvent makes it visible when the per-portal flag is set.
     */
    private ImageView portalMessageFlag;
}
