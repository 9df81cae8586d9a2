/*
 * Parses a server reply whose responses field holds an array of YCResponse objects and sorts them
 * into two public lists: code 1 goes to respListOK and any other code to respListError. Conn reads
 * these lists right after calling initResponseLists.
 */
package lorravan.com.componentlibrary.client.cms.connection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConnUtil {

    public List<YCResponse> respListOK;
    public List<YCResponse> respListError;
	
	/**
	 * Replaces both lists on every call, so earlier results are dropped; the return value is
	 * always true.
	 */
	public boolean initResponseLists(String responseString) {

        respListOK = new ArrayList<YCResponse>();
        respListError = new ArrayList<YCResponse>();

        JSONObject dataInJSONObject  = JSON.parseObject(responseString);
        String dataInJSONString = dataInJSONObject.getString("responses");
        List<YCResponse> respList = JSON.parseArray(dataInJSONString, YCResponse.class);

        for (YCResponse r : respList) {
            if (r.getCode() == 1) {
                respListOK.add(r);
            } else {
                respListError.add(r);
            }
        }

        return true;

    }
	
}
