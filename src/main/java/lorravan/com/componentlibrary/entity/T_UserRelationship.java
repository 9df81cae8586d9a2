/*
 * Links the user to one contact by two ids and may carry the contact's SYS_User; identity depends
 * only on the contact id.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A person that the user keeps as a contact (table t_user_relationship).
 */
public class T_UserRelationship implements Serializable {

    private String userId;
    private String cUserId;
    private SYS_User mSYS_User;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCUserId(String cUserId) {
        this.cUserId = cUserId;
    }

    public SYS_User getmSYS_User() {
        return mSYS_User;
    }

    public void setmSYS_User(SYS_User mSYS_User) {
        this.mSYS_User = mSYS_User;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof T_UserRelationship)) return false;
        // Only cUserId counts. The same contact kept by two different users compares equal, userId
        // and mSYS_User are ignored, and two null contact ids are equal.
        String other = ((T_UserRelationship) o).cUserId;
        return cUserId == null ? other == null : cUserId.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals, so a HashSet keeps one entry per contact id; a null id hashes to 0.
        return cUserId == null ? 0 : cUserId.hashCode();
    }
}
