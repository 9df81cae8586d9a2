/*
 * Describes where one app should sit in a portal's app centre: the portal, the app, its display
 * order and the acting user, with the app's AppInfo attached. The public fields and their
 * getter/setter pairs reach the same values. Java serialization includes appInfo, so writing this
 * object fails unless the attached AppInfo, when set, is itself Serializable.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A new place of an app in the app centre of a portal.
 */
public class RequestResort implements Serializable {

    public long portalId;
    public long appId;
    public int displayOrder;
    public long userId;
    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public long getPortalId() {
        return portalId;
    }

    public void setPortalId(long portalId) {
        this.portalId = portalId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
