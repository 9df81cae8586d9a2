package lorravan.com.componentlibrary.proxy.adapter;

/**
 * 日程搜索结果列表的适配器；ScheduleSearchActivity 只声明了它，列表由 XRecyclerView 的通用适配器显示
 */
public class ScheduleListAdapter {
}
