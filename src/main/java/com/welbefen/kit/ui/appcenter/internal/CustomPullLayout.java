/*
 * A RelativeLayout holding a refresh header and a content group containing a DynamicGridView;
 * dragging the whole layout down triggers a refresh. onLayout places the header just above the top
 * edge, so pulling means scrolling this view to a negative scrollY. onInterceptTouchEvent claims
 * downward vertical drags once pulling is enabled and the content is at its top. onTouchEvent then
 * moves the view, and on release either springs back or parks the header fully shown, with the
 * Scroller animating those moves through computeScroll. mState goes from normal to ready to
 * refreshing, and the owner must call stopRefresh to return to normal.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.third.grid.DynamicGridView;
import com.welbefen.kit.ui.RootActivity;

/**
 * 自定义下拉刷新布局
 */
public class CustomPullLayout extends RelativeLayout {

    /**
     * Drives the spring-back and park animations; computeScroll applies each step.
     */
    private Scroller                                            mScroller;

    private ViewGroup                                           refreshView;
    private ViewGroup                                           contentView;

    /**
     * False by default, so no drag is intercepted until setPullRefreshAble(true) is called.
     */
    private boolean                                             pullRefreshAble;

    private DynamicGridView                                     gridView;

    /**
     * 滑动比率
     */
    private static final float                                  SCROLL_RATIO                = 0.5f;

    /**
     * 按下y点
     */
    private Point                                               mTouchPoint                 = new Point();

    /**
     * System touch slop in pixels; a downward move must exceed it before the drag is claimed.
     */
    private int                                                 mTouchSlop;

    private Rect                                                refreshRect                 = new Rect();

    private Rect                                                contentRect                 = new Rect();

    // header state
    public static final int                                     STATE_NORMAL                = 0;
    /**
     * 释放刷新
     */
    public static final int                                     STATE_READY                 = 1;
    /**
     * 刷新中
     */
    public static final int                                     STATE_REFRESHING            = 2;

    public interface onRefreshListener {

        void refresh();
    }

    /**
     * Called once each time a release moves the state into refreshing.
     */
    private onRefreshListener onreListener;

    /**
     * Set by casting the constructor Context, so the layout must live in a RootActivity or the
     * first touch throws ClassCastException.
     */
    RootActivity                                                activity;

    private Context                                             mContext;

    private int                                                 mState                      = STATE_NORMAL;

    private ImageView                                           mArrowImageView;
    private ProgressBar                                         mProgressBar;
    private TextView                                            mHintTextView;
    private TextView                                            mRefreshTimeTextView;
    private Animation                                           mRotateUpAnim;
    private Animation                                           mRotateDownAnim;
    /**
     * Length of each arrow flip, in milliseconds.
     */
    private final int                                           ROTATE_ANIM_DURATION        = 180;

    /**
     * Recomputed on every layout pass. Both moveView and onTouchEvent compare |scrollY| against
     * it.
     */
    private int refreshHeight 				= 0;           // 刷新布局的高度
    private int contentHeight               = 0;
    /**
     * 处于下拉刷新的临界点(头布局是否完全显示)
     */
    private boolean                                             isReadyRefresh;

    public CustomPullLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomPullLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * DecelerateInterpolator makes spring-backs slow down as they finish.
     */
    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        DecelerateInterpolator di = new DecelerateInterpolator();
        mScroller = new Scroller(context, di);
        mContext = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取xml中的子组件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 must be the header and child 1 the content, both ViewGroups. The content must
        // contain R.id.mx_gridview, because the intercept logic reads its edit mode.
        if (getChildCount() > 2) {
            throw new RuntimeException("子孩子只能有两个");
        }
        refreshView = (ViewGroup) getChildAt(0);
        contentView = (ViewGroup) getChildAt(1);
        gridView = (DynamicGridView) contentView.findViewById(R.id.mx_gridview);

