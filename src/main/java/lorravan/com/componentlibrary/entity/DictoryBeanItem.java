/*
 * Serializable triple of id, name and value strings, all public and null until assigned.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DictoryBeanItem implements Serializable {

    public String id;
    public String name;
    public String value;

}
