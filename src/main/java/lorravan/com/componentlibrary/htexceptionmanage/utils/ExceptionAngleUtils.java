/*
 * Asks the server for alert counts as soon as it is constructed, and tells the caller when
 * unhandled alerts exist. The constructor stores the context, request parameter and listener, then
 * initData posts the parameter with a token to the getAlertCount endpoint and registers this
 * object as the callback. success only acts on replies tagged ALERTCOUNT. It parses the JSON into
 * AlertCountEntity and hands the AlertCountInfo to the listener when its no-deal count is
 * positive. The other callbacks do nothing.
 */
package lorravan.com.componentlibrary.htexceptionmanage.utils;

import android.content.Context;

import com.google.gson.Gson;

import lorravan.com.componentlibrary.htexceptionmanage.entity.AlertCountEntity;
import lorravan.com.componentlibrary.htexceptionmanage.entity.AlertCountInfo;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExceptionparameter;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

public class ExceptionAngleUtils implements ObserverCallBackType {
	
	private Gson mGson = new Gson();
	//获取异常统计个数
	private static final String ALERTCOUNT = "alertcount";
	
	private String alertCountUrl;
	private ManageExceptionparameter manageExceptionparameter;
	private Context context;
	private IexceptionAlertItem iexceptionAlertItem;
	private AlertCountEntity alertCountEntity;
	private AlertCountInfo alertCountInfo;
	
	public interface IexceptionAlertItem{
		void AlertItemClick(AlertCountInfo alertCountInfo);
	}
	
	/**
	 * The listener is stored before initData starts the request, so it is already set when the
	 * reply is handled.
	 */
	public ExceptionAngleUtils(Context context,ManageExceptionparameter manageExceptionparameter,IexceptionAlertItem iexceptionAlertItem){
		this.context = context;
		this.manageExceptionparameter = manageExceptionparameter;
		this.iexceptionAlertItem = iexceptionAlertItem;
		initData();
	}
	
	private void initData() {
		alertCountUrl = ServerUrlConstant.SERVER_EMPAPI_URL()
				+ "sysalertinfo/getAlertCount";
		AnsynHttpRequest.requestByPostWithToken(context,manageExceptionparameter,
				alertCountUrl, CHTTP.POSTWITHTOKEN,
				this, ALERTCOUNT,LogManagerEnum.GGENERAL.getFunctionCode());
		
	}

	@Override
	public void notNetwork() {
	}


	@Override
	public void success(String successMessage, int successcode,
			final String requestName) {
		//异常统计个数
		if (ALERTCOUNT.equals(requestName)) {
			// The raw reply goes through this helper together with the same URL, parameter and
			// callback that were used for the request, and the string it returns is what gets
			// parsed.
			successMessage = GetFinalRefreshTokenAfterRequestValue
					.getFinalRequestValue(context,successMessage, successcode,
							alertCountUrl, manageExceptionparameter, this,
							requestName,LogManagerEnum.GGENERAL.getFunctionCode());
			// A null or empty result ends handling quietly, and the listener is not called.
			if (successMessage != null && !successMessage.equals("")) {
				try {
					alertCountEntity = mGson.fromJson(
							successMessage.toString(), AlertCountEntity.class);
					alertCountInfo = alertCountEntity.getResult()
							.getAlertCount();
					if (alertCountEntity != null) {
						if (alertCountInfo !=null) {
							// For example, a no-deal count of "3" parses to 3, which is above 0,
							// so the listener gets the info; "0" or a null count does not call it.
							if (alertCountInfo.getNoDealCount() != null && Integer.parseInt(alertCountInfo.getNoDealCount())>0) {
								iexceptionAlertItem.AlertItemClick(alertCountInfo);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void fail(String failMessage, int failcode, String requestName) {
	}

	@Override
	public void callbackMainUI(String callbackMessage) {
	}
}
