/*
 * Holds one sub-task row for display: its own id, a done flag, the item text, the responsible
 * person and the completion date. It is a plain data holder with no logic, where every setter
 * simply stores its argument and the completion date stays as text with no parsing.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;

public class WBNewTaskItemPO extends AbstractPO {

    private static final long serialVersionUID = 7626655245749441470L;
    /**
     * 自定义id
     */
    private int ID;
    /**
     * 是否完成
     */
    private boolean checked;
    /**
     * 子任务内容
     */
    private String taskItemContent;
    /**
     * 负责人信息
     */
    private WBPersonPO person;
    /**
     * 完成日期字符串
     */
    private String completeDate;

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTaskItemContent() {
        return taskItemContent;
    }

    public void setTaskItemContent(String taskItemContent) {
        this.taskItemContent = taskItemContent;
    }

    public WBPersonPO getPerson() {
        return person;
    }

    public void setPerson(WBPersonPO person) {
        this.person = person;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }
}
