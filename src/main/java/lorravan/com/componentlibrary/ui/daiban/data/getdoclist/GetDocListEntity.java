/*
 * Holds the pending or done documents reply as a Doc array, a message and a status. parseJson
 * copies from a fresh parse into this object and swaps a missing Result for an empty array, so
 * getResult returns no null right after a successful parse. setResult can still store null.
 */
package lorravan.com.componentlibrary.ui.daiban.data.getdoclist;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.entity.Doc;
import lorravan.com.componentlibrary.entity.Message;

/**
 * GetMobileData/GetDbYbList 的返回：待办或已办公文
 */
public class GetDocListEntity {

    private Doc[] Result;
    private Message Message;
    private int Status;

    /**
     * 解析失败时抛出异常；无数据时 Result 为空数组
     */
    public void parseJson(String json) throws Exception {
        GetDocListEntity entity = JSON.parseObject(json, GetDocListEntity.class);
        this.Result = entity.Result == null ? new Doc[0] : entity.Result;
        this.Message = entity.Message;
        this.Status = entity.Status;
    }

    public Doc[] getResult() {
        return Result;
    }

    public void setResult(Doc[] result) {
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
