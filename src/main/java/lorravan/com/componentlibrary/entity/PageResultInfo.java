/*
 * A response head: a result string, an integer status and a message. It can fill itself from JSON
 * with fastjson, the same way PageResult does.
 */
package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

public class PageResultInfo {
    private String Result;
    private int Status;
    /**
     * Uses the netcommon Message by its full name. It is a different class from entity.Message in
     * this package.
     */
    private lorravan.com.componentlibrary.entity.netcommon.Message Message;

    /**
     * Parses into a temporary instance and copies Result, Message and Status onto this object.
     * Absent keys reset those fields to null or 0.
     */
    public void parseJson(String json) throws Exception {
        PageResultInfo pageHead = JSON.parseObject(json, PageResultInfo.class);
        this.Result = pageHead.Result;
        this.Message = pageHead.Message;
        this.Status = pageHead.Status;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public lorravan.com.componentlibrary.entity.netcommon.Message getMessage() {
        return Message;
    }

    public void setMessage(lorravan.com.componentlibrary.entity.netcommon.Message message) {
        Message = message;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
