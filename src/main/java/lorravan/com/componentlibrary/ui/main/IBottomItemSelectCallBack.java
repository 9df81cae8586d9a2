/*
 * Declares onFragmentTabClick, which takes the id of the clicked tab.
 */
package lorravan.com.componentlibrary.ui.main;

public interface IBottomItemSelectCallBack {
    void onFragmentTabClick(int id);
}
