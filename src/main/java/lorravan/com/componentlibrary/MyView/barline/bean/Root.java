/*
 * Response envelope holding a status Message, a Result payload and a numeric Status.
 */
package lorravan.com.componentlibrary.MyView.barline.bean;

public class Root {


    /**
     * Message : {"ElementName":"ESH应用中心","StatusCode":1,"StatusMessage":"调用成功！"}
     * Status : 1
     */

    public Message Message;
    public Result Result;
    public int Status;

}
