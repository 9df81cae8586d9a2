/*
 * Holds the filters and paging window for querying to-do or current workflow documents. The window
 * defaults to recordStartIndex 0 and recordEndIndex 15. Extra field comparisons live in others,
 * which setOthers fills from a JSON string.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import android.text.TextUtils;

import lorravan.com.componentlibrary.client.util.FastJsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 待办/当前流程
 */

public class DocSearchParameters implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = -8592118312872488357L;
    /**
     * timeoutValue
     */

    public String timeoutValue;
    /**
     * 模块名
     */
    public String modelName;
    /**
     * 重要程度
     */
    public String importance;
    /**
     * 标题
     */
    public String title;
    /**
     * 开始时间
     */
    public String startTime;
    /**
     * 结束时间
     */
    public String endTime;
    /**
     * 待办标志
     */
    public String todoFlag;
    /**
     * 代表数据开始条数
     */
    public int recordStartIndex = 0;
    /**
     * 代表数据结束条数
     */
    public int recordEndIndex = 15;

    /**
     * others
     */

    public List<Others> others;
    /**
     * userId
     */
    public String userId;
    /**
     * appId
     */
    public String appId;


    /**
     * Parses a JSON array string into Others items. Null or empty input leaves the current list as
     * it is, and a parse failure is swallowed before the assignment, so the field keeps its
     * previous value in that case too.
     */
    public void setOthers(String others) {
        if (!TextUtils.isEmpty(others)) {
            try {
                this.others = FastJsonUtils.getPersonList(others, Others.class);
            } catch (Exception e) {
            }
        }
    }


}
