/*
 * Sends a POST to the GetMobileData/DownFileIsFinish_Attachment path on the server base URL and
 * turns the reply into a DownFilesIsFinishResultInfo. The caller first hands over the request body
 * with buildRequestParam(Object), which buildRequestEntity then attaches to the request. parseJson
 * keeps the parsed reply in a field. The status, status code and error-message getters all read
 * that field, so they only reflect a reply after parseJson has run.
 */
package lorravan.com.componentlibrary.ui.detail.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.DownFilesIsFinishResultInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

public class DownFileIsFinish_AttachmentTask  extends BaseTaskBody {
    public static int TASK_TYPE;
    private final String TAG = DownFileIsFinish_AttachmentTask.class.getName();
    private DownFilesIsFinishResultInfo mDownFilesIsFinishResultInfo;
    private HashMap<String, String> paramHashMap = new HashMap<String, String>();
    public DownFileIsFinish_AttachmentTask(int taskType)
    {
        this.taskType = taskType;
    }
    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/DownFileIsFinish_Attachment");
        // Without an earlier buildRequestParam(Object) call, the entity goes out with no request
        // object attached.
        if(paramObject!=null)
            httpRequestEntity.setRequestObject(paramObject);
        return httpRequestEntity;
    }

    @Override
    public void buildRequestParam(Object paramObjectinput)
    {
        paramObject = paramObjectinput;
    }

    @Override
    public void buildRequestParam(HashMap<String, String> temp)
    {
        // This replaces the map rather than merging into it: old entries are cleared, then every
        // entry of temp is copied. A null temp makes putAll throw NullPointerException.
        if(paramHashMap == null)
            this.paramHashMap = new HashMap<String, String>();
        else
            this.paramHashMap.clear();
        this.paramHashMap.putAll(temp);
    }

    @Override
    protected synchronized Object parseJson(String json) {
        try
        {

            // The field is assigned before parsing. If parseJson throws, the method returns null,
            // but the field still holds the new object, so hasDataEntity reports true.
            mDownFilesIsFinishResultInfo = new DownFilesIsFinishResultInfo();
            mDownFilesIsFinishResultInfo.parseJson(json);
            return mDownFilesIsFinishResultInfo;
        }
        catch(Exception e)
        {
            MyLogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        return mDownFilesIsFinishResultInfo != null;
    }

    @Override
    protected int getStatusCode() {
        // Returns 1 when no reply has been parsed or the reply has no message; otherwise it
        // returns the server's code.
        if(mDownFilesIsFinishResultInfo != null&&mDownFilesIsFinishResultInfo.getMessage() != null)
        {
            return mDownFilesIsFinishResultInfo.getMessage().getStatusCode();
        }
        else
        {
            return 1;
        }
    }

    @Override
    protected int getStatus() {
        // Returns 0 until a reply has been parsed.
        return mDownFilesIsFinishResultInfo != null ? mDownFilesIsFinishResultInfo.getStatus(): 0;
    }

    @Override
    protected String getErrorMsg() {
        // Returns an empty string instead of null when the result, its message or the message text
        // is missing, so callers need no null check.
        if(mDownFilesIsFinishResultInfo != null&&mDownFilesIsFinishResultInfo.getMessage() != null&&mDownFilesIsFinishResultInfo.getMessage().getStatusMessage() != null )
        {
            return mDownFilesIsFinishResultInfo.getMessage().getStatusMessage();
        }
        else
        {
            return "";
        }
    }

    @Override
    protected String getPreferenceKey() {
        return "";
    }

    @Override
    protected String getToken() {
        return "";
    }

    @Override
    protected int getRequestType() {
        return POST_HTTP_REQUEST_TYPE;
    }
}
