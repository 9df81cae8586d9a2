package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

/**
 * 附件类参数
 */
public class AttachmentInfoParameters {


    /**
     * 流程ID
     */

    public String flowId;
    /**
     * 文档ID
     */

    public String docId;

    /**
     * AppId
     */

    public String appId;
    /**
     * SystemCode
     */

    public String systemCode;
    /**
     * UserId
     */

    public String userId;

    /**
     * AttachmentId
     */

    public String attachmentId;

    /**
     * AttachmentType
     */

    public String attachmentType;
    /**
     * OtherInfo
     */

    public String otherInfo;



}
