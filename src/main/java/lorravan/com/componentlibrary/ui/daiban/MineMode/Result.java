/*
 * Plain row data filled straight from the reply; the list shows some fields, and all are forwarded
 * to the detail screen.
 */
package lorravan.com.componentlibrary.ui.daiban.MineMode;

import java.io.Serializable;

/**
 * 我发起的、我关注的公文列表中的一行
 */
public class Result implements Serializable {
    public String DocID;
    public String DocType;
    public String DocTitle;
    public String TodoFlag;
    public String SendFrom;
    public String SendDate;
    public String iconId;
}
