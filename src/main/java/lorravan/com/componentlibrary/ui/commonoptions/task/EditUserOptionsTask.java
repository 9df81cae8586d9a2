/*
 * Wraps the server's EditUserOptions call as a task, for a base task class that drives the request
 * and then queries the result. The base class calls buildRequestEntity for a POST request, passes
 * the response text to parseJson, and then reads hasDataEntity and the status and message getters.
 * Those getters all read mEditUserOptionsEntity, so they only reflect the last parse. When no
 * entity is held, the getters fall back to fixed values instead of throwing.
 */
package lorravan.com.componentlibrary.ui.commonoptions.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.commonoptions.data.EditUserOptionsEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

public class EditUserOptionsTask extends BaseTaskBody {
    /**
     * Shared type constant; the constructor does not read it, so the type this task reports is
     * whatever the caller passes in.
     */
    public static int TASK_TYPE = 8;
    private final String TAG = EditUserOptionsTask.class.getName();
    private EditUserOptionsEntity mEditUserOptionsEntity;
    private HashMap<String, String> paramHashMap = new HashMap<String, String>();

    public EditUserOptionsTask(int taskType) {
        this.taskType = taskType;
    }

    @Override
    protected HttpRequestEntity buildRequestEntity() {
        // The request body comes from the inherited paramObject, attached only when it is set;
        // otherwise the request goes out with no request object.
        HttpRequestEntity loginRE = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/EditUserOptions");
        if (paramObject != null) {
            loginRE.setRequestObject(paramObject);
        }
        return loginRE;
    }

    @Override
    public void buildRequestParam(HashMap<String, String> temp) {
        // Clears instead of merging, so keys from an earlier call don't carry into the next
        // request.
        if (paramHashMap == null)
            paramHashMap = new HashMap<String, String>();
        else
            paramHashMap.clear();
        paramHashMap.putAll(temp);
    }

    @Override
    protected synchronized Object parseJson(String json) {
        try {
            mEditUserOptionsEntity = new EditUserOptionsEntity();
            mEditUserOptionsEntity.parseJson(json);
            return mEditUserOptionsEntity;
        } catch (Exception e) {
            mEditUserOptionsEntity = null;
            MyLogUtil.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        return mEditUserOptionsEntity != null;
    }

    @Override
    protected int getStatusCode() {
        if (mEditUserOptionsEntity != null) {
            return mEditUserOptionsEntity.getMessage().getStatusCode().intValue();
        } else {
            // Without a parsed entity the status code is reported as 1.
            return 1;
        }
    }

    @Override
    protected int getStatus() {
        if (mEditUserOptionsEntity != null) {
            return mEditUserOptionsEntity.getStatus();
        } else {
            // Without a parsed entity the status is reported as 0.
            return 0;
        }
    }

    @Override
    protected String getErrorMsg() {
        // Checks the message as well as the entity, and yields an empty string if either is
        // missing.
        if (mEditUserOptionsEntity != null && mEditUserOptionsEntity.getMessage() != null) {
            return mEditUserOptionsEntity.getMessage().getStatusMessage();
        } else {
            return "";
        }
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
