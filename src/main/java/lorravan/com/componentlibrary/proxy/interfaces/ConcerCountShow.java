/*
 * Holds one shared list of menu tab items between callers. setMenuItemInfo stores the list
 * reference as given and does not copy it. getMenuTabItem returns null until a list is set.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

import lorravan.com.componentlibrary.tab.MenuTabItem;

import java.util.ArrayList;

public class ConcerCountShow {

    private static ConcerCountShow mConcerCountShow;
    private ArrayList<MenuTabItem> mMenuTabItem;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static ConcerCountShow getInstances()
    {
        if (mConcerCountShow == null)
        {
            mConcerCountShow =  new ConcerCountShow();
        }
        return mConcerCountShow;
    }

    public void setMenuItemInfo(ArrayList<MenuTabItem> menuTabItem)
    {
        this.mMenuTabItem = menuTabItem;
    }

    public ArrayList<MenuTabItem> getMenuTabItem()
    {
        return  mMenuTabItem;
    }

}
