package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Legend visibility, alignment string and font size as sent in JSON.
 */
public class Legend {

    /**
     * show : true
     * align : right
     * fontSize : 14
     */

    public boolean show;
    public String align;
    public int fontSize;

}
