/*
 * One initiated-document entry inside MineFaQiResultBean.Result; every field, including the send
 * date and to-do flag, is a plain string.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * 发起实体类
 */

public class MyFQResult implements Serializable {

    /**
     * DocId
     */

    public String docId;
    public String systemCode;
    public String docTitle;
    public String sendDate;
    public String flowName;
    public String iconUrl;
    public String sendFrom;
    /**
     * TodoFlag
     */

    public String todoFlag;

}
