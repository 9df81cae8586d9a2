/*
 * Represents one address-book person: contact details, organisation names, type flags, a set of
 * numbered fields, an optional TD_User card-template field, and picker state. TreeHelper reads
 * getUserId, getFullName and getIsCheck to turn each person of a department into a child row,
 * numbered 1 when checked and -1 otherwise. Most fields have only getters, so nothing in the class
 * writes them. The check box, tree node and bitmap are transient, so Java serialization skips them
 * and a deserialized copy has them null.
 */
package lorravan.com.componentlibrary.entity;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import java.io.Serializable;

/**
 * A person of the address book (org user joined with the department tree), as the DAOs read it
 * and the pickers check it.
 */
public class SYS_User implements Serializable {

    /**
     * These five fields are public. Of them, only UserId, FullName, login_name and home_phone have
     * accessors; TreeHelper uses UserId as a person's row id and FullName as the row label.
     */
    public String UserId;
    public String FullName;
    public String login_name;
    public String home_phone;
    public String nameJan;
    private String suoxie;
    private String header;
    private String mobile;
    private String telephone;
    private String office;
    private String email;
    private String fax;
    private String title;
    private String remark;
    private String birthday;
    /**
     * An int, so a gender that was never set reads as 0.
     */
    private int gender;
    private String photosurl;
    private String org_name;
    private String tree_name;
    private String group_corp_id;
    private String office_address;
    private String postal_code;
    private String org_user_org_fax;
    private String org_user_org_office_phone;
    private String org_user_org_org_title;
    private String org_user_org_user_titlename;
    private String userNickname;
    private int userType;
    private int adminType;
    /**
     * Boxed, so getEmiType can return null; unboxing that into an int throws a
     * NullPointerException.
     */
    private Integer emiType;
    private int headType;
    private int display_order;
    private int color;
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
    /**
     * TD_User is Serializable, so this link is written along with the user, unlike the transient
     * fields further down.
     */
    private TD_User mTD_User;
    /**
     * Returned by isSoso; nothing in the class sets it.
     */
    private boolean soso;

    public String getSuoxie() {
        return suoxie;
    }

    public String getHeader() {
        return header;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Among the detail fields, only mobile, office, email, fax, postal_code, home_phone and color
     * have setters.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public String getPhotosurl() {
        return photosurl;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getTree_name() {
        return tree_name;
    }

    public String getGroup_corp_id() {
        return group_corp_id;
    }

    public String getOffice_address() {
        return office_address;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getOrg_user_org_fax() {
        return org_user_org_fax;
    }

    public String getOrg_user_org_office_phone() {
        return org_user_org_office_phone;
    }

    public String getOrg_user_org_org_title() {
        return org_user_org_org_title;
    }

    public String getOrg_user_org_user_titlename() {
        return org_user_org_user_titlename;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public int getUserType() {
        return userType;
    }

    public int getAdminType() {
        return adminType;
    }

    public Integer getEmiType() {
        return emiType;
    }

    public int getHeadType() {
        return headType;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The efn, efi, efd and efs fields are all strings with getters only; nothing in the class
     * sets them.
     */
    public String getEfn1() {
        return efn1;
    }

    public String getEfn2() {
        return efn2;
    }

    public String getEfn3() {
        return efn3;
    }

    public String getEfi1() {
        return efi1;
    }

    public String getEfi2() {
        return efi2;
    }

    public String getEfi3() {
        return efi3;
    }

    public String getEfi4() {
        return efi4;
    }

    public String getEfi5() {
        return efi5;
    }

    public String getEfd1() {
        return efd1;
    }

    public String getEfd2() {
        return efd2;
    }

    public String getEfs1() {
        return efs1;
    }

    public String getEfs2() {
        return efs2;
    }

    public String getEfs3() {
        return efs3;
    }

    public String getEfs4() {
        return efs4;
    }

    public String getEfs5() {
        return efs5;
    }

    public String getEfs6() {
        return efs6;
    }

    public String getEfs7() {
        return efs7;
    }

    public String getEfs8() {
        return efs8;
    }

    public String getEfs9() {
        return efs9;
    }

    public String getEfs10() {
        return efs10;
    }

    /**
     * Returns the attached card-template field, or null when none is present; the class has no
     * setter for it.
     */
    public TD_User getmTD_User() {
        return mTD_User;
    }

    /** Whether the user is chosen in a picker. */
    private boolean isCheck;
    /** The check box now showing this user, if any. */
    public transient CheckBox mCheckBox;
    /** The tree node of this user in the department tree, if any. */
    public transient Node node;
    /**
     * Set only through setBitmap and has no getter here. Bitmap is not Serializable, and marking
     * the field transient keeps it out of the written user.
     */
    private transient Bitmap bitmap;

    public String getUserId() {
        return UserId;
    }

    public String getFullName() {
        return FullName;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getHome_phone() {
        return home_phone;
    }

    public void setHome_phone(String home_phone) {
        this.home_phone = home_phone;
    }

    public boolean isSoso() {
        return soso;
    }

    /**
     * TreeHelper reads this when it builds rows: true gives the person's node number 1, and false
     * gives -1.
     */
    public boolean getIsCheck() {
        return isCheck;
    }

    /**
     * Changes only the flag; an attached mCheckBox keeps whatever state it shows.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Stores the box only; it does not check or uncheck it to match isCheck.
     */
    public void setmCheckBox(CheckBox mCheckBox) {
        this.mCheckBox = mCheckBox;
    }

    /**
     * Keeps only the reference, which is lost when the user is serialized.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
