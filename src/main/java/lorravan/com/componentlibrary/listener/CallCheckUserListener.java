package lorravan.com.componentlibrary.listener;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.util.ArrayList;

/**
 * 多选回调人员
 */
public interface CallCheckUserListener {
    /**
     * 点击复选回调  代表点击了人员   sysUserSing 人员对象   checksUsers 显示勾的人员集合  checkBoxPosition 显示勾的位置 flag 选中标志 mImageHead 人员头像（包含默认头像 和网络头像） 用于判断是不是网络头像 icess 文件是否存在标志  mcentertxt 显示职位信息
     * */
    void checkUser(SYS_User sysUserSing, ArrayList<SYS_User> checksUsers, boolean flag, ImageView mImageHead, CheckBox checkBoxPosition, TextView mcentertxt, boolean icess);

    /**
     * 点击复选回调  代表点击了部门   sysDepartmentSing 部门对象   checksDepartments 显示勾的人员集合  checkBoxPosition 显示勾的位置 flag 选中标志 mImageHead 部门头像（包含默认头像 和网络头像） 用于判断是不是网络头像
     * */
    void checkDepartment(SYS_Department sysDepartmentSing, ArrayList<SYS_Department> checksDepartments, boolean flag, ImageView mImageHead, CheckBox checkBoxPosition);
}
