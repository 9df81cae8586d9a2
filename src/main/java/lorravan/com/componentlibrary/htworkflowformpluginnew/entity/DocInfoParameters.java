/*
 * Identifies a form document to load or download, by flow, document, app, user and version, plus
 * optional attachment and download selectors.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

/**
 * 表单参数
 */
public class DocInfoParameters {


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
     * User
     */

    public String userId;
    /**
     * AppVersionId
     */

    public String appVersionId;

    /**
     * DownloadType
     */

    public String downloadType;

    /**
     * DocAttachmentType
     */

    public String docAttachmentType;

    /**
     * DocAttachmentID
     */

    public String docAttachmentID;

    /**
     * Track identifier for the document, left null unless the caller assigns it.
     */
    public String trackId;


}
