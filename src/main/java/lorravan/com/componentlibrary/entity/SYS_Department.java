/*
 * Models one address-book department as a tree element: its own code, its parent's code and its
 * name, the departments under it, the people in it, and picker state. TreeHelper finds the id,
 * parent id and label through the annotations on three fields and turns the department into a
 * Node. It links sub-departments by matching parent code to code and adds each person in the
 * SYS_User list as a row under the department. Java serialization drops the transient check box
 * and node links, so they come back null.
 */
package lorravan.com.componentlibrary.entity;

import android.widget.CheckBox;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A department of the address book with its sub-departments and people, as the DAOs read it and
 * the tree pickers show it.
 */
public class SYS_Department implements Serializable {


    /**
     * TreeHelper reads the annotation, not the field name; a department is linked under this one
     * when its parentDepartment text equals this code.
     */
    @TreeNodeId
    private String departmentCode;
    /**
     * Marks the parent id for TreeHelper; a department whose parent code matches no department's
     * code gets no parent link from it.
     */
    @TreeNodePid
    private String parentDepartment;
    /**
     * Marks the text TreeHelper uses as this department's row label.
     */
    @TreeNodeLabel
    private String fullName;
    private String shortName;
    private String treeCode;
    private String suoxie;
    private String pinyin;
    private String organiseType;
    /**
     * A boxed Short, so it can stay null when no status was set.
     */
    private Short orgStatus;
    private String orgCode;
    private String telephone;
    private String fax;
    private String address;
    private String tree_level;
    private String thirdDepartmentId;
    private String createdBy;
    private String createdDate;
    private String modifiedBy;
    private String modifiedDate;
    /**
     * Public and written by setDisOrder; nothing in this class reads it.
     */
    public int DisOrder;
    /** Number of people in the department. */
    private int number;
    /** Number of them chosen in a picker. */
    public int checkNumber;
    /**
     * Exposed by setIsCheck and getIsCheck; nothing here ties it to checkNumber or to the people's
     * own isCheck flags.
     */
    private boolean isCheck;
    /**
     * Starts as an empty list so it can be iterated without a null check, but
     * setSYS_DepartmentList can replace it with null. TreeHelper does not use this list; it builds
     * the tree from parent codes instead.
     */
    private List<SYS_Department> SYS_DepartmentList = new ArrayList<>();
    /**
     * Also starts empty; setSYS_User is the only place that keeps number in step with it.
     */
    private ArrayList<SYS_User> SYS_User = new ArrayList<>();
    /** The check box now showing this department, if any. */
    public transient CheckBox mCheckBox;
    /** The tree node of this department, if any. */
    public transient Node node;

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public String getParentDepartment() {
        return parentDepartment;
    }

    public void setParentDepartment(String parentDepartment) {
        this.parentDepartment = parentDepartment;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getTreeCode() {
        return treeCode;
    }

    public void setTreeCode(String treeCode) {
        this.treeCode = treeCode;
    }

    public String getSuoxie() {
        return suoxie;
    }

    public void setSuoxie(String suoxie) {
        this.suoxie = suoxie;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setOrganiseType(String organiseType) {
        this.organiseType = organiseType;
    }

    public void setOrgStatus(Short orgStatus) {
        this.orgStatus = orgStatus;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTree_level(String tree_level) {
        this.tree_level = tree_level;
    }

    public void setThirdDepartmentId(String thirdDepartmentId) {
        this.thirdDepartmentId = thirdDepartmentId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setDisOrder(int disOrder) {
        DisOrder = disOrder;
    }

    public int getNumber() {
        return number;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public List<SYS_Department> getSYS_DepartmentList() {
        return SYS_DepartmentList;
    }

    /**
     * Stores the given list reference as is, without copying it.
     */
    public void setSYS_DepartmentList(List<SYS_Department> SYS_DepartmentList) {
        this.SYS_DepartmentList = SYS_DepartmentList;
    }

    /**
     * Returns the live list; changes made through it do not update number, and TreeHelper adds a
     * row for each person it holds when the tree is built.
     */
    public ArrayList<SYS_User> getSYS_User() {
        return SYS_User;
    }

    /** Sets the people of the department; their count becomes its number. */
    public void setSYS_User(ArrayList<SYS_User> SYS_User) {
        this.SYS_User = SYS_User;
        // Example: a list of 3 users gives number 3, and null gives 0. The null itself is stored,
        // so getSYS_User then returns null and TreeHelper skips this department's people.
        number = SYS_User == null ? 0 : SYS_User.size();
    }
}
