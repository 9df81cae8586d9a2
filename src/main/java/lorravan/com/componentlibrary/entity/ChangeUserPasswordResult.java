/*
 * Public result fields: a message, an integer code and a debug message.
 */
package lorravan.com.componentlibrary.entity;

/**
 * 改变用户密码请求返回结果
 */

public class ChangeUserPasswordResult {
    public String message;
    public int code;
    public String debugMsg;
}
