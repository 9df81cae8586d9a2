/*
 * Holds a user's login token under the same names as its JSON keys. It can be filled field by
 * field through the setters, or all at once by convert from stored JSON text. Being Serializable,
 * a filled token can also be kept or passed as a whole.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

public class UserToken implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read back by getAccess_token exactly as it was stored; nothing here checks or changes it.
     */
    private String access_token;
    private String token_type;
    /**
     * A count whose unit this class does not fix; it is set from "expires_in" as a long.
     */
    private long expires_in;
    private String refresh_token;
    private String mqtt_password;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getMqtt_password() {
        return mqtt_password;
    }

    public void setMqtt_password(String mqtt_password) {
        this.mqtt_password = mqtt_password;
    }

    /**
     * Fills this token from the JSON text that MXPreferenceEngine.saveUserToken stored.
     */
    public void convert(String json) {
        // convert overwrites all five fields. A string key that is absent becomes null, and an
        // absent "expires_in" becomes 0 through getLongValue, so stale values never survive a
        // convert.
        JSONObject object = JSON.parseObject(json);
        access_token = object.getString("access_token");
        token_type = object.getString("token_type");
        expires_in = object.getLongValue("expires_in");
        refresh_token = object.getString("refresh_token");
        mqtt_password = object.getString("mqtt_password");
    }

}
