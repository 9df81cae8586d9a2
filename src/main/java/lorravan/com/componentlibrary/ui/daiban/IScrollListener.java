/*
 * Receives the new vertical scroll offset whenever a list reports a scroll.
 */
package lorravan.com.componentlibrary.ui.daiban;

/**
 * 列表滚动位置变化的回调
 */
public interface IScrollListener {

    void onScroll(int scrollY);
}
