/*
 * Serializable holder for a directory user, with the same basic profile fields as MXCurrentUser
 * but without account, network or domain data. Being Serializable, it can go into a Bundle or an
 * Intent extra as is. It declares no serialVersionUID, so one is computed from the class shape.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A directory user handed to an API caller (picked or looked up).
 */
public class MXUser implements Serializable {

    private int id;

    private String name;

    private String loginName;

    private String email;

    private String avatarUrl;

    /**
     * dept_id is an int while dept_code and dept_name are Strings; nothing checks that they
     * describe the same department.
     */
    private int dept_id;

    private String dept_code;

    private String dept_name;

    /**
     * mobile is a free String, with no format check.
     */
    private String mobile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
