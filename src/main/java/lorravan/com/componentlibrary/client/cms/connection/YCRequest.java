/*
 * Builds the JSON body of a request. The constructor fixes the token, setInterface and addProperty
 * fill in the name and parameters, and getEntityInJson wraps all of these with a fixed
 * version_code and os value.
 */
package lorravan.com.componentlibrary.client.cms.connection;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.client.cms.Widget.YCTool;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

/**
 * 网络请求封装
 */
public class YCRequest {

    /**
     * 接口名
     */
    String interfaceName;
    /**
     * 参数列表
     */
    JSONObject params = new JSONObject();
    /**
     * accessToken
     */
    String token;
    /**
     * Uses the access token only when a refresh token exists. The isStringNull check then turns
     * any remaining value it flags into an empty string.
     */
    public YCRequest(){
        //获取token
        if (PreferenceUtils.getRefreshToken()==null) {
            token="";
        }else{
            token=PreferenceUtils.getAccessToken();
        }

        //对于token，我们还需要做一步判断，
        if (YCTool.isStringNull(token)) {
            token="";
        }
    }

    /**
     * 设置接口名
     */
    public void setInterface(String interfaceName) {

        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }


    /**
     * 添加属性
     */
    public void addProperty(String Key,Object Value){
        // A repeated key replaces the earlier value.
        params.put(Key, Value);
    }

    /**
     * 获取实体信息
     */
    public JSONObject getEntityInJson(){
        // interfaceName is still null here if setInterface was never called.
        JSONObject entity = new JSONObject();
        entity.put("interfaceName", interfaceName);
        entity.put("params", params);
        entity.put("token",token);
        entity.put("version_code","1111");
        entity.put("os",1);
        return entity;
    }
}
