/*
 * Holds one person who can be picked to read or handle a document: user id, display name, login
 * name and a further user id, each with a getter and setter. It is Serializable, so lists of
 * choices can be written out and restored whole.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A person who can be chosen to read or handle a document (also table author_info).
 */
public class AuthorInfo implements Serializable {

    /**
     * equals is not overridden, so two objects with the same userId are still different entries in
     * lists and sets.
     */
    private String userId;
    private String userName;
    private String loginName;
    private String thridThirdUserId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getThridThirdUserId() {
        return thridThirdUserId;
    }

    public void setThridThirdUserId(String thridThirdUserId) {
        this.thridThirdUserId = thridThirdUserId;
    }
}
