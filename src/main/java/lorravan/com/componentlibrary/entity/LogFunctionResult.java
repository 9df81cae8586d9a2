package lorravan.com.componentlibrary.entity;

/**
 * A response envelope: a code, messages, and a LogFunResult payload.
 */
public class LogFunctionResult {
    public LogFunResult result;
    public int code;
    public String debugMsg;
    public String message;
}
