/*
 * Axis label style: colour name, font size and visibility flag.
 */
package lorravan.com.componentlibrary.MyView.barline.bean;

public class AxisText {

    public String color;
    public int fontSize;
    public boolean show;

}
