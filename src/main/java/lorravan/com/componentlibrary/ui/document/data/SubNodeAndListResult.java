/*
 * Wraps the fsDocList array of FsDocResultList items, the item type the adapter displays.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SubNodeAndListResult implements Serializable {
    public ArrayList<FsDocResultList> fsDocList;
}
