package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * 新增意见
 */

public class OptionsAdd implements Serializable {
    /**
     * 序列化
     */
    private static final long serialVersionUID = 11L;
    /**
     * OptionText
     */

    public String opinionText;

}
