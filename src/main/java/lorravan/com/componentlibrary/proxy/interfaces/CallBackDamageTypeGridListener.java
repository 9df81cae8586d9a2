/*
 * Hands a list of search results back to the caller, then signals completion.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

import android.content.Context;

import lorravan.com.componentlibrary.entity.ReportSosoResult;

import java.util.ArrayList;

/** @description: 跳转到搜索界面之间联系人回调*/
public interface CallBackDamageTypeGridListener {
    void callBack(ArrayList<ReportSosoResult> reportList);

    /**
     * Invoked after callBack, with a Context for follow-up work.
     */
    void complete(Context context);
}
