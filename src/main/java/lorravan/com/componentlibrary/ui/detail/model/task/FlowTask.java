/*
 * Requests a document's flow by posting to the GetMobileData/GetDocFlow path on the server base
 * URL, and parses the reply into a FlowProcessInfo. A function code set through setFunctionCode is
 * passed to the inherited httpUtils object. The request body comes from buildRequestParam(Object),
 * and buildRequestEntity attaches it. The parsed FlowProcessInfo is kept in a field that the
 * status, status code and error-message getters read.
 */
package lorravan.com.componentlibrary.ui.detail.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.entity.FlowProcessInfo;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;

public class FlowTask extends BaseTaskBody {
    public static int TASK_TYPE;
    private final String TAG = FlowTask.class.getName();
    private FlowProcessInfo mFlowProcessInfo;
    private HashMap<String, String> paramHashMap = new HashMap<String, String>();
    public FlowTask(int taskType)
    {
        this.taskType = taskType;
    }
    @Override
    public void setFunctionCode(String functionCode) {
        // Writes the code into the inherited httpUtils object rather than into a field of this
        // task.
        httpUtils.logfunctionCode = functionCode;
    }
    @Override
    protected HttpRequestEntity buildRequestEntity() {
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(ServerUrlConstant.SERVER_BASE_URL(), "GetMobileData/GetDocFlow");
        // When paramObject is null, the entity carries no request object.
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
        // The map is emptied first, so only the entries of the latest temp remain. A null temp
        // makes putAll throw NullPointerException.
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

            // Because the field is set before parsing, a failed parse returns null but leaves this
            // non-null, and hasDataEntity still reports true.
            mFlowProcessInfo = new FlowProcessInfo();
            mFlowProcessInfo.parseJson(json);
            return mFlowProcessInfo;
        }
        catch(Exception e)
        {
            MyLogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected synchronized boolean hasDataEntity() {
        return mFlowProcessInfo != null;
    }

    @Override
    protected int getStatusCode() {
        // Falls back to 1 when nothing was parsed or the reply has no message.
        if(mFlowProcessInfo != null&&mFlowProcessInfo.getMessage() != null)
        {
            return mFlowProcessInfo.getMessage().getStatusCode();
        }
        else
        {
            return 1;
        }
    }

    @Override
    protected int getStatus() {
        // Returns 0 when no reply has been parsed.
        return mFlowProcessInfo != null ? mFlowProcessInfo.getStatus(): 0;
    }

    @Override
    protected String getErrorMsg() {
        // Returns an empty string, not null, if the result, its message or the message text is
        // missing.
        if(mFlowProcessInfo != null&&mFlowProcessInfo.getMessage() != null&&mFlowProcessInfo.getMessage().getStatusMessage() != null )
        {
            return mFlowProcessInfo.getMessage().getStatusMessage();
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
