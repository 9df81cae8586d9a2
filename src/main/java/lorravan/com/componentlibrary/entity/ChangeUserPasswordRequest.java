/*
 * Carries the old and new passwords as two public string fields.
 */
package lorravan.com.componentlibrary.entity;

/**
 * 改变用户密码请求对象
 */

public class ChangeUserPasswordRequest {
    public String oldPasswd;
    public String newPasswd;

}
