/*
 * Scroll callbacks that hide and bring back the send button with animation.
 */
package lorravan.com.componentlibrary.listener;

public interface IWorkFlowScrollBack {
    /**
     * 滑动缩小(发送按钮消失)
     */
    void animateHide();
    /**
     * 滑动出现(发送按钮出现)
     */
    void animateBack();
}
