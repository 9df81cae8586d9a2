/*
 * Removes an app entry, located by group and child index.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

import lorravan.com.componentlibrary.entity.AppInfo;

/**
 * 移除应用接口回调
 */
public interface CallBackRemove {
    void callBackRemoveApp(AppInfo appInfo,int groupId,int childId);
}
