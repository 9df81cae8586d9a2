/*
 * Serializable response wrapper for a form detail: a public Formdetail result, message and status,
 * filled from JSON by parseJson.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class GetDetailEntity implements Serializable {

    public Formdetail Result;
    public lorravan.com.componentlibrary.entity.Message Message;
    public int Status;

    /**
     * Parses into a temporary instance and then copies its three fields, so this object changes
     * only after parsing succeeds. A null input gives a null entity, and the copy then throws
     * NullPointerException.
     */
    public void parseJson(String result) throws Exception {
        GetDetailEntity entity = null;
        entity = JSON.parseObject(result, GetDetailEntity.class);
        this.Result = entity.Result;
        this.Message = entity.Message;
        this.Status = entity.Status;
    }

    public Formdetail getResult() {
        return Result;
    }

    public void setResult(Formdetail result) {
        Result = result;
    }

    public lorravan.com.componentlibrary.entity.Message getMessage() {
        return Message;
    }

    public void setMessage(lorravan.com.componentlibrary.entity.Message message) {
        Message = message;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
