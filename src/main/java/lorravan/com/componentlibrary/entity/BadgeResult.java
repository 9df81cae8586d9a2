package lorravan.com.componentlibrary.entity;

/**
 * The badge count of one app.
 */
public class BadgeResult {

    public String appId;
    public String appBadge;

    public String getAppId() {
        return appId;
    }

    public String getAppBadge() {
        return appBadge;
    }
}
