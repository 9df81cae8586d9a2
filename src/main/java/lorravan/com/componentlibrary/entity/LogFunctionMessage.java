package lorravan.com.componentlibrary.entity;

/**
 * Holds an element name, a status code and a status message.
 */
public class LogFunctionMessage {
    public String ElementName;
    public int StatusCode;
    public String StatusMessage;
}
