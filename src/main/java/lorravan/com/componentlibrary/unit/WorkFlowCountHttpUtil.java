package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.homepage.BinnerBitmapMessage;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocSearchParameters;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;

/**
 * Fetches a to-do count from the OA service (GetMobileData/GetDbYbCount) and puts it on a home
 * tile's badge.
 */
public class WorkFlowCountHttpUtil {

    /**
     * Sets the tile's number ("99+" above 99) and shows the badge when the count is not 0, then
     * refreshes the adapter that draws the tiles. A failed request leaves the badge as it is.
     */
    public void ShowNumber(final BinnerBitmapMessage binnerBitmapMessage, Context context,
                           DocSearchParameters docSearchParameters, final BaseAdapter adapter) {
        AnsynHttpRequest.requestByPost(context, docSearchParameters,
                ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/GetDbYbCount", CHTTP.POST, new ObserverCallBack() {
                    @Override
                    public void success(String value) {
                        JSONObject json = JSON.parseObject(value);
                        String result = json == null ? null : json.getString("Result");
                        if (result == null || result.length() == 0) {
                            return;
                        }
                        int count = Integer.parseInt(result.trim());
                        binnerBitmapMessage.number = count > 99 ? "99+" : String.valueOf(count);
                        binnerBitmapMessage.numberFlag = count != 0 ? View.VISIBLE : View.GONE;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(String value) {
                    }

                    @Override
                    public void notNetwork() {
                    }

                    @Override
                    public void callbackMainUI(String value) {
                    }
                });
    }
}
