/*
 * Collects what one HTTP request needs. The caller fills it through the add and set methods, and a
 * sender reads it back through the getters. Header, query and body parameters are lists that keep
 * insertion order and allow repeated names. Files are kept by name. toString renders the JSON body
 * from jsonParameter or requestObject; the entity set by setBodyEntity is returned separately by
 * getBodyEntity.
 */
package lorravan.com.componentlibrary.commonx.base.http;

import com.google.gson.Gson;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次请求的参数：请求头、查询参数、表单参数、文件和请求体。
 * 请求体按优先级取 setBodyEntity 的实体、JSON 参数或请求对象(Gson 序列化)。
 */
public class RequestParams {
    /**
     * Each addHeader appends a pair, so the same header name can appear more than once.
     */
    private final List<NameValuePair> headers = new ArrayList<>();
    private final List<NameValuePair> queryStringParams = new ArrayList<>();
    private final List<NameValuePair> bodyParams = new ArrayList<>();
    /**
     * LinkedHashMap keeps files in the order they were added. A second file added under the same
     * name replaces the first.
     */
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private HttpEntity bodyEntity;
    private JSONObject jsonParameter;
    private Object requestObject;

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * This overload has the same name as the string one, but it stores into fileParams, not
     * bodyParams.
     */
    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void setJSONParameter(JSONObject jsonParameter) {
        this.jsonParameter = jsonParameter;
    }

    public void setRequestObject(Object requestObject) {
        this.requestObject = requestObject;
    }

    /**
     * These getters return the internal lists and map themselves, so changes made by a caller
     * change this object.
     */
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }

    /**
     * JSON 请求体；没有 JSON 参数和请求对象时为 ""
     */
    @Override
    public String toString() {
        // jsonParameter comes before requestObject. If both are set, only the JSON object's text
        // is returned.
        if (jsonParameter != null) {
            return jsonParameter.toString();
        }
        if (requestObject != null) {
            // A new Gson with default settings is created on every call.
            return new Gson().toJson(requestObject);
        }
        return "";
    }
}
