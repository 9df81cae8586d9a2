/*
 * Sends a POST to a path under the base server URL and parses the reply into SyncDataResultInfo.
 * Subclasses pass their own path through the protected constructor. The status, code and message
 * getters all read the parsed entity. Before a reply, or after a parse failure, they fall back to
 * 0, 1 and an empty string.
 */
package lorravan.com.componentlibrary.ui.login.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.SyncDataResultInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

/**
 * POST GetMobileData/GetSyncData on the OA server; the reply's Result is kept as a raw string.
 */
public class SyncDataTask extends BaseTaskBody {
    private final String TAG = SyncDataTask.class.getName();
    private final String path;
    private SyncDataResultInfo mEntity;

    public SyncDataTask() {
        this("GetMobileData/GetSyncData");
    }

    protected SyncDataTask(String path) {
        this.path = path;
    }

    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity entity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), path);
        if (paramObject != null) {
            entity.setRequestObject(paramObject);
        } else {
            // Without a parameter object, the urlparams are passed to setJSONParameter instead.
            entity.setJSONParameter(urlparams);
        }
        return entity;
    }

    @Override
    protected synchronized Object parseJson(String json) {
        try {
            mEntity = new SyncDataResultInfo();
            mEntity.parseJson(json);
            return mEntity;
        } catch (Exception e) {
            MyLogUtil.e(TAG, e.getMessage(), e);
            // Cleared, so a failed parse leaves hasDataEntity false and the getters on their
            // defaults.
            mEntity = null;
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        // A reply that parses but has no Result counts as having no data.
        return mEntity != null && mEntity.getResult() != null;
    }

    @Override
    protected int getStatusCode() {
        return mEntity != null && mEntity.getMessage() != null ? mEntity.getMessage().getStatusCode() : 1;
    }

    @Override
    protected int getStatus() {
        return mEntity != null ? mEntity.getStatus() : 0;
    }

    @Override
    protected String getErrorMsg() {
        return mEntity != null && mEntity.getMessage() != null ? mEntity.getMessage().getStatusMessage() : "";
    }

    @Override
    protected int getRequestType() {
        return POST_HTTP_REQUEST_TYPE;
    }
}
