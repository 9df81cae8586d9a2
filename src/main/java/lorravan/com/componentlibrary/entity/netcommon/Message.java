/*
 * Serializable status record carrying a numeric code, a message text and an element name, each
 * read and written through plain getters and setters.
 */
package lorravan.com.componentlibrary.entity.netcommon;

import java.io.Serializable;

public class Message implements Serializable {

	/**
	 * A fixed version ID keeps serialized instances readable while this class stays compatible.
	 */
	private static final long serialVersionUID = 7357349180283089241L;

	/**
	 * Boxed Integer, so the code stays null until set.
	 */
	private Integer mStatusCode;

	private String mStatusMessage;

	private String mElementName;

	public Integer getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(Integer mStatusCode) {
		this.mStatusCode = mStatusCode;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}

	public void setStatusMessage(String mStatusMessage) {
		this.mStatusMessage = mStatusMessage;
	}

	public String getElementName() {
		return mElementName;
	}

	public void setElementName(String mElementName) {
		this.mElementName = mElementName;
	}

	@Override
	public String toString() {
		return "Message{" + "mStatusCode=" + mStatusCode
				+ ", mStatusMessage='" + mStatusMessage + '\'' + ", mElementName='" + mElementName + '\'' + '}';
	}
}
