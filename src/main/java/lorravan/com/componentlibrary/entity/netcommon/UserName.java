/*
 * Holds a user's name and ID values in private fields.
 */
package lorravan.com.componentlibrary.entity.netcommon;

/**
 * 用户名
 */
public class UserName {

    private String userName;
    private String userID;
    private String  thridThirdUserId;


}
