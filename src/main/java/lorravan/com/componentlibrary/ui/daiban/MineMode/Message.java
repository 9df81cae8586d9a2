/*
 * The status part of replies from the older mobile data calls: a code with its text.
 */
package lorravan.com.componentlibrary.ui.daiban.MineMode;

import java.io.Serializable;

/**
 * 旧版移动数据接口的状态信息：StatusCode 200 为成功
 */
public class Message implements Serializable {
    public int StatusCode;
    public String StatusMessage;
}
