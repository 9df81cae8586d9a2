/*
 * Runs one network call to the shortcut service. The task type picks GET or POST and the endpoint,
 * and the stored parameter becomes either the user id or the request body. The JSON reply is
 * parsed into an OcuListEntity, whose Message and status are then read by the status and error
 * getters. AppCenterModel creates it with the save type and calls buildRequestParam before the
 * request is built.
 */
package lorravan.com.componentlibrary.ui.appcenter.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.appcenter.data.OcuListEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

public class AppCenterSaveOcusTask extends BaseTaskBody {
    private final String TAG = AppCenterSaveOcusTask.class.getName();
    private OcuListEntity mEntitys;
    /**
     * Set by either build method and read when buildRequestEntity runs, so it has to be set first.
     */
    private Object paramObject = null;
    /**
     *  构造函数
     * @param taskType
     */
    public AppCenterSaveOcusTask(int taskType) {
        this.taskType = taskType;
    }

    @Override
    protected int getRequestType() {
        // The get type is sent as GET; every other type is sent as POST.
        if(taskType == AppCenterModel.TYPE_GET_CURRENTOCU_LIST) return GET_HTTP_REQUEST_TYPE;
        return POST_HTTP_REQUEST_TYPE;
    }

    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity entity =null;
        if(this.taskType == AppCenterModel.TYPE_GET_CURRENTOCU_LIST){
            // For the get type the user id is joined straight into the path as a query string; a
            // parameter of 42 gives GetMobileData/GetUserShortcuts?userid=42.
            entity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/GetUserShortcuts"+ "?userid="+paramObject.toString());
        }else{
            entity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/SaveUserShortcuts");
            // With a null parameter the save request goes out with no body object.
            if(paramObject!=null){
                entity.setRequestObject(paramObject);
            }
        }

        return entity;
    }

    /*
     * (non-Javadoc)
     * @see lorravan.com.componentlibrary.db.BaseTaskBody#buildRequestParam(java.lang.Object)
     */
    public void buildRequestParamforGet(Object paramObject) {
        this.paramObject = paramObject;
    }
    @Override
    public void buildRequestParam(Object paramObject) {
        this.paramObject = paramObject;
    }

    @Override
    protected synchronized Object parseJson(String result) {
        // Synchronized with hasDataEntity, which reports whether this has created an entity. A
        // parse exception is logged and the method returns null.
        try {
            mEntitys = new OcuListEntity();
            mEntitys.parseJson(result);
        } catch (Exception e) {
            MyLogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
        return mEntitys;
    }

    /* (non-Javadoc)
     * @see lorravan.com.componentlibrary.db.BaseTaskBody#hasDataEntity()
     */
    @Override
    protected synchronized boolean hasDataEntity() {
        if (mEntitys != null)
            return true;
        else
            return false;
    }

    @Override
    protected int getStatusCode() {
        // Without a parsed Message the code stays 1; otherwise the server's status code is
        // returned.
        int code = 1;
        if (mEntitys != null && mEntitys.getMessage() != null)
            code = mEntitys.getMessage().getStatusCode();
        return code;
    }
    @Override
    protected String getErrorMsg() {
        // Stays empty when no Message was parsed; otherwise it carries the server's status
        // message.
        String errMsg = "";
        if (mEntitys != null && mEntitys.getMessage() != null)
            errMsg = mEntitys.getMessage().getStatusMessage();
        return errMsg;
    }
    @Override
    protected int getStatus() {
        // Stays 0 until an entity has been parsed.
        int status = 0;
        if (mEntitys != null)
            status = mEntitys.getStatus();
        return status;
    }

    /* (non-Javadoc)
     * @see lorravan.com.componentlibrary.db.BaseTaskBody#getPreferenceKey()
     */
    @Override
    protected String getPreferenceKey() {
        return "";
    }

    /* (non-Javadoc)
     * @see lorravan.com.componentlibrary.db.BaseTaskBody#getToken()
     */
    @Override
    protected String getToken() {
        return "";
    }

}
