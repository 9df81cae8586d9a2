/*
 * Describes one app category: its ids, name, display order, network id and the apps it contains.
 * All values are plain fields with accessors, and no ordering is applied here.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.List;

public class AppCategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int oid, alongside the text categoryAppId; the two are separate values.
     */
    private int oid;
    private String categoryAppId;
    private String categoryName;
    /**
     * An int that only records the order; sorting by it is left to the caller.
     */
    private int disPlayOrder;
    private int netWorkId;
    /**
     * The apps in this category, held as given and null until it is set.
     */
    private List<AppInfo> childApps;

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getCategoryAppId() {
        return categoryAppId;
    }

    public void setCategoryAppId(String categoryAppId) {
        this.categoryAppId = categoryAppId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getDisPlayOrder() {
        return disPlayOrder;
    }

    public void setDisPlayOrder(int disPlayOrder) {
        this.disPlayOrder = disPlayOrder;
    }

    public int getNetWorkId() {
        return netWorkId;
    }

    public void setNetWorkId(int netWorkId) {
        this.netWorkId = netWorkId;
    }

    public List<AppInfo> getChildApps() {
        return childApps;
    }

    public void setChildApps(List<AppInfo> childApps) {
        this.childApps = childApps;
    }

}
