/*
 * Response envelope carrying a code and messages, whose result holds the document list.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;

public class DocumentListEntity implements Serializable {
    public String debugMsg;
    public String message;
    public int code;
    public FsDocListResult result;

}
