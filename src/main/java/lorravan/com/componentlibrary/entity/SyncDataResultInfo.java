/*
 * Response holder with a string Result, a Message and an int Status, filled either through the
 * setters or by parseJson. parseJson has fastjson build a temporary instance from the text. It
 * then copies that instance's three fields onto this object, overwriting whatever was there.
 */
package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

public class SyncDataResultInfo {
    private String Result;
    private lorravan.com.componentlibrary.entity.netcommon.Message Message;
    private int Status;

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public void parseJson(String sData) throws Exception {
        SyncDataResultInfo result = JSON.parseObject(sData, SyncDataResultInfo.class);

        // Keys missing from the text leave the temporary's defaults, so they overwrite these
        // fields with null or 0.
        this.Result = result.Result;
        this.Message = result.Message;
        this.Status = result.Status;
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
