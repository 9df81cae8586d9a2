/*
 * Represents one person in the contact lists: ids, name, account and role, avatar, pinyin
 * spellings, phone numbers, email, login, department, title, admin flag, permission and online
 * state. The ContactType is fixed by the constructor. Most accessors pass values through
 * unchanged. The exception is getAvatar_url, which turns a stored relative path into a full URL
 * using the configured server host, while getAvatar_urlForDB returns the stored value as is.
 * getParentDeptID reports the person's own dept_id, which places each person under their
 * department.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.MXKit;
import java.io.File;

/**
 * A person of the contact lists, parsed by ContactParser or read from the contact tables.
 */
public class ContactPeople implements IContact {

    private ContactType contactType;
    /**
     * id and person_id are separate fields, and getId returns id, not person_id.
     */
    private int id;
    private int person_id;
    private String person_name;
    private int account_id;
    private int role_code;
    private String avatar_url;
    /**
     * pinyin and short_pinyin are stored as given; nothing here computes them from person_name.
     */
    private String pinyin;
    private String short_pinyin;
    private String mobile_number;
    private String preferred_mobile;
    private String work_number;
    /**
     * call_phones and email_exts are single strings; any list format inside them is not parsed by
     * this class.
     */
    private String call_phones;
    private String email;
    private String email_exts;
    private String login_name;
    private int dept_id;
    private String dept_code;
    private String dept_name;
    private String title;
    private boolean admin;
    private int permission;
    /**
     * A String, not a boolean, so it holds whatever value the source supplies.
     */
    private String online;

    public ContactType getContactType() {
        return contactType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    /**
     * Stores the raw value, because getAvatar_url adds the host only when reading; a relative path
     * set here stays relative in the field.
     */
    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public String getWork_number() {
        return work_number;
    }

    public void setWork_number(String work_number) {
        this.work_number = work_number;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public void setEmail_exts(String email_exts) {
        this.email_exts = email_exts;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public ContactPeople(ContactType contactType) {
        this.contactType = contactType;
    }

    /**
     * A relative path gets the server host, as WBPersonPO.getAvatar_url does.
     */
    public String getAvatar_url() {
        // Null, empty and absolute values that start with "http" (which also covers "https") are
        // returned unchanged, with no host added.
        if (avatar_url == null || "".equals(avatar_url) || avatar_url.startsWith("http")) {
            return avatar_url;
        }
        // Reads the server host from the shared MXKit instance on every call, so a changed
        // configuration shows up on the next read.
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return avatar_url.startsWith(File.separator) ? host + avatar_url : host + File.separator + avatar_url;
    }

    /**
     * Returns the stored value without the host prefix, so what is written to the contact tables
     * keeps its original relative form.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    /**
     * The department the person is listed under.
     */
    public int getParentDeptID() {
        // Reuses dept_id, so a person is nested under their own department; ContactDepartment's
        // method of the same name returns its parent instead.
        return dept_id;
    }

}
