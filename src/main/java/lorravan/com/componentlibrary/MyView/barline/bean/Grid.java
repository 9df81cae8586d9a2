package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Grid line style; xshow and yshow switch lines along each axis.
 */
public class Grid {

    /**
     * borderStyle : dotted
     * borderColor : red
     * borderWidth : 4
     * xshow : false
     * yshow : false
     */

    public String borderStyle;
    public String borderColor;
    public int borderWidth;
    public boolean xshow;
    public boolean yshow;

}
