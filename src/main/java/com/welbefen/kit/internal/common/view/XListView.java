package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;

/**
 * A ListView that refreshes when pulled down past its header and loads more when scrolled to its
 * footer. The header is the list's first header view and the footer its last footer view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * A scroll listener that is also told while the header is pulled.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    private AbsListView.OnScrollListener scrollListener;

    private LinearLayout header;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    private int refreshHeight;

    private LinearLayout footer;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private boolean footerAdded;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        refreshHeight = dp(context, 60);

        header = new LinearLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        content.addView(headerProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText(R.string.mx_xlistview_header_hint_normal);
        headerTime = new TextView(context);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerHint);
        texts.addView(headerTime);
        content.addView(texts);
        headerContent = content;
        header.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshHeight));
        header.setGravity(Gravity.BOTTOM);
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerHint = new TextView(context);
        footer.addView(footerProgress);
        footer.addView(footerHint);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter, so that it stays the last footer view.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Item positions are given to the listeners, and header counts reported, without the refresh
     * header, as the callers index their data (a position equal to the data size is the footer).
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener l) {
        super.setOnItemClickListener(l == null ? null : (parent, view, position, id) -> l.onItemClick(parent, view, position - 1, id));
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener l) {
        super.setOnItemLongClickListener(l == null ? null : (parent, view, position, id) -> l.onItemLongClick(parent, view, position - 1, id));
    }

    @Override
    public int getHeaderViewsCount() {
        return super.getHeaderViewsCount() - 1;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    /**
     * Whether more pages can be loaded; without, the footer says that all is shown.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.mx_xlistview_header_last_time, time));
        headerTime.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the header as refreshing, for a refresh that the caller starts itself; stopRefresh
     * ends it.
     */
    public void forcePollLoad() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        updateHeader();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
        updateHeader();
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams() == null ? 0 : headerContent.getLayoutParams().height;
    }

    private void updateHeader() {
        if (refreshing) {
            headerProgress.setVisibility(View.VISIBLE);
            headerHint.setText(R.string.mx_xlistview_header_hint_loading);
        } else {
            headerProgress.setVisibility(View.GONE);
            headerHint.setText(getHeaderHeight() >= refreshHeight ? R.string.mx_xlistview_header_hint_ready
                    : R.string.mx_xlistview_header_hint_normal);
        }
    }

    private void updateFooter() {
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        if (!pullLoadEnable) {
            // A list keeps room for a hidden footer, so its content and padding go as well.
            footer.setVisibility(View.GONE);
            footer.setPadding(0, 0, 0, 0);
            footerHint.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
            return;
        }
        footer.setPadding(0, padding, 0, padding);
        footer.setVisibility(View.VISIBLE);
        footerHint.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        footerHint.setText(loadingMore ? R.string.mx_xlistview_header_hint_loading
                : hasMore ? R.string.mx_xlistview_footer_hint_normal : R.string.mx_xlistview_footer_hint_no_more);
    }

    private void startLoadMore() {
        if (!pullLoadEnable || !hasMore || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
                    updateHeader();
                    if (scrollListener instanceof OnXScrollListener) {
                        ((OnXScrollListener) scrollListener).onXScrolling(this);
                    }
                    setSelection(0);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= refreshHeight) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        updateHeader();
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                        updateHeader();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the footer loads the next page, once the list holds more than its header and footer.
        if (totalItemCount > super.getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
