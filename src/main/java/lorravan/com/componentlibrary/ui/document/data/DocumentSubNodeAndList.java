/*
 * Response envelope whose result carries the mixed list of FsDocResultList items.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;

public class DocumentSubNodeAndList implements Serializable {
    public String debugMsg;
    public String message;
    public int code;
    public SubNodeAndListResult result;
}
