/*
 * Holds one check item of a task: its id and position number, content text, status, due date,
 * assignee and completer ids, completion time and a checked flag. Every value is stored as set.
 * The dates and the person ids are kept as strings and are neither parsed nor validated here.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A check item of a task, filled by collectionConvert.
 */
public class WBTaskItemPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * number is separate from id; nothing in this class keeps numbers unique or in order.
     */
    private int number;
    private String content;
    /**
     * status and checked are independent fields; setting one does not update the other, so code
     * that changes one must keep the two in step.
     */
    private String status;
    private String due_date;
    /**
     * The assignee and completer ids are Strings, while id is an int, so comparing them with int
     * ids needs a conversion.
     */
    private String assignee_id;
    private String completer_id;
    private String completed_at;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getAssignee_id() {
        return assignee_id;
    }

    public void setAssignee_id(String assignee_id) {
        this.assignee_id = assignee_id;
    }

    public String getCompleter_id() {
        return completer_id;
    }

    public void setCompleter_id(String completer_id) {
        this.completer_id = completer_id;
    }

    public String getCompleted_at() {
        return completed_at;
    }

    public void setCompleted_at(String completed_at) {
        this.completed_at = completed_at;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
