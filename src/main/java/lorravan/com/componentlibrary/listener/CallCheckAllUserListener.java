package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.util.ArrayList;

/**
 * 全选
 */

public interface CallCheckAllUserListener {
    /**
     * 全选回调
     */
    public void checkAll(ArrayList<SYS_User> ac_Search_mdelectableUsers, ArrayList<SYS_Department> ac_Search_mdelectableDepartments);
}
