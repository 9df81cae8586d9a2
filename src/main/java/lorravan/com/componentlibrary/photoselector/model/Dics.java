/*
 * Serializable record of three public strings: an id, a name and a value.
 */
package lorravan.com.componentlibrary.photoselector.model;

import java.io.Serializable;

public class Dics implements Serializable {
    /**
     * id
     */
    public String id;
    /**
     * 名称
     */
    public String name;
    /**
     * 值
     */
    public String value;
}
