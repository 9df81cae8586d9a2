/*
 * Holds one user record, with a setter for every field and getters for the contact fields. Six
 * fields can be read back through methods (mobile, office and home phone, postal code, fax and
 * email); the rest are only written through setters. Every setter assigns its value as given, with
 * no trimming, null check or format check.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A user as the org_user table and the address-book templates name its fields ({org_name}…).
 */
public class OrgUser implements Serializable {

    /**
     * Stays 0 until setUser_id is called.
     */
    private long user_id;
    private String org_name;
    private String tree_name;
    private String user_name;
    /**
     * Kept as a short, so a caller that casts a larger int before calling setUser_type loses the
     * high bits.
     */
    private short user_type;
    private int admin_type;
    /**
     * Boxed, unlike admin_type, gender, head_type and display_order, so it stays null when never
     * set instead of defaulting to 0.
     */
    private Integer emi_type;
    private String user_nickname;
    private String user_pyname;
    private int display_order;
    private String mobile_phone;
    private String office_phone;
    private String pic_path;
    private String remark;
    private int gender;
    private String title;
    /**
     * Kept as text; no date parsing or checking is done here.
     */
    private String birthday;
    private String home_phone;
    private String office_address;
    private String postal_code;
    private int head_type;
    private String login_name;
    /**
     * These four org_user_org_ fields are separate from fax and office_phone; setting one set
     * leaves the other untouched.
     */
    private String org_user_org_fax;
    private String org_user_org_office_phone;
    private String org_user_org_org_title;
    private String org_user_org_user_titlename;
    private String fax;
    /**
     * The numbered fields efn1 to efs10 are all Strings, so whatever is filled into them is stored
     * as text without any parsing.
     */
    private String efn1;
    private String efn2;
    private String efn3;
    private String efi1;
    private String efi2;
    private String efi3;
    private String efi4;
    private String efi5;
    private String efd1;
    private String efd2;
    private String efs1;
    private String efs2;
    private String efs3;
    private String efs4;
    private String efs5;
    private String efs6;
    private String efs7;
    private String efs8;
    private String efs9;
    private String efs10;
    private String email;

    /**
     * Each setter overwrites the field directly, so a null passed in clears the earlier value.
     */
    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public void setTree_name(String tree_name) {
        this.tree_name = tree_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_type(short user_type) {
        this.user_type = user_type;
    }

    public void setAdmin_type(int admin_type) {
        this.admin_type = admin_type;
    }

    public void setEmi_type(Integer emi_type) {
        this.emi_type = emi_type;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public void setUser_pyname(String user_pyname) {
        this.user_pyname = user_pyname;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    /**
     * Returns the stored value as set, which may be null if setMobile_phone was never called.
     */
    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getOffice_phone() {
        return office_phone;
    }

    public void setOffice_phone(String office_phone) {
        this.office_phone = office_phone;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHome_phone() {
        return home_phone;
    }

    public void setHome_phone(String home_phone) {
        this.home_phone = home_phone;
    }

    public void setOffice_address(String office_address) {
        this.office_address = office_address;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setHead_type(int head_type) {
        this.head_type = head_type;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setOrg_user_org_fax(String org_user_org_fax) {
        this.org_user_org_fax = org_user_org_fax;
    }

    public void setOrg_user_org_office_phone(String org_user_org_office_phone) {
        this.org_user_org_office_phone = org_user_org_office_phone;
    }

    public void setOrg_user_org_org_title(String org_user_org_org_title) {
        this.org_user_org_org_title = org_user_org_org_title;
    }

    public void setOrg_user_org_user_titlename(String org_user_org_user_titlename) {
        this.org_user_org_user_titlename = org_user_org_user_titlename;
    }

    /**
     * Reads the plain fax field only, not org_user_org_fax.
     */
    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setEfn1(String efn1) {
        this.efn1 = efn1;
    }

    public void setEfn2(String efn2) {
        this.efn2 = efn2;
    }

    public void setEfn3(String efn3) {
        this.efn3 = efn3;
    }

    public void setEfi1(String efi1) {
        this.efi1 = efi1;
    }

    public void setEfi2(String efi2) {
        this.efi2 = efi2;
    }

    public void setEfi3(String efi3) {
        this.efi3 = efi3;
    }

    public void setEfi4(String efi4) {
        this.efi4 = efi4;
    }

    public void setEfi5(String efi5) {
        this.efi5 = efi5;
    }

    public void setEfd1(String efd1) {
        this.efd1 = efd1;
    }

    public void setEfd2(String efd2) {
        this.efd2 = efd2;
    }

    public void setEfs1(String efs1) {
        this.efs1 = efs1;
    }

    public void setEfs2(String efs2) {
        this.efs2 = efs2;
    }

    public void setEfs3(String efs3) {
        this.efs3 = efs3;
    }

    public void setEfs4(String efs4) {
        this.efs4 = efs4;
    }

    public void setEfs5(String efs5) {
        this.efs5 = efs5;
    }

    public void setEfs6(String efs6) {
        this.efs6 = efs6;
    }

    public void setEfs7(String efs7) {
        this.efs7 = efs7;
    }

    public void setEfs8(String efs8) {
        this.efs8 = efs8;
    }

    public void setEfs9(String efs9) {
        this.efs9 = efs9;
    }

    public void setEfs10(String efs10) {
        this.efs10 = efs10;
    }

    /**
     * Returns null until setEmail is called.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
