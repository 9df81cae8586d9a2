/*
 * A plain Serializable holder for a folder-node list reply: the code, message, debug text and node
 * list, with getters for the list and the message.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 目录节点列表的返回(顶层目录、按目录 id 筛选的目录)
 */
public class DocumentNodeListEntity implements Serializable {
    public String debugMsg;
    public String message;
    public int code;
    public ArrayList<DocumentNodeEntity> result;

    public ArrayList<DocumentNodeEntity> getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
