/*
 * Bundles the lists of an app listing: the apps, the categories, and the oids of added apps. Each
 * list is held as given and can be null until it is set.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import java.io.Serializable;
import java.util.List;

public class AllAppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AppInfo> allAppList;
    /**
     * Typed as a list of AppInfo rather than AppCategoryInfo, so category entries are held as
     * AppInfo objects.
     */
    private List<AppInfo> allCategoryList;
    /**
     * The oids are kept as strings, unlike the int oid of AppCategoryInfo.
     */
    private List<String> addAppOids;

    public List<AppInfo> getAllAppList() {
        return allAppList;
    }

    public void setAllAppList(List<AppInfo> allAppList) {
        this.allAppList = allAppList;
    }

    public List<AppInfo> getAllCategoryList() {
        return allCategoryList;
    }

    public void setAllCategoryList(List<AppInfo> allCategoryList) {
        this.allCategoryList = allCategoryList;
    }

    public List<String> getAddAppOids() {
        return addAppOids;
    }

    public void setAddAppOids(List<String> addAppOids) {
        this.addAppOids = addAppOids;
    }

}
