/*
 * Shows an auto-advancing banner carousel of at most five pages, with one indicator dot per page.
 * The pages come either from a news list passed to the constructor or from app-center banner data.
 * initView sizes the banner to the screen width and half that height, then sets up a main-looper
 * Handler. initData then chooses the source: the news list if it is non-empty, otherwise the
 * cached banners for the current identity, otherwise two built-in pages. After that choice it
 * fetches fresh app-center banners, and the callback rebuilds the pager when the data's timestamp
 * differs. The adapter reports Integer.MAX_VALUE pages and maps each position modulo showCount, so
 * swiping never reaches an end. The runnable and handler together move forward one page every
 * intervalTime, except while a touch is in progress.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AllAppAdapter;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.news.common.NewsCarouSal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MXBannerViewPaper extends FrameLayout implements ViewPager.OnPageChangeListener {

    private Context mContext;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    // ViewPager适配器
    private ViewPaperAdapter adapter;
    /**
     * Makes the pager look endless; the page actually shown is position % showCount.
     */
    private int totalCount = Integer.MAX_VALUE;// 总数
    /**
     * Holds the raw pager position, not the modulo index. Each WHEEL tick asks for currentPosition
     * + 1.
     */
    private int currentPosition = 0;// 当前itemPosition
    /**
     * In milliseconds, used both as the delay before the first advance and between advances.
     */
    private int intervalTime = 3000;// 轮训时间
    /**
     * Set by the pager's touch listener and by onInterceptTouchEvent. While it is true, each tick
     * only reschedules without moving.
     */
    private boolean isUserTouched = false;// 是否正在手动滑动
    private int WHEEL = 100;
    private int WHEEL_WAIT = 101;
    /**
     * Set only by init, which is always given at least 1 (a non-empty list size or 2) and caps it
     * at 5. It is the modulo divisor and the number of dots.
     */
    private int showCount;// 有效个数
    private boolean isNewsBanner = false;// 标记是否为资讯
    /**
     * Side of each indicator dot, 9dp in pixels. The gap to the left of each dot is two thirds of
     * this.
     */
    private int indicatorWidth;

    private Handler handler = null;

    private OcuImageInfo ocuImageInfo;
    /**
     * True when the two built-in default pages are shown instead of app-center data.
     */
    private boolean isTemp;

    private List<NewsCarouSal> carouSalList;

    /**
     * Touch-down position, compared on ACTION_MOVE to decide whether the gesture is mainly
     * horizontal.
     */
    private float mPointX;
    private float mPointY;

    private AllAppAdapter allAppAdapter;


    public MXBannerViewPaper(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MXBannerViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MXBannerViewPaper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public MXBannerViewPaper(Context context, List<NewsCarouSal> carouSalList, boolean isNewsBanner) {
        super(context);
        mContext = context;
        this.isNewsBanner = isNewsBanner;
        this.carouSalList = carouSalList;
        initView();
    }

    public MXBannerViewPaper(MXAppCenterActivity mxAppCenterActivity, AllAppAdapter allAppAdapter) {
        super(mxAppCenterActivity);
        mContext = mxAppCenterActivity;
        this.allAppAdapter = allAppAdapter;
        initView();
    }

    private void initView() {
        // Clears earlier children so that calling initView again does not stack a second banner.
        removeAllViews();
        View bannerView = View.inflate(mContext, R.layout.mx_banner_layout, null);
        viewPager = (ViewPager) bannerView.findViewById(R.id.banner_view_paper);
        indicatorLayout = (LinearLayout) bannerView.findViewById(R.id.banner_indicator_layout);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The height is half the screen width; for example a width of 1080 px gives a 1080 x 540
        // banner.
        addView(bannerView, new ViewGroup.LayoutParams(width, width * 1 / 2));
        indicatorWidth = WindowUtils.dip2px(mContext, 9.0F);

        viewPager.setOnPageChangeListener(this);

        // The Handler is bound to the main looper, so page changes run on the UI thread.
        handler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // WHEEL animates one page forward and schedules the next tick. WHEEL_WAIT only
                // reschedules, so the loop survives a touch without moving the page.
                if (msg.what == WHEEL) {
                    viewPager.setCurrentItem(currentPosition + 1, true);
                    // Removing before posting keeps at most one tick pending.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, intervalTime);
                }
                if (msg.what == WHEEL_WAIT) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, intervalTime);
                }
            }
        };

        initData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On down, ancestors are told not to intercept. On move, a horizontal-dominant drag (for
        // example dx 30, dy 10) keeps that claim, while a vertical one gives it back so an
        // enclosing vertical scroller can take over.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPointX = ev.getX();
                mPointY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);  // 父类和爷类不消耗
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mPointX) > Math.abs(ev.getY() - mPointY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false so this frame never consumes touches itself; the ViewPager child handles
        // swipes.
        return false;
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Runs on each tick and only posts a message; the handler decides whether to move the
            // page.
            if (isUserTouched) {
                handler.sendEmptyMessage(WHEEL_WAIT);
            } else {
                handler.sendEmptyMessage(WHEEL);
            }

        }
    };

    class ViewPaperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return totalCount;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position to a data index; for example 502 with showCount 5 gives 2.
            int pos = position % showCount;
            View bannerItem = View.inflate(mContext, R.layout.mx_banner_item_layout, null);
            ImageView bannerImage = (ImageView) bannerItem.findViewById(R.id.banner_image);
            TextView bannerTitle = (TextView) bannerItem.findViewById(R.id.banner_title);
            // With the defaults, showCount is 2, so pos is either 0 or 1.
            if (isTemp) { // 显示两张ocu预设图片
                if (pos == 0) {
                    bannerImage.setBackgroundResource(R.drawable.mx_app_center_banner_default_1);
                    bannerTitle.setText(R.string.mx_app_center_banner_default_title_1);
                } else {
                    bannerImage.setBackgroundResource(R.drawable.mx_app_center_banner_default_2);
                    bannerTitle.setText(R.string.mx_app_center_banner_default_title_2);
                }
            } else { //显示服务端资讯轮播或者应用自带数据
                // The news source wins only when the list is non-empty; otherwise the app-center
                // data is used.
                if (isNewsBanner && carouSalList != null && carouSalList.size() != 0) {
                    fillNewsBannerData(carouSalList, bannerTitle, bannerImage, bannerItem, pos);
                } else {
                    // If ocuImageInfo is null the page is added empty.
                    if (ocuImageInfo != null) {
                        List<OcuImgItemInfo> data = ocuImageInfo.getData();
                        fillAppCenterBannerData(data, bannerTitle, bannerImage, bannerItem, pos);
                    }
                }
            }
            container.addView(bannerItem);
            return bannerItem;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    private void init(final int count) {
        // The old adapter is detached before showCount changes, because that adapter's items
        // divide by showCount.
        viewPager.setAdapter(null);
        showCount = count;
        if (count > 5) {
            showCount = 5;
        }

        indicatorLayout.removeAllViews();
        for (int i = 0; i < showCount; i++) {

            View view = new View(mContext);
            // The dot matching currentPosition starts selected; onPageSelected re-marks the dots
            // on each page change.
            if (currentPosition == i) {
                view.setPressed(true);
                view.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
                params.setMargins(indicatorWidth * 2 / 3, 0, 0, 0);
                view.setLayoutParams(params);
            } else {
                view.setPressed(false);
                view.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
                params.setMargins(indicatorWidth * 2 / 3, 0, 0, 0);
                view.setLayoutParams(params);
            }
            view.setBackgroundResource(R.drawable.mx_indicator_layout_page);

            indicatorLayout.addView(view);
        }

        adapter = new ViewPaperAdapter();
        viewPager.setAdapter(adapter);
        // Starts at a multiple of showCount so the first visible page is index 0, with a hundred
        // loops of room to swipe backward; for example showCount 3 gives item 300.
        viewPager.setCurrentItem(showCount * 100);
        // Returns false so the ViewPager still receives the events after the touch flag is
        // updated.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isUserTouched = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isUserTouched = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isUserTouched = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Each init call restarts the timer while the banner is attached to a window.
        setWheel(true);
    }

    public void setWheel(boolean isWheel) {
        // Passing false does nothing and does not stop a running loop. Scheduling happens only
        // while attached, which is when getWindowToken is non-null.
        if (isWheel && getWindowToken() != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, intervalTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop each time the banner is attached.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, intervalTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending tick and message, so the loop stops while the banner is detached.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected dot is position % showCount, so the dots follow the same modulo mapping as
        // the pages.
        currentPosition = position;
        int childCount = indicatorLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View indicatorView = indicatorLayout.getChildAt(i);
            if (position % showCount == i) {
                indicatorView.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
                params.setMargins(indicatorWidth * 2 / 3, 0, 0, 0);
                indicatorView.setLayoutParams(params);
            } else {
                indicatorView.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorWidth);
                params.setMargins(indicatorWidth * 2 / 3, 0, 0, 0);
                indicatorView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Blocks ancestor interception on every event, then records whether a touch is in
        // progress, which pauses auto-advance.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isUserTouched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isUserTouched = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                isUserTouched = false;
                break;
            case MotionEvent.ACTION_UP:
                isUserTouched = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /*
     * 填充数据资讯轮播
     */
    private void fillNewsBannerData(List<NewsCarouSal> data, TextView bannerTitle, ImageView bannerImage, View bannerItem, final int pos) {
        if (data == null) {
            return;
        }
        // An index past the list leaves that page blank.
        if (pos >= data.size()) {
            return;
        }
        // Trims to five items to match the cap on showCount.
        if (data.size() > 5) {
            data = data.subList(0, 5);
        }
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(data.get(pos).getPicUrl()), bannerImage);
        bannerTitle.setText(data.get(pos).getTitle());
        // The URL is captured per page so each page's click opens its own link.
        final String url = data.get(pos).getUrl();
        bannerItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startOcu(url);
            }
        });
    }

    /*
     * 填充应用中心轮播数据
     */
    private void fillAppCenterBannerData(List<OcuImgItemInfo> data, TextView bannerTitle, ImageView bannerImage, View bannerItem, final int pos) {
        if (data == null) {
            return;
        }
        if (data.size() > 5) {
            data.subList(0, 4);
        }
        // pos is below showCount, which init set from this list's size capped at 5. So get(pos)
        // stays in range as long as ocuImageInfo is the data last passed to init.
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(data.get(pos).getPic_url()), bannerImage);
        bannerTitle.setText(data.get(pos).getTitle());
        final String url = data.get(pos).getUrl();
        bannerItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startOcu(url);
            }
        });
    }

    private void startOcu(String url) {
        // A null or empty URL makes the click do nothing.
        if (url == null || "".equals(url)) {
            return;
        }
        Intent intentOCU = new Intent(mContext, MXWebActivity.class);
        intentOCU.putExtra("MXKIT_WEB_LAUNCH_URL", ImageUtil.inspectUrl(url));
        mContext.startActivity(intentOCU);
    }


    private void initData() {
        // A non-empty news list is used directly and no request is made for app-center banners.
        if (isNewsBanner && (carouSalList != null && carouSalList.size() != 0)) {
            init(carouSalList.size());
            return;
        }

        UserAccount loginUser = MXCacheManager.getInstance().getCurrentUser();
        if (loginUser != null && loginUser.getCurrentIdentity() != null) {
            // Cached banner info is looked up by identity id; with no logged-in identity,
            // ocuImageInfo stays as it was.
            ocuImageInfo = MXCacheManager.getInstance().getAppCenterBannerInfo(loginUser.getCurrentIdentity().getId());
        }
        if (ocuImageInfo != null && ocuImageInfo.getData() != null && !ocuImageInfo.getData().isEmpty()) {
            isTemp = false;
            init(ocuImageInfo.getData().size());
        } else { //进行默认ocu轮播图
            isTemp = true;
            init(2);
        }
        // The fetch runs after the cached or default pages are already showing, so its result
        // replaces them later.
        requestOcuImages();
    }


    private void requestOcuImages() {
        AppCenterService service = new AppCenterService();
        service.getOcusImages(new WBViewCallBack(mContext) {
            @Override
            public void success(Object result) {
                super.success(result);
                // A null result leaves the current pages in place.
                if (result == null) {
                    return;
                }

                // When the timestamp matches the shown data, nothing is rebuilt. With nothing
                // cached (ocuImageInfo null), any non-null result goes on. The result is cast to
                // OcuImageInfo.
                if (ocuImageInfo != null && TextUtils.equals(((OcuImageInfo) result).getLast_timestamps(), ocuImageInfo.getLast_timestamps())) {
                    return;
                }
                OcuImageInfo info = (OcuImageInfo) result;
                // An empty result clears the cached entry for the identity and falls back to the
                // two default pages.
                if (info.getData() == null || info.getData().size() == 0) { //清除缓存数据
                    UserAccount loginUser = MXCacheManager.getInstance().getCurrentUser();
                    if (loginUser != null && loginUser.getCurrentIdentity() != null) {
                        MXCacheManager.getInstance().cacheAppCenterBannerInfo(loginUser.getCurrentIdentity().getId(), null);
                    }
                    isTemp = true;
                    init(2);
                    return;
                } else {
                    // New data replaces the current data, is cached for the identity and rebuilds
                    // the pager, which resets the dots and the start position.
                    ocuImageInfo = info;
                    UserAccount loginUser = MXCacheManager.getInstance().getCurrentUser();
                    if (loginUser != null && loginUser.getCurrentIdentity() != null) {
                        MXCacheManager.getInstance().cacheAppCenterBannerInfo(loginUser.getCurrentIdentity().getId(), ocuImageInfo);
                    }
                    isTemp = false;
                    init(ocuImageInfo.getData().size());
                }
            }

            @Override
            public void failure(MXError error) {
                // On failure, whatever pages are showing stay in place.
                super.failure(error);
            }
        });
    }
}
