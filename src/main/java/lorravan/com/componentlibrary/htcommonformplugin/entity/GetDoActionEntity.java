/*
 * Response wrapper for an action call, holding a result, a message and a status. parseJson fills
 * it, and toString prints it through reflection.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class GetDoActionEntity {

    private DoAction_result Result;
    private lorravan.com.componentlibrary.entity.netcommon.Message Message;
    private int Status;

    /**
     * As in the other wrappers, fields change only after fastjson parses successfully into a
     * temporary instance.
     */
    public void parseJson(String result) throws Exception {
        GetDoActionEntity entity = null;
        entity = JSON.parseObject(result, GetDoActionEntity.class);
        this.Result = entity.Result;
        this.Message = entity.Message;
        this.Status = entity.Status;
    }

    public DoAction_result getResult() {
        return Result;
    }

    public void setResult(DoAction_result result) {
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

    /**
     * Takes an Integer that is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setStatus(Integer status) {
        Status = status;
    }

    @Override
    public String toString() {
        // reflectionToString walks this object's fields by reflection, so new fields appear in the
        // output without any change to this method.
        return ToStringBuilder.reflectionToString(this);
    }
}
