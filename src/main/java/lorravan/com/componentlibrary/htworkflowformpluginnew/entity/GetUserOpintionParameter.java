/*
 * Identifies the user and application whose opinions are requested.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

public class GetUserOpintionParameter {
    /**
     * userId
     */

    public String userId;
    /**
     * appId
     */
    public String appId;

}
