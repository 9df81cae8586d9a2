/*
 * Holds one user's profile, permission flags and linked third-party accounts, with one plain
 * getter and setter per field and no validation. Unset fields keep Java defaults: null for strings
 * and thirdApps, 0 for ints, false for booleans, so a missing value cannot be told apart from a
 * real 0 or false. Boolean accessors use the get prefix rather than is, and thirdApps is stored
 * and returned by reference, not copied.
 */
package lorravan.com.qike.enity;

import java.util.List;

public class QKUser {

    /**
     * uid and unionid are separate strings; nothing here links one to the other or checks that
     * either is set.
     */
    private String uid;
    private String unionid;
    private String name;
    private boolean passwordSet;
    /**
     * A raw int with no meaning defined in this class; an unset user also reports 0.
     */
    private int status;
    private boolean active;
    private boolean auth;
    private boolean enable;
    private boolean system;
    private String domain;
    /**
     * gender, age and mainDepartment are plain ints with no range checks, so any value, including
     * negatives, is accepted.
     */
    private int gender;
    private int age;
    private int mainDepartment;
    private String company;
    private String avatar;
    /**
     * Kept as text and never parsed here, so its format is whatever the setter received.
     */
    private String registerTime;
    private String mobile;
    /**
     * Each entry is a QKThirdAppUser. The list is null until set, and a caller that changes the
     * returned list changes this user's data.
     */
    private List<QKThirdAppUser> thirdApps;
    /**
     * openScrm, openCall, scrmAdmin, chatPermit and onceChatPermit are independent flags; no
     * accessor enforces any relation between them.
     */
    private boolean openScrm;
    private boolean openCall;
    /**
     * roleId and productId are bare numbers; nothing here looks them up or validates them.
     */
    private int roleId;
    private boolean scrmAdmin;
    /**
     * corpId, domain and solutionCode are free-form strings stored as given.
     */
    private String corpId;
    private int productId;
    private boolean chatPermit;
    private boolean onceChatPermit;
    private String solutionCode;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public boolean getPasswordSet() {
        return passwordSet;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean getAuth() {
        return auth;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean getSystem() {
        return system;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setOpenScrm(boolean openScrm) {
        this.openScrm = openScrm;
    }

    public boolean getOpenScrm() {
        return openScrm;
    }

    public void setOpenCall(boolean openCall) {
        this.openCall = openCall;
    }

    public boolean getOpenCall() {
        return openCall;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setChatPermit(boolean chatPermit) {
        this.chatPermit = chatPermit;
    }

    public boolean getChatPermit() {
        return chatPermit;
    }

    public void setOnceChatPermit(boolean onceChatPermit) {
        this.onceChatPermit = onceChatPermit;
    }

    public boolean getOnceChatPermit() {
        return onceChatPermit;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMainDepartment(int mainDepartment) {
        this.mainDepartment = mainDepartment;
    }

    public int getMainDepartment() {
        return mainDepartment;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setScrmAdmin(boolean scrmAdmin) {
        this.scrmAdmin = scrmAdmin;
    }

    public boolean getScrmAdmin() {
        return scrmAdmin;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<QKThirdAppUser> getThirdApps() {
        return thirdApps;
    }

    /**
     * Stores the caller's list itself; later changes to that list show up through getThirdApps.
     */
    public void setThirdApps(List<QKThirdAppUser> thirdApps) {
        this.thirdApps = thirdApps;
    }

    public String getSolutionCode() {
        return solutionCode;
    }

    public void setSolutionCode(String solutionCode) {
        this.solutionCode = solutionCode;
    }
}
