/*
 * Collects the URL and parameters for one HTTP request and hands them to RequestParams. The
 * constructors fix the URL, adding an optional suffix. Callers then chain addQueryStringParameter,
 * setJSONParameter or setRequestObject, each of which returns this. Unless common params were
 * turned off at construction, setJSONParameter merges a fixed set of device and screen fields into
 * the caller's map before turning it into a JSON object. The getters give the sender the URL, the
 * query list and the RequestParams.
 */
package lorravan.com.componentlibrary.net;

import android.text.TextUtils;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.commonx.base.http.RequestParams;
import lorravan.com.componentlibrary.unit.DeviceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestEntity  {
    private RequestParams mParams;
    private String url;
    /**
     * Defaults to true, so the two-argument constructor always adds the common fields to JSON
     * bodies.
     */
    private boolean withCommonParams=true;
    public HttpRequestEntity(String url,String appendString) {
        this.url=url;
        mParams = new RequestParams();
        // A null or empty suffix leaves the URL unchanged; otherwise it is joined with no
        // separator, e.g. "a/b" plus "?x=1" gives "a/b?x=1".
        if(!TextUtils.isEmpty(appendString)){
            this.url+=appendString;
        }
    }
    public HttpRequestEntity(String url,boolean withCommonParams,String appendString) {
        this.url = url;
        mParams = new RequestParams();
        this.withCommonParams=withCommonParams;
        if (!TextUtils.isEmpty(appendString)){
            this.url+=appendString;
        }
    }

    /**
     * 添加GET请求方式的参数
     * @param key 参数名称
     * @param value 参数值
     */
    public HttpRequestEntity addQueryStringParameter(String key,String value){
        // Pairs with a null or empty key, or a null value, are dropped silently; an empty value is
        // kept.
        if(!TextUtils.isEmpty(key)&&value!=null)
        mParams.addQueryStringParameter(key,value);
        return this;
    }
    /**
     * 添加POST 使用JSON的方式的参数
     * @param  urlParams 参数值
     */
    public HttpRequestEntity setJSONParameter(HashMap<String,String> urlParams){
        // A null or empty map does nothing, so no common fields are sent either.
        if(urlParams!=null&&urlParams.size()>0){
        if(withCommonParams){
            // Writes into the caller's map, which keeps the common fields afterwards; on a key
            // clash the common value wins.
            urlParams.putAll(buildCommonParams());
        }
            Iterator<Map.Entry<String, String>> iterator = urlParams.entrySet().iterator();
            JSONObject jsonObject = new JSONObject();
            while(iterator.hasNext()){
                Map.Entry<String, String> next = iterator.next();
                String key = next.getKey();
                String value = next.getValue();
                // Caller entries are not filtered earlier, so blank keys and null values are
                // skipped here.
                if(!TextUtils.isEmpty(key)&&value!=null){
                    try {
                        jsonObject.put(key,value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            mParams.setJSONParameter(jsonObject);
        }

        return this;
    }

    public HttpRequestEntity setRequestObject(Object requestParameter){
        mParams.setRequestObject(requestParameter);
        return  this;
    }

    /**
     * 构建默认参数列表
     *
     * 构建默认参数列表，用户自行添加请求参数
     */
    private HashMap<String, String> buildCommonParams(){
        HashMap<String, String> params = new HashMap<>();
        // The keys are the same literals that NetParamUrlConstant names. Position and platform
        // fields are fixed strings, and numbers become strings by appending "".
        params.put("did", DeviceUtils.getDeviceId(LorravanApplication.instance()));
        params.put("mac", DeviceUtils.getWifiMacAddress(LorravanApplication.instance()));
        params.put("p", "3");
        params.put("ov", DeviceUtils.getSystemVersion());
        params.put("lng", "1.0");
        params.put("lat", "1.0");
        params.put("av", DeviceUtils.getAppVersionCode(LorravanApplication.instance())+"");
        params.put("sw", DeviceUtils.getScreenWidthPx(LorravanApplication.instance())+"");
        params.put("sh", DeviceUtils.getScreenHeightPx(LorravanApplication.instance())+"");
        params.put("dpi", DeviceUtils.getScreenScal(LorravanApplication.instance())+"");
        params.put("dt", "3");
        return params;
    }
    public String getUrl() {
        return url;
    }
    public String getPOSTBody() {
        // The body is whatever RequestParams.toString produces.
        return mParams.toString();
    }
    public List<NameValuePair> getParamsMap(){
        return mParams.getQueryStringParams();
    }
    public RequestParams getRequestParams(){
        return mParams;
    }
}
