/*
 * Holds a status code, status message and element name, which parseJson reads from a JSON object
 * and which can also be set individually.
 */
package lorravan.com.componentlibrary.ui.login.data.logindata;

import org.json.JSONObject;

/**
 * 信息对象
 *
 */
public class Message {
	/**
	 * 状态码对象
	 */
	private Integer    mStatusCode;
	/**
	 * 状态信息对象
	 */
    private String     mStatusMessage;
    /**
     * 信息要素对象
     */
	private String     mElementName;
	
	public void parseJson(JSONObject msgObject) throws Exception{
		
		// optInt yields 0 when StatusCode is missing or not numeric, so mStatusCode is non-null
		// after parsing even though it starts as null.
		mStatusCode    = msgObject.optInt("StatusCode");
		// optString yields an empty string for missing keys rather than null.
		mStatusMessage = msgObject.optString("StatusMessage");
		mElementName   = msgObject.optString("ElementName");
	}
	/**
	 * 获取状态码
	 * @return 状态码
	 */
	public Integer getStatusCode() {
		return mStatusCode;
	}
	/**
	 * 设置状态码
	 * @param mStatusCode
	 */
	public void setStatusCode(Integer mStatusCode) {
		this.mStatusCode = mStatusCode;
	}
	/**
	 * 获取状态信息
	 * @return 状态信息
	 */
	public String getStatusMessage() {
		return mStatusMessage;
	}
	/**
	 * 设置状态信息
	 * @param mStatusMessage
	 */
	public void setStatusMessage(String mStatusMessage) {
		this.mStatusMessage = mStatusMessage;
	}
	/**
	 * 获取要素信息
	 * @return 要素信息
	 */
	public String getElementName() {
		return mElementName;
	}
	/**
	 * 设置要素信息
	 * @param mElementName
	 */
	public void setElementName(String mElementName) {
		this.mElementName = mElementName;
	}
}
