/*
 * A Serializable key and value pair for one extra form field.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;

public class OtherValues implements Serializable {
    public String fieldKey;
    public String fieldValue;
}
