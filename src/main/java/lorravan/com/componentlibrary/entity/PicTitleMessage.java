/*
 * Public-field settings for a chart title: colours, start angle, fill and direction flags, a
 * nested Title and a percentage.
 */
package lorravan.com.componentlibrary.entity;

public class PicTitleMessage {

    public String backgroundColor;
    public String textColor;
    public String  startAngle;
    public boolean full;
    public boolean clockWise;
    public Title title;
    public float percent;
}
