/*
 * A POST task that deletes a user contact relationship at the orgusercontactcontroller/delete path
 * of the Java server URL. buildRequestParam stores either a request object or a copy of a string
 * map, and buildRequestEntity turns whichever is present into the body, with the object winning.
 * The reply is parsed into a SyncDataResultInfo held in mEntity, and the status, code and error
 * getters read their values from it, falling back to defaults when it is missing.
 */
package lorravan.com.componentlibrary.request;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.SyncDataResultInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

public class DeleteUserTask extends BaseTaskBody {

    private final String TAG = DeleteUserTask.class.getName();

    /**
     * A copy of the caller's parameters. It is cleared each time an entity is built.
     */
    private HashMap<String, String> paramHashMap = new HashMap<>();

    /**
     * If this is set, it is used as the body instead of the map.
     */
    private Object paramObject = null;

    /**
     * Nothing in this class reads this static value.
     */
    public static int TASK_TYPE = 3; // 任务类型

    /**
     * Replaced on every parseJson call, including calls where parsing later throws.
     */
    private SyncDataResultInfo mEntity;

    @Override
    protected HttpRequestEntity buildRequestEntity() {

        String resquestUrl = ServerUrlConstant.SERVER_JAVA_URL() + "orgusercontactcontroller/delete";

        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(resquestUrl, "");
        // The object takes precedence; the map is the body only when no object was given.
        if (paramObject != null) {
            httpRequestEntity.setRequestObject(paramObject);
        } else if (paramHashMap != null) {
            httpRequestEntity.setJSONParameter(paramHashMap);
        }

        // After this, building again without new parameters posts an empty map, unless an object
        // is present.
        paramHashMap.clear();

        return httpRequestEntity;

    }

    @Override
    public void buildRequestParam(HashMap<String, String> temp) {
        // Earlier keys are dropped before the new ones are copied in. A null map makes putAll
        // throw NullPointerException.
        if (this.paramHashMap == null) {
            this.paramHashMap = new HashMap<>();
        } else {
            this.paramHashMap.clear();
        }
        this.paramHashMap.putAll(temp);
    }

    @Override
    public void buildRequestParam(Object paramObjectinput) {
        // Not cleared by building or by a later map call, so it keeps overriding the map.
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
        // Needs both a parsed response and a non-null result inside it.
        return mEntity != null && mEntity.getResult() != null;
    }

    @Override
    protected int getStatusCode() {
        // Without a parsed response or its message, the status code is 1.
        if (mEntity != null && mEntity.getMessage() != null) {
            return mEntity.getMessage().getStatusCode();
        } else {
            return 1;
        }
    }

    @Override
    protected int getStatus() {
        // Without a parsed response, the status is 0.
        if (mEntity != null) {
            return mEntity.getStatus();
        } else {
            return 0;
        }
    }

    @Override
    protected String getErrorMsg() {
        // An empty string stands in when there is no message to read.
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
        // The request is sent as an HTTP POST.
        return POST_HTTP_REQUEST_TYPE;
    }


}
