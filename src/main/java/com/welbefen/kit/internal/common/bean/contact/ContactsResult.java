/*
 * Bundles what the contact picker returns: the chosen people as WBPersonPO, the chosen
 * departments, and two StringBuffers holding user ids and department ids. All four fields stay
 * null until set.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.internal.common.bean.WBPersonPO;
import java.io.Serializable;
import java.util.List;

/**
 * What the contact picker returns ("result_for_choice").
 */
public class ContactsResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WBPersonPO> personResult;
    private List<ContactDepartment> departmentResult;
    /**
     * The buffers are handed out directly, so appends made through a getter change the buffer held
     * here; StringBuffer synchronizes each of its calls.
     */
    private StringBuffer useridSB;
    private StringBuffer deptidSB;

    public List<WBPersonPO> getPersonResult() {
        return personResult;
    }

    public void setPersonResult(List<WBPersonPO> personResult) {
        this.personResult = personResult;
    }

    public List<ContactDepartment> getDepartmentResult() {
        return departmentResult;
    }

    public void setDepartmentResult(List<ContactDepartment> departmentResult) {
        this.departmentResult = departmentResult;
    }

    public StringBuffer getUseridSB() {
        return useridSB;
    }

    public void setUseridSB(StringBuffer useridSB) {
        this.useridSB = useridSB;
    }

    public StringBuffer getDeptidSB() {
        return deptidSB;
    }

    public void setDeptidSB(StringBuffer deptidSB) {
        this.deptidSB = deptidSB;
    }

}
