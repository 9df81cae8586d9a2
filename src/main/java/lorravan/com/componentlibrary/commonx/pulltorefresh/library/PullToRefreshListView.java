/*
 * Supplies a ListView as the content of PullToRefreshBase and tells the base when the list sits at
 * its top or bottom edge, so that a pull can start only there. setAdapter, setOnItemClickListener
 * and setEmptyView just forward to the inner list.
 */
package lorravan.com.componentlibrary.commonx.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 内容为 ListView 的下拉刷新控件
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        // Like the library's list, the first row is the pull header, so item positions start at 1.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // Ready when no rows are laid out yet, or when position 0 (the empty header) is showing
        // and its top has not scrolled above the top padding.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        // last can be null before any row is laid out, and then the list is not ready.
        View last = list.getChildAt(list.getChildCount() - 1);
        // Ready only when the last position is showing and its bottom lies within the height minus
        // the bottom padding.
        return list.getLastVisiblePosition() == count - 1 && last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
