/*
 * Holds one level of the contact browser: the id of the department shown, the rows listed under
 * it, whether all rows are selected and the department's full name.
 */
package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;
import java.util.List;

/**
 * One level of the contact browser: the department shown and its rows.
 */
public class ContactsPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int departID;
    /**
     * The list reference is stored as passed and returned as is, so changes made through getList
     * alter this level's rows. There is no setter to replace the list.
     */
    private List<IContact> list;
    /**
     * A stored flag that is not recomputed when the list changes.
     */
    private boolean allSelected;
    private String deptFullName;

    public int getDepartID() {
        return departID;
    }

    public List<IContact> getList() {
        return list;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public String getDeptFullName() {
        return deptFullName;
    }

    public void setDeptFullName(String deptFullName) {
        this.deptFullName = deptFullName;
    }

    public ContactsPO(int departID, List<IContact> list) {
        this.departID = departID;
        this.list = list;
    }

}
