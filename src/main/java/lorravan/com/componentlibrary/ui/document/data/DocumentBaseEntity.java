/*
 * Shared row type tag, where 1 marks a folder node and 2 a document.
 */
package lorravan.com.componentlibrary.ui.document.data;

public interface DocumentBaseEntity {
    public static final int TYPE_DOCUMENT_NODE = 1;
    public static final int TYPE_DOCUMENT = 2;


    int getType();

}
