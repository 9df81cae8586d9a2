/*
 * Mutable holder for one outgoing request. Fields start null or false and are returned unchanged
 * by the getters, with no checks or defaults of their own.
 */
package com.welbefen.kit.api;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.TreeMap;

/**
 * A request to the kit's server (or any URL) made through MXAPI.invokeRequest: verb, URL, form
 * params or a text body, headers, files to upload, and the Ajax and silent options.
 */
public class MXHttpRequestInfo {

    private String method;

    private String requestUrl;

    /**
     * Name/value pairs from the Apache HTTP API. The list reference is stored as given, so later
     * edits by the caller show through.
     */
    private List<NameValuePair> params;

    private String paramsStr;

    /**
     * A TreeMap keeps headers sorted in case-sensitive String order, so iteration is alphabetical
     * and a name that differs only in case is a separate entry.
     */
    private TreeMap<String, String> headers;

    private String contentType;

    /**
     * Stored by reference, like params. Null and an empty list are both kept as given.
     */
    private List<String> fileUrls;

    /**
     * ajax and silent both read false until set.
     */
    private boolean ajax;

    private boolean silent;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public String getParamsStr() {
        return paramsStr;
    }

    public void setParamsStr(String paramsStr) {
        this.paramsStr = paramsStr;
    }

    public TreeMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(TreeMap<String, String> headers) {
        this.headers = headers;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List<String> getFileUrls() {
        return fileUrls;
    }

    public void setFileUrls(List<String> fileUrls) {
        this.fileUrls = fileUrls;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
