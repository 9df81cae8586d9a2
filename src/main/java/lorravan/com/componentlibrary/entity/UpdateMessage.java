/*
 * Pairs a context object with a user record as two public fields.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

public class UpdateMessage {

    public OAConText context;
    public OrgUser UserInfo;
}
