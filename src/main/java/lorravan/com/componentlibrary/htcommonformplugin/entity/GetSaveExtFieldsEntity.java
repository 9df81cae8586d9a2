/*
 * Wraps the save reply. The nested SaveResult carries only error_msg and is reached through
 * getResult(), which returns null until a result is set.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

/**
 * 保存表单扩展字段（图片、音视频）的返回，Result.error_msg 为服务器说明
 */
public class GetSaveExtFieldsEntity {
    private SaveResult Result;

    public static class SaveResult {
        public String error_msg;
    }

    public SaveResult getResult() {
        return Result;
    }

    public void setResult(SaveResult result) {
        Result = result;
    }
}
