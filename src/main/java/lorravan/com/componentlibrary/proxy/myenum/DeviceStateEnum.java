/*
 * Describes device binding states, each with a bind-state number, an apply-type number and a
 * display label, plus the per-state operations required by IDeviceState. The static lookups scan
 * the constants in declaration order and return the first match, which matters because UNBIND,
 * UNPULLBLACK and UNLOSS all use bind state 0. BIND's single-argument deviceOperate checks
 * connectivity through isNotWork and, when online, derives an ISCheckEnum from the
 * DeviceSafeMainActivity configuration in checkState.
 */
package lorravan.com.componentlibrary.proxy.myenum;

import android.content.Context;
import android.widget.Toast;

import lorravan.com.componentlibrary.entity.DeviceSafeConfigResult;
import lorravan.com.componentlibrary.proxy.activity.DeviceSafeMainActivity;
import lorravan.com.componentlibrary.proxy.interfaces.IDeviceState;
import lorravan.com.componentlibrary.thread.Network;

public enum DeviceStateEnum implements IDeviceState {
    /**
     * The network check comes first, so checkState, which reads the activity's config, is not
     * reached offline; with no connection the result is NOT_NET_WORK plus a toast.
     */
    BIND(1, 1, "绑定") {
        @Override
        public ISCheckEnum deviceOperate(Context context) {
            if (notNetWork(context)){
                return ISCheckEnum.NOT_NET_WORK;
            }
            return checkState(context);
        }
        @Override
        public boolean notNetWork(Context context) {
            return isNotWork(context);
        }

        @Override
        public ISCheckEnum deviceOperate(Context context, int bindNum, DeviceSafeConfigResult mDeviceSafeConfigResult) {
            return null;
        }
    },
    UNBIND(0, 2, "未绑定") {
        @Override
        public ISCheckEnum deviceOperate(Context context) {
            return ISCheckEnum.NOT_NET_WORK;
        }
        @Override
        public boolean notNetWork(Context context) {
            return isNotWork(context);
        }

        @Override
        public ISCheckEnum deviceOperate(Context context, int bindNum, DeviceSafeConfigResult mDeviceSafeConfigResult) {
            return null;
        }
    },
    PULLBLACK(-1, 3, "拉黑") {
        @Override
        public ISCheckEnum deviceOperate(Context context) {
            return ISCheckEnum.NOT_NET_WORK;
        }

        @Override
        public boolean notNetWork(Context context) {
            return isNotWork(context);
        }

        @Override
        public ISCheckEnum deviceOperate(Context context, int bindNum, DeviceSafeConfigResult mDeviceSafeConfigResult) {
            return null;
        }
    },
    LOSS(-2, 4, "挂失") {
        @Override
        public ISCheckEnum deviceOperate(Context context) {
            return ISCheckEnum.NOT_NET_WORK;
        }
        @Override
        public boolean notNetWork(Context context) {
            return isNotWork(context);
        }

        @Override
        public ISCheckEnum deviceOperate(Context context, int bindNum, DeviceSafeConfigResult mDeviceSafeConfigResult) {
            return null;
        }
    },
    LOOK(100, 100, "查看") {
        @Override
        public ISCheckEnum deviceOperate(Context context) {
            return ISCheckEnum.NOT_NET_WORK;
        }
        @Override
        public boolean notNetWork(Context context) {
            return isNotWork(context);
        }

        @Override
        public ISCheckEnum deviceOperate(Context context, int bindNum, DeviceSafeConfigResult mDeviceSafeConfigResult) {
            return null;
        }
    },
    UNPULLBLACK(0, 5, "解拉黑") {
        @Override
        public ISCheckEnum deviceOperate(Context context) {
            return null;
        }

        @Override
        public ISCheckEnum deviceOperate(Context context, int bindNum, DeviceSafeConfigResult mDeviceSafeConfigResult) {
            return null;
        }

        @Override
        public boolean notNetWork(Context context) {
            return false;
        }
    },
    UNLOSS(0, 6, "解挂失") {
        @Override
        public ISCheckEnum deviceOperate(Context context) {
            return null;
        }

        @Override
        public ISCheckEnum deviceOperate(Context context, int bindNum, DeviceSafeConfigResult mDeviceSafeConfigResult) {
            return null;
        }

        @Override
        public boolean notNetWork(Context context) {
            return false;
        }
    };