        mArrowImageView = (ImageView) refreshView.findViewById(R.id.default_ptr_flip);
        mHintTextView = (TextView) refreshView.findViewById(R.id.refresh_tip);
        mProgressBar = (ProgressBar) refreshView.findViewById(R.id.default_ptr_rotate);
        mRefreshTimeTextView = (TextView) refreshView.findViewById(R.id.refresh_time);

        // The up animation flips the arrow from 0 to 180 degrees and the down animation continues
        // from 180 to 360. fillAfter keeps the final angle between flips.
        mRotateUpAnim = new RotateAnimation(0.0f, 180.0f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(180.0f, 360.0f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * 拦截向下拉动的手势，交给本布局处理下拉刷新
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every event is taken, so the grid cannot scroll until stopRefresh.
        if (mState == STATE_REFRESHING) {
            return true;
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchPoint.set((int) ev.getX(), (int) ev.getY());
                refreshRect.set(refreshView.getLeft(), refreshView.getTop(), refreshView.getRight(),
                        refreshView.getBottom());
                contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                        contentView.getBottom());
                break;
            case MotionEvent.ACTION_MOVE:
                Point tmpPoint = new Point((int) ev.getX(), (int) ev.getY());
                int dx = tmpPoint.x - mTouchPoint.x;
                int dy = tmpPoint.y - mTouchPoint.y;
                // 如果用户是水平移动或则是编辑状态直接忽略事件
                if (Math.abs(dx) > Math.abs(dy) || gridView.isEditMode()) {
                    break;
                }

                if (!pullRefreshAble) {
                    break;
                }
                // 没有超过最小距离,也不对事件进行处理
                if (dy > 0 && (Math.abs(dy) > mTouchSlop) && getTopPosition()) {
                    // 改为按下事件后拦截，由本布局处理后续滑动
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Orientation is locked for the whole drag and restored on any action other than
                // down or move.
                activity = (RootActivity) mContext;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                mTouchPoint.set((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // yMove is the change since the previous event, because mTouchPoint is reset after
                // every move. It is halved by SCROLL_RATIO and negated, so a 20px downward finger
                // move calls moveView(-10).
                int yMove = (int) (event.getY() - mTouchPoint.y);

                /*
                 * 其中getTopPosition()判断底部布局是否到顶（假如不到顶就不拉了），
                 * getScrollY()<=0代表着直接由底布局拉到头布局属于第二次了，所以判断如果是第一次的话就放下这个 每一次下滑，dy的值会重新计算
                 */
                if (getTopPosition() && getScrollY() <= 0) {
                    // 去除上下滑动会抖动的问题
                    float y = -yMove * SCROLL_RATIO;
                    moveView((int) y);
                }
                mTouchPoint.set((int) event.getX(), (int) event.getY());
                break;
            // Any action other than down or move, including up and cancel, ends the drag.
            default:
                // 恢复屏幕方向设置
                activity = (RootActivity) mContext;
                activity.setScreenOrientation();
                int currY = getScrollY();
                // While refreshing, a header pulled past its height springs back to exactly
                // refreshHeight. Example: scrollY -300 with height 200 gives restView(100), ending
                // at -200. A partly shown header is left in place.
                if (mState == STATE_REFRESHING && currY < 0 && Math.abs(currY) > refreshHeight) {
                    restView(-getScrollY() - refreshHeight);
                    break;
                } else if (mState == STATE_REFRESHING && currY < 0 && Math.abs(currY) < refreshHeight) {
                    break;
                }
                // 如果换成的距离<头布局的距离，直接回缩
                if (currY < 0 && Math.abs(currY) < refreshHeight) {
                    returnView();
                }// 如果Y轴移动的距离已经大于头布局，则直接挺在刷新的位置
                else if ((currY < 0 && Math.abs(currY) > refreshHeight) && mState == STATE_READY) {
                    restView(-getScrollY() - refreshHeight);
                    refreshing();
                    if (onreListener != null) {
                        onreListener.refresh();
                    }
                }// 若头布局完整显示且为普通状态下,就回到0点
                else if (currY < 0 && Math.abs(currY) >= refreshHeight && mState == STATE_NORMAL) {
                    returnView();
                }
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * 布局正在被拖动
     * 
     * @param delay y轴方向移动距离
     */
    private void moveView(int delay) {
        // Any move that would make scrollY positive snaps the view back to 0 instead, so the
        // content never moves above its resting place.
        int distance = getScrollY() + delay;
        if (getScrollY() > 0 || distance > 0) {
            scrollTo(0, 0);
            return;
        }
        // 变成箭头动画
        // 若头布局完整显示且为普通状态下,就做动画
        if (getScrollY() < 0 && Math.abs(getScrollY()) > refreshHeight) {
            if (isReadyRefresh) {
                arrowUp();
            }
        } else {
            if (!isReadyRefresh) {
                arowDown();
            }
        }
        scrollBy(0, delay);

    }

    private void arrowUp() {
        mArrowImageView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mArrowImageView.startAnimation(mRotateUpAnim);
        mHintTextView.setText(R.string.mx_xlistview_header_hint_ready);
        isReadyRefresh = false;
        mState = STATE_READY;
    }

    private void arowDown() {
        mArrowImageView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mArrowImageView.startAnimation(mRotateDownAnim);
        mHintTextView.setText(R.string.mx_xlistview_header_hint_normal);
        isReadyRefresh = true;
        mState = STATE_NORMAL;
    }

    /**
     * Swaps the arrow for the spinner. The refreshing state makes onInterceptTouchEvent claim
     * every touch.
     */
    private void refreshing() {
        mArrowImageView.clearAnimation();
        mArrowImageView.invalidate();
        mArrowImageView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        mState = STATE_REFRESHING;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame applies the Scroller's position and requests another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 还原布局
     */
    private void returnView() {
        restView(-getScrollY());
    }

    /**
     * y is a distance relative to the current scrollY, not a target position.
     */
    private void restView(int y) {
        mScroller.startScroll(0, getScrollY(), 0, y);
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Heights come from the last measure pass. The content is placed from the top at its
        // measured height, without using t or b.
        refreshHeight = getRefreshViewHeight();
        contentHeight = getContentViewHeight();
        // 将头布局向上偏移它自身的高度
        refreshView.layout(l, -refreshHeight, r, 0);
        contentView.layout(l, 0, r, contentHeight);
    }

    /**
     * 获取刷新布局的高度
     * @return
     */
    private int getRefreshViewHeight() {
        return refreshView.getMeasuredHeight();
    }

    /**
     * 获取内容布局的高度
     * @return
     */
    private int getContentViewHeight() {
        return contentView.getMeasuredHeight();
    }

    /**
     * 判断gridView是否到顶
     * @return true 到达顶部， false 没有到达顶部
     */
    private boolean getTopPosition() {
        // Tests the content group's own scroll offset, not the grid's item position.
        if (contentView.getScrollY() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 刷新完成后需要调用该方法
     */
    public void stopRefresh() {
        // Resetting the state before scrolling back stops onInterceptTouchEvent from swallowing
        // the next touch. The time label is then stamped using the mx_refresh_format_m_d pattern.
        mState = STATE_NORMAL;
        returnView();
        mRefreshTimeTextView.setText(" " + WBSysUtils.getNowTime(mContext.getString(R.string.mx_refresh_format_m_d)));
    }

    public void setOnRefreshListener(onRefreshListener reListener) {
        onreListener = reListener;
    }

    public boolean isPullRefreshAble() {
        return pullRefreshAble;
    }

    public void setPullRefreshAble(boolean pullRefreshAble) {
        this.pullRefreshAble = pullRefreshAble;
    }

    /**
     * Overwrites the time label directly; the next stopRefresh replaces it with the current time.
     */
    public void setRefreshTime(String time) {
        mRefreshTimeTextView.setText(time);
    }
}
