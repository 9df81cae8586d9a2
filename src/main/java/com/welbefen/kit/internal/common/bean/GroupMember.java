/*
 * Groups two flags, admin and freeLeave, with a list of IContact entries, each behind a plain
 * getter and setter.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.bean.contact.IContact;
import java.io.Serializable;
import java.util.List;

public class GroupMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean admin;
    private boolean freeLeave;
    /**
     * The setter stores the caller's list itself, not a copy, and the field is null until it is
     * set.
     */
    private List<IContact> memberData;

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isFreeLeave() {
        return freeLeave;
    }

    public void setFreeLeave(boolean freeLeave) {
        this.freeLeave = freeLeave;
    }

    public List<IContact> getMemberData() {
        return memberData;
    }

    public void setMemberData(List<IContact> memberData) {
        this.memberData = memberData;
    }

}
