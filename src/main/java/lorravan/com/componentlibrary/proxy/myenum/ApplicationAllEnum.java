/*
 * Lists the known application modules, each keyed by a component code with a display name. Every
 * constant is a process-wide singleton whose public fields (mAppInfo, map, appId and others) are
 * filled in at runtime. Values written for one launch stay visible to every later caller.
 * getAppIdToEnum resolves an AppInfo to a constant by a type-dependent code and attaches the
 * AppInfo to it. getName and getApplication search by compCode and by appId.
 */
package lorravan.com.componentlibrary.proxy.myenum;

import lorravan.com.componentlibrary.entity.AppInfo;

import java.util.Map;

/**
 * Some constants share a compCode (DB and DBXQ, TYBD and TYBDXQ, SCHEDULE and SCHEDULEDETAIL).
 * Lookups by code scan in declaration order, so com_workflow always resolves to DB.
 */
public enum ApplicationAllEnum {
    DB("com_workflow", "待办"),//待办
    DBXQ("com_workflow", "待办详情"),//待办详情
    TXL("com_addressbook", "通讯录"),//通讯录
    WJZS("file_helper", "文件助手"),//文件助手
    //社交板块
    GT("app_messages", "消息"),//消息
    GZQ("app_worksocial", "工作组"),//公共工作组
    /**
     * CJ is the only constant given a url, an empty string, and it is also the fallback for
     * unmatched apps.
     */
    CJ("app_cj", "插件", ""),//插件


    //我---以下9个为辅助模块
    XXTX("app_notification_setting", "消息提醒"),//消息提醒
    CYYJ("com_workflow_plugin_opinions", "常用意见"),//常用意见
    YYZX("app_center", "应用中心"),//应用中心
    FGSZ("app_homestyle_setting", "风格设置"),//风格设置
    WDSC("app_myfavorite", "我的收藏"),//我的收藏
    BBXX("app_versioninfo", "版本信息"),//版本信息
    MMSZ("app_password_setting", "密码设置"),//密码设置
    PTZN("app_platformhelp", "平台指南"),//平台指南
    LXKF("app_manualservice", "联系客服"),//联系客服


    //底部菜单
    MHQH("app_convertportal", "门户切换"),//门户切换
    PTFX("app_platformshare", "平台分享"),//平台分享
    ZYYYZX("app_right_center", "应用中心"),//应用中心
    SYS("app_platformscan", "扫一扫"),//扫一扫
    MBSZ("template_set", "模板设置"),//模板设置

    //工作组订阅号用到的按钮对应code
    GZFX("app_worksocial_share", "工作分享"),//发表
    FBXX("app_worksocial_sendnotice", "发布消息"),//发布公告
    CJRW("app_worksocial_createtask", "创建任务"),//创建任务
    ZZHD("app_worksocial_startactivity", "组织活动"),//组织活动
    FQTP("app_worksocial_startvoting", "发起投票"),//发起投票

    GRSZ("app_person_setting", "个人设置"),//个人设置
    ZTDX("app_fontsize_setting", "字体大小"),//字体大小
    SETTING("app_setting", "设置"),//设置
    ZY("app_platformhome", "平台首页"),//平台首页

    ZLK("com_filescenter", "资料库"),//资料库
    QCHC("app_clearcache", "清楚缓存"),//清楚缓存

    REPORT("com_report_list", "统计"),//统计
    REPORT_LINE("com_report_barline", "柱线图构件"),//统计柱线图
    REPORT_PIE("com_report_pie", "饼图"),//统计饼图


    TZGG("com_notice", "通知公告"),//通知公告

    TYBD("com_commonform", "通用表单"),//通用表单
    TYBDXQ("com_commonform", "通用表单详情"),//通用表单
    TYBDCJ("com_commonform_plugin_selector", "通用表单插件"),//通用表单插件

    DL("app_login", "登录"),//登录
    ZZHGL("app_cis_account_management", "子帐号管理"),//子帐号管理
    E_MAIL("com_email", "邮件"),//邮件
    ADV_PAGE("app_advertise", "广告页"),//广告页

    WTFK("app_issuesreport", "问题反馈"),//问题反馈
    CJQL("app_startforum", "发起讨论组"),//发起讨论组
    HT("app_topic", "话题"),//话题
    JWIFI("wifi", "仅WIFI上传"),//仅WIFI上传
    WIFI_DOWN("wifi_down", "仅WIFI下载"),

    TXZX("com_alert", "提醒中心"),//提醒中心
    SCHEDULE("com_schedule", "日程管理"),//日程管理
    SCHEDULEDETAIL("com_schedule", "日程详情"),//日程详情
    WORK_BRIEF("com_briefing", "日程详情"),//日程详情
    WEB("web", "web应用"),//web应用
    FILEUPLOADMANAGER("app_filetransfer_manager", "文件上传管理");//文件上传

