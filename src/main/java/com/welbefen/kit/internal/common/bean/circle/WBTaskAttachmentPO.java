/*
 * Holds a task module attached to a message, including its checklist items, and derives summary
 * values from those items. The checklist can be set from a fastjson array, converted through
 * collectionConvert, or from a ready list. getDirector and getCompletedCount walk that list on
 * each call and return null or 0 when no list is set.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.ArrayList;
import java.util.HashSet;

public class WBTaskAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = -1648333596274551202L;

    private int id;
    private int mini_app_id;
    private boolean can_modify;
    private int group_id;
    private int network_id;
    /**
     * The value is stored as an int, and isFinished treats only 1 as finished, so 0, 2 or -1 all
     * read as not finished.
     */
    private int finished;
    private String due_date;
    private String title;
    private String created_at;
    private String updated_at;
    private String status;
    private int created_by_id;
    private int thread_id;
    private String api_url;
    private ArrayList<WBTaskItemPO> check_items;
    /**
     * Only getDirector fills this cache, rebuilding it on every call, and there is no setter.
     */
    private HashSet<String> director;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMini_app_id() {
        return mini_app_id;
    }

    public void setMini_app_id(int mini_app_id) {
        this.mini_app_id = mini_app_id;
    }

    public boolean isCan_modify() {
        return can_modify;
    }

    public void setCan_modify(boolean can_modify) {
        this.can_modify = can_modify;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public boolean isFinished() {
        return finished == 1 ? true : false;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCreated_by_id() {
        return created_by_id;
    }

    public void setCreated_by_id(int created_by_id) {
        this.created_by_id = created_by_id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public ArrayList<WBTaskItemPO> getCheck_items() {
        return check_items;
    }

    /**
     * A JSONArray is converted into WBTaskItemPO objects, and an ArrayList is stored as is without
     * checking its elements. Null or any other type leaves the previous list in place.
     */
    public void setCheck_items(Object check_items) {
        if (check_items != null && check_items instanceof JSONArray) {
            this.check_items = (ArrayList<WBTaskItemPO>) new WBTaskItemPO()
                    .collectionConvert(check_items, WBTaskItemPO.class);
        } else if (check_items != null && check_items instanceof ArrayList<?>) {
            this.check_items = (ArrayList<WBTaskItemPO>) check_items;
        }
    }

    /**
     * 去掉重复的负责人 返回任务参与者的集合
     */
    public HashSet<String> getDirector() {
        // With no checklist set this returns null, not an empty set, so callers must check for it.
        if (this.check_items == null)
            return null;
        director = new HashSet<String>();
        for (WBTaskItemPO item : this.check_items) {
            String assigneeId = item.getAssignee_id();
            String completerId = item.getCompleter_id();
            // Both ids go into the same set, so duplicates collapse and a missing id adds a null
            // entry. Example: items (assignee a, completer b) and (a, null) give {a, b, null}.
            director.add(assigneeId);
            director.add(completerId);
        }
        return director;
    }

    /**
     * The list is walked on each call and only checked items are counted. No list gives 0, and 5
     * items with 2 checked give 2.
     */
    public int getCompletedCount() {
        if (this.check_items == null) {
            return 0;
        }
        int completedCount = 0;
        for (WBTaskItemPO taskItem : this.check_items) {
            if (taskItem.isChecked()) {
                completedCount++;
            }
        }
        return completedCount;
    }
}
