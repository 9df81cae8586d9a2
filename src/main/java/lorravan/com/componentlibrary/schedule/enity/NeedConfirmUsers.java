/*
 * Holds only the display name of one pending participant, read-only.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * 待确认日程的参与人
 */
public class NeedConfirmUsers {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
