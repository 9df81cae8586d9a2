/*
 * Holds one dictionary item of a report search box as id, name and value strings. The constructor
 * sets all three together, and they are read afterwards through the getters or the public fields.
 * The whole object can be Java-serialized.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One dictionary item offered by a report's search box.
 */
public class ReportSosoResult implements Serializable {

    public String id;
    public String name;
    public String value;

    public ReportSosoResult(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
