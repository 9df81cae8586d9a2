package lorravan.com.componentlibrary.entity;

/**
 * Event 以类的方式传递数据发送
 */
public class ClassEvent {
    public String msg;
    public int number;
    public boolean isWelcome;
    /** 是否是管理门户页面注销*/
    public boolean Control_portal;

    /**
     * Only msg is shown. The number and flags are left out.
     */
    @Override
    public String toString() {
        return "msg:" + msg;
    }
}
