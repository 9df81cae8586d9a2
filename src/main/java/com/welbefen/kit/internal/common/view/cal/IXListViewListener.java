package com.welbefen.kit.internal.common.view.cal;

/**
 * Told by XListView when the user pulls the list down to refresh it or reaches its end.
 */
public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();
}
