/*
 * Holds a parsed server reply for the shortcut list: a result string, a Message, an integer status
 * and a list of app infos. parseJson fills the first three from JSON via fastjson, and the app
 * center tasks read them back through the getters.
 */
package lorravan.com.componentlibrary.ui.appcenter.data;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.MXAppInfo;

import lorravan.com.componentlibrary.entity.netcommon.Message;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class OcuListEntity {
    private String Result;
    private Message Message;
    private int Status;
    private List<MXAppInfo> currentOcus;
    /**
     * @param json
     * @throws Exception
     */
    public void parseJson(String json) throws Exception {
        // fastjson builds a separate instance, and only Result, Message and Status are copied onto
        // this one, so currentOcus keeps whatever it held before the call.
        OcuListEntity tmpentity = JSON.parseObject(json, OcuListEntity.class);
        Result = tmpentity.Result;
        Message = tmpentity.Message;
        Status = tmpentity.Status;

    }
    public String getResult() {
        return Result;
    }
    public void setResult(String result) {
        Result = result;
        // Both branches clear currentOcus, so any call, with null or not, drops the list.
        if(result!=null){
            this.setCurrentOcus(null);
        }else{
            this.setCurrentOcus(null);
        }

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
    public void setStatus(Integer status) {
        Status = status;
    }
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    public List<MXAppInfo> getCurrentOcus() {
        return currentOcus;
    }
    public void setCurrentOcus(List<MXAppInfo> currentOcus) {
        this.currentOcus = currentOcus;
    }



}
