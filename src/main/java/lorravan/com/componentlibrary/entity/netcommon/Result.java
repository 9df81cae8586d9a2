/*
 * Bridges org.json and fastjson by turning a JSONArray into text that fastjson maps onto Doc
 * objects.
 */
package lorravan.com.componentlibrary.entity.netcommon;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.entity.Doc;

import java.util.ArrayList;

import org.json.JSONArray;

public class Result {

    public Result() {
    }

    private ArrayList<Doc> array;

    /**
     * Failures from toString or from fastjson parsing propagate to the caller.
     */
    public void parseJson(JSONArray jsonarry) throws Exception {
        new ArrayList<Doc>();
        JSON.parseArray(jsonarry.toString(), Doc.class);
    }
}
