package lorravan.com.componentlibrary.listener;

import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.util.ArrayList;

/**
 * 点击展开人员回调
 */
public interface CallBackChoosePeople {
    /**
     * 点击展开回调  代表点击了人员   sysUsers 人员集合   position 点击的人员集合位置  idCardPhoto 点击人员头像
     * */
    void callBackChoosePeopleMessage(ArrayList<SYS_User> mSysDepartmentsResults, int position, Bitmap photo, ImageView sysPeopleImage, TextView mcentertxt,boolean icess,int firstPosition,int position2, boolean flag, CheckBox mCheckBox);
    /**
     * 删除人员回调  CODE
     * */
    void callBackDeletePeople(int code);
    /**
     * 点击展开回调  代表点击了部门   FlodDownDepartmentEntities 部门集合   position 点击的部门集合位置 sysUsers 部门下人员集合 positionUser 点击的部门下人员集合位置  idCardPhoto 点击人员头像
     * */
    void callBackChooseDepartment(ArrayList<SYS_Department> mFlodDownDepartmentEntitiess, int position, Bitmap photo, ImageView sysPeopleImage, int code, boolean flag, CheckBox mCheckBox);

    /**
     * There is no default implementation here, so implementers must supply all five methods.
     */
    void callBackProGone();

    /**
     * Takes no arguments; any state it acts on must already be held by the implementer.
     */
    void setShutDownAnimation();

}
