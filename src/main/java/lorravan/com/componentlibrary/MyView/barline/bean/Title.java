package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Chart title style; color may be a hex string such as #f30909.
 */
public class Title {

    /**
     * show : false
     * color : #f30909
     * fontSize : 25
     * textAlign : center
     */

    public boolean show;
    public String color;
    public int fontSize;
    public String textAlign;

}
