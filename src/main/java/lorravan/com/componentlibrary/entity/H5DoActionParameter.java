/*
 * Carries the same action fields as DoActionParameter, except that EditFields is an array of
 * FormInfo instead of EditField. It also has no actionId field.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

/**
 * H5 执行动作的参数
 */
public class H5DoActionParameter {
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
    /**
     * FormInfo entries go here, so EditField-based code cannot fill this array without converting.
     */
    public FormInfo[] EditFields;
    public OAConText context;
}
