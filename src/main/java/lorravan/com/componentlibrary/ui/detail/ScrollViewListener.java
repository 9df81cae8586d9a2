/*
 * Callbacks for scroll changes, onRequfouch, and zooming text to a given size.
 */
package lorravan.com.componentlibrary.ui.detail;

public interface ScrollViewListener {
    void onScrollChanged();

    void onRequfouch();

    void onZoomText(float size);
}
