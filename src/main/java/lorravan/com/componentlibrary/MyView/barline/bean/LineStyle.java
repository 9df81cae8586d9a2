package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Style of one line series; the point fields configure its data points.
 */
public class LineStyle {

    /**
     * id : 123
     * name : 系列1
     * type : line
     * color : yellow
     */

    public int id;
    public String name;
    public String type;
    public String color;
    public boolean isPointClick;
    public String pointTextColor;
    public int pointTextSize;

}
