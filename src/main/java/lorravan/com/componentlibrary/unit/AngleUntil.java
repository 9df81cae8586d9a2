package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.widget.BaseAdapter;

import lorravan.com.componentlibrary.homepage.BinnerBitmapMessage;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocSearchParameters;

/**
 * Badge counts of home tiles that are not workflow tiles.
 */
public class AngleUntil {

    /**
     * The to-do count of a common-form tile: the OA to-do count of the tile's app and module.
     */
    public static void setAngleNumberGeneralForm(BinnerBitmapMessage binnerBitmapMessage, Context context, BaseAdapter adapter) {
        DocSearchParameters parameters = new DocSearchParameters();
        parameters.appId = binnerBitmapMessage.appInfo.getApp_id() + "";
        parameters.title = "";
        parameters.todoFlag = "0";
        parameters.modelName = binnerBitmapMessage.modleName;
        parameters.recordStartIndex = 0;
        parameters.recordEndIndex = 14;
        new WorkFlowCountHttpUtil().ShowNumber(binnerBitmapMessage, context, parameters, adapter);
    }
}
