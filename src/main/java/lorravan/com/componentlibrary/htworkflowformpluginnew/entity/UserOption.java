/*
 * Serializable holder of one saved opinion: its id and text, set directly.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * 用户的一条常用意见
 */
public class UserOption implements Serializable {
    /**
     * A fixed ID keeps stored copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 12L;
    public String optionId;
    public String opinionText;
}
