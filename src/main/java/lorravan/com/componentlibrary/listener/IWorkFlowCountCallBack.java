/*
 * Overloads of ShowNumber that show to-do counts on different home and menu widgets. Each overload
 * receives the search parameters to query with, and most also receive the adapter of the widget
 * being updated.
 */
package lorravan.com.componentlibrary.listener;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.homepage.BinnerBitmapMessage;
import lorravan.com.componentlibrary.homepage.HomeGridListSysle;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocSearchParameters;
import lorravan.com.componentlibrary.tab.MenuTabItem;

public interface IWorkFlowCountCallBack {


    /**
     * Takes the nested HomeGridListSysle.BinnerBitmapMessage, a different type from the imported
     * BinnerBitmapMessage in the next overload.
     */
    void ShowNumber(HomeGridListSysle.BinnerBitmapMessage binnerBitmapMessage, Context context, DocSearchParameters docSearchParameters, BaseAdapter homeGridUseAdapter);

    /**
     * 有待办回调
     *
     */
    void ShowNumber(BinnerBitmapMessage binnerBitmapMessage, Context context, DocSearchParameters docSearchParameters, BaseAdapter homeGridAdapter);

    /**
     * Menu-tab variant; it takes no adapter.
     */
    void ShowNumber(MenuTabItem menuTabItem, Context context, DocSearchParameters docSearch);

    /**
     * App-grid variant that also receives the TextView named for setting the number.
     */
    void ShowNumber(AppInfo appInfo, TextView setNumberText, Context context, DocSearchParameters docSearchParameters, BaseAdapter mAdapter);

    /**
     * Takes a boolean instead of an adapter, so it differs from the earlier BinnerBitmapMessage
     * overload only in its last parameter.
     */
    void ShowNumber(BinnerBitmapMessage binnerBitmapMessage, Context context, DocSearchParameters docSearchParameters, boolean flag);
}
