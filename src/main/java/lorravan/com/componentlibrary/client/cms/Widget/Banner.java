/*
 * Shows a looping image carousel with one dot indicator per image and an optional title per slide.
 * setImgUrlData builds the dots and a fresh adapter, jumps to a middle page and starts
 * AutoRollRunnable. The runnable advances one page every 5 seconds through a shared Handler, and
 * onPageSelected moves the white dot. Touching a slide pauses the roll, and a short tap reports
 * the slide index through HeaderViewClickListener.
 */
package lorravan.com.componentlibrary.client.cms.Widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义轮播图的样式和实现
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mDotLl;
    private List<ImageView> dotList = null;
    private MyAdapter mAdapter = null;
    private Handler mHandler = null;
    private AutoRollRunnable mAutoRollRunnable = null;
    private List<String> mUrlList;
    /**
     * Index into dotList (already reduced modulo the image count) of the dot currently shown
     * white, so onPageSelected can reset it.
     */
    private int prePosition = 0;

    List<String> titleList;

    private HeaderViewClickListener headerViewClickListener;

    //新闻标题是否可见
    private boolean isNewTitleVisible = true;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // initView must run before initListener, because initListener uses the ViewPager that
        // initView finds.
        initView();
        initData();
        initListener();

    }

    private void initData() {
        dotList = new ArrayList<>();
        mAutoRollRunnable = new AutoRollRunnable();
        mHandler = new Handler();
        // Placeholder adapter; setImgUrlData replaces it with a new instance before attaching one.
        mAdapter = new MyAdapter();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.view_banner_header,
                this);
        mViewPager = (ViewPager) view.findViewById(R.id.vp);
        mDotLl = (LinearLayout) view.findViewById(R.id.ll_dot);
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(this);
    }

    public void setImgUrlData(List<String> urlList, List<String> titleList) {
        this.mUrlList = urlList;
        this.titleList = titleList;
        if (urlList != null && !urlList.isEmpty()) {
            //防止重复bug
            dotList.clear();
            // Clearing both the list and the layout lets setImgUrlData be called again without
            // stacking a second set of dots.
            mDotLl.removeAllViews();

            //布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            //初始化页面指示器
            for (int i = 0; i < mUrlList.size(); i++) {
                ImageView dotIv = new ImageView(mContext);
                if (i == 0) {
                    //一出来显示白色
                    dotIv.setBackgroundResource(R.drawable.circular_guide_white);
                } else {
                    dotIv.setBackgroundResource(R.drawable.circular_guide);
                }
                // All dots share this one params object, each with a 5 px right margin.
                params.setMargins(0, 0, 5, 0);
                dotIv.setLayoutParams(params);
                mDotLl.addView(dotIv);
                dotList.add(dotIv);
            }
        }
        mAdapter = new MyAdapter();
        mViewPager.setAdapter(mAdapter);
        // With a virtual page count of Integer.MAX_VALUE, starting at 500 × size leaves room to
        // swipe backwards and lands on the first image: for 3 URLs, item 1500 gives 1500 % 3 = 0.
        mViewPager.setCurrentItem(500 * urlList.size());
        // Safe to call repeatedly; start does nothing while the runnable is already posted.
        startRoll();
    }

    public void setOnHeaderViewClickListener(HeaderViewClickListener headerViewClickListener) {
        this.headerViewClickListener = headerViewClickListener;
    }

    public void startRoll() {
        mAutoRollRunnable.start();
    }

    public void stopRoll() {
        mAutoRollRunnable.stop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        dotList.get(prePosition).setBackgroundResource(R.drawable.circular_guide);
        // Maps the virtual page to a dot by modulo, e.g. page 1501 with 3 dots lights dot 1.
        dotList.get(position % dotList.size()).setBackgroundResource(R.drawable.circular_guide_white);
        prePosition = position % dotList.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Effectively endless pages; every use of position below reduces it modulo the URL
            // count.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(mContext, R.layout.item_banner,
                    null);
            FrameLayout root = (FrameLayout) view.findViewById(R.id.root);
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv_news_img);
            TextView newTitle = (TextView) view.findViewById(R.id.tv_new_title);

            // Read only when a page is created, so changing the flag affects pages built
            // afterwards.
            if (isNewTitleVisible) {
                newTitle.setVisibility(View.VISIBLE);
            } else {
                newTitle.setVisibility(View.GONE);
            }

            imageView.setOnTouchListener(new OnTouchListener() {
                private int downX = 0;
                private long downTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mAutoRollRunnable.stop();

                            // v.getX() is the view's own position, not the finger's, so an
                            // unchanged value on release means the pager did not move the page.
                            this.downX = (int) v.getX();
                            this.downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            mAutoRollRunnable.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            mAutoRollRunnable.start();

                            int currentX = (int) v.getX();
                            long currentTime = System.currentTimeMillis();

                            // 位置未变且按下时间短，视为点击
                            if (this.downX == currentX) {
                                if (currentTime - this.downTime < 500) {
                                    // A tap needs an unchanged X and under 500 ms; the listener
                                    // must be set first, since it is called without a null check.
                                    headerViewClickListener.HeaderViewClick(position % mUrlList.size());
                                }
                            }
                            break;

                    }
                    // Consuming every event keeps these gestures from reaching other touch
                    // handling on the image.
                    return true;
                }
            });

            //将数据设置给imageView
            Glide.with(mContext).load(mUrlList.get(position % mUrlList.size())).into(imageView);
            // Indexed with the URL count, so titleList must have at least as many entries as
            // urlList.
            newTitle.setText(titleList.get(position % mUrlList.size()));
            container.addView(root);
            // Returning root makes it the key object that isViewFromObject compares and
            // destroyItem removes.
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null && object instanceof FrameLayout) {
                FrameLayout view = (FrameLayout) object;
                container.removeView(view);
            }
        }
    }

    private class AutoRollRunnable implements Runnable {
        /**
         * Guards against double posting: start only posts when false, stop only removes when true.
         */
        boolean isRunning = false;

        public void start() {
            if (!isRunning) {
                isRunning = true;
                // Drops any pending post before adding the new one, so only one 5 s tick is
                // queued.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 5000);
            }
        }

        public void stop() {
            if (isRunning) {
                mHandler.removeCallbacks(this);
                isRunning = false;
            }

        }

        @Override
        public void run() {
            if (isRunning) {
                // Advances by one virtual page, which the endless count lets grow without wrapping
                // back to zero.
                int item = (mViewPager.getCurrentItem() + 1);
                mViewPager.setCurrentItem(item);
                // Reposts itself so the roll continues until stop removes the callback or clears
                // isRunning.
                mHandler.postDelayed(this, 5000);
            }

        }
    }

    public interface HeaderViewClickListener {
        public void HeaderViewClick(int position);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止自动轮播，移除待执行的任务
        stopRoll();
    }

    /**
     * 用于设置新闻标题的显示与否
     *
     * @param isNewTitleVisible
     */
    public void setNewTitleVisible(boolean isNewTitleVisible) {
        this.isNewTitleVisible = isNewTitleVisible;

        // Only hiding the titles changes layout (a 10 px bottom margin on the dots); showing them
        // again leaves the margins as they were.
        if (!isNewTitleVisible) {
            if (mDotLl != null) {
                setMargins(mDotLl, 0, 0, 0, 10);
            }
        }
    }


    private void setMargins(View v, int l, int t, int r, int b) {
        // Does nothing unless the view's params support margins.
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
