package lorravan.com.componentlibrary.proxy.myenum;

public enum LeftEnum {
    XXTX("app_worksocial"),/*消息提醒*/
    CYYJ("com_workflow_plugin_opinions"),/*常用意见*/
    YYZX("app_center"),/*应用中心*/
    FGSZ("app_homestyle_setting"),/*风格设置*/
    WDSC("app_myfavorite"),/*我的收藏*/
    BBXX("app_versioninfo"),/*版本信息*/
    MMSZ("app_password_setting"),/*密码设置*/
    PTZN("app_platform_help"),/*平台指南*/
    LXKF("app_manualservice"),/*联系客服*/
    MHQH("app_convertportal"),/*门户切换*/
    PTFX("app_platform_share"),/*平台分享*/
    ZLK(""),/*资料库*/
    CJ(""),/*插件*/
    ZZHGL("")/*子账号管理*/,
    WTFK("app_issuesreport");/*问题反馈*/

    /**
     * The string argument is discarded, so these keys cannot be read back from any constant.
     */
    LeftEnum(String value) {
    }
}
