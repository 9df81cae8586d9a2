/*
 * A response envelope with a code, a message and a debug message.
 */
package lorravan.com.componentlibrary.entity;

public class RequestResultBean {
	public int code;
	public String message;
	public String debugMsg;
}
