/*
 * Sends a POST to the login endpoint under the server URL, then parses the JSON reply into a
 * LoginEntity and reports status from it. Parameters arrive either as a string map or as one
 * object, and buildRequestEntity sends the object if one was given and otherwise the map as JSON.
 * The parsed entity is kept in a field and read by the status, message and data-presence methods,
 * which return defaults until parseJson has stored an entity.
 */
package lorravan.com.componentlibrary.ui.login.model.task;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.login.data.logindata.LoginEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

public class LoginTask extends BaseTaskBody {
    public static int TASK_TYPE = 3;
    private final String TAG = LoginTask.class.getName();
    /**
     * Starts empty and is never set to null here, so the map branch of buildRequestEntity always
     * has something to send.
     */
    private HashMap<String, String> paramHashMap = new HashMap<String, String>();
    private Object paramObject = null;

    private LoginEntity mLoginEntity;

    public LoginTask(String apiFunctionCode) {
        super(apiFunctionCode);
    }

    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity params = new HttpRequestEntity(ServerUrlConstant.SERVER_EMPAPI_URL(), "logincontroller/login");
        if (null != paramObject) {
            params.setRequestObject(paramObject);
        } else if (null != paramHashMap) {
            params.setJSONParameter(paramHashMap);
        }

        // Clearing after each build means map parameters are sent once: a later build without a
        // new buildRequestParam call sends an empty map, while an object set earlier stays and
        // still takes priority.
        paramHashMap.clear();
        return params;
    }

    @Override
    public void buildRequestParam(HashMap<String, String> param) {
        if (null == paramHashMap) {
            paramHashMap = new HashMap<>();
        } else {
            paramHashMap.clear();
        }
        paramHashMap.putAll(param);
    }

    @Override
    public void buildRequestParam(Object paramObject) {
        this.paramObject = paramObject;
    }

    /**
     * A parse error is logged and null is returned instead of the exception propagating.
     */
    @Override
    protected synchronized Object parseJson(String jsonStr) {
        try {

            mLoginEntity = JSON.parseObject(jsonStr, LoginEntity.class);
            return mLoginEntity;

        } catch (Exception e) {
            MyLogUtil.e(TAG, e.getMessage(), e);
        }

        return null;
    }


    @Override
    protected String getErrorMsg() {
        return mLoginEntity != null ? mLoginEntity.getMessage() : "";
    }

    @Override
    protected int getStatusCode() {
        return mLoginEntity != null ? mLoginEntity.getCode() : 0;
    }

    /**
     * A reply code of 200 gives 1 and any other code, such as 401, gives 0; with no parsed entity
     * getStatusCode returns 0 and getErrorMsg returns the empty string.
     */
    @Override
    protected int getStatus() {
        return mLoginEntity != null && mLoginEntity.getCode() == 200 ? 1 : 0;
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        return (null != mLoginEntity);
    }


    @Override
    protected String getPreferenceKey() {
        return "";
    }

    @Override
    protected int getRequestType() {
        return POST_HTTP_REQUEST_TYPE;
    }


    @Override
    protected String getToken() {
        return "";
    }
}
