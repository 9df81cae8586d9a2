package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.entity.SYS_Department;

/**
 *  内部通讯录子Fragmentt将集合反馈给父Activity Fragment
 */
public interface ChildFragmentListener {

    /**
     * 完成子Fragment集合选择，反馈给父Activity Fragment，并更新集合信息
     * @param parentDept
     * @param sysUserResults
     */
    public void notifyDataSetChanged(SYS_Department parentDept, SYS_Department sysUserResults);
}
