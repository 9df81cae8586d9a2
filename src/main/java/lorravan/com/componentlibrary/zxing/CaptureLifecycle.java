/*
 * Lifecycle callbacks for scan components, in activity order: create, resume, pause, destroy.
 */
package lorravan.com.componentlibrary.zxing;

public interface CaptureLifecycle {
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();
}
