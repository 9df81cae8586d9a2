/*
 * Holds one participant's user id and display name, both read-only.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * 日程参与人
 */
public class ScheduleUsers {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
