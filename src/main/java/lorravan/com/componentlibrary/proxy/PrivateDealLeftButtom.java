/*
 * Implements CallBackLeftDidebar by forwarding each call to ResideMenunItemFactory or
 * MenuTabItemFactory, passing the context, enum and callback held since construction. Each of the
 * three constructors sets only some of the fields, so the caller must pick the constructor that
 * fits the method it will use. The first fits leftShowIntent, the second ButtomShowIntent and the
 * third getStyleMenuList. Fields the chosen constructor leaves unset stay null and are passed on
 * unchanged.
 */
package lorravan.com.componentlibrary.proxy;

import android.content.Context;

import lorravan.com.componentlibrary.common.lib.residemenu.ResideMenuItem;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackButtom;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackLeftJC;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.HomePageStyleEnum;
import lorravan.com.componentlibrary.tab.MenuTabItem;

import java.util.ArrayList;

public class PrivateDealLeftButtom implements CallBackLeftDidebar {
    private Context context;
    private CallBackLeftJC mCallBackLeftJCs;
    private CallBackButtom mCallBackButtoms;
    private ApplicationAllEnum mApplicationAllEnum;
    private HomePageStyleEnum mHomePageStyleEnum;

    /**
     * Leaves the bottom callback and the style enum null.
     */
    public PrivateDealLeftButtom(Context mContext, ApplicationAllEnum mLeftEnums, CallBackLeftJC mCallBackLeftJC) {
        this.context = mContext;
        this.mCallBackLeftJCs = mCallBackLeftJC;
        this.mApplicationAllEnum = mLeftEnums;
    }

    public PrivateDealLeftButtom(Context mContext, ApplicationAllEnum mLeftEnums, CallBackButtom mCallBackButtom) {
        this.context = mContext;
        this.mApplicationAllEnum = mLeftEnums;
        this.mCallBackButtoms = mCallBackButtom;

    }

    /**
     * Leaves the application enum null, so only getStyleMenuList has all its inputs.
     */
    public PrivateDealLeftButtom(Context mContext, HomePageStyleEnum styleEnum, CallBackButtom mCallBackButtom) {
        this.context = mContext;
        this.mHomePageStyleEnum = styleEnum;
        this.mCallBackButtoms = mCallBackButtom;
    }

    @Override
    public ResideMenuItem leftShowIntent() {
        ResideMenunItemFactory item = ResideMenunItemFactory.getInstance();
        return item.getResideMenuItem(mApplicationAllEnum, context, mCallBackLeftJCs);
    }

    @Override
    public MenuTabItem ButtomShowIntent() {
        MenuTabItemFactory mTabItemFactory = MenuTabItemFactory.getInstance();
        return mTabItemFactory.getMenuTabItem(context, mApplicationAllEnum, mCallBackButtoms);
    }

    /**
     * Uses the style enum rather than the application enum.
     */
    @Override
    public ArrayList<MenuTabItem> getStyleMenuList() {
        MenuTabItemFactory mTabItemFactory = MenuTabItemFactory.getInstance();
        return mTabItemFactory.getStyleEnum(context, mHomePageStyleEnum, mCallBackButtoms);
    }

}
