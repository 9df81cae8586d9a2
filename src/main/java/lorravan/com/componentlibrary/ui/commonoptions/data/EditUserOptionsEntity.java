/*
 * Holds the reply to an edit of user options: a success flag, a message and a status. parseJson
 * fills this existing object by parsing into a fresh instance and copying its three fields, so
 * callers keep their reference.
 */
package lorravan.com.componentlibrary.ui.commonoptions.data;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.entity.Message;

/**
 * GetMobileData/EditUserOptions 的返回：Result 为是否修改成功
 */
public class EditUserOptionsEntity {

    private boolean Result;
    private Message Message;
    private int Status;

    /**
     * 解析失败时抛出异常
     */
    public void parseJson(String json) throws Exception {
        // Because the fields are copied from a separate parse, a reply that lacks a key resets
        // that field to its default value.
        EditUserOptionsEntity entity = JSON.parseObject(json, EditUserOptionsEntity.class);
        this.Result = entity.Result;
        this.Message = entity.Message;
        this.Status = entity.Status;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
