/*
 * Response wrapper with a numeric code, messages and one picResult.
 */
package lorravan.com.componentlibrary.proxy.pop;

class picResultBean {

    public int code;
    public String message;
    public String debugMsg;
    public picResult result;
}
