/*
 * Bundles an OAConText with flowid, app_id, DocType and a free-form otherparameter string.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

public class StartDocFlowParameter {
    public OAConText context;
    public String flowid;
    public String app_id;
    public String DocType;
    public String otherparameter;

}
