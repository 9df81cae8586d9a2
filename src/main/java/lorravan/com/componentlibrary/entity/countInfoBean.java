/*
 * Holds a date string and a state string as public fields.
 */
package lorravan.com.componentlibrary.entity;

public class countInfoBean {

    public String Date;
    public String State;
}
