/*
 * A single-method callback fired on a long press in the categorized app center.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

/**
 * 分类显示的应用中心长按进入编辑状态时回调
 */
public interface ICallBackAppCenterLong {
    void callCenterLong(boolean isLong);
}
