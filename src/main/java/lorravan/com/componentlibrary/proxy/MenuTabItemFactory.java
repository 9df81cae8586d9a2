/*
 * Builds the main screen's bottom tabs. Each bottom app from AppliationCenterDao is mapped to an
 * ApplicationAllEnum constant, which gets the AppInfo and tab id written onto it, and is then
 * turned into a MenuTabItem with an intent and an icon. ZY opens a home page chosen by style, GT
 * and GZQ open the chat and circle screens, and every other app is resolved by ClentAppUnit. Apps
 * it cannot resolve get no tab.
 */
package lorravan.com.componentlibrary.proxy;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.homepage.HomeGridListSysle;
import lorravan.com.componentlibrary.homepage.PortalHomeFragmentActivity;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackButtom;
import lorravan.com.componentlibrary.proxy.managerApp.ClentAppUnit;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.HomePageStyleEnum;
import lorravan.com.componentlibrary.tab.MenuTabItem;
import lorravan.com.componentlibrary.unit.HTActivityUnit;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 造主界面的底部标签：主页按首页风格选页面，消息、工作组用聊天组件的页面，其余按应用代码找客户端页面
 */
public class MenuTabItemFactory {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static MenuTabItemFactory instance;

    public static MenuTabItemFactory getInstance() {
        if (instance == null) {
            instance = new MenuTabItemFactory();
        }
        return instance;
    }

    /**
     * 当前门户底部的全部标签(本地库的底部应用，按显示顺序)；打不开的应用不出标签
     */
    public ArrayList<MenuTabItem> getStyleEnum(Context context, HomePageStyleEnum styleEnum, CallBackButtom callBack) {
        ArrayList<MenuTabItem> items = new ArrayList<>();
        for (AppInfo appInfo : new AppliationCenterDao(context).getButtomInfo()) {
            ApplicationAllEnum appEnum = ApplicationAllEnum.getAppIdToEnum(appInfo);
            // Writes onto the shared enum constant. createItem reads mAppInfo from it, so this
            // must happen before that call, and the values stay on the constant afterwards.
            appEnum.mAppInfo = appInfo;
            // 标签页的右上角菜单按底部菜单 id 查(ToRightPopMenum.setView(enum.tab_item_id, …))
            appEnum.tab_item_id = appInfo.getTab_item_id();
            // A null item means ClentAppUnit could not open the app, so it is skipped.
            MenuTabItem item = createItem(context, appEnum, styleEnum);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 一个应用的标签，应用信息取自 appEnum.mAppInfo
     */
    public MenuTabItem getMenuTabItem(Context context, ApplicationAllEnum appEnum, CallBackButtom callBack) {
        // Takes the style from the saved current page. appEnum.mAppInfo must already be set, since
        // createItem reads every field of it.
        return createItem(context, appEnum, HomePageStyleEnum.getCodeHomePageStyle(PreferenceUtils.getCurrentPage()));
    }

    private MenuTabItem createItem(Context context, ApplicationAllEnum appEnum, HomePageStyleEnum styleEnum) {
        AppInfo appInfo = appEnum.mAppInfo;
        Intent intent;
        Map<String, Object> map = new HashMap<>();
        // These extras reach only the ZY and default intents; the GT and GZQ intents carry none.
        // app_id is turned into a string by concatenation, so 12 becomes "12".
        map.put("extra_datas", "ClientTabActivity");
        map.put("addressFragmentType", "home");
        map.put("app_id", appInfo.getApp_id() + "");
        map.put("appCode", appInfo.getApp_code());
        map.put("appName", appInfo.getApp_name());
        map.put("appShortName", appInfo.getApp_shortname());
        switch (appEnum) {
            case ZY:
                // The WGFG style gets the grid home page; every other style, null included, gets
                // the portal page.
                intent = HTActivityUnit.getSwitchActivity(context, styleEnum == HomePageStyleEnum.WGFG
                        ? HomeGridListSysle.class : PortalHomeFragmentActivity.class, map);
                break;
            case GT:
                intent = new Intent(context, MXChatActivity.class);
                break;
            case GZQ:
                intent = new Intent(context, MXCircleActivity.class);
                break;
            default:
                try {
                    intent = ClentAppUnit.getInstance(context).setContext(context).getActivity(appEnum, map);
                } catch (NotApplicationException e) {
                    // An app that cannot be opened yields null, which getStyleEnum drops.
                    return null;
                }
        }
        // Takes the icon set for this app from ButtomColorFactory. A missing entry falls back to
        // pictures_no for all three styles; its null style makes getColor pick the general
        // drawable.
        LeftBar leftBar = ButtomColorFactory.getInstance(context).getButtomColor().get(appEnum);
        if (leftBar == null) {
            leftBar = new LeftBar(null, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no);
        }
        return new MenuTabItem(context, appEnum, appInfo, leftBar, intent);
    }
}
