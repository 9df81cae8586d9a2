/*
 * Holds only the display name of one participant, read-only.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * 已确认(或已退出)日程的参与人
 */
public class ConfirmUsers {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
