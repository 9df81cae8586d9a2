package lorravan.com.componentlibrary.entity;

/**
 * One schedule of a schedule list (ScheduleListBean.list).
 */
public class ScheduleListItemBean {
}
