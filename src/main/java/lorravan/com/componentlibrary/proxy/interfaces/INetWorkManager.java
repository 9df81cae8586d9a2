package lorravan.com.componentlibrary.proxy.interfaces;

import android.content.Context;

import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;

/**
 * Timed functions pair a start call with a finish call; untimed ones use logFunactionOnce.
 */
public interface INetWorkManager {
    /**
     * 功能开始,需要统计时间组件内调用,默认为 功能唯一
     * @param context
     * @param callBackType
     * @param functionId
     * @param functionName
     */
    @Deprecated
    void logFunactionStart(Context context, ObserverCallBackType callBackType, String functionId, String functionName);

    /**
     * 功能开始,需要统计时间组件内调用,默认为 功能唯一
     * @param context
     * @param callBackType
     * @param logType
     */
    void logFunactionStart(Context context, ObserverCallBackType callBackType, LogManagerEnum logType);

    /**
     * 功能结束,需要统计时间组件内调用,默认为 功能唯一
     * @param context
     * @param callBackType
     * @param functionId
     * @param functionName
     * @param sguid
     * @param state
     */
    void logFunactionFinsh(Context context, ObserverCallBackType callBackType, String functionId, String functionName, String sguid, State state);

    /**
     * 统计不需要计算时间的功能，与start一一对应add属于行为
     * @param context
     * @param callBackType
     * @param functionId 默认为 功能唯一
     * @param functionName
     */
    void logFunactionOnce(Context context, ObserverCallBackType callBackType, String functionId, String functionName);

    /**
     * 添加功能下的行为
     * @param context
     * @param callBackType
     * @param functionId
     * @param functionName
     * @param behaviorName
     * @param behaviorState
     * @param fileNames    行为附带信息
     * @param cliengLog    终端日志
     * @param remark    备注
     *
     */
    void logBehaviorAdd(Context context, ObserverCallBackType callBackType, String functionId, String functionName, String behaviorName, State behaviorState, String fileNames, String cliengLog, String remark);

    /**
     * 设置统计appid
     **/
    void setAppId(String appId);

    enum State{
        /**
         * Declaration order differs from the codes: FAIL.ordinal() is 1 but its stateValue is 2,
         * and SUCCESS is 2 versus 1.
         */
        UNKONW(0),FAIL(2),SUCCESS(1),CANCEL(3);
        int stateValue;
        State(int stateValue){
            this.stateValue = stateValue;
        }

        /**
         * Use this numeric code, not ordinal(), wherever the state is recorded.
         */
        public int getStateValue() {
            return stateValue;
        }
    }
}
