/*
 * Holds one action offered on a schedule detail: an id paired with a display name, both read-only.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * 日程详情可做的操作(share、edit、delete、confirm…)
 */
public class Actions {
    private String actionId;
    private String actionName;

    public String getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }
}
