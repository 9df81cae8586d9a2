package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * A serializable status message: a code, its text and the name of the element it refers to.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 7357349180283089241L;

	/**
	 * An Integer rather than an int, so an unset status code stays null instead of 0.
	 */
	private Integer mStatusCode;
	private String mStatusMessage;
	private String mElementName;
	public Integer getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(Integer statusCode) {
		mStatusCode = statusCode;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		mStatusMessage = statusMessage;
	}

	public String getElementName() {
		return mElementName;
	}

	public void setElementName(String elementName) {
		mElementName = elementName;
	}
}
