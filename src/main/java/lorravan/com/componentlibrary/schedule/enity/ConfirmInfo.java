/*
 * Carries three values, an int status and two strings, with one plain getter and setter per field.
 * Nothing checks or links the fields to each other.
 */
package lorravan.com.componentlibrary.schedule.enity;

public class ConfirmInfo {


    /**
     * 回复状态
     */
    private int schAdviceStatus;
    /**
     * 回复内容
     */
    private String schAdviceMsg;
    /**
     * 日程确认备注
     */
    private String schUserRemark;

    public int getSchAdviceStatus() {
        return schAdviceStatus;
    }

    /**
     * Any int is accepted as is; the field reads 0 until this is called.
     */
    public void setSchAdviceStatus(int schAdviceStatus) {
        this.schAdviceStatus = schAdviceStatus;
    }

    public String getSchAdviceMsg() {
        return schAdviceMsg;
    }

    public void setSchAdviceMsg(String schAdviceMsg) {
        this.schAdviceMsg = schAdviceMsg;
    }

    public String getSchUserRemark() {
        return schUserRemark;
    }

    public void setSchUserRemark(String schUserRemark) {
        this.schUserRemark = schUserRemark;
    }
}
