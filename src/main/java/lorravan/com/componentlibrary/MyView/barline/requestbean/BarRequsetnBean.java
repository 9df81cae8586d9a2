/*
 * Request body naming the user, the app and the app version. It also carries a sort order and a
 * list of filter conditions.
 */
package lorravan.com.componentlibrary.MyView.barline.requestbean;

import lorravan.com.componentlibrary.entity.Conditions;

import java.util.ArrayList;

public class BarRequsetnBean {
    /**
     * conditions : []
     * user_id : demo
     * app_id : 60
     * app_version_id : 2
     * order : {"field_name":"xqzt","order_type":0}
     */

    public String user_id;
    public String app_id;
    public String app_version_id;
    public BarLineOrder order;
    public ArrayList<Conditions> conditions;
}
