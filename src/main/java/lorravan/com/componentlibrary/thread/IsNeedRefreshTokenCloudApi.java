/*
 * Holds a single public integer Status field.
 */
package lorravan.com.componentlibrary.thread;

public class IsNeedRefreshTokenCloudApi {

    public int Status;

}
