/*
 * Response wrapper holding a download result, a message and a status code, filled from a JSON
 * string by parseJson.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import com.alibaba.fastjson.JSON;

public class DownAttachmentFile_isFinishEntity {

    private Download_result Result;
    private lorravan.com.componentlibrary.entity.netcommon.Message Message;
    private int Status;

    public Download_result getResult() {
        return Result;
    }

    public void setResult(Download_result result) {
        Result = result;
    }

    /**
     * fastjson builds a temporary instance from the text and copies its three fields into this
     * one. Malformed text throws before any field changes. A null input yields a null entity, and
     * the copy then throws NullPointerException.
     */
    public void parseJson(String result) throws Exception {
        DownAttachmentFile_isFinishEntity entity = null;
        entity = JSON.parseObject(result, DownAttachmentFile_isFinishEntity.class);
        this.Result = entity.Result;
        this.Message = entity.Message;
        this.Status = entity.Status;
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
