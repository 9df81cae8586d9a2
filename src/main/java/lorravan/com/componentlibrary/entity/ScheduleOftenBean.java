/*
 * Wraps a list of ScheduleOftenItemBean entries; the list is null until assigned.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleOftenBean implements Serializable {
    public ArrayList<ScheduleOftenItemBean> list;
}
