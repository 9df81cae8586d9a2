/*
 * Pairs an int state and its message with a nested file record.
 */
package lorravan.com.componentlibrary.entity;

public class RequestSuccessReslut {
    public int state;
    public String stateMsg;
    public RequestSuccessFileInfo fsFileInfo;
}
