/*
 * Checked exception whose message and stored detail message both come from the string value of the
 * given TExceptionType.
 */
package com.welbefen.kit.internal.takephoto.model;

public class TException extends Exception {
	String detailMessage;

	public TException(TExceptionType exceptionType) {
		super(exceptionType.getStringValue());
		detailMessage = exceptionType.getStringValue();
	}
	
	public String getDetailMessage() {
		return  detailMessage;
	}
}
