/*
 * A POST task that saves a user contact relationship at the orgusercontactcontroller/save path of
 * the Java server URL. The body comes from a request object if one was set, otherwise from a
 * copied string map. That means buildRequestParam must run before buildRequestEntity. The response
 * text is parsed into a SyncDataResultInfo kept in mEntity. The status, status code and error
 * message getters read that same object, so they only mean something after parseJson has run.
 */
package lorravan.com.componentlibrary.request;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.SyncDataResultInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

public class AddUserTask extends BaseTaskBody {

    private final String TAG = AddUserTask.class.getName();

    /**
     * A private copy of the caller's parameters. It is emptied after every buildRequestEntity
     * call.
     */
    private HashMap<String, String> paramHashMap = new HashMap<>();

    /**
     * When this is non-null, it takes precedence over the map.
     */
    private Object paramObject = null;

    /**
     * This static value is not read anywhere in this class.
     */
    public static int TASK_TYPE = 3; // 任务类型

    /**
     * The last parsed response. It is set to a fresh object even when the parse then throws.
     */
    private SyncDataResultInfo mEntity;

    @Override
    protected HttpRequestEntity buildRequestEntity() {

        String resquestUrl = ServerUrlConstant.SERVER_JAVA_URL() + "orgusercontactcontroller/save";

        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(resquestUrl, "");
        // Send the object as the body if there is one; the map is used only when no object was
        // set.
        if (paramObject != null) {
            httpRequestEntity.setRequestObject(paramObject);
        } else if (paramHashMap != null) {
            httpRequestEntity.setJSONParameter(paramHashMap);
        }

        // Because the map is emptied here, a second build with no new map call sends an empty map,
        // unless an object is set.
        paramHashMap.clear();

        return httpRequestEntity;

    }

    @Override
    public void buildRequestParam(HashMap<String, String> temp) {
        // Replaces earlier contents instead of merging with them. A null argument makes
        // HashMap.putAll throw NullPointerException.
        if (this.paramHashMap == null) {
            this.paramHashMap = new HashMap<>();
        } else {
            this.paramHashMap.clear();
        }
        this.paramHashMap.putAll(temp);
    }

    @Override
    public void buildRequestParam(Object paramObjectinput) {
        // This stays set across builds, so a later map call still loses to the object.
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
        // True only when a response was parsed and it carries a result.
        return mEntity != null && mEntity.getResult() != null;
    }

    @Override
    protected int getStatusCode() {
        // Falls back to 1 when there is no parsed response or it has no message.
        if (mEntity != null && mEntity.getMessage() != null) {
            return mEntity.getMessage().getStatusCode();
        } else {
            return 1;
        }
    }

    @Override
    protected int getStatus() {
        // Falls back to 0 when nothing has been parsed.
        if (mEntity != null) {
            return mEntity.getStatus();
        } else {
            return 0;
        }
    }

    @Override
    protected String getErrorMsg() {
        // Gives an empty string when there is no response message to read.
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
        // Every call is sent as an HTTP POST.
        return POST_HTTP_REQUEST_TYPE;
    }


}
