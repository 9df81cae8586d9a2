/*
 * Represents a department row in the contact lists, with its id and code, short and full names,
 * and the id and code of its parent. The row kind is fixed at construction and has no setter.
 * getId and getParentDeptID expose dept_id and parent_dept_id under generic names.
 */
package com.welbefen.kit.internal.common.bean.contact;

/**
 * A department of the contact lists, parsed by ContactParser.
 */
public class ContactDepartment implements IContact {

    private ContactType contactType;
    private int dept_id;
    private String dept_code;
    private String short_name;
    private String full_name;
    private int parent_dept_id;
    private String parent_dept_code;

    public ContactType getContactType() {
        return contactType;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    /**
     * parent_dept_id has a setter but no getter of the same name; it is read through
     * getParentDeptID.
     */
    public void setParent_dept_id(int parent_dept_id) {
        this.parent_dept_id = parent_dept_id;
    }

    public String getParent_dept_code() {
        return parent_dept_code;
    }

    public void setParent_dept_code(String parent_dept_code) {
        this.parent_dept_code = parent_dept_code;
    }

    /**
     * The only constructor requires the type, so every department gets its ContactType here and
     * keeps it for its lifetime.
     */
    public ContactDepartment(ContactType contactType) {
        this.contactType = contactType;
    }

    /**
     * Returns the same value as getDept_id, since both read dept_id.
     */
    public int getId() {
        return dept_id;
    }

    public int getParentDeptID() {
        return parent_dept_id;
    }

}
