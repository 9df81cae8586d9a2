package lorravan.com.componentlibrary.commonx.pulltorefresh.library.internal;

import android.view.View;

/**
 * Lets callers reach both the public and internal empty-view setters through one interface type.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls PullToRefreshBase's setEmptyView() method
     *
     * @param emptyView - Empty View to set.
     */
    public void setEmptyView( View emptyView );

    /**
     * Calls PullToRefreshBase's setEmptyViewInternal() method
     *
     * @param emptyView - Empty View to set.
     */
    public void setEmptyViewInternal( View emptyView );

}
