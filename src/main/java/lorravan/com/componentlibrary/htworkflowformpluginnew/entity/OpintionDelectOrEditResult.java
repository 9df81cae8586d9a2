/*
 * Response to deleting or updating an opinion, with Result carrying the boolean outcome next to
 * code and message.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

/**
 * {"message":"Success","code":200,"result":true,"debugMsg":null}
 * 删除意见实体类和更新实体类
 */

public class OpintionDelectOrEditResult {
    public String message;
    public int code;
    public boolean Result;
    public String debugMsg;
}
