/*
 * Response wrapper with a StepDesList result, a Message and an int status, which parseJson fills
 * from JSON text.
 */
package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.entity.netcommon.Message;

public class FlowProcessInfo {

    private StepDesList Result;
    private Message Message;
    private int Status;

    public StepDesList getResult() {
        return Result;
    }

    public void setResult(StepDesList result) {
        Result = result;
    }

    /**
     * fastjson builds a temporary FlowProcessInfo, and its three fields are then copied onto this
     * instance, overwriting what was there. If parsing throws, the exception happens before any
     * assignment, so no field changes.
     */
    public void parseJson(String jsonstr) throws Exception {
        FlowProcessInfo info = JSON.parseObject(jsonstr, FlowProcessInfo.class);
        this.Result = info.Result;
        this.Message = info.Message;
        this.Status = info.Status;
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
