package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * The server event bound to a form tab (InfoTab.tabEvent) or to a field (FieldItem.getAjaxEvent):
 * eventType -1 means none; eventApi, when set, is the interface that handles it.
 */
public class FormEvent implements Serializable {

    public int eventType = -1;

    public String eventApi;
}
