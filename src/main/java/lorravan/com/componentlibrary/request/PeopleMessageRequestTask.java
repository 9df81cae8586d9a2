/*
 * A POST task that updates a user's own information at the restapi/orguser/update path of the Java
 * server URL. The caller supplies either a parameter map, which is copied, or a request object.
 * buildRequestEntity then builds an HttpRequestEntity from the object if present, otherwise from
 * the map, and clears the map. The response string goes through parseJson into a
 * SyncDataResultInfo. The later status, status code and error getters depend on that parsed
 * object, with fixed defaults when it is absent.
 */
package lorravan.com.componentlibrary.request;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.SyncDataResultInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

/**更新个人信息
 */
public class PeopleMessageRequestTask extends BaseTaskBody {

    private final String TAG = PeopleMessageRequestTask.class.getName();


    /**
     * Holds a copy of the caller's map. It is emptied once the request entity is built.
     */
    private HashMap<String, String> paramHashMap = new HashMap<String, String>();

    /**
     * This takes precedence over the map whenever it is non-null.
     */
    private Object paramObject = null;

    /**
     * This static value is not used within this class.
     */
    public static int TASK_TYPE = 3; // 任务类型

    /**
     * Overwritten by each parseJson call, even one that fails partway through parsing.
     */
    private SyncDataResultInfo mEntity;

    @Override
    protected HttpRequestEntity buildRequestEntity() {

        String resquestUrl = ServerUrlConstant.SERVER_JAVA_URL() + "restapi/orguser/update";

        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(resquestUrl, "");
        // The map is used only when no request object was set.
        if (paramObject != null) {
            httpRequestEntity.setRequestObject(paramObject);
        } else if (paramHashMap != null) {
            httpRequestEntity.setJSONParameter(paramHashMap);
        }

        // A rebuild without a new buildRequestParam call therefore sends an empty map, unless an
        // object is set.
        paramHashMap.clear();

        return httpRequestEntity;

    }

    @Override
    public void buildRequestParam(HashMap<String, String> temp) {
        // Old entries are discarded rather than merged. Passing null makes putAll throw
        // NullPointerException.
        if (this.paramHashMap == null) {
            this.paramHashMap = new HashMap<String, String>();
        } else {
            this.paramHashMap.clear();
        }
        this.paramHashMap.putAll(temp);
    }

    @Override
    public void buildRequestParam(Object paramObjectinput) {
        // Remains in place after building, so it keeps precedence over any later map.
        this.paramObject = paramObjectinput;
    }

    @Override
    protected synchronized Object parseJson(String result) {
        try {
            mEntity = new SyncDataResultInfo();
            mEntity.parseJson(result);
            return mEntity;
        } catch (Exception e) {
            MyLogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        // Only true when a response was parsed and its result is non-null.
        return mEntity != null && mEntity.getResult() != null;
    }

    @Override
    protected int getStatusCode() {
        // The status code defaults to 1 when no response message is available.
        if (mEntity != null && mEntity.getMessage() != null) {
            return mEntity.getMessage().getStatusCode();
        } else {
            return 1;
        }
    }

    @Override
    protected int getStatus() {
        // The status defaults to 0 before any response is parsed.
        if (mEntity != null) {
            return mEntity.getStatus();
        } else {
            return 0;
        }
    }

    @Override
    protected String getErrorMsg() {
        // Returns an empty string when the response carries no message.
        if (mEntity != null && mEntity.getMessage() != null) {
            return mEntity.getMessage().getStatusMessage();
        } else {
            return "";
        }
    }

    @Override
    protected String getToken() {
        return "";
    }

    @Override
    protected String getPreferenceKey() {
        return "";
    }

    @Override
    protected int getRequestType() {
        // Always an HTTP POST request.
        return POST_HTTP_REQUEST_TYPE;
    }


}
