package com.welbefen.kit.internal.common.bean.appstore;

/**
 * An app of the all-apps grid, with the category it is shown under.
 */
public class GroupApp extends AppInfo {

    private int categoryOid;
    private String categoryName;

    public int getCategoryOid() {
        return categoryOid;
    }

    public void setCategoryOid(int categoryOid) {
        this.categoryOid = categoryOid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

}
