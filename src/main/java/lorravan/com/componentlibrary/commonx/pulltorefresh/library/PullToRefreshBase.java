/*
 * Vertical container that stacks a header bar, the scrolling content view made by the subclass,
 * and a footer bar, and turns a vertical drag at either end of the content into a refresh request.
 * onInterceptTouchEvent uses the drag direction, the Mode and the subclass's isReadyForPull checks
 * to decide which bar is being pulled. onTouchEvent then sets that bar's height to half the
 * finger's travel and, on release, either starts a refresh or collapses the bar. While a refresh
 * is running, touches are not intercepted until the caller calls onRefreshComplete.
 */
package lorravan.com.componentlibrary.commonx.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的容器：上方和下方各一个提示条，中间是可滚动的内容控件。
 * 拉过提示条高度后松手即进入刷新，调用方在数据回来后调 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED and MANUAL_REFRESH_ONLY both turn off drag detection in onInterceptTouchEvent; BOTH
     * allows a pull at either end.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /** 旧名称 */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        /**
         * These are static fields that point at existing values, not new constants. values() still
         * returns five values, and == matches either name.
         */
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Receives one call when a refresh starts from either end.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Receives a separate call for each end. It is used only when no OnRefreshListener is set.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final T refreshableView;
    /**
     * Distance in pixels the finger must move before a drag counts as a pull.
     */
    private final int touchSlop;
    /**
     * 60 dp in pixels, for example 120 on a density-2 screen. It is both the pull distance that
     * triggers a refresh and the bar's height while refreshing.
     */
    private final int triggerHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; every pull distance is measured
     * from it.
     */
    private float downY;
    /**
     * The bar being dragged, or null when no pull is in progress. Both touch methods read it, so
     * it carries the gesture from intercept to handling.
     */
    private LoadingLayout pulling;
    /**
     * Set when a refresh starts. It blocks new pulls until onRefreshComplete clears it.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The cast truncates: density 1.5 gives 90 pixels.
        triggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Each bar gets its default pull, release and refreshing texts here; getLoadingLayoutProxy
        // can replace them.
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...");
        // Runs inside the superclass constructor, before the subclass's own field initializers, so
        // the subclass's createRefreshableView must not rely on its fields.
        refreshableView = createRefreshableView(context, attrs);
        // The bars start at height 0 and stay hidden until pulled. The content has weight 1 and
        // takes all the space the bars don't use.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已滚到最上面 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已滚到最下面 */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * @return 设置上方(includeStart)和/或下方(includeEnd)提示条的文字
     */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Returns a new proxy on each call; its setters write into the fields of the chosen bars.
        // The text setters take effect at the next showLabel, not at once. With both flags false,
        // layouts() is empty and every setter does nothing.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // showLabel appends this text as a second line under the state text.
                for (LoadingLayout layout : layouts()) layout.lastUpdated = label;
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                // Puts the drawable to the left of the label text on each chosen bar.
                for (LoadingLayout layout : layouts()) layout.label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts()) layout.pullLabel = pullLabel;
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts()) layout.releaseLabel = releaseLabel;
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts()) layout.refreshingLabel = refreshingLabel;
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                for (LoadingLayout layout : layouts()) layout.label.setTypeface(tf);
            }

            private LoadingLayout[] layouts() {
                if (includeStart && includeEnd) return new LoadingLayout[]{headerLayout, footerLayout};
                return includeStart ? new LoadingLayout[]{headerLayout} : includeEnd ? new LoadingLayout[]{footerLayout} : new LoadingLayout[0];
            }
        };
    }

    /**
     * 数据加载完毕，收起提示条
     */
    public void onRefreshComplete() {
        // Collapses both bars, not only the one that started the refresh.
        refreshing = false;
        headerLayout.setHeight(0);
        footerLayout.setHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets the content view handle every touch while refreshing and in
        // the two non-pulling modes.
        if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // pulling is cleared so that each gesture starts with no bar chosen.
            downY = event.getY();
            pulling = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Positive dy means the finger moved down. With a touchSlop of 16, a 20 px downward
            // move at the top of the content picks the header, and a 20 px upward move at the
            // bottom picks the footer.
            float dy = event.getY() - downY;
            // The header is checked first. When both ends are ready, for example in a short list
            // that shows every row, a downward drag still picks the header and an upward drag
            // picks the footer.
            if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                pulling = headerLayout;
            } else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                pulling = footerLayout;
            }
        }
        // Once a bar is chosen, returning true takes the gesture from the content, and the next
        // events go to onTouchEvent.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pull in progress, the event gets the normal LinearLayout handling.
        if (pulling == null) {
            return super.onTouchEvent(event);
        }
        // The cast applies before the division. A travel of 151.6 px becomes 151, and integer
        // division gives a 75 px bar.
        int distance = (int) Math.abs(event.getY() - downY) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                pulling.setHeight(distance);
                // The label switches to the release text once the bar reaches triggerHeight. On a
                // density-2 screen that is 120 px of bar, or 240 px of finger travel.
                pulling.showLabel(distance >= triggerHeight ? pulling.releaseLabel : pulling.pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a release, so a cancelled gesture past the
                // threshold still starts a refresh.
                if (distance >= triggerHeight) {
                    startRefreshing(pulling == headerLayout);
                } else {
                    pulling.setHeight(0);
                }
                // Clearing pulling ends the gesture; events then go to super until the next
                // intercept.
                pulling = null;
                return true;
        }
        // Other actions, such as extra pointers, are consumed with no effect while a pull is in
        // progress.
        return true;
    }

    /**
     * Holds the chosen bar at triggerHeight with its refreshing text. When both listeners are set,
     * only OnRefreshListener is called. With neither set, refreshing stays true until
     * onRefreshComplete.
     */
    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        LoadingLayout layout = fromStart ? headerLayout : footerLayout;
        layout.setHeight(triggerHeight);
        layout.showLabel(layout.refreshingLabel);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * 一个提示条：按拉动状态显示对应文字，可附最近更新时间
     */
    private static class LoadingLayout extends LinearLayout {
        /**
         * The fields are package-visible so that the outer class and its proxy can change them
         * directly; the three labels are stored rather than shown until showLabel uses them.
         */
        final TextView label;
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;
        CharSequence lastUpdated;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshingText) {
            super(context);
            setGravity(Gravity.CENTER);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshingText;
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            addView(label);
        }

        void showLabel(CharSequence text) {
            // When lastUpdated is set, it is added on a second line under the state text.
            label.setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
        }

        void setHeight(int height) {
            // The cast works because the outer class added each bar with LinearLayout params.
            // Setting the params again triggers a new layout, so the height change shows.
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.height = height;
            setLayoutParams(params);
        }
    }
}
