package lorravan.com.componentlibrary.unit;

import android.content.Context;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.entity.LogFunactionStartInfo;
import lorravan.com.componentlibrary.entity.Logfunction;
import lorravan.com.componentlibrary.entity.LogfunctionAddMes;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports functions and behaviours to the server's function log. A start call opens a log entry
 * whose id the request thread keeps on the function's LogManagerEnum; finish and behaviour calls
 * send that id back. Each answer reaches the caller's callback under the given function id as
 * request name (the function code for the LogManagerEnum form).
 */
public class NetWorkManager implements INetWorkManager {

    private static final String LOG_URL = "logfunction/";
    private static final Map<String, Long> startTimes = new HashMap<>();
    private static String appId = "";

    @Override
    @Deprecated
    public void logFunactionStart(Context context, ObserverCallBackType callBackType, String functionId, String functionName) {
        startTimes.put(functionName, System.currentTimeMillis());
        LogFunactionStartInfo info = new LogFunactionStartInfo();
        info.logfunction = newLogfunction(context, functionName);
        post(context, info, "LogFunctionStart", callBackType, functionId, functionName);
    }

    @Override
    public void logFunactionStart(Context context, ObserverCallBackType callBackType, LogManagerEnum logType) {
        logFunactionStart(context, callBackType, logType.functionCode, logType.functionCode);
    }

    @Override
    public void logFunactionFinsh(Context context, ObserverCallBackType callBackType, String functionId, String functionName, String sguid, State state) {
        Logfunction logfunction = newLogfunction(context, functionName);
        logfunction.functionLogId = functionLogId(functionName);
        logfunction.resultStatus = state.getStateValue();
        logfunction.resultInfo = sguid;
        Long start = startTimes.remove(functionName);
        logfunction.consumeMillis = start == null ? 0 : System.currentTimeMillis() - start;
        post(context, logfunction, "LogFunctionFinish", callBackType, functionId, functionName);
    }

    @Override
    public void logFunactionOnce(Context context, ObserverCallBackType callBackType, String functionId, String functionName) {
        Logfunction logfunction = newLogfunction(context, functionName);
        logfunction.resultStatus = State.SUCCESS.getStateValue();
        post(context, logfunction, "LogFunctionOnce", callBackType, functionId, functionName);
    }

    /**
     * behaviorName is the result text, fileNames the behaviour code, cliengLog the address the
     * behaviour used and remark its parameter (e.g. the login name).
     */
    @Override
    public void logBehaviorAdd(Context context, ObserverCallBackType callBackType, String functionId, String functionName, String behaviorName, State behaviorState, String fileNames, String cliengLog, String remark) {
        LogfunctionAddMes mes = new LogfunctionAddMes();
        mes.functionLogId = functionLogId(functionName);
        mes.userId = toLong(PreferenceUtils.getEMPUserID(context));
        mes.behaviorCode = fileNames;
        mes.resultText = behaviorName;
        mes.resultStatus = behaviorState.getStateValue();
        mes.reqUrl = cliengLog;
        mes.reqParam = remark;
        post(context, mes, "LogBehaviorAdd", callBackType, functionId, functionName);
    }

    @Override
    public void setAppId(String appId) {
        NetWorkManager.appId = appId == null ? "" : appId;
    }

    private Logfunction newLogfunction(Context context, String functionCode) {
        Logfunction logfunction = new Logfunction();
        logfunction.functionCode = functionCode;
        logfunction.userId = toLong(PreferenceUtils.getEMPUserID(context));
        logfunction.portalId = BookInit.getInstance().getPortalId();
        logfunction.appId = appId;
        return logfunction;
    }

    private static long functionLogId(String functionCode) {
        LogManagerEnum logManagerEnum = LogManagerEnum.getLogManagerEnum(functionCode);
        return logManagerEnum == null ? 0 : toLong(logManagerEnum.getFunctionId());
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void post(Context context, Object body, String method, ObserverCallBackType callBackType, String requestName, String functionCode) {
        AnsynHttpRequest.requestByPost(context, body, ServerUrlConstant.SERVER_EMPAPI_URL() + LOG_URL + method,
                CHTTP.POST_LOG, callBackType, requestName, functionCode);
    }
}
