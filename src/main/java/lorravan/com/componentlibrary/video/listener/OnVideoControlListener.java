/*
 * Callbacks for back, full-screen and retry actions; retry carries an int type.
 */
package lorravan.com.componentlibrary.video.listener;

public interface OnVideoControlListener {
    void onBack();

    void onFullScreen();

    void onRetry(int type);

}
