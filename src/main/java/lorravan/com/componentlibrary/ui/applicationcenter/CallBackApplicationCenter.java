/*
 * Tells the grid's owner that a long press has just switched the app grid into edit mode.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

/**
 * 应用中心网格进入编辑(拖动排序、删除)状态时回调
 */
public interface CallBackApplicationCenter {
    void onClickItem();
}
