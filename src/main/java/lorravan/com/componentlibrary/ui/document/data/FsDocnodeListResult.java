/*
 * Serializable wrapper holding the fsDocnodeList array of folder node entities.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;
import java.util.ArrayList;

public class FsDocnodeListResult implements Serializable {
    public ArrayList<DocumentNodeEntity> fsDocnodeList;
}
