/*
 * Shared selection state for a person picker, held in one lazily created instance: the current
 * department, a contact list, a flat user list (userListAll), tree nodes (allNode) and several
 * lists of checked users. setCheck keeps the checked state of the same person (matched by
 * getUserId) consistent between contactList and either allNode or userListAll. It reads the choose
 * way and tree/hierarchy mode from BookInit on every call. Each change updates both the SYS_User
 * isCheck flag and its mCheckBox widget when one is attached. Callers must install the lists
 * through the setters before calling setCheck.
 */
package lorravan.com.componentlibrary.base;

import android.content.Context;
import android.util.Log;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.entity.Node;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.T_UserRelationship;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication {
    public Context context;
    /**
     * Null until the first getApplication call, then the one instance shared by every caller.
     */
    public static BaseApplication app;

    private BaseApplication(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's Context is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static BaseApplication getApplication(Context context) {
        if (app == null)
            app = new BaseApplication(context);
        return app;
    }

    public void onCreate() {
    }


    public SYS_Department getSYS_Department_() {
        return SYS_Department_;
    }

    public void setSYS_Department_(SYS_Department SYS_Department_) {
        this.SYS_Department_ = SYS_Department_;
    }

    /**
     * Replaced by a new, empty SYS_Department on clear().
     */
    public SYS_Department SYS_Department_;

    /**
     * Despite its name and parameter, this stores the contact relationship list that
     * getContactList returns and setCheck walks, not an Android Context.
     */
    public void setContext(List<T_UserRelationship> context) {
        this.contactList = context;
    }

    public List<T_UserRelationship> getContactList() {
        return contactList;
    }

    /**
     * Null until setContext; every setCheck branch iterates it, so a null list throws and the call
     * ends in setCheck's catch block.
     */
    private List<T_UserRelationship> contactList;

    /**
     * Resets only the department and userList; contactList, allNode, userListAll and the
     * checked-user lists keep their contents.
     */
    public void clear() {
        SYS_Department_ = new SYS_Department();
        userList = new ArrayList<SYS_User>();
    }

    private ArrayList<SYS_User> userList;

    public ArrayList<SYS_User> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<SYS_User> userList) {
        this.userList = userList;
    }

    /**
     * 根据选择方式和树/层级模式同步各列表中人员的选中状态
     *
     * @param index       1、2：同步选中状态，3：取消当前人员的选中
     * @param currentUser 当前操作的人员
     */
    public void setCheck(int index, SYS_User currentUser) {
        // Any exception, for example from a list that was never set or a checkbox without a tag,
        // is caught and printed here, so changes made before the failure stay in place.
        try {
            // Both modes are read fresh on each call and stored in the public fields, overwriting
            // earlier values.
            mChooseWay = BookInit.getInstance().getmChooseWay();
            mChooseTreeHierarchy = BookInit.getInstance().getmChooseTreeHierarchy();
            // True only for MORE_CHOOSE; only the HIERARCHY branch reads it, so TREE mode behaves
            // the same under both ways.
            Boolean checkAll = false;
            switch (mChooseWay) {
                case SINGLE_CHOOSE:
                    checkAll = false;
                    break;
                case MORE_CHOOSE:
                    checkAll = true;
                    break;
            }
            // TREE pairs allNode with contactList; HIERARCHY pairs userListAll with contactList.
            // An index other than 1, 2 or 3 changes nothing.
            switch (mChooseTreeHierarchy) {
                case TREE:
                    switch (index) {
                        case 1:
                            // Read before the reset loops, because if currentUser is one of the
                            // objects in allNode or contactList the loops below clear its flag.
                            boolean b = currentUser.getIsCheck();
                            // First pass clears every person node and sets every node's number to
                            // -1, followed by getCheckNumber, so only the current user can end up
                            // checked in tree mode.
                            for (Node mNode : allNode) {
                                if (mNode.isPeople) {
                                    if (mNode.getmSYS_User().mCheckBox != null)
                                        mNode.getmSYS_User().mCheckBox.setChecked(false);
                                    mNode.getmSYS_User().setIsCheck(false);
                                }
                                mNode.setNumber(-1);
                                mNode.getCheckNumber();
                            }
                            // Clear every contact as well, so a contact checked earlier does not
                            // stay checked.
                            for (T_UserRelationship t_userRelationship : contactList) {
                                SYS_User contactUser = t_userRelationship.getmSYS_User();
                                if (contactUser.mCheckBox != null)
                                    contactUser.mCheckBox.setChecked(false);
                                contactUser.setIsCheck(false);
                            }
                            // The break means only the first person node whose id matches
                            // currentUser gets the new state.
                            for (Node mNode : allNode) {
                                if (mNode.isPeople && mNode.getmSYS_User().getUserId().equals(currentUser.getUserId())) {
                                    // The widget is only set when the node's checkbox tag text
                                    // equals currentUser's; when the node has a checkbox,
                                    // currentUser.mCheckBox and both tags must be non-null or the
                                    // call ends in the catch block. The flag below is set
                                    // regardless.
                                    if (mNode.getmSYS_User().mCheckBox != null&&mNode.getmSYS_User().mCheckBox .getTag().toString().equals(currentUser.mCheckBox.getTag().toString()))
                                        mNode.getmSYS_User().mCheckBox.setChecked(b);
                                    mNode.getmSYS_User().setIsCheck(b);
                                    // Number becomes 1 when the person is checked, -1 otherwise;
                                    // for example b = true on user 7's node gives 1.
                                    mNode.setNumber(b ? 1 : -1);
                                    mNode.getCheckNumber();
                                    break;
                                }
                            }
                            // No break here: every contact entry with the matching id receives b.
                            for (T_UserRelationship t_userRelationship : contactList) {
                                if (!t_userRelationship.getmSYS_User().getUserId().equals(currentUser.getUserId())) continue;
                                SYS_User contactUser = t_userRelationship.getmSYS_User();
                                if (contactUser.mCheckBox != null&&contactUser.mCheckBox .getTag().toString().equals(currentUser.mCheckBox .getTag().toString())) contactUser.mCheckBox.setChecked(b);
                                contactUser.setIsCheck(b);
                            }
                            Log.d("THEE" , "1");
                            break;
                        // Runs exactly the same steps as case 1.
                        case 2:
                            b = currentUser.getIsCheck();
                            for (Node mNode : allNode) {
                                if (mNode.isPeople) {
                                    if (mNode.getmSYS_User().mCheckBox != null)
                                        mNode.getmSYS_User().mCheckBox.setChecked(false);
                                    mNode.getmSYS_User().setIsCheck(false);
                                }
                                mNode.setNumber(-1);
                                mNode.getCheckNumber();
                            }
                            for (T_UserRelationship t_userRelationship : contactList) {
                                SYS_User contactUser = t_userRelationship.getmSYS_User();
                                if (contactUser.mCheckBox != null)
                                    contactUser.mCheckBox.setChecked(false);
                                contactUser.setIsCheck(false);
                            }
                            for (Node mNode : allNode) {
                                if (mNode.isPeople && mNode.getmSYS_User().getUserId().equals(currentUser.getUserId())) {
                                    if (mNode.getmSYS_User().mCheckBox != null&&mNode.getmSYS_User().mCheckBox .getTag().toString().equals(currentUser.mCheckBox.getTag().toString()))
                                        mNode.getmSYS_User().mCheckBox.setChecked(b);
                                    mNode.getmSYS_User().setIsCheck(b);
                                    mNode.setNumber(b ? 1 : -1);
                                    mNode.getCheckNumber();
                                    break;
                                }
                            }
                            for (T_UserRelationship t_userRelationship : contactList) {
                                if (!t_userRelationship.getmSYS_User().getUserId().equals(currentUser.getUserId())) continue;
                                SYS_User contactUser = t_userRelationship.getmSYS_User();
                                if (contactUser.mCheckBox != null&&contactUser.mCheckBox .getTag().toString().equals(currentUser.mCheckBox .getTag().toString())) contactUser.mCheckBox.setChecked(b);
                                contactUser.setIsCheck(b);
                            }
                            Log.d("THEE" , "2");
                            break;
                        // Unchecks only where a node's user, a contact and currentUser all share
                        // one id; nodes without a user are skipped, and nothing else is cleared.
                        case 3:
                            for (Node mNode : allNode) {
                                for (T_UserRelationship t_userRelationship : contactList) {
                                    SYS_User contactUser = t_userRelationship.getmSYS_User();
                                    if (mNode.getmSYS_User() != null && contactUser.getUserId().equals(mNode.getmSYS_User().getUserId()) && currentUser.getUserId().equals(contactUser.getUserId())) {
                                        if (contactUser.mCheckBox != null) {
                                            contactUser.mCheckBox.setChecked(false);
                                        }
                                        contactUser.setIsCheck(false);
                                        if (mNode.getmSYS_User().mCheckBox != null)
                                            mNode.getmSYS_User().mCheckBox.setChecked(false);
                                        mNode.getmSYS_User().setIsCheck(false);
                                        Log.d("BaseApplication", "currentSYS_User.node");
                                        // The node number is updated only when currentUser has no
                                        // node; if currentUser is the contact or node user just
                                        // cleared, getIsCheck is false and the number becomes -1.
                                        if (currentUser.node == null) {
                                            Log.d("BaseApplication", "currentSYS_User.node == null");
                                            mNode.setNumber(currentUser.getIsCheck() ? 1 : -1);
                                            mNode.getCheckNumber();
                                        } else {
                                            Log.d("BaseApplication", "currentSYS_User.node != null");
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    break;
                case HIERARCHY:
                    switch (index) {
                        case 1:
                            // In multi-choose the contact list is the source: each userListAll
                            // entry copies the check state of the contact with the same id; for
                            // example a checked contact 7 makes list user 7 checked.
                            if (checkAll) {
                                for (SYS_User mSYS_User : userListAll) {
                                    for (T_UserRelationship t_userRelationship : contactList) {
                                        SYS_User sys_user = t_userRelationship.getmSYS_User();
                                        if (sys_user.getUserId().equals(mSYS_User.getUserId())) {
                                            if (mSYS_User.mCheckBox != null)
                                                mSYS_User.mCheckBox.setChecked(sys_user.getIsCheck());
                                            mSYS_User.setIsCheck(sys_user.getIsCheck());
                                        }
                                    }
                                }
                            } else {
                                // Single-choose clears every list entry and contact, then gives b
                                // to those whose id matches currentUser, leaving at most that
                                // person checked. b is read first for the same reason as in TREE
                                // mode.
                                boolean b = currentUser.getIsCheck();
                                for (SYS_User mSYS_User : userListAll) {
                                    if (mSYS_User.mCheckBox != null)
                                        mSYS_User.mCheckBox.setChecked(false);
                                    mSYS_User.setIsCheck(false);
                                    if (mSYS_User.getUserId().equals(currentUser.getUserId())) {
                                        if (mSYS_User.mCheckBox != null)
                                            mSYS_User.mCheckBox.setChecked(b);
                                        mSYS_User.setIsCheck(b);
                                    }
                                }
                                for (T_UserRelationship t_userRelationship : contactList) {
                                    SYS_User sys_user = t_userRelationship.getmSYS_User();
                                    if (sys_user.mCheckBox != null)
                                        sys_user.mCheckBox.setChecked(false);
                                    sys_user.setIsCheck(false);
                                    if (sys_user.getUserId().equals(currentUser.getUserId())) {
                                        if (sys_user.mCheckBox != null)
                                            sys_user.mCheckBox.setChecked(b);
                                        sys_user.setIsCheck(b);
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Reverse of case 1: in multi-choose each matching contact copies its
                            // state from userListAll, so an unchecked list user 7 unchecks contact
                            // 7.
                            if (checkAll) {
                                for (SYS_User mSYS_User : userListAll) {
                                    for (T_UserRelationship t_userRelationship : contactList) {
                                        SYS_User sys_user = t_userRelationship.getmSYS_User();
                                        if (sys_user.getUserId().equals(mSYS_User.getUserId())) {
                                            if (sys_user.mCheckBox != null)
                                                sys_user.mCheckBox.setChecked(mSYS_User.getIsCheck());
                                            sys_user.setIsCheck(mSYS_User.getIsCheck());
                                        }
                                    }
                                }
                            } else {
                                boolean b = currentUser.getIsCheck();
                                for (SYS_User mSYS_User : userListAll) {
                                    if (mSYS_User.mCheckBox != null)
                                        mSYS_User.mCheckBox.setChecked(false);
                                    mSYS_User.setIsCheck(false);
                                    if (mSYS_User.getUserId().equals(currentUser.getUserId())) {
                                        if (mSYS_User.mCheckBox != null)
                                            mSYS_User.mCheckBox.setChecked(b);
                                        mSYS_User.setIsCheck(b);
                                    }
                                }
                                for (T_UserRelationship t_userRelationship : contactList) {
                                    SYS_User sys_user = t_userRelationship.getmSYS_User();
                                    if (sys_user.mCheckBox != null)
                                        sys_user.mCheckBox.setChecked(false);
                                    sys_user.setIsCheck(false);
                                    if (sys_user.getUserId().equals(currentUser.getUserId())) {
                                        if (sys_user.mCheckBox != null)
                                            sys_user.mCheckBox.setChecked(b);
                                        sys_user.setIsCheck(b);
                                    }
                                }
                            }
                            break;
                        // Unchecks the current user on both sides, but only for ids present in
                        // both userListAll and contactList; hierarchy mode has no node numbers to
                        // update.
                        case 3:
                            for (SYS_User mSYS_User : userListAll) {
                                for (T_UserRelationship t_userRelationship : contactList) {
                                    SYS_User sys_user = t_userRelationship.getmSYS_User();
                                    if (sys_user.getUserId().equals(mSYS_User.getUserId()) && currentUser.getUserId().equals(sys_user.getUserId())) {
                                        if (sys_user.mCheckBox != null)
                                            sys_user.mCheckBox.setChecked(false);
                                        sys_user.setIsCheck(false);
                                        if (mSYS_User.mCheckBox != null)
                                            mSYS_User.mCheckBox.setChecked(false);
                                        mSYS_User.setIsCheck(false);
                                    }
                                }
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List walked by the HIERARCHY branch of setCheck; must be set before that mode is used.
     */
    public void setUserListAll(List<SYS_User> userListAll) {
        this.userListAll = userListAll;
    }

    public List<SYS_User> userListAll;
    /**
     * Node list walked by the TREE branch of setCheck; must be set before that mode is used.
     */
    public void setAllNode(List<Node> allNode) {
        this.allNode = allNode;
    }
    public List<Node> allNode;
    /**
     * Both fields are overwritten at the start of every setCheck call.
     */
    public ChooseWay mChooseWay;
    public ChooseTreeHierarchy mChooseTreeHierarchy;

    public ArrayList<SYS_User> getCheckUserCengji() {
        return checkUserCengji;
    }

    public void setCheckUserCengji(ArrayList<SYS_User> checkUserCengji) {
        this.checkUserCengji = checkUserCengji;
    }

    /**
     * Plain holder; apart from its getter and setter nothing in this class reads it.
     */
    public  ArrayList<SYS_User> checkUserCengji;

    public ArrayList<SYS_User> getCheckUserChangyong() {
        return checkUserChangyong;
    }

    public void setCheckUserChangyong(ArrayList<SYS_User> checkUserChangyong) {
        this.checkUserChangyong = checkUserChangyong;
    }

    /**
     * Plain holder; apart from its getter and setter nothing in this class reads it.
     */
    public  ArrayList<SYS_User> checkUserChangyong;

    public ArrayList<SYS_User> getCheckUserTree() {
        return checkUserTree;
    }

    public void setCheckUserTree(ArrayList<SYS_User> checkUserTree) {
        this.checkUserTree = checkUserTree;
    }

    /**
     * Plain holder; apart from its getter and setter nothing in this class reads it.
     */
    public  ArrayList<SYS_User> checkUserTree;
    /**
     * Starts as an empty list and can be set to null through setCheckAllUser.
     */
    ArrayList<SYS_User> arrayList = new ArrayList<>() ;
    public ArrayList<SYS_User> getCheckALlUser() {
        // A stored null is replaced by a new empty list and kept, so this getter never returns
        // null.
        if (arrayList== null) arrayList = new ArrayList<>() ;
        return arrayList;
    }

    public void setCheckAllUser(ArrayList<SYS_User> arrayList) {
        // Marks each non-null user that has a checkbox as checked, both widget and flag; users
        // without a checkbox keep their current flag.
        if (arrayList != null && arrayList.size() != 0) {
            for (SYS_User sysUser : arrayList) {
                if (sysUser != null && sysUser.mCheckBox != null) {
                    sysUser.mCheckBox.setChecked(true);
                    sysUser.setIsCheck(true);
                }
            }
        }
        // Stored as given even when null or empty; a null is turned into an empty list on the next
        // getCheckALlUser.
        this.arrayList = arrayList;
    }

    public ArrayList<SYS_Department> getCheckSYSDepartment() {
        return checkSYSDepartment;
    }

    /**
     * No setter exists: callers add and remove through the list returned by getCheckSYSDepartment.
     */
    private ArrayList<SYS_Department> checkSYSDepartment = new ArrayList<>();
}
