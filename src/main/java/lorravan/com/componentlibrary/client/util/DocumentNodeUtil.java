/*
 * Static, process-wide list of the opened folder nodes in the document library, emptied by
 * removeAll.
 */
package lorravan.com.componentlibrary.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 资料库里逐级打开的目录节点
 */
public class DocumentNodeUtil {
    private static final List<Object> NODES = new ArrayList<>();

    /**
     * 回到资料库首页时清空
     */
    public static void removeAll() {
        NODES.clear();
    }
}
