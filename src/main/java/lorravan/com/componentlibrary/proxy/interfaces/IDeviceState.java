package lorravan.com.componentlibrary.proxy.interfaces;

import android.content.Context;

import lorravan.com.componentlibrary.entity.DeviceSafeConfigResult;

/**
 * Checks device state before an operation and reports whether a check, an audit, or no network
 * applies.
 */
public interface IDeviceState {
    /**
     * 进行设备操作
     * @param context
     * @param actionType
     * @param deviceSafeConfigResult
     * @return
     */
    ISCheckEnum deviceOperate(Context context, int actionType, DeviceSafeConfigResult deviceSafeConfigResult);


    ISCheckEnum deviceOperate(Context context);

    boolean notNetWork(Context context);

    enum ISCheckEnum{
        /**
         * Each constant uses the no-argument constructor, so both values start at 0 until a setter
         * runs.
         */
        IS_NEET_CHECK,IS_NEET_AUDIT,OTHER,NOT_NET_WORK;
        int ineedCheckValue;
        int ieedAuditValue;
        ISCheckEnum(){
        }
        ISCheckEnum(int value,int ieedAuditValue){
            ineedCheckValue = value;
            this.ieedAuditValue = ieedAuditValue;
        }
        /**
         * Enum constants are single shared objects, so these setters change the value for every
         * user of that constant.
         */
        public void setIeedAuditValue(int ieedAuditValue){
            this.ieedAuditValue = ieedAuditValue;
        }
        public void setIneedCheckValue(int ineedCheckValue){
            this.ineedCheckValue = ineedCheckValue;
        }
        public int getIeedAuditValue() {
            return ieedAuditValue;
        }

        public int getIneedCheckValue() {
            return ineedCheckValue;
        }
    }
}
