/*
 * Serializable set of values for carrying out a workflow action on a document. It holds user, app,
 * document, flow, track, node and action identifiers, the comment text and its field name, and the
 * chosen author. It also carries the edited fields, sub-forms, selected routes and next node.
 * Every field is public and has no default value.
 */
package lorravan.com.componentlibrary.htnativestartformplugin.entity;

import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.SelectRouteInfo;

import java.io.Serializable;
import java.util.List;

public class DoActionParameterStart implements Serializable {
	public String userId;
	public String appId;
	public String systemCode;
	public String docId;
	public String flowId;
	public String currentTrackId;
	public String currentNodeId;
	public String currentNodeName;
	public String actionId;
	public String Comments;
	/**
	 * Array of edited fields, unlike EditSubForms and selectRoutes below, which are lists.
	 */
	public EditField[] editFields;
	public String SelectAuthorID;
	public List<EditSubForm> EditSubForms;
	public List<SelectRouteInfo> selectRoutes;
	public String DocType;
	public String CommentFieldName;
	public String nextNodeId; //下一节点Id
	public String flowName;
	public String actionName;

}
