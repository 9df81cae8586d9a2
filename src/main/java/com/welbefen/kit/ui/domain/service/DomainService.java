/*
 * Issues the domain-related server requests and turns their replies into view callbacks. Every
 * public method builds a fresh RequestParams with an HTTP method and an MXInterface endpoint, and
 * adds at most one name-value parameter. It then wraps the outcome in an anonymous MXHttpCallBack
 * and hands both to a new MXHttpClientAsync. For the list endpoints the callback maps a JSONArray
 * reply into Domain objects before passing them on, while join and exit pass the reply through
 * unchanged. Failures are always forwarded as the MXError received.
 */
package com.welbefen.kit.ui.domain.service;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has no fields, so calls on one instance share nothing; each request gets its own params and
 * callback objects.
 */
public class DomainService {

	/**
	 * Fetches the joined domains with a GET that has no parameters, headers or files, and maps the
	 * array reply to a List of Domain.
	 */
	public void getJoinedDomains(WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();

		params.setRequestType(MXMethod.GET);
		params.setWbinterface(MXInterface.DOMAINS_JOINED_DOMAINS);

		params.setParams(null);
		params.setHeaders(null);
		params.setFiles(null);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object object) {
				// A null reply returns here without calling either success or failure on the
				// inherited mCallBack.
				if (object == null)
					return;

				List<Domain> list = new ArrayList<Domain>();
				// The reply is assumed to be a fastjson JSONArray of JSONObject items; any other
				// shape fails with a ClassCastException at this cast or the one inside the loop.
				JSONArray jSONArray = (JSONArray) object;

				for (Object item : jSONArray) {
					JSONObject json = (JSONObject) item;
					Domain domain = new Domain();

					// fastjson's getIntValue and getBooleanValue yield 0 and false for missing or
					// null keys, while getString yields null, so an item lacking parent_id gets
					// parent_id 0 rather than failing.
					domain.setId(json.getIntValue("id"));
					domain.setName(json.getString("name"));
					domain.setNetwork_id(json.getIntValue("network_id"));
					domain.setDomain_type(json.getString("domain_type"));
					domain.setParent_id(json.getIntValue("parent_id"));
					domain.setSerial_number(json.getString("serial_number"));
					domain.setCustom_number(json.getString("custom_number"));
					domain.setDescription(json.getString("description"));
					domain.setPhoto_url(json.getString("photo_url"));
					domain.setCan_exit(json.getBooleanValue("can_exit"));

					list.add(domain);
				}
				// An empty array reply still reaches success, with an empty list.
				mCallBack.success(list);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		// The view callback is attached before execute starts the request.
		callBack.setViewCallBack(viewCallBack);
		new MXHttpClientAsync(callBack).execute(params);
	}

	/**
	 * Joins a domain by POSTing domain_id as a form pair; the raw reply goes to success without
	 * parsing.
	 */
	public void joineDomain(Context context, String domain_id, WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();

		params.setRequestType(MXMethod.POST);
		params.setWbinterface(MXInterface.DOMAINS_JOIN_DOMAIN);

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair domainId_param = new BasicNameValuePair("domain_id", domain_id);

		param.add(domainId_param);
		params.setParams(param);
		params.setHeaders(null);
		params.setFiles(null);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		callBack.setViewCallBack(viewCallBack);
		new MXHttpClientAsync(callBack).execute(params);
	}

	/**
	 * Same request shape as joineDomain, but against the leave endpoint.
	 */
	public void exitDomain(Context context, String domain_id, WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();

		params.setRequestType(MXMethod.POST);
		params.setWbinterface(MXInterface.DOMAINS_LEAVE_DOMAINS);

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair domainId_param = new BasicNameValuePair("domain_id", domain_id);

		param.add(domainId_param);
		params.setParams(param);
		params.setHeaders(null);
		params.setFiles(null);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		callBack.setViewCallBack(viewCallBack);
		new MXHttpClientAsync(callBack).execute(params);
	}

	/**
	 * Searches domains by sending keyword as a GET parameter; the reply goes through the same null
	 * check and Domain mapping as getJoinedDomains.
	 */
	public void searchDomain(Context context, String keyword, WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();

		params.setRequestType(MXMethod.GET);
		params.setWbinterface(MXInterface.DOMAINS_SEARCH);

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair name = new BasicNameValuePair("keyword", keyword);
		param.add(name);

		params.setParams(param);
		params.setHeaders(null);
		params.setFiles(null);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object object) {
				if (object == null) {
					return;
				}

				List<Domain> list = new ArrayList<Domain>();
				JSONArray jSONArray = (JSONArray) object;

				for (Object item : jSONArray) {
					JSONObject json = (JSONObject) item;
					Domain domain = new Domain();

					domain.setId(json.getIntValue("id"));
					domain.setName(json.getString("name"));
					domain.setNetwork_id(json.getIntValue("network_id"));
					domain.setDomain_type(json.getString("domain_type"));
					domain.setParent_id(json.getIntValue("parent_id"));
					domain.setSerial_number(json.getString("serial_number"));
					domain.setCustom_number(json.getString("custom_number"));
					domain.setDescription(json.getString("description"));
					domain.setPhoto_url(json.getString("photo_url"));
					domain.setCan_exit(json.getBooleanValue("can_exit"));

					list.add(domain);
				}
				mCallBack.success(list);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		callBack.setViewCallBack(viewCallBack);
		new MXHttpClientAsync(callBack).execute(params);
	}

	/**
	 * Loads recommended domains with a parameterless GET, reusing the same null check and
	 * array-to-Domain mapping.
	 */
	public void recommendDomain(Context context, WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();

		params.setRequestType(MXMethod.GET);
		params.setWbinterface(MXInterface.DOMAINS_RECOMMEND);

		params.setParams(null);
		params.setHeaders(null);
		params.setFiles(null);

		MXHttpCallBack callBack = new MXHttpCallBack() {

			@Override
			public void success(Object object) {
				if (object == null) {
					return;
				}

				List<Domain> list = new ArrayList<Domain>();
				JSONArray jSONArray = (JSONArray) object;

				for (Object item : jSONArray) {
					JSONObject json = (JSONObject) item;
					Domain domain = new Domain();

					domain.setId(json.getIntValue("id"));
					domain.setName(json.getString("name"));
					domain.setNetwork_id(json.getIntValue("network_id"));
					domain.setDomain_type(json.getString("domain_type"));
					domain.setParent_id(json.getIntValue("parent_id"));
					domain.setSerial_number(json.getString("serial_number"));
					domain.setCustom_number(json.getString("custom_number"));
					domain.setDescription(json.getString("description"));
					domain.setPhoto_url(json.getString("photo_url"));
					domain.setCan_exit(json.getBooleanValue("can_exit"));

					list.add(domain);
				}
				mCallBack.success(list);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		callBack.setViewCallBack(viewCallBack);
		new MXHttpClientAsync(callBack).execute(params);
	}

}
