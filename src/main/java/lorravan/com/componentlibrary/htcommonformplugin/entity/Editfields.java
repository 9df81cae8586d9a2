/*
 * Serializable key/value pair with getters and setters. A list of these is what the form detail
 * page posts as "editfields" on submit.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;

/**
 * 通用表单中一个被修改的字段：key 与修改后的 value
 */
public class Editfields implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
