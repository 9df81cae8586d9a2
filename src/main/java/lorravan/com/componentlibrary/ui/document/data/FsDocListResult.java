/*
 * Serializable wrapper holding the fsDocList array of document entities.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;
import java.util.ArrayList;

public class FsDocListResult implements Serializable {
    public ArrayList<DocumentEntity> fsDocList;
}
