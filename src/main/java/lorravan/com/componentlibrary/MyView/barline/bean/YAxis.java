/*
 * Y axis styling, made up of its line settings and its label text settings.
 */
package lorravan.com.componentlibrary.MyView.barline.bean;

public class YAxis {

    /**
     * axisLine : {"show":true,"color":"blue","width":3}
     * axisText : {"show":true,"color":"blue","fontSize":25}
     */

    public AxisLine axisLine;
    public AxisText axisText;

}
