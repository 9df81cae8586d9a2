/*
 * Sort settings for a request: a field name and an integer order type.
 */
package lorravan.com.componentlibrary.MyView.barline.requestbean;

public class BarLineOrder {
    /**
     * field_name : xqzt
     * order_type : 0
     */

    public String field_name;
    public int order_type;

}
