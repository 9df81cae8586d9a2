/*
 * Maps each usage-statistics feature to the function code sent to the server. Each constant also
 * has a mutable slot for the log id that the server returns for that feature.
 */
package lorravan.com.componentlibrary.proxy.myenum;

import lorravan.com.componentlibrary.unit.LogAppCodeUtil;

/**
 * 功能统计的功能代码；functionId 是服务器为本次功能记录返回的日志 id，随后的请求放在 functionLogId 头里
 */
public enum LogManagerEnum {
    APP_MOBILE_LOGIN("appmobilelogin"),
    APP_RESUME(LogAppCodeUtil.APP_RESUME),
    APP_PAUSE_TOBACK(LogAppCodeUtil.APP_PAUSE_TOBACK),
    GGENERAL("general"),
    EVENT_API("eventapi"),
    CHANGEUSERPASSWORD("changeuserpassword"),
    DOCUMENT_MAIN("documentmain"),
    DOCUMENT_SUB("documentsub"),
    APP_DOC_INFO("appdocinfo"),
    APP_DOC_TEXT("appdoctext"),
    APP_DO_ACTION("appdoaction"),
    APP_DOWN_LOAD_DOC("appdownloaddoc"),
    WORKFLOWATTACHMENTDOWNLOAD("workflowattachmentdownload"),
    APP_CENTER_ADD("appcenteradd"),
    APP_CENTER_DELETE("appcenterdelete"),
    APP_CENTER_RESORT("appcenterresort"),
    SCHEDULECREATE("schedulecreate"),
    SCHEDULEDETAIL("scheduledetail"),
    SCHEDULEUPDATE("scheduleupdate"),
    SCHEDULEDELETE("scheduledelete"),
    SCHEDULECONFIRM("scheduleconfirm"),
    MYINFO_UPDATE_INFO("myinfoupdateinfo"),
    MYINFO_UPDATE_PIC("myinfoupdatepic"),
    ADD_USER_RELATIONSHIP("adduserrelationship"),
    REMOVE_USER_RELATIONSHIP("removeuserrelationship");

    public String functionCode;
    /**
     * Starts empty. Each constant exists once per process, so a value written here is seen by
     * every later reader of that constant until it is overwritten.
     */
    public String functionId = "";

    LogManagerEnum(String functionCode) {
        this.functionCode = functionCode;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public String getFunctionId() {
        return functionId;
    }

    /**
     * 按功能代码查找，没有时为 null
     */
    public static LogManagerEnum getLogManagerEnum(String functionCode) {
        // Scans values() in declaration order with exact, case-sensitive equality. If two
        // constants ever shared a code, the one declared first would be returned.
        for (LogManagerEnum item : values()) {
            if (item.functionCode.equals(functionCode)) {
                return item;
            }
        }
        return null;
    }
}
