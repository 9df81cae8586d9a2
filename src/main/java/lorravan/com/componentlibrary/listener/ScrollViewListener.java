/*
 * Scroll-view callbacks for scroll changes, a text zoom factor and onRequfouch;
 * DefalutScrollViewListener implements all three as empty methods, so subclasses override only
 * what they need.
 */
package lorravan.com.componentlibrary.listener;

public interface ScrollViewListener {

    /**
     * 滚动视图的变化
     */
    void onScrollChanged();

    /**
     * 滚动需要放大或缩小的比例
     */
    void onZoomText(float val);


    void onRequfouch();

    /**
     * 所有监听事件的空实现
     */
    public static class DefalutScrollViewListener implements ScrollViewListener {


        @Override
        public void onScrollChanged() {

        }

        @Override
        public void onZoomText(float val) {

        }

        @Override
        public void onRequfouch() {

        }
    }
}
