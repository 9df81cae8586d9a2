/*
 * One series: the Belong that identifies it, plus its values kept as strings.
 */
package lorravan.com.componentlibrary.MyView.barline.bean;

import java.util.List;

public class XData {
    /**
     * data : [50,28,17,23,22,24,24,30,20,27,23,29]
     * belong : {"id":1345,"type":"bar","name":"系列1"}
     */

    public Belong belong;
    public List<String> data;
}
