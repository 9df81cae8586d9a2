/*
 * Holds one shared instance, created on the first getInstances call, that stores the location
 * chosen for a schedule and a change listener. Every caller goes through getInstances, so each
 * screen reads the last location that any screen set.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

import lorravan.com.componentlibrary.entity.ScheduleCpId;

/**
 * 日程里选定的地点，以及地点改变时的回调
 */
public class SelectPoisition {
    private static SelectPoisition mSelectPoisition;
    private ScheduleCpId mScheduleCpId;
    private SelectPoisitionInterface mSelectPoisitionInterface;

    public static SelectPoisition getInstances() {
        if (mSelectPoisition == null) {
            mSelectPoisition = new SelectPoisition();
        }
        return mSelectPoisition;
    }

    public ScheduleCpId getmScheduleCpId() {
        return mScheduleCpId;
    }

    public void setmScheduleCpId(ScheduleCpId scheduleCpId) {
        this.mScheduleCpId = scheduleCpId;
    }

    public void setSelectPoisitionInterface(SelectPoisitionInterface selectPoisitionInterface) {
        this.mSelectPoisitionInterface = selectPoisitionInterface;
    }

    public interface SelectPoisitionInterface {
        void OnLocationChange(ScheduleCpId bean);
    }
}
