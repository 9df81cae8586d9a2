/*
 * A Serializable id, value and name triple, kept as a list by Fielditems.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;

public class Dics implements Serializable {
    public String id;
    public String value;
    public String name;
}
