package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Pairs a display name with a color string such as red.
 */
public class NameColor {

    /**name : Yêu cầu mới
     * color : red*/

    public String name;
    public String color;

}
