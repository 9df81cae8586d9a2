package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * AppId	否	String	应用id。最多100字符
 * User	否	String	用户账号。最多50字符
 * UserOption	否	UserOption	用户意见
 * <p>
 * 意见参数
 */

public class OptionsParametersEdit implements Serializable {
    /**
     * 序列化
     */
    private static final long serialVersionUID = -8592118312872488356L;
    /**
     * AppId
     */
    public String appId;
    /**
     * User
     */

    public String userId;

    /**
     * UserOption
     */

    public UserOption option;

}
