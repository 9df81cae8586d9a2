/*
 * Holds one document of the workflow list, made serializable so it can be passed between screens.
 * The public fields are set directly by whoever fills it and read through the getters. Only check
 * is private and changed through setCheck.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * 流程待办/已办列表中的一条公文；check 为批量处理时是否勾选，只在本地使用
 */
public class Doc implements Serializable {
    public String docId;
    public String flowId;
    public String systemCode;
    public String docTitle;
    public String sendDate;
    public String flowName;
    public String iconUrl;
    public String sendFrom;
    public String todoFlag;
    public String efs1;
    /**
     * Defaults to false for each new Doc. It is the only field with a setter, and it is serialized
     * along with the others.
     */
    private boolean check;

    public String getDocId() {
        return docId;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getFlowName() {
        return flowName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSendFrom() {
        return sendFrom;
    }

    public String getTodoFlag() {
        return todoFlag;
    }

    public String getEfs1() {
        return efs1;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
