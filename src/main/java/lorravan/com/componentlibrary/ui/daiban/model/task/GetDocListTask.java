/*
 * Sends a POST to the "GetMobileData/GetDbYbList" path under the server base URL and turns the
 * JSON reply into a GetDocListEntity. The status accessors all read that entity. The object given
 * to buildRequestParam is attached only if that call happens before buildRequestEntity. Until
 * parseJson stores an entity, the accessors return fallbacks: status code 1, an empty message and
 * status 0.
 */
package lorravan.com.componentlibrary.ui.daiban.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.daiban.data.getdoclist.GetDocListEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

public class GetDocListTask extends BaseTaskBody {
    public static int TASK_TYPE = 3;

    private GetDocListEntity mEntitys;

    private final String TAG = GetDocListTask.class.getName();
    private Object paramObject= null;
    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity mHttpRequestEntity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/GetDbYbList");
        // When no parameter was stored, setRequestObject is never called, so the request carries
        // only the URL and path.
        if(paramObject != null){
            mHttpRequestEntity.setRequestObject(paramObject);
        }
        return mHttpRequestEntity;
    }

    @Override
    public void buildRequestParam(Object param) {
        paramObject = param;
    }

    @Override
    protected synchronized Object parseJson(String jsonResult) {
        try {
            // A new entity is built on every call, so a later reply replaces the earlier one
            // instead of merging into it.
            mEntitys = new GetDocListEntity();
            mEntitys.parseJson(jsonResult);
            return mEntitys;
        } catch (Exception e) {
            // A parse failure is logged under the class name and turned into a null result instead
            // of being thrown to the caller.
            MyLogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        // Shares the instance lock with parseJson, so it never sees the field halfway through an
        // assignment.
        return mEntitys != null ? true : false;
    }

    @Override
    protected int getStatusCode() {
        // Both the entity and its message must exist; otherwise 1 is returned, and the status
        // message falls back to "" the same way.
        return mEntitys != null && mEntitys.getMessage() != null ? mEntitys.getMessage().getStatusCode()
                : 1;
    }

    @Override
    protected String getErrorMsg() {
        return mEntitys != null && mEntitys.getMessage() != null ? mEntitys.getMessage().getStatusMessage() : "";
    }

    @Override
    protected int getStatus() {
        return mEntitys != null ? mEntitys.getStatus() : 0;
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
