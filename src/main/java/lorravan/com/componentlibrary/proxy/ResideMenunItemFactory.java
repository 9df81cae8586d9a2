/*
 * Builds one side-menu item for an app. The icon comes from LeftColorFactory's map for the app's
 * current style, or pictures_no when the map has no entry. The label is the enum's name field, and
 * a click passes the enum to the callback. One shared instance is created on first use.
 */
package lorravan.com.componentlibrary.proxy;

import android.content.Context;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.common.lib.residemenu.ResideMenuItem;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackLeftJC;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

/**
 * 侧边菜单项：图标取 LeftColorFactory 的设置，点击交给回调
 */
public class ResideMenunItemFactory {
    private static ResideMenunItemFactory instance;

    public static ResideMenunItemFactory getInstance() {
        if (instance == null) {
            instance = new ResideMenunItemFactory();
        }
        return instance;
    }

    public ResideMenuItem getResideMenuItem(final ApplicationAllEnum appEnum, Context context, final CallBackLeftJC callBack) {
        LeftBar bar = LeftColorFactory.getInstance(context).getLeftColorMap().get(appEnum);
        // The icon is chosen once, here, so a later style change does not alter an item that
        // already exists.
        ResideMenuItem item = new ResideMenuItem(context, bar == null ? R.drawable.pictures_no : bar.getColor(), appEnum.name);
        // The callback is read only at click time and must not be null by then.
        item.setOnClickListener(v -> callBack.onClickLeft(appEnum));
        return item;
    }
}
