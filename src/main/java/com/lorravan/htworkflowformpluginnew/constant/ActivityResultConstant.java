/*
 * Defines numeric request and result codes that screens use to tell their activity results apart.
 * It also holds two mutable static fields that act as process-wide state shared between screens.
 */
package com.lorravan.htworkflowformpluginnew.constant;

import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.Others;

import java.util.ArrayList;

/**
 * Every member is static. The shown code never resets the list or the flag, so each keeps whatever
 * value its last writer left until some caller changes it.
 */
public class ActivityResultConstant {

    //	<!-- *************************信息页相关返回值********************************
     //	<!-- 无请求码 无返回值 请求码为7001
     //	<!-- 返回本页字段id以逗号隔开 以及当前选择回显list <java.util.List < >>
     public static final int POSITION_RESULT = 7001;

    //	<!-- 获取审批意见输入类型成功返回
     public static final  int OPTION_REQUEST_CODE_0 = 0;
    //	<!-- 保存审批意见返回
     public static final  int OPTION_REQUEST_CODE_1 = 1;


    //	<!-- *************************动作页相关返回值********************************
     //	<!-- 当前固定返回值，为30时分两种情况：1.上传文件结束回传 2.功能项回传意见<ArrayList < Others > >
     public static final  int DOACTION_RESULT_OK = 30;
     //	<!-- 保存当前审批意见<ArrayList < Others > >
     public static final  int SAVEOCUS_RESULT_OK = 19;

     //	<!-- *************************固定变量********************************
     //	<!-- 部分功能项点击返回的全新的意见key-value
     public static ArrayList<Others> otherses = new ArrayList<Others>();

     //	<!-- 纯意见页返回动作
     public static boolean isBack = false;
}
