/*
 * Serializable trio of app, user and app version ids, all strings.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class StartDocFlowParameterBuild implements Serializable{
    public String appId;
    public String userId;
    public String appVersionId;

}