    /**
     * Fields are public and non-final, so any assignment changes the constant for the whole
     * process.
     */
    public String compCode;
    /**
     * Only set by the four-argument and longer constructors, which no declared constant uses. It
     * stays null until assigned elsewhere, and getApplication skips nulls.
     */
    public String appId;
    public String name;
    public String url;
    public String url_disabled;
    public AppInfo mAppInfo;
    public int homeStyle;
    public int appType;
    public long tab_item_id;
    /**
     * Defaults to "" and only the seven- and ten-argument constructors replace it.
     */
    public String url_selected = "";
    public String startValue;
    public Map<String, Object> map;

    ApplicationAllEnum() {

    }


    ApplicationAllEnum(String compCode, String name) {
        this.compCode = compCode;
        this.name = name;
    }

    ApplicationAllEnum(String compCode, String name, String url) {
        this.compCode = compCode;
        this.name = name;
        this.url = url;
    }

    ApplicationAllEnum(String compCode, String name, String url, String appId) {
        this.compCode = compCode;
        this.name = name;
        this.url = url;
        this.appId = appId;
    }

    ApplicationAllEnum(String compCode, String name, String url, String appId, int homeStyle) {
        this.compCode = compCode;
        this.name = name;
        this.url = url;
        this.appId = appId;
        this.homeStyle = homeStyle;
    }

    ApplicationAllEnum(String compCode, String name, String url, String appId, int homeStyle, long tab_item_id) {
        this.compCode = compCode;
        this.name = name;
        this.url = url;
        this.appId = appId;
        this.homeStyle = homeStyle;
        this.tab_item_id = tab_item_id;

    }

    /**
     * url_selected comes before appId in this parameter list, unlike the field order in the
     * shorter constructors.
     */
    ApplicationAllEnum(String compCode, String name, String url, String url_selected, String appId, int homeStyle, long tab_item_id) {
        this.compCode = compCode;
        this.name = name;
        this.url = url;
        this.appId = appId;
        this.homeStyle = homeStyle;
        this.tab_item_id = tab_item_id;
        this.url_selected = url_selected;
    }

    ApplicationAllEnum(String compCode, String name, String url, String url_selected, String appId, int homeStyle, long tab_item_id, String startValue, int appType, AppInfo mAppInfo) {
        this.compCode = compCode;
        this.name = name;
        this.url = url;
        this.appId = appId;
        this.homeStyle = homeStyle;
        this.tab_item_id = tab_item_id;
        this.url_selected = url_selected;
        this.startValue = startValue;
        this.appType = appType;
        this.mAppInfo = mAppInfo;

    }

    /**
     * mAppInfo must be non-null, since its type is read at once. Type 1 matches on comp code, type
     * 2 on plugin code, type 5 returns WEB without attaching the AppInfo, and any other type uses
     * the app code. Example: type 1 with comp code "com_notice" returns TZGG carrying that
     * AppInfo.
     */
    public static ApplicationAllEnum getAppIdToEnum(AppInfo mAppInfo) {
        String code = "";
        switch (mAppInfo.getApp_type()) {
            case 1://原生
                code = mAppInfo.getComp_code();
                break;
            case 2://H5插件
                code = mAppInfo.getPlugin_code();
                break;
            case 5://web应用
                return ApplicationAllEnum.WEB;
            default:
                code = mAppInfo.getApp_code();
                break;
        }
        // Every declared constant has a non-null compCode, so a null code simply matches nothing
        // and ends at CJ, which is returned without attaching the AppInfo.
        for (ApplicationAllEnum mApplicationEnum : ApplicationAllEnum.values()) {
            if (mApplicationEnum.compCode.equals(code)) {
                mApplicationEnum.mAppInfo = mAppInfo;
                mApplicationEnum.mAppInfo = mAppInfo;
                return mApplicationEnum;
            }
        }
        // 未匹配的应用按插件处理
        return CJ;
    }

    /**
     * Returns the display name of the first constant with this code, e.g. "com_schedule" gives
     * SCHEDULE's name. Returns null when nothing matches.
     */
    public static String getName(String appCode) {
        for (ApplicationAllEnum mApplicationEnum : ApplicationAllEnum.values()) {
            if (mApplicationEnum.compCode.equals(appCode)) {
                return mApplicationEnum.name;
            }
        }
        return null;
    }

    /**
     * Matches only constants whose appId has been set at runtime and returns null when none match.
     */
    public static ApplicationAllEnum getApplication(String appId) {
        for (ApplicationAllEnum mApplicationEnum : ApplicationAllEnum.values()) {
            if (mApplicationEnum.appId != null && mApplicationEnum.appId.equals(appId)) {
                return mApplicationEnum;
            }
        }
        return null;
    }
}
