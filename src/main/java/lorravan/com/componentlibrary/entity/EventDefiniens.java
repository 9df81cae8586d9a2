/*
 * Serializable holder of one int, HandleType. The field is package-private, reached through a
 * getter and setter, and defaults to 0.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class EventDefiniens implements Serializable {

    int HandleType;

    public int getHandleType() {
        return HandleType;
    }

    public void setHandleType(int handleType) {
        HandleType = handleType;
    }
}
