/*
 * Public request fields. The constructor creates a UserEntity, so context starts non-null.
 */
package lorravan.com.componentlibrary.entity;

public class AddOrDeleteUser {

    public UserEntity context;
    public String appId;
    public String userId;
    public String contactName;
    public String contactId;

    public AddOrDeleteUser(){
        context = new UserEntity();
    }

}
