/*
 * A response envelope: a code, messages, and a PageResult payload.
 */
package lorravan.com.componentlibrary.entity;

public class PageResultDoman {
    public int code;
    public PageResult result;
    public String message;
    public String debugMsg;
}
