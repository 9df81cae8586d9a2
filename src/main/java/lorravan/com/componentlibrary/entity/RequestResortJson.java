package lorravan.com.componentlibrary.entity;

/**
 * The app-centre order sent to the server: one app and its place.
 */
public class RequestResortJson {

    private long portalId;
    private long appId;
    private int displayOrder;
    private long userId;

    public void setPortalId(long portalId) {
        this.portalId = portalId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
