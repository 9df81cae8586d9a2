/*
 * Plain holder for one circle group's id, name, type and two flags. Unset flags read false and
 * unset strings read null.
 */
package com.welbefen.kit.api.bean;

/**
 * The circle group being shown, handed to the host's group-change listener.
 */
public class MXCircleGroup {

    private int groupId;

    private String name;

    /**
     * type is a free String; no set of allowed values is checked here.
     */
    private String type;

    private boolean main;

    private boolean isUnLimitPost;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    /**
     * The getter is named isIsUnLimitPost because the field name starts with "is". JavaBeans
     * introspection therefore sees a boolean property called isUnLimitPost, matching
     * setIsUnLimitPost.
     */
    public boolean isIsUnLimitPost() {
        return isUnLimitPost;
    }

    public void setIsUnLimitPost(boolean isUnLimitPost) {
        this.isUnLimitPost = isUnLimitPost;
    }
}
