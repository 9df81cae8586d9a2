package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

/**
 * UserOptions : {"AppId":"","Comment":"","IsDefaultOption":true,"OptionId":0,"OptionText":"","OptionType":"","PortalId":0,"SequenceNumber":1,"SystemCode":"","UserId":""}
 */


public class AddUserOptionsEntity {

    /**
     * message
     */

    public String message;
    /**
     * code
     */

    public int code;
    /**
     * result
     */

    public UserOption result;
    /**
     * debugMsg
     */

    public String debugMsg;
}
