package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * 待办参数实体类
 */

public class Others implements Serializable {
    /**
     * fieldName
     */

    public String fieldName;
    /**
     * compareType
     */
    public String compareType;
    /**
     * compareValue
     */
    public String compareValue;

}
