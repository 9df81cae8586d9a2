package lorravan.com.componentlibrary.MyView.barline.bean;

import java.util.List;

/**
 * Result of a bar/line chart request: the chart's style parts and its data; names mirror the JSON
 * keys.
 */
public class Result {

    public Title title;
    public Legend legend;
    public Grid grid;
    public XAxis xAxis;
    public YAxis yAxis;
    public List<BarStyle> barStyle;
    public List<LineStyle> lineStyle;
    public List<NameColor> nameColor;
    public DataSource dataSource;
}
