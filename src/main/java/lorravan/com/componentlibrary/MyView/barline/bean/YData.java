/*
 * One series: a Belong tag plus its values as strings.
 */
package lorravan.com.componentlibrary.MyView.barline.bean;

import java.io.Serializable;
import java.util.List;

public class YData implements Serializable{
    public Belong belong;
    public List<String> data;
}
