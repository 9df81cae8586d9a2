/*
 * Plain holder for the logged-in user's identity, department, network and joined domains. Every
 * field is stored as set, with no checks and no link between fields. Unset ints read 0 and
 * references read null.
 */
package com.welbefen.kit.api.bean;

import java.util.List;

/**
 * The logged-in user as the public API shows it: account, current identity and its domains.
 */
public class MXCurrentUser {

    /**
     * id and accountId are separate ints; nothing here ties one to the other.
     */
    private int id;

    private int accountId;

    private String name;

    private String loginName;

    private String email;

    private String avatarUrl;

    /**
     * dept_id is an int while the other department fields are Strings, so an unset id reads 0
     * rather than null.
     */
    private int dept_id;

    private String dept_code;

    private String dept_name;

    private String dept_ref_id;

    private String mobile;

    /**
     * networkID, networkName and network_unique_name are set independently and are not checked
     * against each other.
     */
    private int networkID;

    private String networkName;

    private String network_unique_name;

    /**
     * The list is stored and returned by reference, so changes the caller makes to it show through
     * getDomains.
     */
    private List<MXDomain> domains;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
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

    public String getDept_ref_id() {
        return dept_ref_id;
    }

    public void setDept_ref_id(String dept_ref_id) {
        this.dept_ref_id = dept_ref_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getNetworkID() {
        return networkID;
    }

    public void setNetworkID(int networkID) {
        this.networkID = networkID;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    public void setNetwork_unique_name(String network_unique_name) {
        this.network_unique_name = network_unique_name;
    }

    public List<MXDomain> getDomains() {
        return domains;
    }

    public void setDomains(List<MXDomain> domains) {
        this.domains = domains;
    }
}
