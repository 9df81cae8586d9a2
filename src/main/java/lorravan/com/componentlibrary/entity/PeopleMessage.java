/*
 * Pairs a label and a value for one line of a person's card, with the TD_User it belongs to and a
 * display order.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One labelled value on a person's card.
 */
public class PeopleMessage implements Serializable {

    private String name;
    private String value;
    private TD_User mTD_User;
    /**
     * Public with a setter but no getter, so readers use the field directly; it is 0 until set.
     */
    public int DisOrder;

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

    public TD_User getmTD_User() {
        return mTD_User;
    }

    public void setmTD_User(TD_User mTD_User) {
        this.mTD_User = mTD_User;
    }

    public void setDisOrder(int disOrder) {
        DisOrder = disOrder;
    }
}
