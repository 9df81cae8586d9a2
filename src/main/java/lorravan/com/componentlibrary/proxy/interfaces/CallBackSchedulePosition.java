package lorravan.com.componentlibrary.proxy.interfaces;

/**
 * Scroll offset and list index arrive together in one call.
 */
public interface CallBackSchedulePosition {
    /**
     *
     * @param scorle   上下滚动的值
     * @param position    roundListview当前滑动到的index值
     */

    void getPosition(int scorle, int position);
}
