package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Tags a data series with its id, chart type and display name.
 */
public class Belong {
    /**
     * id : 11111
     * type : line
     * name : 系列1
     */

    public int id;
    public String type;
    public String name;

}
