/*
 * Contract for producing a side-menu item, a single bottom tab item, or a styled list of tab
 * items.
 */
package lorravan.com.componentlibrary.proxy;

import lorravan.com.componentlibrary.common.lib.residemenu.ResideMenuItem;
import lorravan.com.componentlibrary.tab.MenuTabItem;

import java.util.ArrayList;

public interface CallBackLeftDidebar {
    ResideMenuItem leftShowIntent();

    MenuTabItem ButtomShowIntent();

    ArrayList<MenuTabItem> getStyleMenuList();
}
