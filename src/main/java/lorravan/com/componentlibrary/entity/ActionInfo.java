package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One button of a document's action bar: its id (submit, readed, Share, create…) and label.
 */
public class ActionInfo implements Serializable {

    private String actionID;
    private String actionName;
    public String displayName;

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
