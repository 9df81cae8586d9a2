/*
 * Mutable description of one listing request: a query mode, the parent folder id, a group flag, a
 * user id, a title and a search condition.
 */
package com.welbefen.kit.internal.pan.object;

public class PanQueryDetail {
    /**
     * The four mode values are plain ints with no range check in the setter, so any int can be
     * stored.
     */
    public static final int QUERY_MODEL_BACK = 20001;
    public static final int QUERY_MODEL_FORWARD = 20002;
    public static final int QUERY_MODEL_SEARCH = 20003;
    public static final int QUERY_MODEL_PATH = 20004;

    private int queryModel;
    private String title;
    private String condition;
    private long parent_id;
    private boolean isGroup;
    private int currentUserId;

    /**
     * A new request is in forward mode until setQueryModel changes it, while the id fields start
     * at 0 and the strings at null.
     */
    public PanQueryDetail() {
        queryModel = QUERY_MODEL_FORWARD;
    }

    public void setQueryModel(int queryModel) {
        this.queryModel = queryModel;
    }

    public int getQueryModel() {
        return queryModel;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