    /**
     * The -10 initial values are replaced by the constructor for every constant. Bind states
     * repeat (0 appears three times), while the apply types of all seven constants are distinct.
     */
    public int bindState = -10;
    public int appplyType = -10;
    public String typeName;


    DeviceStateEnum(int bindState, int appplyType, String typeName) {

        this.bindState = bindState;
        this.appplyType = appplyType;
        this.typeName = typeName;
    }

    /**
     * Returns the apply type of the first state with this bind state, or 0 when none matches; for
     * example -1 gives 3, and 0 gives 2 from UNBIND, never 5 or 6.
     */
    public static int getApplyType(int bindState) {
        for (DeviceStateEnum dse : DeviceStateEnum.values()) {
            if (dse.bindState == bindState) {
                return dse.appplyType;
            }
        }
        return 0;
    }

    /**
     * Apply types are distinct, so at most one state matches; an unknown type yields an empty
     * string.
     */
    public static String getTypeName(int appplyType) {
        for (DeviceStateEnum dse : DeviceStateEnum.values()) {
            if (dse.appplyType == appplyType) {
                return dse.typeName;
            }
        }
        return "";
    }

    /**
     * Uses the same first-match rule as getApplyType, so bind state 0 returns UNBIND's label and
     * an unknown bind state returns "".
     */
    public static String getBindName(int bindState) {

        for (DeviceStateEnum dse : DeviceStateEnum.values()) {
            if (dse.bindState == bindState) {
                return dse.typeName;
            }
        }
        return "";
    }

    /**
     * Shows a toast as a side effect when offline, so it needs a thread that can display toasts,
     * such as the main thread.
     */
    public boolean isNotWork(Context context){
        if (!Network.checkNetWork(context)) {
            Toast.makeText(context, "网络异常，请检查！", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }


    /**
     * Precondition: context must be a DeviceSafeMainActivity with deviceSafeConfig set, otherwise
     * the cast or the field read throws. App verification wins over audit: both flags 1 gives
     * IS_NEET_CHECK, check 0 with audit 1 gives IS_NEET_AUDIT, and anything else gives OTHER.
     */
    public ISCheckEnum checkState(Context context) {
        DeviceSafeMainActivity activity=(DeviceSafeMainActivity)context;
        int  appVerifyPullBlack =activity.deviceSafeConfig.appVerifyPullBlack;
        int  auditPullBlack =activity.deviceSafeConfig.auditPullBlack;
        if(appVerifyPullBlack==1){
            // Both flags are written onto the static ISCheckEnum constant before it is returned,
            // so a caller sees the values from the latest checkState call.
            ISCheckEnum.IS_NEET_CHECK.setIeedAuditValue(auditPullBlack);
            ISCheckEnum.IS_NEET_CHECK.setIneedCheckValue(appVerifyPullBlack);
            return ISCheckEnum.IS_NEET_CHECK;
        }else if(auditPullBlack==1){
            ISCheckEnum.IS_NEET_AUDIT.setIeedAuditValue(auditPullBlack);
            ISCheckEnum.IS_NEET_AUDIT.setIneedCheckValue(appVerifyPullBlack);
            return ISCheckEnum.IS_NEET_AUDIT;
        }else{
            ISCheckEnum.OTHER.setIeedAuditValue(auditPullBlack);
            ISCheckEnum.OTHER.setIneedCheckValue(appVerifyPullBlack);
            return ISCheckEnum.OTHER;
        }

    }

    /**
     * 根据申请类型找绑定状态
     *
     * @param applyType 申请类型
     */
    public static int getBindState(int applyType) {
        // Apply types 2, 5 and 6 all map to bind state 0, the same value returned when nothing
        // matches, so 0 alone does not tell a hit from a miss.
        for (DeviceStateEnum bae : DeviceStateEnum.values()) {
            if (bae.appplyType == applyType) {
                return bae.bindState;
            }
        }
        return 0;
    }

}
