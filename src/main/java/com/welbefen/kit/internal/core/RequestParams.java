/*
 * A mutable holder of request settings, filled by callers such as ConversationService and read
 * when MXHttpClientAsync runs the request; it has no logic, and any field left unset stays null,
 * false or its default.
 */
package com.welbefen.kit.internal.core;

import com.welbefen.kit.internal.common.bean.UploadFile;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.TreeMap;

/**
 * One kit request: verb, endpoint (or a full URL in httpUrl), headers, form params, files and the
 * options MXHttpClient reads. requestNetWorkID -999 means the current identity's network.
 */
public class RequestParams {

	/**
	 * Defaults to GET, so a request built without setRequestType is sent as a GET.
	 */
	private MXMethod requestType = MXMethod.GET;

	private MXInterface wbinterface;

	/**
	 * A TreeMap keeps the header names in sorted order.
	 */
	private TreeMap<String, String> headers;

	/**
	 * May stay null; ConversationService leaves it null for calls that send no form fields.
	 */
	private List<NameValuePair> params;

	/**
	 * Files for a multipart upload, as set by ConversationService.storeFileTocloud.
	 */
	private List<UploadFile> files;

	private String httpUrl;

	private String contentType;

	private String boundary;

	private String parameters;

	/**
	 * ConversationService turns any network id of 0 or below into -999 before setting it here.
	 */
	private int requestNetWorkID = -999;

	private boolean ajax;

	/**
	 * When the request fails with an exception, MXHttpClientAsync copies this flag onto the
	 * resulting MXError.
	 */
	private boolean silent;

	/**
	 * True makes MXHttpClientAsync run the request with MXGzipHttpClient instead of MXHttpClient.
	 */
	private boolean gzipEnable;

	public MXMethod getRequestType() {
		return requestType;
	}

	public void setRequestType(MXMethod requestType) {
		this.requestType = requestType;
	}

	public MXInterface getWbinterface() {
		return wbinterface;
	}

	public void setWbinterface(MXInterface wbinterface) {
		this.wbinterface = wbinterface;
	}

	public TreeMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(TreeMap<String, String> headers) {
		this.headers = headers;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public List<UploadFile> getFiles() {
		return files;
	}

	public void setFiles(List<UploadFile> files) {
		this.files = files;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getBoundary() {
		return boundary;
	}

	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public int getRequestNetWorkID() {
		return requestNetWorkID;
	}

	public void setRequestNetWorkID(int requestNetWorkID) {
		this.requestNetWorkID = requestNetWorkID;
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

	public boolean isGzipEnable() {
		return gzipEnable;
	}

	public void setGzipEnable(boolean gzipEnable) {
		this.gzipEnable = gzipEnable;
	}
}
