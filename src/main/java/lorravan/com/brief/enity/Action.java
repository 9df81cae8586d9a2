/*
 * Plain bean holding the name of one action that a list row offers.
 */
package lorravan.com.brief.enity;

/**
 * 简报列表行上可做的操作，actionName 如 "查看"、"填报"、"补报"
 */
public class Action {
    private String actionName;

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
    public String getActionName() {
        return actionName;
    }
}
