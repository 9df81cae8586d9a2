/*
 * Public static, non-final fields, so any code can overwrite them and every reader sees the latest
 * value; the initializers are only defaults until settings arrive. colorList holds five avatar
 * background colours, parsed once when the class loads.
 */
package lorravan.com.componentlibrary.api;

import android.graphics.Color;

/**
 * 组件运行时的公共配置，由登录、通讯录和门户设置写入
 */
public class Constant {
    public static String SDCARD_PATH = "";
    /** 字体缩放倍数，font_style*0.1+1 */
    public static float TEXTVIEWSIXE = 1.0f;
    /** 定位采集间隔(分钟) */
    public static int minutes = 5;
    /** 门户颜色风格 */
    public static int color;
    public static String PHONEURL = "";
    /**
     * Both flags start false until set at runtime.
     */
    public static boolean IS_DZKF = false;
    public static boolean IS_CONTACT = false;
    public static String START_TYPE = "";
    public static String addGeneralChannel = "";
    /** 通讯录配置 */
    public static String ADDRESS_HEADER_TYPE = "0";
    public static String ADDRESS_LIST_MESSAGE = "";
    /**
     * Kept as a string with "0" as its default rather than as a boolean.
     */
    public static String IS_WATER_BACKGROUND = "0";
    public static String ROOTNODE_STRINGID = "";
    public static String GROUP_TREE_CODE = "";
    public static String com_addressbook_mobileconfig_viewtype = "";
    public static String com_addressbook_mobileconfig_viewtype1_level = "";
    public static String com_addressbook_mobileconfig_otherorg_show = "";
    public static String com_addressbook_mobileconfig_home_phone_secrecy = "";
    public static String com_addressbook_mobileconfig_mobile_phone_secrecy = "";
    public static String com_addressbook_mobileconfig_office_phone_secrecy = "";
    public static String com_workflow_mobileconfig_check_mustinput_except = "";
    public static String com_workflow_mobileconfig_flowhistory_display_order = "";
    /** 头像背景色 */
    public static int[] colorList = {Color.parseColor("#4A90E2"), Color.parseColor("#50B7A8"), Color.parseColor("#F5A623"),
            Color.parseColor("#E86452"), Color.parseColor("#8E7CC3")};
}
