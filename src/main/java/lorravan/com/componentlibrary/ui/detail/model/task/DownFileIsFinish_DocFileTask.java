/*
 * Posts to the GetMobileData/DownFileIsFinish_DocFile path on the server base URL and parses the
 * answer into a DownFilesIsFinishResultInfo. buildRequestParam(Object) must supply the body before
 * buildRequestEntity builds the request. parseJson stores the parsed answer in a field that the
 * status, status code and error-message getters share. Until parseJson has stored an answer, those
 * getters give their fallback values.
 */
package lorravan.com.componentlibrary.ui.detail.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.DownFilesIsFinishResultInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

public class DownFileIsFinish_DocFileTask  extends BaseTaskBody {
    public static int TASK_TYPE;
    private final String TAG = DownFileIsFinish_DocFileTask.class.getName();
    private DownFilesIsFinishResultInfo mDownFilesIsFinishResultInfo;
    private HashMap<String, String> paramHashMap = new HashMap<String, String>();
    public DownFileIsFinish_DocFileTask(int taskType)
    {
        this.taskType = taskType;
    }
    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/DownFileIsFinish_DocFile");
        // If no parameter object was set, the request is built with no body object.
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
        // Each call discards the previous entries and copies all of temp. Passing null makes
        // putAll throw NullPointerException.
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

            // Assigning before parsing means a parse exception still leaves this field non-null,
            // even though null is returned.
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
        // The fallback code 1 covers both a missing parse result and a reply without a message.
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
        // Gives 0 when there is no parsed result.
        return mDownFilesIsFinishResultInfo != null ? mDownFilesIsFinishResultInfo.getStatus(): 0;
    }

    @Override
    protected String getErrorMsg() {
        // Each link in the chain is null-checked. If any is missing, an empty string is returned
        // instead of null.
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
