package lorravan.com.componentlibrary.client.cms.PullToRefresh;

/**
 * Implemented by views that can be pulled down or pulled up.
 */
public interface Pullable {

    /**
     * Returns true if this view can be pulled down, false otherwise.
     */
    public boolean canPullDown();

    /**
     * Returns true if this view can be pulled up, false otherwise.
     */
    public boolean canPullUp();
}
