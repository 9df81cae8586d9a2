/*
 * Besides plain accessors, this class turns a stored avatar path into a full address by putting
 * the configured server host in front of relative paths. getAvatar_urlForDB returns the raw stored
 * value for saving. merge copies non-empty values from a second instance into this one by
 * reflecting over the fields declared here.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.MXKit;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * A person's full details, filled by mapToBean from the person reply and its "user_info" part.
 */
public class WBPersonExtension extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String avatar_url;
    private String pinyin;
    private String short_pinyin;
    private String login_name;
    private String email;
    private String email_exts;
    private String call_phones;
    private String cellvoice1;
    private String preferred_mobile;
    private String workvoice;
    private String department;
    private String title;
    private String nickname;
    private int permission;
    private int role_code;
    private boolean actived;
    private boolean enable_actions;
    /**
     * A list of items kept as is; merge replaces the whole list whenever the other one is
     * non-null, even if that list is empty.
     */
    private List<UserDetailShow> userShow;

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

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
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

    public String getCall_phones() {
        return call_phones;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    public String getCellvoice1() {
        return cellvoice1;
    }

    public void setCellvoice1(String cellvoice1) {
        this.cellvoice1 = cellvoice1;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public String getWorkvoice() {
        return workvoice;
    }

    public void setWorkvoice(String workvoice) {
        this.workvoice = workvoice;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public boolean isEnable_actions() {
        return enable_actions;
    }

    public void setEnable_actions(boolean enable_actions) {
        this.enable_actions = enable_actions;
    }

    public List<UserDetailShow> getUserShow() {
        return userShow;
    }

    public void setUserShow(List<UserDetailShow> userShow) {
        this.userShow = userShow;
    }

    /**
     * A relative path gets the server host, as WBPersonPO.getAvatar_url does.
     */
    public String getAvatar_url() {
        // Null, the empty string and anything starting with "http" (which also covers "https") are
        // returned unchanged, so the host is added only to relative paths.
        if (avatar_url == null || "".equals(avatar_url) || avatar_url.startsWith("http")) {
            return avatar_url;
        }
        // The host is read from the kit configuration on every call, so a changed host applies to
        // later calls.
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        // With host H on Android, where File.separator is "/", "img/a.png" becomes H +
        // "/img/a.png", and "/img/a.png" also becomes H + "/img/a.png". A host that itself ends in
        // "/" would give a doubled slash in the first case.
        return avatar_url.startsWith(File.separator) ? host + avatar_url : host + File.separator + avatar_url;
    }

    /**
     * Returns the path as stored, without the host, so saving and reloading does not put the host
     * in front twice.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    /**
     * The full-size avatar: the avatar at its full address.
     */
    public String getLargeAvatar_url() {
        // No separate large address is kept, so this gives the same result as getAvatar_url.
        return getAvatar_url();
    }

    /**
     * Takes every value that the other extension carries (not null, 0 or false) over this one's.
     */
    public void merge(WBPersonExtension other) {
        if (other == null) {
            return;
        }
        // getDeclaredFields covers only the fields of this class, so fields inherited from
        // AbstractPO are never merged. Private fields can be read and written here without
        // setAccessible, because the reflective call is made from the class that declares them.
        for (Field field : WBPersonExtension.class.getDeclaredFields()) {
            // Skips serialVersionUID, which is static and final, so writing to it is never
            // attempted.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(other);
                // A value counts as empty when it is null, Boolean false, or a Number whose
                // intValue is 0. So other.permission = 0 keeps this permission, other.actived =
                // true sets it, and merge can never turn a true flag back to false. Empty strings
                // are not null, so they are copied over.
                boolean empty = value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).intValue() == 0);
                if (!empty) {
                    field.set(this, value);
                }
            } catch (IllegalAccessException e) {
                // A failure on one field is printed and the loop goes on to the next field, so
                // merge never throws for it.
                e.printStackTrace();
            }
        }
    }

}
