package lorravan.com.componentlibrary.MyView.barline.bean;

/**
 * Style of one bar series; the sample id 1345 also appears in Belong.
 */
public class BarStyle {

    /**
     * id : 1345
     * name : 系列1
     * type : bar
     * color : red
     * isShowNumTop : false
     */

    public int id;
    public String name;
    public String type;
    public String color;
    public boolean isShowNumTop;

}
