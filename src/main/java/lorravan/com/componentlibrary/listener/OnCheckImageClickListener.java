/*
 * No-argument callback fired when a check image is clicked.
 */
package lorravan.com.componentlibrary.listener;

public interface OnCheckImageClickListener {
    void onChekcImageClickListener();
}
