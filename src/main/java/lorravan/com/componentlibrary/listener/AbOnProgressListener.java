/*
 * Callback pair that reports progress by content size and reports completion with a final size.
 */
package lorravan.com.componentlibrary.listener;

public interface AbOnProgressListener {
    /**
     * 开始
     */
    void onProgress(int contentSize);

    /**
     * 成功
     */
    void onComplete(int size);
}
