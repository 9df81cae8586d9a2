/*
 * Carries everything needed to perform a workflow action on a document: identifiers for the flow,
 * document, node, track and action, plus comments, chosen routes, edited fields, sub-forms and
 * uploaded files. Callers set the public fields directly, and only currentNodeName starts
 * non-null, as an empty string.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditSubForm;

import java.util.List;

/**
 * Every reference field other than currentNodeName is null until assigned, so code that reads
 * selectRoutes, editFields, fileList or EditSubForms has to allow for null.
 */
public class DoActionParameter {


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

    /**CurrentNodeName**/
    public String currentNodeName= "";
    /**CurrentNodeId**/
    public String currentNodeId;
    /**CurrentTrackId**/
    public String currentTrackId;
    /**ActionId**/
    public String actionId;
    /**ActionName**/
    public String actionName;
    /**ExtraComments**/
    public String comments;
    /**SelectRoutes**/
    public List<SelectRouteInfo> selectRoutes;
    /**EditField数组**/
    public EditField[] editFields;
    /**FileList**/
    public List<FileUpload> fileList;
    /**DocIds**/
    public String[] docIds;
    /**SendData**/
    public String sendData;
    /**
     * FlowName
     */

    public String flowName;

    /**
     * EditSubForm
     */
    public List<EditSubForm> EditSubForms;



}
