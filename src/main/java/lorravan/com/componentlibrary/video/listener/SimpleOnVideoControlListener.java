/*
 * No-op OnVideoControlListener, so callers override only the callbacks they need.
 */
package lorravan.com.componentlibrary.video.listener;

public class SimpleOnVideoControlListener implements OnVideoControlListener {
    @Override
    public void onBack() {

    }

    @Override
    public void onFullScreen() {

    }

    @Override
    public void onRetry(int type) {

    }
}
