/*
 * Immutable pair of a string key and a value of any type; both are fixed in the constructor.
 */
package lorravan.com.componentlibrary.commonx.base.db.table;

/**
 * 一个键值对
 */
public class KeyValue {
    private final String key;
    private final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
