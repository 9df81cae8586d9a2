/*
 * Axis line style: colour name, visibility flag and stroke width.
 */
package lorravan.com.componentlibrary.MyView.barline.bean;

public class AxisLine {

    public String color;
    public boolean show;
    public int width;

}
