/*
 * Public-field parameters for an action call: flow and document identifiers, node and track ids,
 * comment text, an EditField array and an OAConText. Unlike most classes here, it does not
 * implement Serializable.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

/**
 * 执行动作的参数
 */
public class DoActionParameter {
	public String FlowId;
	public String FlowName;
	public String DocId;
	public String DocType;
	public String Kind;
	public String NextNodeId;
	public String CurrentNodeid;
	public String CurrentTrackid;
	public String ActionName;
	public String Comments;
	public String SelectAuthorID;
	public String CommentFieldName;
	public String app_id;
	public EditField [] EditFields;
	/**
	 * Holds a reference to the caller's OAConText object, not a copy.
	 */
	public OAConText context;
    public String actionId;

}
