package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One extra key/value carried by a search result entry (Dics.getOthers), e.g. a field to fill.
 */
public class Others implements Serializable {

    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
