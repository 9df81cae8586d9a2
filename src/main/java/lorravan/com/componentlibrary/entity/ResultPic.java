/*
 * Groups a PicDataResult payload with an int status and a message object.
 */
package lorravan.com.componentlibrary.entity;

public class ResultPic {

    public PicDataResult Result;

    public int Status;

    public lorravan.com.componentlibrary.ui.daiban.MineMode.Message Message;
}
