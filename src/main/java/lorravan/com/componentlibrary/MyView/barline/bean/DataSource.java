/*
 * Chart data payload holding axis captions, a title and a unit, plus lists of x and y series. Each
 * series pairs its values with a Belong that gives its id, type and name.
 */
package lorravan.com.componentlibrary.MyView.barline.bean;

import java.util.List;

public class DataSource {

    /**
     * yText : 最低气温℃
     * title :
     * unit : 最高气温℃
     * xText : 日期
     * xData : [{"data":[50,28,17,23,22,24,24,30,20,27,23,29],"belong":{"id":1345,"type":"bar","name":"系列1"}},{"data":[23,23,16,16,22,31,22,23,23,15,23,12],"belong":{"id":123,"type":"line","name":"系列2"}},{"data":[50,40,30,20,10,0,0,20,21,12,60,10],"belong":{"id":456,"type":"line","name":"系列3"}}]
     */

    public String yText;
    public String title;
    public String unit;
    public String xText;
    public List<XData> xData;
    public List<YData> yData;
}
