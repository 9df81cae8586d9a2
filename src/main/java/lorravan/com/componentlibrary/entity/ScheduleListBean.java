/*
 * Wraps a list of ScheduleListItemBean entries; the list is null until assigned.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleListBean implements Serializable {
    public ArrayList<ScheduleListItemBean> list;
}
