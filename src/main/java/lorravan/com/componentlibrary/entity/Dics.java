package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a search or dictionary list: id, shown name, value, and other fields to fill.
 */
public class Dics implements Serializable {

    public String id;
    public String name;
    public String value;
    private List<Others> others;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Others> getOthers() {
        return others;
    }

    public void setOthers(List<Others> others) {
        this.others = others;
    }
}
